/*
 * Looks up the renewal account recorded for request CSOLICITUD in the current tsolicitudrenovacion
 * row for the company. If there is none, the detail comes back unchanged. Otherwise it loads the
 * account header and term account, sets new transaction and balance holders, builds the balances,
 * and runs verifyLocked before verifyPawned. Both checks read the shared fields set in execute.
 */
package com.torravio.term.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.term.TtermaccountKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.acco.AccountBalances;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;

/**
 * Verifica que la cuenta a renovar de una solicitud no tenga valores bloqueados ni pignorados.
 */
public class VerifyBlockedandPawned extends QueryCommand
{

	private static final long serialVersionUID = 1L;

	// Objetos para traer los saldos
	private AccountBalances accountbalances;

	// Encabezado de las cuentas
	private Ttermaccount ttermaccount;

	// Encabezado de las cuentas para buscar el producto
	private Taccount taccount;

	@Override
	public Detail execute(Detail pDetail) throws Exception
	{

		// Only the row valid at the default expiry timestamp counts; uniqueResult throws if more
		// than one row matches.
		final String HQL_FINDACCOUNT = "select ccuenta_renovar from tsolicitudrenovacion where csolicitud = :csolicitud and fhasta = :expire and cpersona_compania = :cpersona ";

		String csolicitud = (String) BeanManager.convertObject(pDetail.findFieldByNameCreate("CSOLICITUD").getValue(), String.class);
		Integer cpersona = pDetail.getCompany();

		SQLQuery query = Helper.getSession().createSQLQuery(HQL_FINDACCOUNT);
		query.setString("csolicitud", csolicitud);

		query.setInteger("cpersona", cpersona);
		query.setTimestamp("expire", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		String ccuenta_renovar = (String) query.uniqueResult();

		// A request with no renewal account skips both checks.
		if (ccuenta_renovar == null)
		{
			return pDetail;
		}
		TaccountKey taccountKey = new TaccountKey(ccuenta_renovar, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cpersona);
		taccount = (Taccount) Helper.getBean(Taccount.class, taccountKey);

		TtermaccountKey ttermaccounkey = new TtermaccountKey(ccuenta_renovar, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cpersona);
		ttermaccount = (Ttermaccount) Helper.getBean(Ttermaccount.class, ttermaccounkey);

		TransactionData transactionData = new TransactionData();
		BalanceData balanceData = new BalanceData();
		// New holders are set ahead of the balance lookup.
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);

		// Saldos de la cuenta
		accountbalances = new AccountBalances(taccount, FormatDates.getDefaultExpiryDate());
		verifyLocked();
		verifyPawned();	
		return pDetail;
	}

	/**
	 * @throws Exception
	 */
	private void verifyLocked() throws Exception
	{
		// When there are no balance rows, there is nothing locked to check.
		if (accountbalances.getTbalances() == null)
			return;

		// verificar la cuenta tiene subcuenta bloqueada
		BigDecimal balanceLocked = accountbalances.getLocked(Constant.BD_SUBACCOUNT);
		// Null or zero passes; any nonzero amount, negative included, fails with DPL063.
		if (balanceLocked != null && balanceLocked.compareTo(Constant.BD_ZERO) != 0)

			throw new TorravioException("DPL063", "LA CUENTA {0} A RENOVAR TIENE VALORES BLOQUEADOS", new Object[] { ttermaccount.getPk().getCcuenta()});
	}

	/**
	 * @throws Exception
	 */
	private void verifyPawned() throws Exception
	{
		// Se obtienen de nuevo los saldos para verificar que no tenga subcuenta prendada
		accountbalances = new AccountBalances(taccount, FormatDates.getDefaultExpiryDate());

		// When there are no balance rows, there is nothing pledged to check.
		if (accountbalances.getTbalances() == null)
			return;

		BigDecimal balancePawned = accountbalances.getPawned(Constant.BD_SUBACCOUNT);
		// Null or zero passes; any other amount fails with DPL074, naming the renewal account.
		if (balancePawned != null && balancePawned.compareTo(Constant.BD_ZERO) != 0)

			throw new TorravioException("DPL074", "LA CUENTA {0} A RENOVAR TIENE VALORES PIGNORADOS", new Object[] { ttermaccount.getPk().getCcuenta()});
	}
}
