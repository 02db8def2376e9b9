// Stand-in for the platform: lookups for court orders (providences) that block or retain account funds.
package com.torravio.view.maintenance.blocked.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.trans.Titemdefinition;

public final class ProvidenceHelper {

    private static final String HQL_CAPITAL_QUOTA = "select max(t.pk.subcuenta) from com.torravio.hb.persistence.fin.Tbalance t"
        + " where t.pk.ccuenta = :account and t.pk.cpersona_compania = :company and t.pk.fhasta = :fhasta"
        + " and t.pk.categoria = :category";
    private static final String HQL_ITEM = "from com.torravio.hb.persistence.trans.Titemdefinition t"
        + " where t.pk.csubsistema = :subsystem and t.pk.ctransaccion = :transaction"
        + " and t.pk.versiontransaccion = :version and t.cconcepto = :concept and t.categoria = :category"
        + " order by t.pk.rubro";
    private static final ProvidenceHelper INSTANCE = new ProvidenceHelper();

    private ProvidenceHelper() {
    }

    public static ProvidenceHelper getInstance() {
        return INSTANCE;
    }

    /** The highest subaccount (quota) with a current balance of the category, or null when there is none. */
    public Integer getCapitalQuota(String pAccount, Integer pCompany, String pCategory) {
        UtilHB utilHB = new UtilHB(HQL_CAPITAL_QUOTA);
        utilHB.setString("account", pAccount);
        utilHB.setInteger("company", pCompany);
        utilHB.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
        utilHB.setString("category", pCategory);
        return (Integer) utilHB.getObject();
    }

    /** The transaction's item for the concept and balance category, or null. */
    public Titemdefinition obtainItemDefinition(String pSubsystem, String pTransaction, String pVersion,
        String pConcept, String pCategory) {
        UtilHB utilHB = new UtilHB(HQL_ITEM);
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        utilHB.setString("concept", pConcept);
        utilHB.setString("category", pCategory);
        return (Titemdefinition) utilHB.getObject();
    }
}
