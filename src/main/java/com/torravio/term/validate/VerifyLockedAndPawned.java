/*
 * Blocks the operation when the account in CCUENTA has a nonzero locked or pawned balance on
 * subaccount BD_ZERO_INTEGER, measured at the request's accounting date; executeReverse does
 * nothing.
 */
package com.torravio.term.validate;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.AccountBalances;

import java.math.BigDecimal;

public class VerifyLockedAndPawned extends MaintenanceCommand{

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		String account=pDetail.findFieldByName("CCUENTA").toString();
		Taccount tcuenta=GeneralHelper.getInstance().getTaccount(account, pDetail.getCompany());
		
		// Balances are taken at pDetail's accounting date, not at the default expiry date used by
		// the sibling checks.
		AccountBalances balance=new AccountBalances(tcuenta, pDetail.getAccountingDate());
		BigDecimal blocked=balance.getLocked(Constant.BD_ZERO_INTEGER);
		BigDecimal pawned=balance.getPawned(Constant.BD_ZERO_INTEGER);
		
		// Null balances count as none; locked is checked first, so an account with both kinds
		// fails with DVI165.
		if(blocked != null && blocked.compareTo(new BigDecimal(0))!=0){
			throw new TorravioException("DVI165","LA CUENTA TIENE UN SALDO BLOQUEADO.");
		}
		
		if(pawned != null && pawned.compareTo(new BigDecimal(0))!=0){
			throw new TorravioException("DVI166","LA CUENTA TIENE UN SALDO PIGNORADO.");
		}
			
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
