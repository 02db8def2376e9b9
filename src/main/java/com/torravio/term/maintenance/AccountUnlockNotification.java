/*
 * Runs as a maintenance command: from the account number in the CCUENTA field, it finds the
 * account officer users and appends notification fields to the detail. For each officer it adds
 * the user, this class's name, a fixed message saying the deposit is fully unblocked, and an email
 * address. All queries select only records whose end date equals the default expiry date. Reversal
 * changes nothing.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class AccountUnlockNotification extends MaintenanceCommand {
	
	/**
	 * Chained scalar subqueries go from account to officer user to that person's 'CE' address, and
	 * the result is null when any link has no matching row.
	 */
	private final String SQL_CORREO = "select ( " +
"select ( "+
"select td.direccion "+
"from tpersonadirecciones td "+
"where td.cpersona = ts.cpersona "+
"and td.fhasta = :expiredate "+
"and td.ctipodireccion = 'CE' "+
")from tusuarios ts "+
"where ts.cusuario = tc.cusuario_oficialcuenta " +
"and ts.fhasta = :expiredate "+
") direccion "+
"from tcuenta tc "+
"where tc.ccuenta= :ccuenta "+
"and tc.cpersona_compania = :cpersonac "+
"and tc.fhasta = :expiredate " ;
	
	/**
	 * HQL joining account and user on the officer code; only the first column, the user code, is
	 * read.
	 */
	private static final String SQL_OFFICERINFO = 
		"select u.pk.cusuario, c.nombrecuenta "+
        "from com.torravio.hb.persistence.acco.Taccount c, "+
        "com.torravio.hb.persistence.safe.Tuser u "+
        "where c.cusuario_oficialcuenta=u.pk.cusuario and "+
        "c.pk.ccuenta=:caccount AND u.pk.fhasta=:expireDate "+
        "and c.pk.fhasta=:expireDate";
	public Detail executeNormal(Detail detail) throws Exception {
		Object objcuenta=detail.findFieldByName("CCUENTA").getValue();
		String ccuenta=(String) BeanManager.convertObject(objcuenta, String.class);
		correooficial(detail,ccuenta);
		return detail;
	}
	
	private void correooficial(Detail pDetail,String ccuenta)throws Exception
	{
		ScrollableResults cusuario=null;
		// The scroll opened in usuario is closed here in the finally block.
		cusuario =(ScrollableResults)BeanManager.
		convertObject(usuario(ccuenta),ScrollableResults.class);
		try {
		while(cusuario.next())
		{
			String usuario=cusuario.getString(0);
			String message="Estimado. Se le comunica que"+" "+"la totalidad del dep\u00f3sito"+" "+
				"se ecuentra desbloqueado. ENTIDAD FINANCIERA EJEMPLO";
			// Looked up with company 2 on every loop pass, giving the same address for each
			// officer.
			String direccion=direccion(ccuenta,2);
			// Field names carry the user code as a suffix so that each officer's fields stay
			// apart, e.g. user ABC yields _USER_NOTIFYABC, MESSAGE_USER_NOTIFYABC and
			// MAIL_USER_NOTIFYABC.
			Field officerField=new Field("_USER_NOTIFY"+usuario,usuario);
			pDetail.addField(officerField);
			pDetail.addField(new Field("CLASSNAME"+officerField.getName(),getClass().getCanonicalName()));
			pDetail.addField(new Field("MESSAGE"+officerField.getName(),message));
			pDetail.addField(new Field("MAIL"+officerField.getName(),direccion));
		}
		} finally {
			cusuario.close();
		}
	}
	
	private String direccion(String ccuenta,Integer cpersonac)throws Exception
	{
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_CORREO);
		sql.setString("ccuenta", ccuenta);
		sql.setInteger("cpersonac",cpersonac);
		sql.setDate("expiredate",ApplicationDates.getDefaultExpiryDate());
		ScrollableResults rs = null;
		sql.setReadOnly(true);
		rs=sql.scroll();
		String direccion = null;
		try {
			// Only the first row is read; the method returns null when there is none.
			if(rs.next()) {
				Object obj[] = rs.get();
				direccion = (String)BeanManager.convertObject(obj[0],String.class);
				
			}
		} finally {
			rs.close();
		}
		return direccion;
	}
	
	private Object usuario(String ccuenta) throws Exception 
	{
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(SQL_OFFICERINFO);
		utilHB.setString("caccount", ccuenta);
		utilHB.setDate("expireDate", ApplicationDates.getDefaultExpiryDate());
		// Returned still open; the caller must close it.
		ScrollableResults Info=utilHB.getScroll();
		return Info;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {		
		return detail;
	}

}
