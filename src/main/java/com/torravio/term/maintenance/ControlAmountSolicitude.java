/*
 * Checks that a term solicitude's amount lies inside the range configured for its product group,
 * product, banking type and currency. executeNormal acts only when both TSOLICITUD and
 * TSOLICITUDPLAZO are present. validate then confirms the required fields and copies their values
 * into instance fields, which verifyAmount reads, so the two must run in that order. When no
 * configured range matches, the request fails with DPL122.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.term.Tcurrencycatchmentterm;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;

public class ControlAmountSolicitude extends MaintenanceCommand  {
	
	private String vGrupoProducto;
	private String vProducto;
	private String vTipobanca;
	private String vMoneda;
	/**
	 * Starts at zero and keeps the value from an earlier call when TSOLICITUDPLAZO has no records.
	 */
	private BigDecimal vAmount=Constant.BD_ZERO;
	
  	public ControlAmountSolicitude(){
	} 

	public Detail executeNormal(Detail pDetail) throws Exception {

		// Without either table, the detail is returned unchanged and no amount check takes place.
		if(pDetail.findTableByName("TSOLICITUD")!=null && pDetail.findTableByName("TSOLICITUDPLAZO")!=null){
			//verificar que las tablas contengan los campos requeridos
			this.validate(pDetail);
			//verificar que el monto este en el rango del producto
			this.verifyAmount();
			return pDetail;	
		}
		
		return pDetail;


		
	}
	
	//validar campos en detalle y leer sus valores
	
	private void validate(Detail pDetail) throws Exception {
	//verificar si en la tabla existen los campos requeridos

	TermVerifyControlField verify= new TermVerifyControlField();
	// TermVerifyControlField is asked to confirm each table and required field before any value is
	// read.
	verify.existTable(pDetail, "TSOLICITUD");
	verify.existTable(pDetail, "TSOLICITUDPLAZO");
	verify.existFieldInTable(pDetail,"TSOLICITUD", "CGRUPOPRODUCTO");
	verify.existFieldInTable(pDetail,"TSOLICITUD", "CPRODUCTO");
	verify.existFieldInTable(pDetail,"TSOLICITUD", "CTIPOBANCA");
	verify.existFieldInTable(pDetail,"TSOLICITUD", "CMONEDA");
	verify.existFieldInTable(pDetail,"TSOLICITUD", "CMONEDA");
	verify.existFieldInTable(pDetail,"TSOLICITUDPLAZO", "MONTO");
	
	//leer los valores de la solicitud
	
	Table table=pDetail.findTableByName("TSOLICITUD");
	// Each record overwrites the fields, so with several records the last one's values are used.
	for(Record r:table.getRecords()){
		vGrupoProducto=(String)BeanManager.convertObject(r.findFieldByName("CGRUPOPRODUCTO").getValue(),String.class);
		vProducto=(String)BeanManager.convertObject(r.findFieldByName("CPRODUCTO").getValue(),String.class);
		vTipobanca=(String)BeanManager.convertObject(r.findFieldByName("CTIPOBANCA").getValue(),String.class);
		vMoneda=(String)BeanManager.convertObject(r.findFieldByName("CMONEDA").getValue(),String.class);
		}
	Table tableTerm=pDetail.findTableByName("TSOLICITUDPLAZO");
	// Same rule: the last MONTO read is the amount checked.
	for(Record r:tableTerm.getRecords()){
		vAmount=(BigDecimal)BeanManager.convertObject(r.findFieldByName("MONTO").getValue(),BigDecimal.class);
		}
	
		

	}

	//Rango de montos permitido para el producto, tipo de banca y moneda
	private static String HQL="from com.torravio.hb.persistence.acco.term.Tcurrencycatchmentterm T where " +
			"T.pk.cgrupoproducto=:vGrupo " +
			"and T.pk.cproducto=:vProducto " +
			"and T.pk.ctipobanca=:vTipobanca " +
			"and T.pk.cmoneda=:vMoneda " +
			"and T.pk.fhasta =:v_timestamp " +
			"and :vMonto between T.montominimo and T.montomaximo ";

	/**
	 * Runs the range query with the values taken by validate and the default expiry timestamp. HQL
	 * between includes both limits. Example: a range of 1000 to 50000 accepts 1000 and 50000,
	 * while 999 matches no row and raises DPL122.
	 */
	private void verifyAmount() throws Exception{
			UtilHB utilHB=new UtilHB();
			utilHB.setSentence(HQL);
			utilHB.setString("vGrupo", vGrupoProducto);
			utilHB.setString("vProducto", vProducto);
			utilHB.setString("vTipobanca", vTipobanca);
			utilHB.setString("vMoneda", vMoneda);
			utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
			utilHB.setBigDecimal("vMonto", vAmount);
			Tcurrencycatchmentterm tcurrencycatchmentterm=(Tcurrencycatchmentterm) utilHB.getObject(); 
		
				
			if(tcurrencycatchmentterm==null) {
				throw new TorravioException("DPL122", "EL MONTO DEL PLAZO NO CUMPLE CON LOS MONTOS PERMITIDOS POR EL PRODUCTO.", new Object[]{});
				}
			
	}

	/**
	 * Nothing to undo, because the check stores no data.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
