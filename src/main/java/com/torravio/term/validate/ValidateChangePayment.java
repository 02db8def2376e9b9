/*
 * Expires the disbursement-account rows of account CCUENTA1 in the detail's company. When RENOVA
 * is 1, the rows with category PLAEFE are expired; when CAPITALIZA is 1 and FRECUENCIA is 0, the
 * rows with category IDEPP are expired. The two cases are checked independently, so one call can
 * expire both sets. Only rows whose fhasta equals ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP are
 * selected, and each one is passed to Helper.expire.
 */
package com.torravio.term.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

/**
 * Expira las cuentas para desembolso de capital cuando hay renovacion, y las de
 * interes cuando se capitaliza con frecuencia 0.
 * 
 */
public class ValidateChangePayment extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * El metodo 'executeNormal'.
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {

		// The three flags may be null; each comparison below checks for null first, so a missing
		// flag simply skips its branch.
		Integer renovacion = pDetail.findFieldByNameCreate("RENOVA").getIntegerValue();		
		Integer capitaliza = pDetail.findFieldByNameCreate("CAPITALIZA").getIntegerValue();		
		Integer frecuencia = pDetail.findFieldByNameCreate("FRECUENCIA").getIntegerValue();
		String ccuenta = pDetail.findFieldByNameCreate("CCUENTA1").getStringValue() ;
		Integer compania = pDetail.getCompany();		
		List<Taccountfordisbursement> ltcuentaparadesembolsoCapital =null;
		
		String HQL_EXPIRE_CAPITAL="from com.torravio.hb.persistence.acco.Taccountfordisbursement t "
					+ "WHERE t.pk.ccuenta =:ccuenta AND t.pk.cpersona_compania = :compania "
					+ "AND t.pk.fhasta = :fhasta AND t.categoria = :categoria ";
		
		// Same text as the capital query; the two are told apart only by the categoria value bound
		// below.
		String HQL_EXPIRE_INTERES="from com.torravio.hb.persistence.acco.Taccountfordisbursement t "
					+ "WHERE t.pk.ccuenta =:ccuenta AND t.pk.cpersona_compania = :compania "
					+ "AND t.pk.fhasta = :fhasta AND t.categoria = :categoria ";
		
 /*************************************EXPIRA CAPITAL*************************************************/
		if (renovacion !=null && renovacion.equals(1)) {
			
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_EXPIRE_CAPITAL);
			utilHB.setString("ccuenta", ccuenta);		
			utilHB.setString("categoria", "PLAEFE");
			utilHB.setInteger("compania", compania);
			utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);			
			
			// Obtenemos las cuentas para desembolso 
			ltcuentaparadesembolsoCapital = utilHB.getList(false);

			// An empty result list leaves nothing expired and raises no error.
			for (Taccountfordisbursement tcuentadesembolsoc : ltcuentaparadesembolsoCapital) {
				Helper.expire(tcuentadesembolsoc);
			}
		}
		
 /*************************************EXPIRA INTERES*************************************************/
		if (capitaliza !=null && capitaliza.equals(1) && frecuencia !=null && frecuencia.equals(0)) {

			// Example: CAPITALIZA 1 with FRECUENCIA 0 expires the IDEPP rows; with FRECUENCIA 30,
			// nothing is expired here.
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_EXPIRE_INTERES);
			utilHB.setString("ccuenta", ccuenta);		
			utilHB.setString("categoria", "IDEPP");
			utilHB.setInteger("compania", compania);
			utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			// Obtenemos las cuentas para desembolso 
			List <Taccountfordisbursement> ltcuentaparadesembolsoInteres = utilHB.getList(false);

			for (Taccountfordisbursement tcuentadesembolsoi : ltcuentaparadesembolsoInteres) {
				Helper.expire(tcuentadesembolsoi);
			}
		
		}
		return pDetail;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Returns null instead of the detail, so reversal neither undoes the expiry nor passes the
		// detail on.
		return null;
	}
		
}
