/*
 * Builds, or loads, a renewal request for the term account named in the incoming Detail, and adds
 * the account's renewal amounts to it. execute first runs filldata, which loads and checks the
 * account and its term row. If TermHelper reports no rescheduled request and GENERANUMEROSOLICITUD
 * is "1", every table is emptied and new TSOLICITUD, TSOLICITUDPLAZO, TSOLICITUDPERSONAS and
 * TSOLICITUDRENOVACION records are built with their keys left null. If a request exists, its
 * number is put into CSOLICITUD and every matching criterion, and a QueryProcessor runs on the
 * same Detail. On either path getAmount then adds the balance fields, and execute adds the
 * product, exemption and capital fields that it reads from the shared account and amount state.
 */
package com.torravio.term.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.gene.Taccountingclassification;
import com.torravio.hb.persistence.gene.TaccountingclassificationKey;
import com.torravio.hb.persistence.gene.Tcurrency;
import com.torravio.hb.persistence.gene.TcurrencyKey;
import com.torravio.hb.persistence.gene.Tfrecuency;
import com.torravio.hb.persistence.gene.TfrecuencyKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.prod.Tproduct;
import com.torravio.hb.persistence.prod.TproductKey;
import com.torravio.hb.persistence.prod.Tproductgroup;
import com.torravio.hb.persistence.prod.TproductgroupKey;
import com.torravio.hb.persistence.quota.Tquotatype;
import com.torravio.hb.persistence.quota.TquotatypeKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.hb.persistence.soli.Tproductrelationship;
import com.torravio.hb.persistence.soli.TproductrelationshipKey;
import com.torravio.hb.persistence.soli.Trescheduledsolicitude;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RenovationCertificates extends QueryCommand {
	/**
	 * Name used both for the request-number field and for the table criterion that query fills.
	 */
	private static final String CSOLICITUD = "CSOLICITUD";
	private static final long serialVersionUID = 1L;
	/**
	 * Set by filldata and read by almost every other method, so filldata must run before any of
	 * them.
	 */
	private Taccount taccount;
	private Ttermaccount ttermaccount;
	/**
	 * Text of GENERANUMEROSOLICITUD; only the exact value "1" makes process build new records.
	 */
	private String generaNumero;
	private Detail detail;
	/**
	 * Set only when vExistTrescheduledsolicitude finds an existing request, and then read by
	 * query.
	 */
	private Long vNumberSolicitud;
	/**
	 * Capital plus interest; generateTsolicitudPlazo sets it before generateTsolictudRenovacion
	 * reads it as MONTOARENOVAR, and getAmount sets it again later.
	 */
	private BigDecimal vTotal;
	/**
	 * Renewal capital, returned to the caller as MONTO_PLAZO.
	 */
	private BigDecimal vcapital;
	
	/**
	 * Selects the account's person links whose fhasta equals the default expiry timestamp, the
	 * same value every key lookup in this class uses.
	 */
	private static final String HQL_CUENTASPERSONA = "FROM com.torravio.hb.persistence.acco.person.Tpersonaccount o WHERE "
	+ " o.pk.cpersona_compania = :cpersona_compania AND o.pk.ccuenta = :ccuenta AND "
	+ "   o.pk.fhasta = :fhasta ";
	/**
	 * Reads the day count of one frequency code, which getDays binds as an integer.
	 */
	private static final String HQL_DAYS = "select t.numerodias from com.torravio.hb.persistence.gene.Tfrecuencyid t where t.pk = :frecuency";

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		// Kept in a field because the helper methods work on detail rather than on a parameter.
		detail = pDetail;
		// Throws before anything is built if the account is missing, inactive or has no term row.
		filldata();
		// When GENERANUMEROSOLICITUD is not "1" and no request exists, process changes nothing,
		// but the amount and product fields below are still added.
		if (!vExistTrescheduledsolicitude()) {
			process();
		} else {
			query();
		}
		// Must come before MONTO_PLAZO is set, because it is what assigns vcapital on the query
		// path.
		getAmount();
		pDetail.findFieldByNameCreate("CPRODUCTO").setValue(
				taccount.getCproducto());
		pDetail.findFieldByNameCreate("CGRUPOPRODUCTO").setValue(
				taccount.getCgrupoproducto());
	    pDetail.findFieldByNameCreate("EXONERADO").setValue(
		    		taccount.getExoneradoimpuesto());
	    pDetail.findFieldByNameCreate("MONTO_PLAZO").setValue(
	    		vcapital);
	    return pDetail;
	}
	
	/**
	 * Consulta la solicitud de renovacion existente usando su numero como criterio
	 */
	private void query() throws Exception {
		TermVerifyControlField verify = new TermVerifyControlField();
		// Checks that the field exists before it is written to.
		verify.existField(detail, CSOLICITUD);
		detail.findFieldByName(CSOLICITUD)
		.setValue(vNumberSolicitud);
		// Each table with a CSOLICITUD criterion gets the found number, so the query is limited to
		// that one request.
		@SuppressWarnings("unchecked")
		Iterator<Table> listadoTablas = detail.getTables().iterator();
		while (listadoTablas.hasNext()) {
			Table tabla = listadoTablas.next();
			Criterion criterio = tabla.findCriterionByName(CSOLICITUD);
			if (criterio != null) {
				tabla.findCriterionByName(CSOLICITUD).setValue(vNumberSolicitud);
			}
		}
		// The processor is created by class name through reflection and is run on the same detail
		// object that this command returns.
		QueryCommand command = (QueryCommand) Class.forName(
				"com.torravio.processor.query.QueryProcessor").newInstance();
    	command.execute(detail);
	}
	/**
	 * Returns true and stores the request number when TermHelper finds a rescheduled request for
	 * the account; on false, vNumberSolicitud keeps its previous value.
	 */
	private Boolean vExistTrescheduledsolicitude() throws Exception {
		Boolean exist = false;
		Trescheduledsolicitude trescheduledsolicitude = TermHelper
				.getInstance().getTrescheduledsolicitude(taccount);
		if (trescheduledsolicitude == null) {
			exist = false;
		} else {
			exist = true;
			vNumberSolicitud = trescheduledsolicitude.getPk().getCsolicitud();
		}
		return exist;
	}
	/**
	 * Order matters: cleanTables empties every table first, and generateTsolicitudPlazo must run
	 * before generateTsolictudRenovacion because it sets vTotal.
	 */
	private void process() throws Exception{
		if (generaNumero.compareTo("1") == 0) {
			cleanTables();
			generateTsolicitud();	
			generateTsolicitudPlazo();
			generateTsolicitudPersonas();
			generateTsolictudRenovacion();
		}
	}
	/**
	 * Genera el registro TSOLICITUDRENOVACION 
	 */
	private void generateTsolictudRenovacion() {
		Table table = detail.findTableByName("TSOLICITUDRENOVACION");
		// The table is cleared again here even though cleanTables already ran, so the method also
		// works when called on its own.
		table.clearRecords();
		Record recordFormulario = new Record();
		Field campo1 = new Field("CSOLICITUD", null);// numero en blanco
		Field campo2 = new Field("SECUENCIA", null);//numero en blanco
		// Points the renewal at the current account through its number and company, the two parts
		// of the account key taken from the request.
		Field campo3 = new Field("CCUENTA_RENOVAR", taccount.getPk().getCcuenta());
		Field campo4 = new Field("CPERSONA_COMPANIA", taccount.getPk().getCpersona_compania());
		Field campo5 = new Field("FHASTA", null);
		Field campo6 = new Field("VERSIONCONTROL", null);
		// Reads vTotal as left by generateTsolicitudPlazo, for example 1000.00 capital plus 25.50
		// interest gives 1025.50.
		Field campo7= new Field("MONTOARENOVAR", vTotal);
		Field campo8= new Field("CMONEDA", taccount.getCmoneda());
		recordFormulario.addField(campo1);
		recordFormulario.addField(campo2);
		recordFormulario.addField(campo3);
		recordFormulario.addField(campo4);
		recordFormulario.addField(campo5);
		recordFormulario.addField(campo6);
		recordFormulario.addField(campo7);
		recordFormulario.addField(campo8);
		table.addRecord(recordFormulario);
	}
	@SuppressWarnings("unchecked")
	private void cleanTables() {
		Iterator<Table> listadoTablas = detail.getTables().iterator();
		while (listadoTablas.hasNext()) {
			Table tabla = listadoTablas.next();
			tabla.clearRecords();
		}
	}
	/**
	 * Reads the account number and the generate flag, loads the account and its term row, and
	 * rejects a missing or inactive account.
	 */
	private void filldata() throws Exception{
		TermVerifyControlField verify = new TermVerifyControlField();
		verify.existField(detail, "CCUENTA");
		verify.existField(detail, "GENERANUMEROSOLICITUD");
		verify.existTable(detail, "TSOLICITUD");
		verify.existTable(detail, "TSOLICITUDPLAZO");
		verify.existTable(detail, "TSOLICITUD");
		verify.existTable(detail, "TSOLICITUDPERSONAS");
				
		// A field that is present but holds a null value makes toString throw
		// NullPointerException.
		String vCuenta = detail.findFieldByName("CCUENTA")
				.getValue().toString();
		generaNumero = detail.findFieldByName("GENERANUMEROSOLICITUD")
				.getValue().toString();
		// The account is looked up by its number, the default expiry timestamp and the request's
		// company.
		TaccountKey taccountKey = new TaccountKey(vCuenta, ApplicationDates
				.getDefaultExpiryTimestamp(), detail.getCompany());
		taccount = (Taccount) Helper.getSession().get(Taccount.class,
				taccountKey);
		if (taccount == null) {
			throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA", new Object[] {});
		}
		// Any status other than ACTIVE is rejected with DPL020, and the error message includes the
		// account number.
		if (taccount.getCestatuscuenta()
				.compareTo(AccountStatusTypes.ACTIVE.getStatus()) != 0) {
			throw new TorravioException("DPL020",
					"LA CUENTA {0} NO SE ENCUENTRA ACTIVA",
					new Object[] { taccount.getPk().getCcuenta() });
		}
		// The term row supplies the maturity date, rates, frequencies and counts used by the
		// generators.
		ttermaccount = TermHelper.getInstance().getTermAccount(
				taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
		if (ttermaccount == null) {
			throw new TorravioException("DPL022", "CUENTA NO LOCALIZADA EN LA TABLA TCUENTAPLAZO", new Object[] {});			
		}
	}
    /**
     * Adds VALORPAGAR, MONTOANTERIOR, CAPITAL and INTERESES to the detail and sets vcapital and
     * vTotal, on both the generate and the query path.
     */
    private void getAmount() throws Exception {
    	// Fresh balance and transaction data objects are registered with their helpers before
    	// AccountBalances is created, following the same pattern as generateTsolicitudPlazo.
    	BalanceData balanceData = new BalanceData();
		TransactionBalance.setBalanceData(balanceData);
		TransactionData transactionData = new TransactionData();
		TransactionHelper.setTransactionData(transactionData);

		AccountBalances accountbalances = new AccountBalances(taccount,
				ApplicationDates.getDefaultExpiryDate());
		BigDecimal vSaldoCuenta =BigDecimal.ZERO;
		// Accounting balance at the term account's maturity date, returned to the caller as
		// VALORPAGAR.
		vSaldoCuenta = accountbalances.getAmountContable(ttermaccount
				.getFvencimiento(), true);
		Field amount = new Field("VALORPAGAR", vSaldoCuenta);
		detail.addField(amount);		
		vcapital = accountbalances.getAmountRenewalCapital();
		BigDecimal vinteres = accountbalances.getAmountRenewalInteres();
		// For example, capital 1000.00 and interest 25.50 give a MONTOANTERIOR of 1025.50.
		vTotal = vcapital.add(vinteres);		
		Field total = new Field("MONTOANTERIOR", vTotal);
		detail.addField(total);
		
		// CAPITAL and INTERESES hold the two renewal parts separately, next to their sum in
		// MONTOANTERIOR.
		Field capital = new Field ("CAPITAL", accountbalances.getAmountRenewalCapital());
		detail.addField(capital);
		
		Field interest = new Field ("INTERESES", accountbalances.getAmountRenewalInteres());
		detail.addField(interest);
		
    }
    /**
	 * Genera el registro TSOLICITUDPLAZO con los valores del TCUENTAPLAZO
	 * 
	 * @throws Exception
	 */
	public void generateTsolicitudPlazo() throws Exception {
		Table table = detail.findTableByName("TSOLICITUDPLAZO");
		table.clearRecords();
		Record recordFormulario = new Record();
		Field campo1 = new Field("CSOLICITUD", null);// numero en blanco
		Field campo2 = new Field("SECUENCIA", null);//numero en blanco
		
		// The helpers need data objects registered before AccountBalances computes anything; the
		// objects are cleaned below once the amounts have been read.
		BalanceData balanceData = new BalanceData();
		TransactionBalance.setBalanceData(balanceData);
		TransactionData transactionData = new TransactionData();
		TransactionHelper.setTransactionData(transactionData);

		AccountBalances accountbalances = new AccountBalances(taccount,
				ApplicationDates.getDefaultExpiryDate());
		BigDecimal vSaldoCuenta =BigDecimal.ZERO;
		vSaldoCuenta = accountbalances.getAmountContable(ttermaccount
				.getFvencimiento(), true);
		// Adds VALORPAGAR and MONTOANTERIOR to the detail here as well; getAmount adds them again
		// after process returns.
		Field amount = new Field("VALORPAGAR", vSaldoCuenta);
		detail.addField(amount);		
		vcapital = accountbalances.getAmountRenewalCapital();
		BigDecimal vinteres = accountbalances.getAmountRenewalInteres();
		vTotal = vcapital.add(vinteres);
		// Cleaned only after capital and interest have been read from AccountBalances.
		balanceData.clean();
		transactionData.clean();

		// The new term starts with the old capital plus its interest.
		Field campo3 = new Field("MONTO", vTotal);// monto renovar+intereses
		Field campo4 = new Field("TASAEFECTIVA", ttermaccount
				.getTasaefectiva());
		Field campo5 = new Field("CFRECUENCIA_CAPITAL", ttermaccount
				.getCfrecuencia_capital());
		Field total = new Field("MONTOANTERIOR", vTotal);
		detail.addField(total);
		
		// Frequency descriptions are looked up by language, frequency code and default expiry
		// timestamp; the result is dereferenced directly, so a missing catalog row ends the method
		// with NullPointerException.
		TfrecuencyKey tfrecuencyKey = new TfrecuencyKey();
		tfrecuencyKey.setCidioma(detail.getLanguage());
		tfrecuencyKey.setCfrecuencia(ttermaccount.getCfrecuencia_capital());
		tfrecuencyKey.setFhasta(ApplicationDates.getDefaultExpiryTimestamp());
		Tfrecuency tfrecuency = (Tfrecuency) Helper.getSession().get(
				Tfrecuency.class, tfrecuencyKey);
		Field campo6 = new Field("TFRECUENCIAS+DESCRIPCION_CAPITAL", tfrecuency
				.getDescripcion());// descripcion de la frecuencia
		Field campo7 = new Field("NUMEROCUOASINTERES", ttermaccount
				.getNumerocuoasinteres());
		Field campo8 = new Field("NUMEROCUOTASCAPITAL", ttermaccount
				.getNumerocuotascapital());
		Field campo9 = new Field("PLAZO", ttermaccount.getPlazo());
		// Maturity is left blank, so the new term has no date until it is set elsewhere.
		Field campo10 = new Field("FVENCIMIENTO", "");
		Field campo11 = new Field("DIADEPAGO", ttermaccount.getDiadepago());
		Field campo12 = new Field("RENOVACIONAUTOMATICA", ttermaccount
				.getRenovacionautomatica());
	    Field campo13 = new Field("RENOVAINTERESES", ttermaccount
				.getRenovaintereses());
		Field campo14 = new Field("CFRECUENCIA_INTERES", ttermaccount
				.getCfrecuencia_interes());
		TfrecuencyKey tfrecuencyKeyInteres = new TfrecuencyKey();
		tfrecuencyKeyInteres.setCidioma(detail.getLanguage());
		tfrecuencyKeyInteres.setCfrecuencia(ttermaccount
				.getCfrecuencia_interes());
		tfrecuencyKeyInteres
				.setFhasta(ApplicationDates.getDefaultExpiryTimestamp());
		Tfrecuency tfrecuencyInteres = (Tfrecuency) Helper.getSession().get(
				Tfrecuency.class, tfrecuencyKeyInteres);
		Field campo15 = new Field("TFRECUENCIAS+DESCRIPCION_INTERES",
				tfrecuencyInteres.getDescripcion());
		// Day count of the capital frequency, read through HQL_DAYS.
		Field campo16 = new Field("TFRECUENCIASID+NUMERODIAS_CAPITAL",
				getDays());// HQL
		Field campo17 = new Field("CTIPOCUOTA", ttermaccount.getCtipocuota());
		// The quota-type description is looked up the same way, keyed by language, quota type and
		// default expiry timestamp.
		TquotatypeKey tquotatypeKey = new TquotatypeKey(detail.getLanguage(),
				ttermaccount.getCtipocuota(), ApplicationDates
						.getDefaultExpiryTimestamp());
		Tquotatype tquotatype = (Tquotatype) Helper.getSession().get(
				Tquotatype.class, tquotatypeKey);
		Field campo18 = new Field("TTIPOSCUOTA+DESCRIPCION", tquotatype
				.getDescripcion());
		// These amount and version fields start as empty strings, while the key fields in this
		// record are null.
		Field campo19 = new Field("DEPOSITOCHEQUES", "");
		Field campo20 = new Field("FHASTA", "");
		Field campo21 = new Field("VERSIONCONTROL", "");
		Field campo22 = new Field("MONTODEBITO", "");
		Field campo23 = new Field("MONTOCHEQUES", "");
		Field campo24 = new Field("MONTOEFECTIVO", "");
		// Next renewal number, for example 2 becomes 3; a null renewal count makes intValue throw.
		Field campo25 = new Field("NUMERORENOVACION",
				Integer.valueOf(ttermaccount.getNumerorenovacion().intValue() + 1));
		
		

		// Se agregan los campos al registro
		recordFormulario.addField(campo1);
		recordFormulario.addField(campo2);
		recordFormulario.addField(campo3);
		recordFormulario.addField(campo4);
		recordFormulario.addField(campo5);
		recordFormulario.addField(campo6);
		recordFormulario.addField(campo7);
		recordFormulario.addField(campo8);
		recordFormulario.addField(campo9);
		recordFormulario.addField(campo10);
		recordFormulario.addField(campo11);
		recordFormulario.addField(campo12);
		recordFormulario.addField(campo13);
		recordFormulario.addField(campo14);
		recordFormulario.addField(campo15);
		recordFormulario.addField(campo16);
		recordFormulario.addField(campo17);
		recordFormulario.addField(campo18);
		recordFormulario.addField(campo19);
		recordFormulario.addField(campo20);
		recordFormulario.addField(campo21);
		recordFormulario.addField(campo22);
		recordFormulario.addField(campo23);
		recordFormulario.addField(campo24);
		recordFormulario.addField(campo25);
		table.addRecord(recordFormulario);
	}

	/**
	 * Binds the capital frequency code and casts the single result to Integer.
	 */
	private Integer getDays() throws Exception {
		UtilHB utilHB = new UtilHB(HQL_DAYS);
		utilHB.setInteger("frecuency", ttermaccount
				.getCfrecuencia_capital());
		return (Integer) utilHB.getObject();
	}
	/**
	 * Genera el registro TSOLICITUD con los valores del TCUENTA
	 * 
	 * @throws Exception
	 */
	public void generateTsolicitud() throws Exception {
		Table table = detail.findTableByName("TSOLICITUD");
		table.clearRecords();
		
		Record recordFormulario = new Record();
		// Most values are copied from the account row, and each code is paired with a description
		// read from its catalog.
		Field campo1 = new Field("CCONDICIONOPERATIVA", taccount.getCcondicionoperativa());
		Field campo2 = new Field("CSOLICITUD", null);// numero en blanco
		Field campo3 = new Field("CDESTINOFONDOS", taccount.getCdestinofondos());
		Field campo4 = new Field("CSUBSISTEMA", taccount.getCsubsistema());
		Field campo5 = new Field("CGRUPOPRODUCTO", taccount.getCgrupoproducto());
		Field accountingClasification = new Field("CCLASIFICACIONCONTABLE", taccount.getCclasificacioncontable());
		TaccountingclassificationKey key = new TaccountingclassificationKey(taccount.getCsubsistema(),
				detail.getLanguage(), taccount.getCclasificacioncontable(), ApplicationDates.getDefaultExpiryTimestamp());
		// This lookup goes through Helper.getBean, while the others in this method use the session
		// directly.
		Taccountingclassification taccountingclassification = (Taccountingclassification)Helper.getBean(Taccountingclassification.class,key);
		Field desAccountingClasification = new Field("TCLASIFICACIONCONTABLE+DESCRIPCION", taccountingclassification.getDescripcion());
		
		TproductgroupKey tproductgroupKey = new TproductgroupKey(detail.getLanguage(),
				taccount.getPk().getCpersona_compania(),
				taccount.getCsubsistema(), taccount.getCgrupoproducto(),
				ApplicationDates.getDefaultExpiryTimestamp());
		Tproductgroup tproductgroup = (Tproductgroup) Helper.getSession()
				.get(Tproductgroup.class, tproductgroupKey);
		
		Field campo6 = new Field("TGRUPOSPRODUCTO+DESCRIPCION", tproductgroup
				.getDescripcion());
		
		Field campo7 = new Field("CPRODUCTO", taccount.getCproducto());
		
		TproductKey tproductKey = new TproductKey(detail.getLanguage(),
				taccount.getPk().getCpersona_compania(),
				taccount.getCsubsistema(), taccount.getCgrupoproducto(),
				taccount.getCproducto(), ApplicationDates
						.getDefaultExpiryTimestamp());
		Tproduct tproduct = (Tproduct) Helper.getSession().get(Tproduct.class,
				tproductKey);
		Field campo8 = new Field("TPRODUCTO+DESCRIPCION", tproduct.getDescripcion());
		
		Field campo9 = new Field("CMONEDA", taccount.getCmoneda());		
		
		TcurrencyKey tcurrencyKey = new TcurrencyKey();
		tcurrencyKey.setCidioma(detail.getLanguage());
		tcurrencyKey.setCmoneda(taccount.getCmoneda());
		tcurrencyKey.setFhasta(ApplicationDates.getDefaultExpiryTimestamp());
		Tcurrency tcurrency = (Tcurrency) Helper.getSession().get(
				Tcurrency.class, tcurrencyKey);
		Field campo10 = new Field("TMONEDAS+DESCRIPCION", tcurrency
				.getDescripcion());
		
		Field campo11 = new Field("NIVELSEGURIDAD", taccount.getNivelseguridad());		
		Field campo12 = new Field("CUSUARIO_OFICIALCUENTA", taccount.getCusuario_oficialcuenta());
		
		// The account officer's name takes two lookups: user to person number, then person to
		// legal name.
		TuserKey tuserKey = new TuserKey(taccount.getCusuario_oficialcuenta(), ApplicationDates
				.getDefaultExpiryTimestamp());
		Tuser tuser = (Tuser) Helper.getSession().get(Tuser.class, tuserKey);
		TpersonKey tpersonKey = new TpersonKey (tuser.getCpersona(), ApplicationDates
				.getDefaultExpiryTimestamp());
		Tperson tperson = (Tperson) Helper.getSession().get(Tperson.class,
				tpersonKey);
		Field campo13 = new Field("VOFICIALESCUENTA+NOMBRELEGAL_OFICIALCUENTA", tperson.getNombrelegal());
		
		Field campo14 = new Field("NOMBRECUENTA", taccount.getNombrecuenta());
		// The entry and modification users are left null.
		Field campo15 = new Field("CUSUARIO_INGRESO", null);
		Field campo16 = new Field("CUSUARIO_MODIFICACION", null);
		Field campo18 = new Field("CTIPOSEGMENTO", taccount.getCtiposegmento());
		Field campo19 = new Field("CTIPOBANCA", taccount.getCtipobanca());
		Field campo20 = new Field("CPERSONA_COMPANIA", taccount.getPk().getCpersona_compania());
		Field campo21 = new Field("CAGRUPACIONCONTABLE", taccount.getCagrupacioncontable());
		Field campo22 = new Field("CCLASIFICACIONCONTABLE", taccount.getCclasificacioncontable());
		Field campo23 = new Field("CPERSONA_CLIENTE", taccount.getCpersona_cliente());
		// A new request always starts with the fixed status code "001".
		Field campo24 = new Field("CESTATUSSOLICITUD", "001");
		Field campo25 = new Field("FHASTA", null);
		Field campo26 = new Field("VERSIONCONTROL", null);
		Field campo27 = new Field("SECUENCIA", null);// numero en blanco
	
		// Se agregan los campos al registro
		recordFormulario.addField(campo1);
		recordFormulario.addField(campo2);
		recordFormulario.addField(campo3);
		recordFormulario.addField(campo4);
		recordFormulario.addField(campo5);
		recordFormulario.addField(campo6);
		recordFormulario.addField(campo7);
		recordFormulario.addField(campo8);
		recordFormulario.addField(campo9);
		recordFormulario.addField(campo10);
		recordFormulario.addField(campo11);
		recordFormulario.addField(campo12);
		recordFormulario.addField(campo13);
		recordFormulario.addField(campo14);
		recordFormulario.addField(campo15);
		recordFormulario.addField(campo16);
		recordFormulario.addField(campo18);
		recordFormulario.addField(campo19);
		recordFormulario.addField(campo20);
		recordFormulario.addField(campo21);
		recordFormulario.addField(campo22);
		recordFormulario.addField(campo23);
		recordFormulario.addField(campo24);
		recordFormulario.addField(campo25);
		recordFormulario.addField(campo26);
		recordFormulario.addField(campo27);
	    recordFormulario.addField(accountingClasification);
		recordFormulario.addField(desAccountingClasification);
		
		table.addRecord(recordFormulario);
	}	
	/**
	 * Genera el registro TSOLICITUDPERSONAS con los valores del TCUENTAPERSONA
	 * 
	 * @throws Exception
	 */
	public void generateTsolicitudPersonas() throws Exception {

		Table table = detail.findTableByName("TSOLICITUDPERSONAS");
		table.clearRecords();

		List<Tpersonaccount> listPersonaccount = getCuentasPersona();
		for (Tpersonaccount tpersonaccount : listPersonaccount) {
			Record recordFormulario = new Record();
			Field campo1 = new Field("PARTICIPACION", tpersonaccount
					.getParticipacion());
			Field campo2 = new Field("PRIORIDAD", tpersonaccount
					.getPrioridad());
			Field campo3 = new Field("CPERSONA", tpersonaccount.getPk()
					.getCpersona());
			Field campo4 = new Field("TITULARIDAD", tpersonaccount
					.getTitularidad());
			Field campo5 = new Field("CRELACIONPRODUCTO",
					tpersonaccount.getCrelacionproducto());
			Field campo6 = new Field("NUMERODIRECCION", tpersonaccount
					.getNumerodireccion());

			// The person row supplies the identification type, identification number, legal name
			// and person type.
			TpersonKey tpersonKey = new TpersonKey(tpersonaccount.getPk()
					.getCpersona(), ApplicationDates
					.getDefaultExpiryTimestamp());
			Tperson tperson = (Tperson) Helper.getSession().get(Tperson.class,
					tpersonKey);

			Field campo7 = new Field("TPERSONA+CTIPOIDENTIFICACION", tperson.getCtipoidentificacion());
			Field campo8 = new Field("TPERSONA+IDENTIFICACION", tperson
					.getIdentificacion());
			Field campo9 = new Field("TPERSONA+NOMBRELEGAL", tperson
					.getNombrelegal());
			Field campo10 = new Field("TPERSONA+CTIPOPERSONA", tperson
					.getCtipopersona());

			// The description of the person's relationship to the product, looked up by language
			// and relationship code.
			TproductrelationshipKey tproductrelationshipKey = new TproductrelationshipKey(
					detail.getLanguage(), tpersonaccount
							.getCrelacionproducto(), ApplicationDates
							.getDefaultExpiryTimestamp());
			Tproductrelationship tproductrelationship = (Tproductrelationship) Helper
					.getSession().get(Tproductrelationship.class,
							tproductrelationshipKey);

			Field campo11 = new Field("TRELACIONPRODUCTO+DESCRIPCION",
					tproductrelationship.getDescripcion());
			Field campo12 = new Field("SECUENCIA", null);// numero en blanco

			// Se agregan los campos al registro
			recordFormulario.addField(campo1);
			recordFormulario.addField(campo2);
			recordFormulario.addField(campo3);
			recordFormulario.addField(campo4);
			recordFormulario.addField(campo5);
			recordFormulario.addField(campo6);
			recordFormulario.addField(campo7);
			recordFormulario.addField(campo8);
			recordFormulario.addField(campo9);
			recordFormulario.addField(campo10);
			recordFormulario.addField(campo11);
			recordFormulario.addField(campo12);
			table.addRecord(recordFormulario);
		}
	}
	/**
	 * Devuelve desde la tabla tcuentapersona los registros que cumplieran con
	 * un filtro definido por las variables utilizadas
	 * 
	 * @return Lista de Registros TCUENTAPERSONA con campos cargados.
	 * @throws Exception
	 */
	public List<Tpersonaccount> getCuentasPersona() throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_CUENTASPERSONA);
		utilHB.setInteger("cpersona_compania", taccount.getPk()
				.getCpersona_compania());
		utilHB.setString("ccuenta", taccount.getPk().getCcuenta());
		utilHB.setTimestamp("fhasta", ApplicationDates
				.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
		return (ArrayList<Tpersonaccount>) utilHB.getList(true);
	}
}
