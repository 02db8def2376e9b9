/*
 * Completes the FINANCIERO table of a term deposit account operation before posting. It loads the
 * account and its term record from CUENTA and rejects amortization-table terms that have a capital
 * or interest frequency. Each existing record gets the default subaccount and the term's maturity
 * date, and a credit copy of the last record is appended with the paired item and the highest
 * EFE_TERM subaccount. When DESPIGNORAR is 1 it also adds CCUENTA, TIPOCAMBIO and NUEVATASA, the
 * rate from the account's most recent closed rate row. Reversal returns the detail unchanged.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.BalanceTypes;
import com.torravio.term.acco.TablesTermTypes;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

public class NoPignorateAmount extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Set by filldata at the start of each executeNormal; expireDateTermAccount reads taccount, so
     * it needs executeNormal to have run first.
     */
    private Ttermaccount ttermaccount;

    private Taccount taccount;

    /**
     * Latest closing date among the account's rate rows other than the open one bound as v_fhasta;
     * max yields null when there is none, which getLastRate treats as no previous rate.
     */
    private static String hQLLastDate = "select max(t.pk.fhasta) "
            + "from com.torravio.hb.persistence.acco.Tcategoriesratesaccount t "
            + "where t.pk.ccuenta = :v_ccuenta and t.pk.fhasta <> :v_fhasta ";

    private static String hQLLastRate = "select t.tasa " + "from com.torravio.hb.persistence.acco.Tcategoriesratesaccount t "
            + "where t.pk.ccuenta = :v_ccuenta and t.pk.fhasta =:v_fhasta ";

    private static final String TIPOCAMBIO = "PRO";

    private static final String CUENTA = "CUENTA";

    /**
     * Highest subaccount among the account's balance rows for the given company, category and
     * expiry date, limited to partitions at or above the bound value.
     */
    private static final String HQL_BALANCE = " select max(pk.subcuenta) "
            + " from  com.torravio.hb.persistence.fin.Tbalance t "
            + " where  t.pk.ccuenta = :account and t.pk.fhasta = :expiredate "
            + "and  t.pk.cpersona_compania = :company  "
            + " and  t.pk.particion >= :partition and t.pk.categoria = :category";

    /**
     * Finds the item whose rubro_par points at the given item within the detail's transaction and
     * version.
     */
    private static final String HQL_ITEM_TRANSACTION = "select item.pk.rubro "
            + "from com.torravio.hb.persistence.trans.Titemdefinition item  "
            + "where item.cpersona_compania= :cia and item.pk.csubsistema = :subsystem "
            + "and item.pk.ctransaccion = :transaction and item.pk.versiontransaccion = :version "
            + "and item.rubro_par = :item";

    private static final String HQLTERMACCOUNT = "FROM com.torravio.hb.persistence.fin.Tbalance t WHERE t.pk.ccuenta = :account AND t.pk.categoria = :category AND t.pk.fhasta = :fhasta";


    public Detail executeNormal(Detail pDetail) throws Exception {

        // Stays 0 when the DESPIGNORAR field is absent, so the rate step below runs only when the
        // field is present and equal to 1.
        int desPignorar = 0;
        String cuenta = "";
        Integer pSubAccount = Integer.valueOf(0);
        // Must run first: the check below and every later step read the account and term record it
        // loads, and it throws if either is missing.
        filldata(pDetail);
        if (pDetail.findFieldByName("DESPIGNORAR") != null)
            desPignorar = Integer.parseInt(pDetail.findFieldByName("DESPIGNORAR").getValue().toString());
        // Rejects a term whose quota type is the amortization table when it has a non-zero capital
        // or interest frequency; amortization terms with both frequencies 0, and all other quota
        // types, pass.
        if (ttermaccount.getCtipocuota().compareTo(TablesTermTypes.TABLE_AMORTIZACION.getType()) == 0
                && (ttermaccount.getCfrecuencia_capital() != 0 || ttermaccount.getCfrecuencia_interes() != 0))
            throw new TorravioException("DPL065",
                    "PIGNORACION NO PERMITIDO POR EL TIPO DE TABLA O FRECUENCIA DEL PLAZO PARA LA CUENTA {0}",
                    new Object[] { ttermaccount.getPk().getCcuenta().toString() });
        Record rCredit = null;
        Integer itemDebit = null;
        Table table = pDetail.findTableByName("FINANCIERO");
        // The clone is taken after SUBCUENTA and FECHAVENCIMIENTO are set, so the credit copy
        // inherits the maturity date; after the loop rCredit and itemDebit come from the last
        // record only.
        for (Record record : table.getRecords()) {
            record.findFieldByName("SUBCUENTA").setValue(Constant.BD_SUBACCOUNT);

            record.findFieldByName("FECHAVENCIMIENTO").setValue(ttermaccount.getFvencimiento());

            rCredit = record.cloneMe();
            itemDebit = (Integer) BeanManager.convertObject(record.findFieldByName("CODIGO").getValue(), Integer.class);
        }
        pSubAccount = getCapitalQuota(ttermaccount.getPk().getCcuenta(), ttermaccount.getPk().getCpersona_compania());
        // The credit uses the item paired with the debit item, or the debit item itself when no
        // pairing row exists.
        String itemCredit = (String) BeanManager.convertObject(getCoupleItem(pDetail, itemDebit), String.class);
        // The copy gets record number BD_ONE_INTEGER, the paired item code and the top EFE_TERM
        // subaccount, so the table ends with one record more than it started with.
        rCredit.setNumber(Constant.BD_ONE_INTEGER);
        rCredit.findFieldByName("CODIGO").setValue(itemCredit);
        rCredit.findFieldByName("SUBCUENTA").setValue(pSubAccount);
        table.addRecord(rCredit);

        if (desPignorar == 1) {
            cuenta = pDetail.findFieldByName("CUENTA").getValue().toString();

            pDetail.findFieldByNameCreate("CCUENTA").setValue(cuenta);

            pDetail.findFieldByNameCreate("TIPOCAMBIO").setValue(TIPOCAMBIO);

            // Adds NUEVATASA only when a previous rate row exists; otherwise the detail comes back
            // without it.
            pDetail = getLastRate(pDetail);
        }

        return pDetail;

    }

    /**
     * Requires the CUENTA field and FINANCIERO table, then loads the account row keyed by the
     * default expiry timestamp and company, and its term record; DPL025 or DPL022 is thrown when
     * either is absent.
     */
    private void filldata(Detail pDetail) throws Exception {
        TermVerifyControlField verify = new TermVerifyControlField();

        verify.existField(pDetail, CUENTA);

        verify.existTable(pDetail, "FINANCIERO");

        String vCuenta = pDetail.findFieldByName(CUENTA).getValue().toString();
        TaccountKey taccountKey = new TaccountKey(vCuenta, ApplicationDates.getDefaultExpiryTimestamp(),
                pDetail.getCompany());

        this.taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
        if (this.taccount == null)
            throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA", new Object[0]);
        this.ttermaccount = TermHelper.getInstance().getTermAccount(this.taccount.getPk().getCpersona_compania(),
                this.taccount.getPk().getCcuenta());
        if (this.ttermaccount == null)
            throw new TorravioException("DPL022", "CUENTA PLAZO NO LOCALIZADA", new Object[0]);
    }

    /**
     * Reads the loaded account's PLAPIG balance row at the default expiry timestamp and returns
     * its maturity date.
     */
    public Date expireDateTermAccount() throws Exception {

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQLTERMACCOUNT);
        utilHB.setString("account", this.taccount.getPk().getCcuenta());
        utilHB.setString("category", "PLAPIG");
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        Tbalance tbalance = (Tbalance) utilHB.getObject();
        return tbalance.getFvencimiento();
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    /**
     * Returns the top subaccount for the default expiry date, category EFE_TERM and partitions
     * from 299912 up; with no matching row max gives null and DPL080 is thrown.
     */
    private Integer getCapitalQuota(String pAccount, Integer pCompany) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_BALANCE);
        utilHB.setString("account", pAccount);
        utilHB.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
        utilHB.setInteger("company", pCompany);
        utilHB.setString("partition", "299912");
        utilHB.setString("category", BalanceTypes.EFE_TERM.getCategory());
        utilHB.setReadonly(true);
        Object obj = utilHB.getObject();

        if (obj != null) {
            return (Integer) obj;
        }
        throw new TorravioException("DPL080", "DEPOSITO A PLAZO NO TIENE CUOTA PARA LEVANTAMIENTO DE BLOQUEO",
                new Object[0]);
    }

    private Integer getCoupleItem(Detail pDetail, Integer pItem) throws Exception {
        UtilHB util = new UtilHB(HQL_ITEM_TRANSACTION);
        util.setInteger("cia", pDetail.getCompany());
        util.setString("subsystem", pDetail.getSubsystem());
        util.setString("transaction", pDetail.getTransaction());
        util.setString("version", pDetail.getVersion());
        util.setInteger("item", pItem);

        Integer rubropar = (Integer) util.getObject();
        // A null result means no couple item is defined, so the input item is returned as the
        // pair.
        if (rubropar == null) {
            return pItem;
        }
        return rubropar;
    }

    public Detail getLastRate(Detail pDetail) throws Exception {
        String v_ccuenta = pDetail.findFieldByName(CUENTA).getValue().toString();

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hQLLastDate);
        utilHB.setString("v_ccuenta", v_ccuenta);
        utilHB.setTimestamp("v_fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        Timestamp lastFHasta = (Timestamp) utilHB.getObject();
        if (lastFHasta == null) {
            return pDetail;
        }

        // The same UtilHB is reused, so both parameters are bound again after the new sentence is
        // set.
        utilHB.setSentence(hQLLastRate);
        utilHB.setString("v_ccuenta", v_ccuenta);
        utilHB.setTimestamp("v_fhasta", lastFHasta);
        // The rate goes through its string form and BigDecimal.valueOf, which keeps the double's
        // shortest decimal text, e.g. 5.25 stays 5.25 rather than a long binary expansion.
        Double tasa = Double.parseDouble(utilHB.getObject().toString());

        BigDecimal tasaBD = BigDecimal.valueOf(tasa.doubleValue());

        pDetail.findFieldByNameCreate("NUEVATASA").setValue(tasaBD);

        return pDetail;
    }

}
