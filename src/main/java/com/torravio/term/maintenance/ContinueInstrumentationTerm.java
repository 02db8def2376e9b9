/*
 * Loads the current account named in the first TSOLICITUD record and checks how that term
 * solicitude is funded. When the account is missing, or any funding origin uses a payment type
 * other than DEB, the command ends with a commitable exception that carries a success message.
 * Otherwise it adds the account and company to the detail. fillData must run before isMix, which
 * reads the account that fillData stores.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.PaymentTypes;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.soli.Tsolicitudeforpayment;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.solicitude.helper.SolicitudeHelper;

import java.util.Iterator;
import java.util.List;

public class ContinueInstrumentationTerm extends MaintenanceCommand {

	/**
	 * Filled by fillData on each call; null when no current account matches the key.
	 */
	private Taccount taccount=null;
	
	@Override
	public Detail executeNormal(Detail pdetail) throws Exception {
		this.fillData(pdetail);
		
		if(this.isMix()){
			// Ends execution with a success message instead of returning, so CCUENTA and CCOMPANIA
			// are not added for a missing or mixed account.
			throw new TorravioCommitableException("","TRANSACCION REALIZADA CORRECTAMENTE", new Object[]{});
		}
		
		Field fieldAccount = new Field("CCUENTA",taccount.getPk().getCcuenta());
		Field fieldCompany = new Field("CCOMPANIA",taccount.getPk().getCpersona_compania());
		
		pdetail.addField(fieldAccount);
		pdetail.addField(fieldCompany);
		
		return pdetail;
	}
	
	private Boolean isMix() throws Exception{
		Boolean isMix = false;
		
		if(taccount==null) {
			return isMix = true;
		}
		
		List<Tsolicitudeforpayment> lTaccountForpayment = SolicitudeHelper.getInstance().getForPaymentSolicitude(taccount.getPk().getCpersona_compania(),taccount.getPk().getCcuenta(),false);
		
		// An account with no funding origins is an error (SOL016), not a mix.
		if(lTaccountForpayment== null || lTaccountForpayment.isEmpty()){			
			throw new TorravioException("SOL016", "NINGUN ORIGEN DE FONDO PARA LA CUENTA {0}", new Object[]{taccount.getPk().getCcuenta()});
		}
		
		for (Tsolicitudeforpayment tSolicitudeforpayment : lTaccountForpayment) {
			// Example: origins DEB and DEB keep the result false; DEB followed by any other type
			// makes it true and stops at that origin.
			if(tSolicitudeforpayment.getCformapago().compareTo(PaymentTypes.DEB.name())!=0){
				isMix = true;
				break;
			}
		}

		return isMix;
	}
	
	private void fillData(Detail pDetail) throws Exception {
		Table tabla = pDetail.findTableByName("TSOLICITUD");
		Record record= null;
		// Only the first record is read, and any further records are ignored.
		Iterator<Record> iterador = tabla.getRecords().iterator();
		if (iterador.hasNext())
		{
			record= iterador.next();
		}
		
		String account =record.findFieldByName("CCUENTA").getStringValue();
		Integer company = record.findFieldByName("CPERSONA_COMPANIA").getIntegerValue();
		
		TaccountKey taccountKey=new TaccountKey(account, ApplicationDates.getDefaultExpiryTimestamp(), company);
		taccount=(Taccount)Helper.getBean(Taccount.class, taccountKey);
		
	}
	
	
	@Override
	public Detail executeReverse(Detail pdetail) throws Exception {
		return pdetail;
	}
	
}
