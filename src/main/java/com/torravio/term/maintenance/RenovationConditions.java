/*
 * Stores new renewal conditions for a term account, using the first record of TCUENTAPLAZO. It
 * writes a renewal-conditions row for the account's current version, meaning the default expiry
 * date. That row has an incremented renewal number and combines schedule terms from the request
 * with rate settings from the existing term account. It then writes a category renew-rate row
 * built from the account's current rate category and the requested effective rate. Reversal does
 * nothing.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccountcategoryrenewrate;
import com.torravio.hb.persistence.acco.TaccountcategoryrenewrateKey;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.acco.term.Trenewconditionstermaccount;
import com.torravio.hb.persistence.acco.term.TrenewconditionstermaccountKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.term.TtermaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Modifica las condiciones de renovacion
 * 
 *
 */
public class RenovationConditions extends MaintenanceCommand {

    /**
     * Selects the account's rate-category row that is current, that is, whose fhasta equals the
     * given timestamp; getObject expects at most one match.
     */
    public static final String HQL_CATEGORIA = "FROM Tcategoriesratesaccount a WHERE a.pk.ccuenta= :ccuenta AND a.pk.fhasta = :fhasta ";

	public Detail executeNormal(Detail detail) throws Exception {
		
		// Only record 0 of TCUENTAPLAZO is read, so the table must exist with at least one record.
		Table table = detail.findTableByName("TCUENTAPLAZO");
        Record record = table.findRecordByNumber(0);
		String ccuenta = record.findFieldByName("CCUENTA").getStringValue();
		
		BigDecimal monto = record.findFieldByName("MONTO").getBigDecimalValue();
		Integer plazo = record.findFieldByName("PLAZO").getIntegerValue();
		BigDecimal tasaefectiva=record.findFieldByName("TASAEFECTIVA").getBigDecimalValue();
		Integer frecuenciainteres = record.findFieldByName("CFRECUENCIA_INTERES").getIntegerValue();
		Integer frecuenciacapital = record.findFieldByName("CFRECUENCIA_CAPITAL").getIntegerValue();
		Integer cuotasintereses =record.findFieldByName("NUMEROCUOASINTERES").getIntegerValue();
		Integer cuotascapital = record.findFieldByName("NUMEROCUOTASCAPITAL").getIntegerValue();
		Integer diapago = record.findFieldByName("DIADEPAGO").getIntegerValue();
		String ctipocuota = record.findFieldByName("CTIPOCUOTA").getStringValue();
		Integer company = detail.getCompany();
		/**
		 * Se obtienen los datos de la cuenta a plazo
		 */
		Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();
		// The default expiry marks the current rows in every key used below, and the database
		// timestamp is the start date written to both new rows.
		Timestamp fdesde = ApplicationDates.getInstance().getDataBaseTimestamp();
		TtermaccountKey termaccountKey = new TtermaccountKey(ccuenta, fhasta,
				company);

		// The current term account supplies the variable-rate, adjustable-rate,
		// adjustment-frequency and calculation-base settings copied below.
		Ttermaccount termaccount = (Ttermaccount) Helper.getSession().get(
				Ttermaccount.class, termaccountKey);
		
		TrenewconditionstermaccountKey trenewconditionstermaccountKey = new TrenewconditionstermaccountKey(ccuenta, fhasta, company);
		Trenewconditionstermaccount renewconditionstermaccount = (Trenewconditionstermaccount) Helper.getSession().get(Trenewconditionstermaccount.class, trenewconditionstermaccountKey);
		// The first renewal is numbered 1; an existing row numbered 2 makes this one 3.
		Integer numerorenovacion = 1;
		if (renewconditionstermaccount != null) {
			numerorenovacion = renewconditionstermaccount.getNumerorenovacion().intValue() + 1;
			// The loaded instance is evicted so that the new object with the same key can be saved
			// without clashing with the instance already held by the Hibernate session.
			Helper.getSession().evict(renewconditionstermaccount);
		}
		
		// Built with the same key, so saving it replaces the stored conditions for this account's
		// current version.
		renewconditionstermaccount = new Trenewconditionstermaccount(trenewconditionstermaccountKey, numerorenovacion, fdesde, monto, plazo);
		
		renewconditionstermaccount.setTasavariable(termaccount.getTasavariable());
		renewconditionstermaccount.setTasareajustable(termaccount.getTasareajustable());
		renewconditionstermaccount.setCfrecuencia_reajuste(termaccount.getCfrecuencia_reajuste());
		renewconditionstermaccount.setCbasecalculo(termaccount.getCbasecalculo());
		
		// Quota type, payment day, frequencies and quota counts come from the request rather than
		// from the stored account.
		renewconditionstermaccount.setCtipocuota(ctipocuota);
		renewconditionstermaccount.setDiadepago(diapago);
		renewconditionstermaccount.setCfrecuencia_capital(frecuenciacapital);
		renewconditionstermaccount.setCfrecuencia_interes(frecuenciainteres);
		renewconditionstermaccount.setNumerocuotascapital(cuotascapital);
		renewconditionstermaccount.setNumerocuoasinteres(cuotasintereses);
		renewconditionstermaccount.setNumeromensaje(detail.getMessageid());
		renewconditionstermaccount.setCusuario_modificacion(detail.getUser());
		
		Helper.saveOrUpdate(renewconditionstermaccount);
		
		// The renew-rate key copies every key field of the current rate category except fhasta,
		// which is set to the default expiry; the base rate and mathematical relation come from
		// the category, and the requested effective rate is passed for both remaining rate values.
		Tcategoriesratesaccount categoriesratesaccount = this.getTcategoriesratesaccount(ccuenta,fhasta);
		TaccountcategoryrenewrateKey accountcategoryrenewrateKey = new TaccountcategoryrenewrateKey(categoriesratesaccount.getPk().getCcuenta(),categoriesratesaccount.getPk().getCategoria_capital(),categoriesratesaccount.getPk().getCgrupobalance_capital(),categoriesratesaccount.getPk().getCategoria(),categoriesratesaccount.getPk().getCgrupobalance(),fhasta,categoriesratesaccount.getPk().getCpersona_compania(),categoriesratesaccount.getPk().getCtasareferencial(),categoriesratesaccount.getPk().getCmoneda());
	    
	    Taccountcategoryrenewrate accountcategoryrenewrate = new Taccountcategoryrenewrate(accountcategoryrenewrateKey,fdesde,categoriesratesaccount.getTasabase(),categoriesratesaccount.getRelacionmatematica(),tasaefectiva,tasaefectiva);
	    
		Helper.saveOrUpdate(accountcategoryrenewrate);
		
		
		
		return detail;
	}
	
	/**
	 * Runs HQL_CATEGORIA for the account and expiry timestamp and returns the single match, or
	 * whatever getObject gives when none exists.
	 */
	public Tcategoriesratesaccount getTcategoriesratesaccount(String ccuenta, Timestamp fhasta) throws Exception{
		
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_CATEGORIA);
	    utilHB.setString("ccuenta",ccuenta);
	    utilHB.setTimestamp("fhasta",fhasta);
	    return (Tcategoriesratesaccount) utilHB.getObject();
		
	}

	/**
	 * Reversal makes no changes and returns the detail as received.
	 */
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
