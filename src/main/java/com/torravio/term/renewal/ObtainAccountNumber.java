/*
 * Creates the renewal account for an existing account. executeNormal loads the original account
 * and its account-id record, and asks GeneralHelper for a new number based on the original's
 * product and branch attributes. It publishes the new number as CCUENTA_RENOVAR and then saves
 * three entities: a new account-id, a copy of the account under the new number, and a renewal
 * record that links the old and new accounts with the renewed amount. The fields carry this state
 * between the steps, so the number must be obtained before any save runs. Reversal returns the
 * detail unchanged.
 */
package com.torravio.term.renewal;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountid;
import com.torravio.hb.persistence.acco.TaccountidKey;
import com.torravio.hb.persistence.acco.Trenewaccount;
import com.torravio.hb.persistence.acco.TrenewaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class ObtainAccountNumber extends MaintenanceCommand{
    private static final long serialVersionUID = 1L;
    /**
     * Starts as the original account's id record; saveAccountId replaces it and accountIdKey with
     * the new account's.
     */
    private Taccountid accountId;
    private Taccount taccount;
    private TaccountidKey accountIdKey;
    /**
     * New account number, set in executeNormal and used by all three save methods to build their
     * keys.
     */
    private String accountNumber;
    private Integer company;

    
    /**
     * Ejecución normal
     */
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        this.company = pDetail.getCompany();
        String account = pDetail.findFieldByNameCreate("CCUENTA").getStringValue();
        // Renewed capital amount, passed on to the renewal record.
        BigDecimal montoMod = pDetail.findFieldByNameCreate("MONTO").getBigDecimalValue();
        // Instancia a la cuenta
        TaccountKey taccountkey = new TaccountKey(account, ApplicationDates.getDefaultExpiryTimestamp(), company);
        this.accountIdKey = new TaccountidKey(account, company);
        this.taccount = (Taccount) Helper.getBean(Taccount.class, taccountkey);
        this.accountId = (Taccountid) Helper.getBean(Taccountid.class, accountIdKey);
        
        
        /**
         * Obtiene numerador de la nueva cuenta
         */
        this.accountNumber = GeneralHelper.getInstance().getAccountNumber(company, taccount.getCsubsistema(), taccount.getCgrupoproducto(),
                                      taccount.getCproducto(), taccount.getCtipobanca(), taccount.getCtiposegmento(), 
                                      taccount.getCsucursal_apertura(), taccount.getCoficinaexterna(), taccount.getCmoneda());
        
        // Exposes the new number to the caller under CCUENTA_RENOVAR.
        Field field = new Field("CCUENTA_RENOVAR", accountNumber);
        pDetail.addField(field);
        
        
        /**
         * Inserta en tablas los datos de la cuenta
         */
        this.saveAccountId(this.accountId.getCtipocuenta());
        // The original's ctipocuenta was read as the argument before saveAccountId replaced
        // accountId; saveAccount still uses the original taccount loaded above.
        this.saveAccount();
        this.saveRenewalAccount(montoMod);

        return pDetail;
    }
    
    /**
     * Se guarda un registro con la cuenta original, la nueva cuenta de renovacion y el valor renovado de capital.
     * 
     * @param montoMod
     * @throws Exception
     */
    private void saveRenewalAccount(BigDecimal montoMod) throws Exception {
        // The key pairs the original account number with the new one, under the default expiry
        // timestamp and the same company.
        TrenewaccountKey trenewaccountkey = new TrenewaccountKey(taccount.getPk().getCcuenta(), ApplicationDates.getDefaultExpiryTimestamp(),
                                                                 company,this.accountNumber);
        // Records the current time as the renewal moment, along with the amount taken from MONTO.
        Trenewaccount trenewaccount  = new Trenewaccount(trenewaccountkey,new Timestamp(System.currentTimeMillis()),montoMod);

        Helper.saveOrUpdate(trenewaccount);
        
    }

    private void saveAccountId(String ctipocuenta) throws Exception {
        this.accountIdKey = new TaccountidKey(this.accountNumber, this.company);
        this.accountId=new Taccountid(this.accountIdKey,ctipocuenta);
        Helper.saveOrUpdate(accountId);
    }

    private void saveAccount() throws Exception {
        // The copy keeps the original's attributes; only the key, the status "001" and the
        // operating condition "APR" are replaced before saving.
        Taccount clone = (Taccount) this.taccount.cloneMe();
        TaccountKey ntaccountkey = new TaccountKey(this.accountNumber, ApplicationDates.getDefaultExpiryTimestamp(), this.company);
        clone.setPk(ntaccountkey);
        clone.setCestatuscuenta("001");
        clone.setCcondicionoperativa("APR");
        Helper.saveOrUpdate(clone);
    }

    
    /**
     * Ejecucion reversa
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
