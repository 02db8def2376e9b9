/*
 * Releases a funds retention on an account in full. It loads the current retention row for the
 * account, company, document and oficio number, sets its status to total release, returns the
 * account's operative condition to normal and saves both rows. The amount and the request passed
 * in are not read.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountfundsretention;
import com.torravio.hb.persistence.acco.TaccountfundsretentionKey;
import com.torravio.term.acco.OperativeConditionsTypes;
import com.torravio.view.acco.BlockedStatusTypes;
import com.torravio.view.maintenance.AbstractProvidence;

import java.math.BigDecimal;

public class ProcessNoTermBlockedAccount implements AbstractProvidence {

	@Override
	public void execute(Detail detail, BigDecimal montoLiberar,
			String numeroprovidencia, String numeroficio, String ccuenta,
			Integer cpersonacompania) throws Exception {
		// Sequence 1 and the default expiry timestamp select the first, current version of the
		// retention row.
		TaccountfundsretentionKey taccountblokingKey = new TaccountfundsretentionKey(ccuenta, cpersonacompania, numeroprovidencia,numeroficio,1, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Taccountfundsretention taccountbloking = (Taccountfundsretention) Helper.getBean(Taccountfundsretention.class, taccountblokingKey);
		AccountHelper ach=new AccountHelper();
		// The account is fetched with the account number stored in the retention row's key.
		Taccount taccount =ach.getAccount(cpersonacompania,taccountbloking.getPk().getCcuenta());
		taccount.setCcondicionoperativa(OperativeConditionsTypes.NORMAL.getStatus());
		taccountbloking.setEstatusretencion(BlockedStatusTypes.LEVANTAMIENTO_TOTAL.getType());
		Helper.update(taccountbloking);
		Helper.update(taccount);
		
	}

}
