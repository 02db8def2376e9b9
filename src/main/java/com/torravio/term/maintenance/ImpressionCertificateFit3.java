/*
 * Replaces the certificate save step. Instead of re-keying an existing document row, it creates a
 * new Tdocumentaccount of the type given by the command parameter. The amount comes from the term
 * account, and the date from the company's accounting date. When the detail's CONDICIONOPERATIVA
 * equals the provisional-printed status, the account number serves as document number and is
 * written back into NUMERODOCUMENTO. Otherwise the detail's NUMERODOCUMENTO is used and the
 * account becomes DOCUMENTPRINTED. The account and term account come from the parent's filldata
 * through its getters.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Tdocumentaccount;
import com.torravio.hb.persistence.acco.TdocumentaccountKey;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.term.acco.OperativeConditionsTypes;

public class ImpressionCertificateFit3 extends ImpressionCertificate{
	@Override
	public void save(Detail pDetail) throws Exception {
// The document type is the command parameter; without it the command stops with CON010.
String tipoDocumento=getParameter();
		if(tipoDocumento==null){
			throw new TorravioException("CON010","PARÁMETRO NO ENVIADO, O ENVIADO CON FORMATO ERRÓNEO", new Object[]{"TIPO DE DOCUMENTO"});
		}
		

		
		// The detail's condition value chooses between the provisional and the final document.
		String condicion=pDetail.findFieldByNameCreate("CONDICIONOPERATIVA").getStringValue();
		Taccountingdatebranch vFecha=FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(), 0);
		if(condicion.compareTo(OperativeConditionsTypes.DOCUMENTPRINTEDPROVISIONAL.getStatus()) == 0){
			
		Tdocumentaccount tdocumentaccount = null;
		
			TdocumentaccountKey tdocumentaccountKey;
			
				// Key: account number, default expiry, company, account number again as document
				// number, and the parameter's document type.
				tdocumentaccountKey = new TdocumentaccountKey(this
				.getTaccount().getPk().getCcuenta(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
				this.getTaccount().getPk().getCpersona_compania(),
				this.getTaccount().getPk().getCcuenta(),
				tipoDocumento);
				tdocumentaccount = new Tdocumentaccount(
				tdocumentaccountKey, ApplicationDates.getDBTimestamp(),
				this.getTaccount().getCmoneda(), this.getTtermaccount()
						.getMonto(),vFecha.getFcontable(),
						pDetail.getUser());
			
		
		tdocumentaccount.setCusuario_oficialcuenta(this.getTaccount().getCusuario_oficialcuenta());
		Helper.saveOrUpdate(tdocumentaccount);
		this.getTaccount().setCcondicionoperativa(OperativeConditionsTypes.DOCUMENTPRINTEDPROVISIONAL.getStatus());
		// Writing the account number into NUMERODOCUMENTO shows the caller which number the
		// provisional document got.
		pDetail.findFieldByNameCreate("NUMERODOCUMENTO").setValue(this.getTaccount().getPk().getCcuenta());
		}else{
			// In the final branch, the document number supplied in the detail becomes part of the
			// new row's key.
			String numerodocumento=pDetail.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();
			Tdocumentaccount tdocumentaccount = null;
			
			TdocumentaccountKey tdocumentaccountKey;
			
				tdocumentaccountKey = new TdocumentaccountKey(this
				.getTaccount().getPk().getCcuenta(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
				this.getTaccount().getPk().getCpersona_compania(),
				numerodocumento,
				tipoDocumento);
				tdocumentaccount = new Tdocumentaccount(
				tdocumentaccountKey, ApplicationDates.getDBTimestamp(),
				this.getTaccount().getCmoneda(), this.getTtermaccount()
						.getMonto(),vFecha.getFcontable(),
						pDetail.getUser());
			
		
		tdocumentaccount.setCusuario_oficialcuenta(this.getTaccount().getCusuario_oficialcuenta());
		Helper.saveOrUpdate(tdocumentaccount);
		this.getTaccount().setCcondicionoperativa(OperativeConditionsTypes.DOCUMENTPRINTED.getStatus());
		}
		// Both branches change the account's condition in memory; this single update saves it.
		Helper.update(this.getTaccount());
	}

}
