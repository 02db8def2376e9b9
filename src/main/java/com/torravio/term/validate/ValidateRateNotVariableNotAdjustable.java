/*
 * Rejects the operation with DPL120 when account CCUENTA has a variable or an adjustable rate. The
 * flags are read from the term-account record when both are set there. Otherwise, both come from
 * the product term configuration, found through the account's subsystem, product group and
 * product.
 */
package com.torravio.term.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.term.Tproductcatchmentterm;
import com.torravio.hb.persistence.acco.term.TproductcatchmenttermKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.term.TtermaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ValidateRateNotVariableNotAdjustable extends MaintenanceCommand {

	private static final long serialVersionUID = -3274848930777011091L;
	/**
	 * A flag counts as set only when it equals "1" exactly; any other value, such as "0", counts
	 * as not set.
	 */
	private static final String YES = "1";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		String ccuenta = pDetail.findFieldByName("CCUENTA").getValue()
				.toString();
		Boolean tasaVariable;
		Boolean tasaRejustable;

		/**
		 * Inicio Validacion de la cuenta para las tasas variable y ajustable.
		 */
		TtermaccountKey ttermaccountkey = new TtermaccountKey(ccuenta,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
				pDetail.getCompany());
		Ttermaccount termaccount = (Ttermaccount) Helper.getBean(
				Ttermaccount.class, ttermaccountkey);

		// The term-account record is used only when both of its flags are non-null; if just one is
		// null, both are taken from the product instead.
		if ((termaccount.getTasavariable() != null)
				&& (termaccount.getTasareajustable() != null)) {
			tasaVariable = termaccount.getTasavariable().equals(YES);
			tasaRejustable = termaccount.getTasareajustable().equals(YES);
		} else {
			TaccountKey taccountkey = new TaccountKey(ccuenta,
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
					pDetail.getCompany());
			Taccount taccount = (Taccount) Helper.getBean(Taccount.class,
					taccountkey);

			TproductcatchmenttermKey tproductcatchmenttermKey = new TproductcatchmenttermKey(
					pDetail.getCompany(), taccount.getCsubsistema(),
					taccount.getCgrupoproducto(), taccount.getCproducto(),
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tproductcatchmentterm tproductcatchmentterm = (Tproductcatchmentterm) Helper
					.getBean(Tproductcatchmentterm.class,
							tproductcatchmenttermKey);

			tasaVariable = tproductcatchmentterm.getTasavariable().equals(YES);
			tasaRejustable = tproductcatchmentterm.getTasareajustable().equals(
					YES);
		}

		// Example: tasavariable "0" and tasareajustable "1" make this true, so DPL120 is thrown
		// with the account number as {0}.
		if (tasaVariable || tasaRejustable) {
			throw new TorravioException("DPL120",
					"LA CUENTA {0} TIENE TASAS VARIABLES O REAJUSTABLES",
					new Object[] { ccuenta });
		}

		return pDetail;

	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {

		// Reversal passes the detail through unchanged.
		return pDetail;

	}
}
