/*
 * Undoes an opening that renewed another term account. isReverseRenewal decides whether the case
 * applies. reverseFinantial reposts the reversed message's movements with each side flipped, as
 * one new financial transaction. process annuls the new account and reactivates the renewed one.
 * process needs both accounts, and isReverseRenewal is where they are checked for null.
 */
package com.torravio.term.acco.renewal;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.Helper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.term.acco.OperativeConditionsTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Reverso de una apertura que renovo una cuenta: la cuenta nueva queda anulada, la renovada vuelve a
 * estar activa y los movimientos del mensaje reversado se contabilizan al lado contrario.
 */
public class ReverseRenewal {

	/**
	 * Rows come in posting sequence, so the reversal items keep that order; the seven columns map
	 * by position onto the ItemRequest built in reverseFinantial.
	 */
	private static final String SQL_MOVEMENTS = "select RUBRO, CPERSONA_COMPANIA, CCUENTA, SUBCUENTA, VALOR, CMONEDA, "
			+ "DEBITOCREDITO from TMOVIMIENTOS where NUMEROMENSAJE = :message order by SECUENCIA";

	private final Taccount newaccount;

	private final Taccount taccount;

	private final String messageidreverse;

	public ReverseRenewal(Taccount pNewaccount, Taccount pTaccount, Integer pCompany, String pMessageidreverse,
			Date pAccountingDate, String pSubsystem, String pTransaction) {
		this.newaccount = pNewaccount;
		this.taccount = pTaccount;
		this.messageidreverse = pMessageidreverse;
	}

	// La apertura renovo otra cuenta cuando la cuenta original del mensaje no es la abierta
	public boolean isReverseRenewal() throws Exception {
		// False when either account is missing; true only when the two account numbers differ, as
		// with a new '0002' against a renewed '0001'.
		return newaccount != null && taccount != null
				&& taccount.getPk().getCcuenta().compareTo(newaccount.getPk().getCcuenta()) != 0;
	}

	public void reverseFinantial(Detail pDetail) throws Exception {
		SQLQuery qry = Helper.createSQLQuery(SQL_MOVEMENTS);
		qry.setString("message", messageidreverse);
		List<?> rows = qry.list();
		// With no movements for that message, nothing is posted.
		if (rows.isEmpty())
			return;
		FinancialRequest financialRequest = pDetail.toFinancialRequest().cloneMe();
		// The cloned request keeps the detail's header data but starts with no items.
		financialRequest.cleanItems();
		for (Object row : rows) {
			Object[] m = (Object[]) row;
			ItemRequest item = new ItemRequest(((Number) m[0]).intValue(), ((Number) m[1]).intValue(), (String) m[2],
					((Number) m[3]).intValue(), (BigDecimal) m[4], (String) m[5]);
			// A debit becomes a credit; any other side value, a credit included, becomes a debit.
			item.setDebitcredit("D".equals(m[6]) ? "C" : "D");
			financialRequest.addItem(item);
		}
		new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(), TransactionBalance
				.getBalanceData());
	}

	public void process() throws Exception {
		newaccount.setCestatuscuenta(AccountStatusTypes.ANULLED.getStatus());
		newaccount.setCcondicionoperativa(OperativeConditionsTypes.ANULATED.getStatus());
		Helper.saveOrUpdate(newaccount);
		taccount.setCestatuscuenta(AccountStatusTypes.ACTIVE.getStatus());
		taccount.setCcondicionoperativa(OperativeConditionsTypes.NORMAL.getStatus());
		// Clearing the cancelation date leaves the renewed account open again.
		taccount.setFcancelacion(null);
		Helper.saveOrUpdate(taccount);
	}
}
