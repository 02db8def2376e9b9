/*
 * Blocks the operation when an account with a cheque payment row (cformapago equal to
 * DisbursementTypes.CHE) has not yet reached the effective days set for its product. The account
 * is loaded by CCUENTA and the detail's company. The product term configuration is then loaded by
 * company, the detail's subsystem, and the account's product group and product. The deadline comes
 * from SqlHelper.getNextTrueAccountingDate, which starts at the account's opening date and uses
 * diasefectivos as the count.
 */
package com.torravio.term.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.fin.acco.disbursement.helper.DisbursementTypes;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.term.Tproductcatchmentterm;
import com.torravio.hb.persistence.acco.term.TproductcatchmenttermKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;

import org.hibernate.SQLQuery;

/**
 * Valida que se hayan cumplido los dias efectivos que esten configurados para el tipo de producto de la cuenta
 * 
 * 
 */
public class ValidateEffectiveDays extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * Yields the account number when it has a row in tcuentaparapagos with the cheque payment form
	 * and fhasta equal to the default expiry timestamp; distinct collapses several such rows into
	 * one value.
	 */
	private static final String SQL_PLAZOCONCHEQUES = "select distinct ccuenta "
            + "from tcuentaparapagos " + "where ccuenta =:ccuenta "
            + "and cformapago =:cheques and fhasta=:fhasta";

    /**
     * El metodo 'executeNormal'.
     */
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception { 

    	String ccuenta = pDetail.findFieldByName("CCUENTA").getStringValue();
    	
        if (ccuenta!=null) {

    	TaccountKey taccountkey = new TaccountKey( ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
    			pDetail.getCompany());
        Taccount taccount = (Taccount) Helper.getBean(Taccount.class, taccountkey);    
        
            String resultado = executeQuery(ccuenta);
            // executeQuery returns an empty string when no cheque row exists, and that never
            // matches the account, so such accounts and unknown accounts skip the check.
            if (taccount != null && resultado.equalsIgnoreCase(ccuenta)) {

        TproductcatchmenttermKey tproductcatchmenttermKey = new TproductcatchmenttermKey(pDetail.getCompany(),pDetail.getSubsystem(),
        		taccount.getCgrupoproducto(),taccount.getCproducto(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tproductcatchmentterm tproductcatchmentterm = (Tproductcatchmentterm) Helper.getBean(Tproductcatchmentterm.class, tproductcatchmenttermKey);    
            	
            	Date nextDate=SqlHelper.getInstance().getNextTrueAccountingDate(pDetail.getCompany(), pDetail.getOriginBranch(), taccount.getFapertura(), (Long)BeanManager.convertObject(tproductcatchmentterm.getDiasefectivos(), Long.class));

            	// Example: if nextDate is the 10th and the accounting date is the 8th, compareTo
            	// is negative and DPL118 is thrown; from the 10th on, the operation passes.
            	if(pDetail.getAccountingDate().compareTo(nextDate)<0)
            		throw new TorravioException("DPL118","NO SE HAN CUMPLIDO LOS DIAS EFECTIVOS PARA LA EMISION DEL DOCUMENTO",new Object[]{""});
            }
        }
        

        return pDetail;

    }

		
    /**
     * Ejecutar consulta.
     * 
     * @param ccuenta
     *            la cuenta
     */
    private String executeQuery(String ccuenta) {
        SQLQuery sql = Helper.createSQLQuery(SQL_PLAZOCONCHEQUES);
        sql.setString("ccuenta", ccuenta);
        sql.setString("cheques",DisbursementTypes.CHE.toString() );
        sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP );
        if (sql.uniqueResult() != null)
            return sql.uniqueResult().toString();
        return "";
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
    	// Reversal returns null and performs no check.
    	return null;
    }

}
