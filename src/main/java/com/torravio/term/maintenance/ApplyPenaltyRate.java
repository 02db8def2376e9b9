/*
 * Decides whether a penalty rate change applies to a pledge or release request. executeNormal
 * reads the CODIGOBANCO and CONCEPTOCASTIGO company parameters. Only when the bank code is 2 and
 * the Detail carries a CONCEPTOITEM value does it read the PIGNORAR or DESPIGNORAR flag. It then
 * runs ChangeRate when the item concept equals the penalty concept, and otherwise resets the flag
 * that was set to 0.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

public class ApplyPenaltyRate extends MaintenanceCommand {
		
	private static final long serialVersionUID = 1L;
	private static final int COMPANIA = 2;
	/**
	 * The flags live in instance fields filled by asignarBanderas, so they keep earlier values
	 * when an instance handles more than one Detail.
	 */
	private int pignorar = 0;
	private int desPignorar = 0;
	private static final long BANCO = 2;
	
	public Detail executeNormal(Detail pDetail) throws Exception {
		long concepto = 0, conceptoCastigo = 0;
		
		long codigoBanco = 0;
		codigoBanco = getParametro("CODIGOBANCO");
		conceptoCastigo = getParametro("CONCEPTOCASTIGO");
		ChangeRate changeRate = null;
	
		if (codigoBanco == BANCO){
			if(pDetail.findFieldByName("CONCEPTOITEM")!=null && pDetail.findFieldByName("CONCEPTOITEM").getValue()!=null){
				// The value's text is parsed as an int, so "7" gives 7 and non-numeric text throws
				// NumberFormatException.
				concepto = Integer.parseInt(pDetail.findFieldByName("CONCEPTOITEM").getValue().toString());
				asignarBanderas(pDetail);
				if(pignorar ==1 || desPignorar ==1){
					if(concepto == conceptoCastigo){
						changeRate = new ChangeRate();
						changeRate.executeNormal( pDetail );
					}else{
						limpiarBanderas(pDetail);
					}
				}
			}
		}
		return pDetail;
	}
	/**
	 * PIGNORAR takes precedence: DESPIGNORAR is read only when the PIGNORAR field is absent, and a
	 * present PIGNORAR with a null value leaves both flags as they were.
	 */
	private void asignarBanderas(Detail pDetail){
		if(pDetail.findFieldByName("PIGNORAR")!=null){
			if(pDetail.findFieldByName("PIGNORAR").getValue()!=null){
				pignorar = Integer.parseInt(pDetail.findFieldByName("PIGNORAR").getValue().toString());
			}
		}else if(pDetail.findFieldByName("DESPIGNORAR")!=null){
			desPignorar = Integer.parseInt(pDetail.findFieldByName("DESPIGNORAR").getValue().toString());
		}
	}
	
	/**
	 * Resets one field only, checking PIGNORAR before DESPIGNORAR, in the same order
	 * asignarBanderas reads them.
	 */
	private void limpiarBanderas(Detail pDetail){
		if (pignorar ==1){
			pDetail.findFieldByName("PIGNORAR").setValue("0");
		}else if (desPignorar==1){
			pDetail.findFieldByName("DESPIGNORAR").setValue("0");
		}
	}

	public Detail executeReverse( Detail pDetail) throws Exception {
		return pDetail;
	}
	
	/**
	 * Reads the numeric value of a parameter for company 2 at the default expiry and rounds it to
	 * the nearest long, so 2.4 gives 2 and 2.5 gives 3.
	 */
	public long getParametro(String parametro){
		long codigo = 0;
		BigDecimal codigoB = BigDecimal.ZERO;
		TsystemparametercompanyKey tsystemparametercompanyKey = new TsystemparametercompanyKey(COMPANIA, parametro, ApplicationDates.getDefaultExpiryTimestamp());
		Tsystemparametercompany tsystemparametercompany =(Tsystemparametercompany) Helper.getSession().get(Tsystemparametercompany.class, tsystemparametercompanyKey);
		codigoB= tsystemparametercompany.getValornumerico();
		codigo = Math.round(codigoB.doubleValue());
		return codigo;
	}
}
