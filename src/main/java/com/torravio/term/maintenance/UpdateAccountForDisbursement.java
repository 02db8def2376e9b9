/*
 * Saves the disbursement instructions for a term account cancellation, taken from the cheque and
 * cash tables of the request. executeNormal passes each table it finds to
 * fillTaccountfordisbursement. For every record, that method loads the current row through
 * getForDisburmentAccountCancelation1, using the account, company and disbursement sequence. It
 * then either expires that row or creates or overwrites it with the record's values. Rows are
 * keyed with the default expiry timestamp as fhasta, so only current rows are matched and created.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import com.torravio.hb.persistence.acco.TaccountfordisbursementKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.BalanceTypes;

/**
 * Mantenimiento para modificar Cobros y Cargos
 */

public class UpdateAccountForDisbursement extends MaintenanceCommand {


	private static final long serialVersionUID = 1L;

	/**
	 * Matches only the current row (fhasta bound to the default expiry timestamp) whose
	 * cancellation event is 'C' and whose disbursement form is EFE or CHE; the named parameters
	 * are bound in getForDisburmentAccountCancelation1.
	 */
	private static final String HQL_FOR_DISBURSEMENTCANCELATION = "from Taccountfordisbursement a where a.pk.ccuenta=:account and a.pk.fhasta=:fhasta and a.pk.cpersona_compania=:company  "
			+ "and a.eventocancelacion='C' and a.pk.scuentadesembolso= :desembolso and a.cformadesembolso  in ('EFE','CHE') " ;
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		// Either table may be absent from the request; when both are present the cheque records
		// are written before the cash records.
		Table tchq = pDetail.findTableByAlias("CHEQ_CAP");
		Table tefe = pDetail.findTableByAlias("EFEC_CAP");
		
		if(tchq != null)
			fillTaccountfordisbursement(tchq);
		if(tefe != null)
			fillTaccountfordisbursement(tefe);
		
		
		return pDetail;
	}
	
	/**
	 * Metodo que devuelve  la forma de desembolso de una cuenta
	 * 
	 * @return Taccountfordisbursement
	 * @throws Exception
	 */
	public Taccountfordisbursement getForDisburmentAccountCancelation1(String ccuenta,
														    		   Integer pCompany,
														    		   Integer pSecuencia)
												    		   throws Exception {
		// Binds company, account and sequence from the arguments and fixes fhasta to the default
		// expiry timestamp, so the cast result is the current row; the caller builds a new row
		// when it gets null.
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(UpdateAccountForDisbursement.HQL_FOR_DISBURSEMENTCANCELATION);
		utilHB.setInteger("company",pCompany);
		utilHB.setString("account", ccuenta);
		utilHB.setInteger("desembolso", pSecuencia);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		return (Taccountfordisbursement)utilHB.getObject();
	}
	
	/**
	 * Key fields are read with findFieldByName, while VERSIONCONTROL and all data fields use
	 * findFieldByNameCreate.
	 */
	private void fillTaccountfordisbursement (final Table mantenance) throws Exception{
		
		for (Record record : mantenance.getRecords()) {
			String ccuenta = record.findFieldByName("CCUENTA").getStringValue();
			Integer compania = record.findFieldByName("CPERSONA_COMPANIA").getIntegerValue();
			Integer secuencia= record.findFieldByName("SCUENTADESEMBOLSO").getIntegerValue();
			String version = record.findFieldByNameCreate("VERSIONCONTROL").getStringValue();
			
			Taccountfordisbursement taccountfordisbursement = getForDisburmentAccountCancelation1(ccuenta, compania, secuencia);
			
			// A version of "-1" marks a deletion: the current row is expired and continue skips
			// the update and save below.
			if("-1".equals(version)){	//-- borrado del registro, se expira el registro existente
				Helper.expire(taccountfordisbursement);
				continue;
			}
				
			
			// With no current row, a new key is built from the same account, company and sequence
			// with the default expiry fhasta, so the lookup query can find the row on a later
			// call.
			if(taccountfordisbursement == null){
				TaccountfordisbursementKey key = new TaccountfordisbursementKey();
				key.setCcuenta(ccuenta);
				key.setCpersona_compania(compania);
				key.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				key.setScuentadesembolso(secuencia);
				
				taccountfordisbursement = new Taccountfordisbursement();
				taccountfordisbursement.setPk(key);
			}
			
			// fdesde is reset to the database timestamp on every save, for loaded rows too, and
			// the event is forced to 'C' so the row keeps matching the lookup query.
			taccountfordisbursement.setFdesde(ApplicationDates.getDBTimestamp());	//-- fecha de creacion
			taccountfordisbursement.setEventocancelacion("C");			//-- desembolso por cancelacion de cobro y cargo 
			taccountfordisbursement.setCformadesembolso(record.findFieldByNameCreate("CFORMADESEMBOLSO").getStringValue());
			taccountfordisbursement.setCmoneda(record.findFieldByNameCreate("CMONEDA").getStringValue());
			taccountfordisbursement.setMonto(record.findFieldByNameCreate("MONTO").getBigDecimalValue());
			taccountfordisbursement.setPorcentaje(record.findFieldByNameCreate("PORCENTAJE").getBigDecimalValue());
			taccountfordisbursement.setCconcepto(record.findFieldByNameCreate("CCONCEPTO").getStringValue());
			taccountfordisbursement.setCcuenta_credito(record.findFieldByNameCreate("CCUENTA_CREDITO").getStringValue());
			taccountfordisbursement.setCpersona_beneficiario(record.findFieldByNameCreate("CPERSONA_BENEFICIARIO").getIntegerValue());
			taccountfordisbursement.setNombrebeneficiario(record.findFieldByNameCreate("NOMBREBENEFICIARIO").getStringValue());
			taccountfordisbursement.setCcuenta_auxiliar(record.findFieldByNameCreate("CCUENTA_AUXILIAR").getStringValue());
			taccountfordisbursement.setCodigocontable(record.findFieldByNameCreate("CODIGOCONTABLE").getStringValue());
			taccountfordisbursement.setCpersona_banco(record.findFieldByNameCreate("CPERSONA_BANCO").getIntegerValue());
			taccountfordisbursement.setCtipocuentaordenpago(record.findFieldByNameCreate("CTIPOCUENTAORDENPAGO").getStringValue());
			taccountfordisbursement.setCuentaordenpago(record.findFieldByNameCreate("CUENTAORDENPAGO").getStringValue());
			taccountfordisbursement.setIdentificacionbeneficiario(record.findFieldByNameCreate("IDENTIFICACIONBENEFICIARIO").getStringValue());
			// The category always comes from EFE_TERM, whether the record came from the cheque
			// table or the cash table.
			taccountfordisbursement.setCategoria(BalanceTypes.EFE_TERM.getCategory());
			
			// saveOrUpdate covers both the newly built row and the one loaded by the query.
			Helper.saveOrUpdate(taccountfordisbursement);
		}
	}
	
	/**
	 * Reversal returns the detail unchanged and undoes none of the saved rows.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {

		return pDetail;
	}

}
