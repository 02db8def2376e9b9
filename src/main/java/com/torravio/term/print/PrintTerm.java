/*
 * Adds display fields for a term account before the report runs. It reads the account from
 * R_CCUENTA and queries the company's current disbursement rows for that account. It then adds
 * R_BENEFICIARIO (cheque beneficiaries), R_CCUENTAINT and R_CCUENTACAP (credit accounts for two
 * balance categories), and R_FHASTA. preReport stores the detail in pdetail before calling the
 * query helpers, because they read the company from it.
 */
package com.torravio.term.print;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.report.ReportCommand;
import com.torravio.term.acco.BalanceTypes;

import java.sql.Date;
import java.util.List;

public class PrintTerm extends ReportCommand 
{
	/**
	 * Detail of the current request. It is set at the start of preReport and read by both query
	 * helpers.
	 */
	Detail pdetail;
	@Override
	public Detail postReport(Detail detail) throws Exception 
	{
		return detail;
	}

	public Detail preReport(Detail detail) throws Exception 
	{
		pdetail=detail;
		Field C_person=null;
		String Cuenta = null;
		C_person=detail.findFieldByName("R_CCUENTA");
        // If R_CCUENTA is absent, the request is rejected with DVI099 before any query runs.
        if (C_person==null )	
			throw new TorravioException("DVI099","DATO REQUERIDO PARA VALIDACION O CONSULTA NO RECIBIDO: {0}",new Object[]{"CCUENTA"});
		Cuenta = (String) C_person.getValue();
		
		String Beneficiario ="";
		List<Object> listPerson = getTaccountfordisbursement(Cuenta);
                for (Object objects : listPerson) 
		        {
		        	// Joins the results with dashes and no leading dash, so names "A" and "B" give
		        	// "A-B".
		        	Beneficiario =Beneficiario+ (Beneficiario!="" ? "-"+objects.toString(): objects.toString());
			        
		        }
        Field chequeClie=null;

        // "ND" is stored when no cheque disbursement names exist for the account.
        if (Beneficiario=="")
        	Beneficiario="ND";
        chequeClie=new Field("R_BENEFICIARIO");
        chequeClie.setValue(Beneficiario);
		detail.addField(chequeClie);
		
		String cuentaInteres="";
		// Credit accounts for the INTEREST_TERM category, joined the same way and stored as
		// R_CCUENTAINT.
		List<Object> listAcount = getTaccountfordisbursementInterest(Cuenta,BalanceTypes.INTEREST_TERM.getCategory());
		for (Object objects : listAcount) 
		{
			cuentaInteres = cuentaInteres+ (cuentaInteres!="" ? "-"+objects.toString(): objects.toString());
		}
		Field cuentaInt=null;
		if (cuentaInteres=="")
			cuentaInteres="ND";
		cuentaInt=new Field("R_CCUENTAINT");
		cuentaInt.setValue(cuentaInteres);
		detail.addField(cuentaInt);
		
		
		String cuentaCapital="";
		// The same query with the EFE_TERM category, stored as R_CCUENTACAP.
		List<Object> listAcountCap = getTaccountfordisbursementInterest(Cuenta,BalanceTypes.EFE_TERM.getCategory());
		for (Object objects : listAcountCap) 
		{
			cuentaCapital = cuentaCapital+ (cuentaCapital!="" ? "-"+objects.toString(): objects.toString());
		}
		Field cuentaCap=null;
		if (cuentaCapital=="")
			cuentaCapital="ND";
		cuentaCap=new Field("R_CCUENTACAP");
		cuentaCap.setValue(cuentaCapital);
		detail.addField(cuentaCap);
		
		Field fhasta=null;
		// The default expiry timestamp is converted to java.sql.Date before it becomes the
		// R_FHASTA field.
		fhasta=new Field("R_FHASTA",(Date)BeanManager.convertObject(ApplicationDates.getDefaultExpiryTimestamp(),java.sql.Date.class));
		detail.addField(fhasta);
		
		
		return detail;
	}
	
	/**
	 * Returns each distinct beneficiary name (grouped) among the account's current cheque ("CHE")
	 * disbursement rows for the request's company. The query is read-only.
	 */
	private List<Object> getTaccountfordisbursement(String ccuenta) throws Exception 
	{	
		String HQL_TACCOUNTFORDISBURSEMENT=	" select td.nombrebeneficiario "+
		                                    " from com.torravio.hb.persistence.acco.Taccountfordisbursement td "+
		                                    " where td.pk.ccuenta = :vcuenta "+
		                                    " and td.pk.fhasta = :vfhasta "+
		                                    " and td.pk.cpersona_compania= :ciaperson "+
		                                    " and td.cformadesembolso= 'CHE' "+
		                                    " group by td.nombrebeneficiario";
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_TACCOUNTFORDISBURSEMENT);
		utilHB.setInteger("ciaperson", pdetail.getCompany());
		utilHB.setTimestamp("vfhasta", ApplicationDates.getDefaultExpiryTimestamp());  
		utilHB.setString("vcuenta", ccuenta);
		utilHB.setReadonly(true);
		List<Object> lista = utilHB.getList(false);
		
		return lista;

	}
	
	/**
	 * Returns the distinct non-null credit accounts among the account's current disbursement rows
	 * in the given category, for the request's company.
	 */
	private List<Object> getTaccountfordisbursementInterest(String ccuenta,String Categoria) throws Exception 
	{	
		String HQL_TACCOUNTFORDISBURSEMENT=	" select distinct(td.ccuenta_credito) "+
		    							    " from com.torravio.hb.persistence.acco.Taccountfordisbursement td "+
		    							    " where td.ccuenta_credito is not null "+
		    							    " and td.categoria= :vcategoria "+
		    							    " and td.pk.cpersona_compania= :ciaperson "+
		                                    " and td.pk.ccuenta= :vcuenta "+
		                                    " and td.pk.fhasta = :vfhasta ";
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_TACCOUNTFORDISBURSEMENT);
		utilHB.setInteger("ciaperson", pdetail.getCompany());
		utilHB.setTimestamp("vfhasta", ApplicationDates.getDefaultExpiryTimestamp());  
		utilHB.setString("vcuenta", ccuenta);
		utilHB.setString("vcategoria", Categoria);
		utilHB.setReadonly(true);
		List<Object> lista = utilHB.getList(false);
		
		return lista;

	}
}
