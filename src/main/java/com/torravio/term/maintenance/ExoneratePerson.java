/*
 * Sets a person's tax-exemption flag from the detail's IDENTIFICACION and EXONERAR fields. A
 * native SQL query on TPERSONA finds the person number among rows at the default expiry timestamp.
 * When it finds one, the person row gets the flag, and each account linked to that person under
 * company 2 is loaded and saved, with the same flag set only where its subsystem is "05".
 * executeReverse throws UnsupportedOperationException.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;
import java.util.List;

import org.hibernate.SQLQuery;

public class ExoneratePerson extends MaintenanceCommand {

	private static String sqlPersonas =	"select t.cpersona" +
													" from TPERSONA t" +
													" where t.identificacion=:id" +
													" and fhasta=:fhasta";
	
	 public static String hqlCuentaPersona =  "select o from com.torravio.hb.persistence.acco.person.Tpersonaccount o " 
            +" where o.pk.fhasta = :v_timestamp  " 
            +" and o.pk.cpersona = :CPERSONA " 
            +" and o.pk.cpersona_compania = :CPERSONA_COMPANIA ";
	
	/**
	 * Evaluated once when the class loads and shared by every query and key built here.
	 */
	private static Timestamp fechaHasta = ApplicationDates.getDefaultExpiryTimestamp();
	
	
 public Detail executeNormal(Detail pDetail) throws Exception {
	
	 Object objidentificacion = pDetail.findFieldByName("IDENTIFICACION").getValue(); 
	 String identificacion = (String) BeanManager.convertObject(objidentificacion, String.class);
	 // Trimmed before the exact equality match in sqlPersonas.
	 identificacion = identificacion.trim();
	 
	 Object objexonerar = pDetail.findFieldByName("EXONERAR").getValue();
	 String exonerar = (String) BeanManager.convertObject(objexonerar, String.class);

	 //Obtenemos el codigo de persona
	 Integer cpersona = obtenercpersona(identificacion);
	 
	 // 0 is the not-found value from obtenercpersona; in that case nothing is changed and the
	 // detail is returned as received.
	 if((cpersona!=0) ){
	 
		//Obtenemos el bean de la persona
	 	TpersonKey tPersonKey = new TpersonKey(cpersona,fechaHasta);
	 	Tperson beanpersona = (Tperson) Helper.getBean(Tperson.class,tPersonKey);
	 	beanpersona.setExoneradoimpuesto(exonerar);
	 	Helper.saveOrUpdate(beanpersona);
	 	
	 	// obtener cuentas de la persona
	    UtilHB util = new UtilHB();
	    util.setSentence(hqlCuentaPersona);	
	    util.setTimestamp("v_timestamp", fechaHasta);
	    util.setInteger("CPERSONA", cpersona);
	    // Company is bound as the literal 2 here and in each account key below.
	    util.setInteger("CPERSONA_COMPANIA", 2);
	 
	 	List<Tpersonaccount> listReceived = util.getResults(); 
	 
		//Para cada cuenta del usuario setear la exoneracion en subsistema 05
		if (!listReceived.isEmpty()) {
			for (Tpersonaccount received : listReceived) {
				String ccuenta = received.getPk().getCcuenta();
								
				//Obtenemos el bean de la cuenta
				TaccountKey tAccountKey = new TaccountKey(ccuenta, fechaHasta, 2);
			 	Taccount beancuenta = (Taccount) Helper.getBean(Taccount.class, tAccountKey);
			 	// Exact string match on the subsystem code; other accounts keep their flag but are
			 	// still saved below.
			 	if (beancuenta.getCsubsistema().compareTo("05") == 0){
			 		beancuenta.setExoneradoimpuesto(exonerar);
			 	}
			 	Helper.saveOrUpdate(beancuenta);
			}
		}
	 }
	 
	 return pDetail;
 }
 
 /**
  * uniqueResult returns null when no row matches, which is mapped to 0; Hibernate throws if more
  * than one row matches. The value is converted to Integer through BeanManager.
  */
 private Integer obtenercpersona(String identificacion) throws Exception{
	 
	 SQLQuery sql = Helper.getSession().createSQLQuery(sqlPersonas);
	 sql.setString("id", identificacion);
	 sql.setTimestamp("fhasta", fechaHasta);
	 Object cp = sql.uniqueResult();
	 Object cper = (cp == null)? 0 : cp;
	 return (Integer) BeanManager.convertObject(cper, Integer.class);
 }

public Detail executeReverse(Detail detail) throws Exception {
	throw new UnsupportedOperationException("Not supported yet.");
}

 }
