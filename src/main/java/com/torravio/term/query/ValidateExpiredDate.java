/*
 * Stops a term account from being modified on its maturity date. It loads the current term account
 * record for CCUENTA and the company, then compares the accounting date with the maturity date,
 * throwing DPL123 when they are equal.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.term.TtermaccountKey;
import com.torravio.processor.query.QueryCommand;

import java.util.Date;

public class ValidateExpiredDate extends QueryCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail execute(Detail pDetail) throws Exception {

        final String ccuenta=pDetail.findFieldByNameCreate("CCUENTA").getStringValue();

		Date fechaContable = pDetail.getAccountingDate();
		Integer compania=pDetail.getCompany();

		// The default expiry timestamp picks the currently valid version of the account.
		TtermaccountKey key=new TtermaccountKey(ccuenta,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,compania);
        Ttermaccount termaccount=(Ttermaccount) Helper.getBean(Ttermaccount.class,key);
        Date fVencimiento = termaccount.getFvencimiento();

	// Date.compareTo compares exact milliseconds, so the check fails only when both values carry
	// the same time of day as well as the same day.
	if ((fechaContable).compareTo(fVencimiento)==0){
		throw new TorravioException("DPL123", "LA CUENTA NO PUEDE SER MODIFICADA EL DIA DEL VENCIMIENTO",
				new Object[]{});
		}

		return pDetail;
	}

}
