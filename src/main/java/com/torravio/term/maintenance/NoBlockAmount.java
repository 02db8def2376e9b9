/*
 * Prepares a detail to release a blocked amount on a term deposit. filldata loads the account
 * named in CUENTA and its term account into ttermaccount. executeNormal rejects amortization-table
 * deposits that have any capital or interest frequency. It then stamps each FINANCIERO record with
 * the base subaccount and the maturity date. Finally it appends one credit record cloned from the
 * last record, carrying the paired item of that record's CODIGO and the highest subaccount found
 * in the balance. The detail is returned with the extra record added.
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
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.BalanceTypes;
import com.torravio.term.acco.TablesTermTypes;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

public class NoBlockAmount extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Set by filldata; executeNormal reads it for validation, record dates and the balance query.
     */
    private Ttermaccount      ttermaccount;
    
    /**
     * Returns the item whose rubro_par equals the given item within the detail's subsystem,
     * transaction, version and company.
     */
    private static final String HQL_ITEM_TRANSACTION = "select item.pk.rubro from com.torravio.hb.persistence.trans.Titemdefinition item where item.cpersona_compania= :cia and item.pk.csubsistema = :subsystem and item.pk.ctransaccion = :transaction and item.pk.versiontransaccion = :version and item.rubro_par = :item";

    /**
     * Highest subaccount among the account's balance rows at the default expiry date, for one
     * category, at or above a fixed partition.
     */
    private static final String HQL_BALANCE = " select max(pk.subcuenta) from  com.torravio.hb.persistence.fin.Tbalance t " +
                                              " where  t.pk.ccuenta = :account " + " and t.pk.fhasta = :expiredate" +
                                              " and  t.pk.cpersona_compania = :company  " + 
                                              " and  t.pk.particion >= :partition " + 
                                              " and t.pk.categoria = :category";

    public Detail executeNormal(Detail pDetail) throws Exception {
        filldata(pDetail);

        // Only amortization-table deposits are restricted; they pass only when both frequencies
        // are zero.
        if (ttermaccount.getCtipocuota().compareTo(TablesTermTypes.TABLE_AMORTIZACION.getType())==0) {
        	if (ttermaccount.getCfrecuencia_capital().intValue() != 0 || 
        			ttermaccount.getCfrecuencia_interes().intValue() != 0) {
        		throw new TorravioException("DPL044",
                        "BLOQUEO NO PERMITIDO POR EL TIPO DE TABLA O FRECUENCIA DEL PLAZO PARA LA CUENTA {0}",
                        new Object[] { ttermaccount.getPk().getCcuenta().toString() });
        	}
        }
        Record rCredit = null;
        Integer itemDebit = null;

        Table table = pDetail.findTableByName("FINANCIERO");
        // rCredit and itemDebit are overwritten on each pass, so only the last record supplies the
        // clone and the debit item; the table must hold at least one record because rCredit is
        // used below.
        for (Record record : table.getRecords()) {
            record.findFieldByName("SUBCUENTA").setValue(Constant.BD_SUBACCOUNT);
            record.findFieldByName("FECHAVENCIMIENTO").setValue(ttermaccount.getFvencimiento());
            rCredit = record.cloneMe();
            itemDebit = (Integer) BeanManager.convertObject(record.findFieldByName("CODIGO").getValue(), Integer.class);
        }
        
        // Throws DPL080 if the deposit has no balance row in the category.
        Integer pSubAccount = getCapitalQuota(ttermaccount.getPk().getCcuenta(),ttermaccount.getPk().getCpersona_compania());

        // El registro de credito usa el rubro par del debito y la ultima cuota de capital
        String itemCredit = (String) BeanManager.convertObject(getCoupleItem(pDetail, itemDebit), String.class);
        // The clone gets record number BD_ONE_INTEGER rather than keeping the number of its
        // source.
        rCredit.setNumber(Constant.BD_ONE_INTEGER);
        rCredit.findFieldByName("CODIGO").setValue(itemCredit);
    
        rCredit.findFieldByName("SUBCUENTA").setValue(pSubAccount);
        
        // Added after the loop, so the stamping above does not touch it again; its SUBCUENTA keeps
        // the balance value.
        table.addRecord(rCredit);

        return pDetail;
    }

    private void filldata(Detail pDetail) throws Exception {
        TermVerifyControlField verify = new TermVerifyControlField();
        verify.existField(pDetail, "CUENTA");
        verify.existTable(pDetail, "FINANCIERO");

        String vCuenta = pDetail.findFieldByName("CUENTA").getValue().toString();

        TaccountKey taccountKey = new TaccountKey(vCuenta, ApplicationDates.getDefaultExpiryTimestamp(), pDetail
                .getCompany());
        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
        if (taccount == null) {
            throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA", new Object[] {});
        }

        // Calculando la cuenta de plazo
        ttermaccount = TermHelper.getInstance().getTermAccount(taccount.getPk().getCpersona_compania(),
                taccount.getPk().getCcuenta());
        if (ttermaccount == null) {
            throw new TorravioException("DPL022", "CUENTA PLAZO NO LOCALIZADA", new Object[] {});
        }
    }

    private Integer getCoupleItem(Detail pDetail, Integer pItem) throws Exception {
        UtilHB util = new UtilHB(HQL_ITEM_TRANSACTION);
        util.setInteger("cia", pDetail.getCompany());
        util.setString("subsystem", pDetail.getSubsystem());
        util.setString("transaction", pDetail.getTransaction());
        util.setString("version", pDetail.getVersion());
        util.setInteger("item", pItem);

        // Expects a single result; no match returns the input item unchanged.
        Integer rubropar = (Integer) util.getObject();
        if (rubropar == null) {
            return pItem;
        }
        return rubropar;
    }
    
    private Integer getCapitalQuota(String pAccount, Integer pCompany) throws Exception {
    	 final UtilHB utilHB = new UtilHB();
		    utilHB.setSentence(HQL_BALANCE);
		    utilHB.setString("account", pAccount);
		    // The query uses the default expiry as a date, while filldata uses the default expiry
		    // timestamp.
		    utilHB.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
		    utilHB.setInteger("company", pCompany);
		    utilHB.setString("partition", "299912");
		    utilHB.setString("category", BalanceTypes.EFE_TERM.getCategory());
		    // The lookup is marked read-only.
		    utilHB.setReadonly(true);
		    
        Object obj = utilHB.getObject();

        if (obj != null) {
            return (Integer)obj;
        }

        throw new TorravioException("DPL080",
                "DEPOSITO A PLAZO NO TIENE CUOTA PARA LEVANTAMIENTO DE BLOQUEO", new Object[] {});
    }

    /**
     * Reversal does nothing and returns the detail unchanged.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
