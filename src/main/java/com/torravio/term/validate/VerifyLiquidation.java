/*
 * Decides whether a term account may be liquidated and writes the answer to the VALIDACION field
 * as "1" or "0" instead of throwing. execute loads the account from CCUENTA: status 004 with
 * condition CAN approves at once, status 004 otherwise goes to verifyPrecancelation, and any other
 * status or a missing account is rejected.
 */
package com.torravio.term.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class VerifyLiquidation extends QueryCommand {

	private static final String SQL_PRECANCELATION = "select * from taprobaciontransacciondetalle " +
									"where ccuenta = :ccuenta and csubsistema_transaccion = :csubsistema_transaccion and ctransaccion = :ctransaccion " +
									"and cpersona_compania = :cpersona_compania and campobase is not null and fhasta = :fhasta";
	
	/**
	 * Rows are made distinct on account and amount; the caller only checks whether the list is
	 * empty.
	 */
	private static final String SQL_PRECANCELATION_DISBURSEMENT = "select distinct ccuenta, monto from tcuentadesembolso where ccuenta = :ccuenta and subcuenta = :subcuenta";
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		
		TermVerifyControlField verify=new TermVerifyControlField();
        verify.existField(pDetail, "CCUENTA");
        
        String ccuenta=pDetail.findFieldByName("CCUENTA").getStringValue();
        TaccountKey taccountkey=new TaccountKey(ccuenta,ApplicationDates.getDefaultExpiryTimestamp(),pDetail.getCompany());
        
        // A missing account is rejected.
        Taccount taccount=(Taccount) Helper.getBean(Taccount.class, taccountkey);
        if(taccount==null){
        	reject(pDetail);
        	return pDetail;
        }
		// getCestatuscuenta is called directly, so a null status throws a NullPointerException,
		// while the condition test puts the literal first and treats null as no match.
		if(taccount.getCestatuscuenta().equalsIgnoreCase("004") && "CAN".equalsIgnoreCase(taccount.getCcondicionoperativa())){
			approve(pDetail);
		}else{
		  if(taccount.getCestatuscuenta().equalsIgnoreCase("004")){
		    pDetail=verifyPrecancelation(pDetail, taccount);
		  }else{
		    reject(pDetail);
		  }
		}
		
		return pDetail;
	}

	/**
	 * Approves only when both queries find rows: an approval detail for transaction 3010 in the
	 * request's subsystem with a non-null campobase, and a disbursement row for the account at
	 * subcuenta zero. Either empty result rejects.
	 */
	private Detail verifyPrecancelation(Detail pDetail, Taccount taccount) {
		SQLQuery query = Helper.getSession().createSQLQuery(SQL_PRECANCELATION);
		query.setString("ccuenta", taccount.getPk().getCcuenta());
		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		query.setString("ctransaccion", "3010");
		query.setString("csubsistema_transaccion",pDetail.getSubsystem());
		query.setInteger("cpersona_compania", pDetail.getCompany());
		List list=query.list();
		
		if(list.isEmpty()){
			reject(pDetail);
		}else{
		    SQLQuery qry = Helper.getSession().createSQLQuery(SQL_PRECANCELATION_DISBURSEMENT);	    
		    qry.setString("ccuenta", taccount.getPk().getCcuenta());
		    qry.setBigDecimal("subcuenta", Constant.BD_ZERO);
		    List lista=qry.list();
		    if(lista.isEmpty()){
		    	reject(pDetail);
		    }else{
		      approve(pDetail);
		    }
		}
		return pDetail;
	}

	private void reject(Detail pDetail) {
		pDetail.findFieldByNameCreate("VALIDACION").setValue("0");
	}

	private void approve(Detail pDetail) {
		pDetail.findFieldByNameCreate("VALIDACION").setValue("1");
	}

}
