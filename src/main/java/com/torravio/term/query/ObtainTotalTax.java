/*
 * Loads the current quota rows of one account of the detail's company, ordered by subaccount, as
 * Tquotasaccount entities for the tax calculation.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;

import java.util.List;

/**
 * Cuotas vigentes de una cuenta, sobre cuyo interes se calcula el impuesto total.
 */
public class ObtainTotalTax {

	private static final String HQL_QUOTAS = "from com.torravio.hb.persistence.acco.loan.Tquotasaccount t where t.pk.ccuenta = :account "
			+ "and t.pk.fparticion = :partition "
			+ "and t.pk.fhasta = :fhasta "
			+ "and t.pk.cpersona_compania = :company "
			+ "order by t.pk.subcuenta";

	@SuppressWarnings("unchecked")
	public List<Tquotasaccount> fillquotasaccount(String pAccount, Detail pDetail) throws Exception {
		UtilHB utilHB = new UtilHB(HQL_QUOTAS);
		utilHB.setString("account", pAccount);
		// The fixed partition together with the default expiry timestamp keeps only the current
		// row of each quota.
		utilHB.setString("partition", "299912");
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// The company comes from the detail, not from the account.
		utilHB.setInteger("company", pDetail.getCompany());
		return utilHB.getList(false);
	}
}
