/*
 * Prevents turning off automatic renewal on an account that has pawned or locked funds. It acts
 * only when the TCUENTAPLAZO table is present and its first record sets RENOVACIONAUTOMATICA to
 * "0". It then reads the account's pawned and locked balances through AccountBalances, and throws
 * DPL127 or DPL128 when either is above zero.
 */
package com.torravio.term.validate;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.AccountBalances;

import java.math.BigDecimal;

/**
 * Valida si los fondos de la cuenta estan Pignorados o Bloqueados, de ser
 * asi no permite el cambio en la renovacion automatica.
 * 
 * 
 */
public class ValidateUpdateAutomaticRenovation extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * El metodo 'executeNormal'.
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {
		// Obtenemos el numero de cuenta
		String account = pDetail.findFieldByName("CCUENTA").getStringValue();

		/* Obtenemos la informacion de la renovacion automatica */
		Table table = pDetail.findTableByName("TCUENTAPLAZO");
		if (table != null) {
			// Expects at least one record and reads only the first; with no records, next() throws
			// NoSuchElementException.
			String automaticRenovation = ((Record) table.getRecords().iterator().next())
					.findFieldByName("RENOVACIONAUTOMATICA").getStringValue();

			if ("0".compareTo(automaticRenovation) == 0) {
				/* Obtenemos los fondos bloqueados y pignorados */
				TransactionData transactionData = new TransactionData();
				BalanceData balanceData = new BalanceData();
				// Fresh transaction and balance data are installed through the static setters
				// before AccountBalances is built. They are cleaned right after the two reads,
				// before any exception is thrown.
				TransactionHelper.setTransactionData(transactionData);
				TransactionBalance.setBalanceData(balanceData);
				Taccount taccount = GeneralHelper.getInstance().getTaccount(
						account, pDetail.getCompany());
				AccountBalances accountBalance = new AccountBalances(taccount,
						ApplicationDates.DEFAULT_EXPIRY_DATE);

				BigDecimal fpawned = accountBalance.getPawned(Constant.BD_ZERO_INTEGER);
				BigDecimal flocked = accountBalance.getLocked(Constant.BD_ZERO_INTEGER);
				
				TransactionHelper.getTransactionData().clean();
				TransactionBalance.getBalanceData().clean();

				/* Si la cuenta se encuentra con saldos pignorados o bloqueados */
				if (fpawned != null && fpawned.compareTo(BigDecimal.ZERO) > 0) {
					// Pawned funds are checked first, so an account with both pawned and locked
					// balances gets DPL127; a null or zero balance passes.
					throw new TorravioException("DPL127",
							"NO SE PUEDE DESMARCAR LA RENOVACION AUTOMATICA DEBIDO A QUE LA CUENTA TIENE VALORES PIGNORADOS");
				} else if (flocked != null
						&& flocked.compareTo(BigDecimal.ZERO) > 0) {
					throw new TorravioException("DPL128",
							"NO SE PUEDE DESMARCAR LA RENOVACION AUTOMATICA DEBIDO A QUE LA CUENTA TIENE VALORES BLOQUEADOS");
				}
			}
		}

		return pDetail;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Reversal passes the detail through unchanged.
		return pDetail;
	}

}
