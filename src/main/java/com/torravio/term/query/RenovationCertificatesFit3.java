/*
 * Prepares the form data for renewing a term deposit account. It loads and validates the account
 * named in CCUENTA, then takes one of two paths. When no rescheduled request exists for the
 * account, it fills the request tables from the account's current data. When one does exist, it
 * reloads that request through the generic query processor. Table filling happens only when
 * GENERANUMEROSOLICITUD is "1": it clears every table, writes one record each to TSOLICITUD,
 * TSOLICITUDPLAZO, TSOLICITUDRENOVACION and TCUENTADOCUMENTOS, and writes one record per row to
 * the person and signatory tables. On both paths getAmount then adds the balance fields, and the
 * steps share state through instance fields that filldata must set first.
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
import com.torravio.hb.persistence.acco.Tdocumentaccount;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.term.TtermaccountKey;
import com.torravio.hb.persistence.acco.view.Tsignatoryaccount;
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
import com.torravio.processor.AbstractProcessor;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fields carry state between the steps of one execute call. filldata sets taccount, ttermaccount
 * and generaNumero, vExistTrescheduledsolicitude may set vNumberSolicitud, and
 * generateTsolicitudPlazo and getAmount set vcapital and vTotal.
 */
public class RenovationCertificatesFit3 extends QueryCommand  {

	/**
	 * Name shared by the request-number field, the per-table criteria bound in query, and the
	 * column left null in every generated record.
	 */
	private static final String CSOLICITUD = "CSOLICITUD";
	private static final long serialVersionUID = 1L;
	/**
	 * Account row loaded in filldata by CCUENTA, request company and the default expiry timestamp.
	 * Every later step reads it, so none may run before filldata.
	 */
	private Taccount taccount;
	/**
	 * Term-deposit row of the same account. It is non-null after filldata, which throws DPL022
	 * otherwise.
	 */
	private Ttermaccount ttermaccount;
	/**
	 * Raw GENERANUMEROSOLICITUD value. process builds tables only when it is exactly the string
	 * "1".
	 */
	private String generaNumero;
	private Detail detail;
	/**
	 * Request number of an existing rescheduled request. It is set only when
	 * vExistTrescheduledsolicitude finds one, and only query reads it.
	 */
	private Long vNumberSolicitud;
	/**
	 * Amount to renew: capital plus interest when the term account renews interest, capital alone
	 * otherwise. generateTsolicitudPlazo sets it before generateTsolictudRenovacion reads it, and
	 * getAmount recomputes it at the end.
	 */
	private BigDecimal vTotal;
	private BigDecimal vcapital;
	private static final String SECUENCIA = "SECUENCIA";
	/**
	 * Current person links of the account: fhasta is pinned to the default expiry timestamp, so
	 * only live rows match, and links with relation code CEP are left out.
	 */
	private static final String HQL_CUENTASPERSONA = "FROM com.torravio.hb.persistence.acco.person.Tpersonaccount o "
				+ "WHERE  o.pk.cpersona_compania = :cpersona_compania "
				+ "AND o.pk.ccuenta = :ccuenta "
				+ "AND o.crelacionproducto NOT IN ('CEP') "
				+ "AND    o.pk.fhasta = :fhasta ";
	/**
	 * Current signatory rows of the account, read from the signatory view with the same company,
	 * account and expiry binding.
	 */
	private static final String HQL_CUENTASFIRMANTES = "FROM com.torravio.hb.persistence.acco.view.Tsignatoryaccount o "
			+ "WHERE  o.pk.cpersona_compania = :cpersona_compania "
			+ "AND o.pk.ccuenta = :ccuenta "
			+ "AND    o.pk.fhasta = :fhasta ";
	/**
	 * Current document row of type CDS for the account, read as a single object by
	 * getDoumentNumber.
	 */
	private static final String HQL_NUMERODOCUMENTO = "FROM com.torravio.hb.persistence.acco.Tdocumentaccount o "
			+ "WHERE  o.pk.cpersona_compania = :cpersona_compania "
			+ "AND o.pk.ccuenta = :ccuenta "
			+ "AND o.pk.ctipodocumentoproducto = 'CDS'"
			+ "AND    o.pk.fhasta = :fhasta ";
	/**
	 * Day count of one frequency looked up by its key; getDays binds the capital frequency code as
	 * an integer.
	 */
	private static final String HQL_DAYS = "select t.numerodias from com.torravio.hb.persistence.gene.Tfrecuencyid t "
			+ "where t.pk = :frecuency";
	
	/**
	 * filldata runs first because every other step reads the account rows it loads. The branch
	 * depends on whether a rescheduled request exists: with none, process builds the tables; with
	 * one, query reloads it. getAmount runs after either branch, so its vTotal and amount fields
	 * are the last ones written.
	 */
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		
		// Kept in a field because every helper reads and writes this same detail instead of taking
		// it as a parameter.
		this.detail = pDetail;
		
		this.filldata();
		
		if(!this.vExistTrescheduledsolicitude()) {
			this.process();
		}else {
			this.query();
		}
		this.getAmount();

		
		// These values come from the account loaded in filldata and are written on every path,
		// whether or not any tables were built.
		pDetail.findFieldByNameCreate("CPRODUCTO").setValue(taccount.getCproducto());
		pDetail.findFieldByNameCreate("CGRUPOPRODUCTO").setValue(taccount.getCgrupoproducto());
		pDetail.findFieldByNameCreate("EXONERADO").setValue(taccount.getExoneradoimpuesto());
		// The vcapital field holds the renewal capital, set by getAmount on both paths.
		pDetail.findFieldByNameCreate("MONTO_PLAZO").setValue(vcapital);
		return pDetail;
	}
	
	/**
	 * Reloads an existing rescheduled request. It writes the request number into the CSOLICITUD
	 * field and into each table that has a CSOLICITUD criterion, then runs QueryProcessor on the
	 * whole detail.
	 */
	private void query() throws Exception {
		
		TermVerifyControlField verify = new TermVerifyControlField();
		// Checks that the CSOLICITUD field is present before it is written below.
		verify.existField(this.detail, CSOLICITUD);
		this.detail.findFieldByName(CSOLICITUD).setValue(this.vNumberSolicitud);
		Iterator<Table> listadoTablas = this.detail.getTables().iterator();
		while (listadoTablas.hasNext()) {
			Table tabla = listadoTablas.next();
			Criterion criterio = tabla.findCriterionByName(CSOLICITUD);
			
			// Only tables that declare the criterion are bound; the others keep their criteria
			// unchanged.
			if(criterio != null)
				tabla.findCriterionByName(CSOLICITUD).setValue(this.vNumberSolicitud);
			
		}
		// QueryProcessor is created by class name and runs only after the request number has been
		// bound everywhere above.
		AbstractProcessor command = (AbstractProcessor) (Class.forName("com.torravio.processor.query.QueryProcessor").newInstance());
		command.execute(this.detail);
	}
	
	/**
	 * Looks up the rescheduled request for the loaded account. A non-null result makes the method
	 * return true and stores its request number in vNumberSolicitud for query.
	 */
	private Boolean vExistTrescheduledsolicitude() throws Exception {
		
		Boolean exist = false;
		Trescheduledsolicitude trescheduledsolicitude = TermHelper.getInstance().getTrescheduledsolicitude(this.taccount);
		if(trescheduledsolicitude == null) {
			exist = false;
		}else {
			exist = true;
			this.vNumberSolicitud = trescheduledsolicitude.getPk().getCsolicitud();
		}
		return exist;
	}
	
	/**
	 * Builds the request tables only when GENERANUMEROSOLICITUD is exactly "1"; any other value
	 * leaves the tables untouched, and execute goes straight on to getAmount. The order matters
	 * because generateTsolictudRenovacion reads the vTotal that generateTsolicitudPlazo sets, so
	 * it must come after it.
	 */
	private void process() throws Exception {
		
		if(this.generaNumero.compareTo("1") == 0) {
			// Clears every table in the detail, including any that none of the generators below
			// refill, so such tables end up empty.
			this.cleanTables();
			this.generateTsolicitud();
			this.generateTsolicitudPlazo();
			this.generateTsolicitudPersonas();
			this.generateTsolicitudFirmantes();
			this.generateTsolictudRenovacion();
			this.generateTdocuments();
		}
	}
	
	/**
	 * Writes the single renewal record: the account to renew, its company and currency, and vTotal
	 * as the amount. CSOLICITUD and SECUENCIA stay null. It depends on vTotal from
	 * generateTsolicitudPlazo; on a fresh instance, calling it earlier would write a null amount.
	 */
	private void generateTsolictudRenovacion() {
		
		Table table = this.detail.findTableByName("TSOLICITUDRENOVACION");
		table.clearRecords( );
		Record recordFormulario = new Record( );
		Field campo1 = new Field( CSOLICITUD, null );
		Field campo2 = new Field( SECUENCIA, null );
		Field campo3 = new Field( "CCUENTA_RENOVAR",this.taccount.getPk().getCcuenta() );
		Field campo4 = new Field( "CPERSONA_COMPANIA",this.taccount.getPk().getCpersona_compania() );
		Field campo7 = new Field( "MONTOARENOVAR", this.vTotal );
		Field campo8 = new Field( "CMONEDA", this.taccount.getCmoneda() );
		recordFormulario.addField( campo1 );
		recordFormulario.addField( campo2 );
		recordFormulario.addField( campo3 );
		recordFormulario.addField( campo4 );
		recordFormulario.addField( campo7 );
		recordFormulario.addField( campo8 );
		table.addRecord( recordFormulario );
	}
	
	/**
	 * Empties the records of every table in the detail, not only the ones refilled afterwards.
	 */
	private void cleanTables() {
		
		Iterator<Table> listadoTablas = this.detail.getTables().iterator();
		while (listadoTablas.hasNext()) {
			Table tabla = listadoTablas.next();
			tabla.clearRecords();
			
		}
		
	}
	
	/**
	 * Validates the input and loads the two account rows the other steps read. The account must
	 * exist (DPL025) and be ACTIVE or EXPIRED (DPL020), and its term-deposit row must exist
	 * (DPL022).
	 */
	private void filldata() throws Exception {
		
		TermVerifyControlField verify = new TermVerifyControlField();
		// The field and table checks run before any value is read from the detail.
		verify.existField(this.detail, "CCUENTA");
		verify.existField(this.detail, "GENERANUMEROSOLICITUD");
		verify.existTable(this.detail, "TSOLICITUD");
		verify.existTable(this.detail, "TSOLICITUDPLAZO");
		verify.existTable(this.detail, "TSOLICITUD");
		verify.existTable(this.detail, "TSOLICITUDPERSONAS");
		String vCuenta = this.detail.findFieldByName("CCUENTA").getValue().toString();
		this.generaNumero = this.detail.findFieldByName("GENERANUMEROSOLICITUD").getValue().toString();
		
		// The key uses the request company and the default expiry timestamp, so only the current
		// account row can match.
		TaccountKey taccountKey = new TaccountKey(vCuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, this.detail.getCompany());
		this.taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
		if (this.taccount == null) {
			throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA", new Object[0]);
		}
		// The exception is thrown only when the status differs from both codes, so an expired
		// account is accepted as well as an active one.
		if (this.taccount.getCestatuscuenta().compareTo(AccountStatusTypes.ACTIVE.getStatus()) != 0 && this.taccount.getCestatuscuenta().compareTo(AccountStatusTypes.EXPIRED.getStatus()) != 0) {
			throw new TorravioException("DPL020", "LA CUENTA {0} NO SE ENCUENTRA ACTIVA", new Object[] {this.taccount.getPk().getCcuenta()});
		}
		// Looked up by the company and account code of the row just loaded, not by the raw input.
		this.ttermaccount = TermHelper.getInstance().getTermAccount(this.taccount.getPk().getCpersona_compania(), this.taccount.getPk().getCcuenta());
		if (this.ttermaccount == null) {
			throw new TorravioException("DPL022", "CUENTA NO LOCALIZADA EN LA TABLA TCUENTAPLAZO", new Object[0]);
		}
	}
	
	/**
	 * Adds the amount fields on both paths. VALORPAGAR takes the term amount from ttermaccount,
	 * and CAPITAL and INTERESES take the renewal figures from AccountBalances. MONTOANTERIOR is
	 * the term amount plus renewal interest when renovaintereses is "1", else the amount alone.
	 * For example, amount 1000.00 with interest 25.00 and flag "1" gives 1025.00, and with flag
	 * "0" it gives 1000.00.
	 */
	private void getAmount() throws Exception {
		
		// Fresh balance and transaction holders are installed before AccountBalances is built for
		// the current expiry date.
		BalanceData balanceData = new BalanceData();
		TransactionBalance.setBalanceData(balanceData);

		TransactionData transactionData = new TransactionData();
		TransactionHelper.setTransactionData(transactionData);
		
		AccountBalances accountbalances = new AccountBalances(this.taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
		// This local shadows the field. It holds the term amount from ttermaccount; the vcapital
		// field, and so MONTO_PLAZO, gets the renewal capital.
		this.vcapital = accountbalances.getAmountRenewalCapital();
		BigDecimal vcapital = this.ttermaccount.getMonto();
		Field amount = new Field("VALORPAGAR",vcapital);
		this.detail.addField(amount);
		BigDecimal vinteres = accountbalances.getAmountRenewalInteres();
		TtermaccountKey accountKey = new TtermaccountKey(this.taccount.getPk().getCcuenta(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, this.detail.getCompany());
			// The local named taccount is a term-account row re-read by key, and it shadows the
			// account field. Only its renewal-interest flag is used.
			Ttermaccount taccount = (Ttermaccount) Helper.getBean(Ttermaccount.class, accountKey);
			String renovainteres = taccount.getRenovaintereses();
			
			if (renovainteres.compareTo("1") == 0) {
				this.vTotal = vcapital.add(vinteres);
			}else {
				this.vTotal = vcapital;
			}
			Field total = new Field("MONTOANTERIOR",this.vTotal);
			this.detail.addField(total);
			
			// This renewal capital is the same value already stored in the vcapital field above.
			Field capital = new Field("CAPITAL",accountbalances.getAmountRenewalCapital());
			this.detail.addField(capital);

			Field interest = new Field("INTERESES",accountbalances.getAmountRenewalInteres());
			this.detail.addField(interest);
		}
	
	 /**
	  * Builds the single TSOLICITUDPLAZO record from the term-deposit row, with descriptions
	  * looked up for the request language. Later steps depend on its side effects: it sets
	  * vcapital and vTotal, and it adds VALORPAGAR and MONTOANTERIOR to the detail itself.
	  */
	 public void generateTsolicitudPlazo() throws Exception {
	    	Table table = this.detail.findTableByName("TSOLICITUDPLAZO" );
	        table.clearRecords( );
	        Record recordFormulario = new Record( );
	        Field campo1 = new Field( CSOLICITUD, null );
	        Field campo2 = new Field( SECUENCIA, null );
	        
	        
	        BalanceData balanceData = new BalanceData();
			TransactionBalance.setBalanceData(balanceData);

			TransactionData transactionData = new TransactionData();
			TransactionHelper.setTransactionData(transactionData);
			
			
			
			AccountBalances accountbalances = new AccountBalances(this.taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
			// VALORPAGAR here is the accounting balance at the maturity date, unlike getAmount,
			// which later uses the term amount.
			BigDecimal vSaldoCuenta = accountbalances.getAmountContable(this.ttermaccount.getFvencimiento(),true);
			Field amount = new Field("VALORPAGAR",vSaldoCuenta);
			this.detail.addField(amount);
			// No local vcapital exists in this method, so vTotal below is built from this renewal
			// capital. Renewal capital 1000.00 and interest 25.00 with flag "1" give MONTO
			// 1025.00. getAmount later recomputes vTotal, but this record keeps the value set
			// here.
			this.vcapital = accountbalances.getAmountRenewalCapital();
			BigDecimal vinteres = accountbalances.getAmountRenewalInteres();
			TtermaccountKey accountKey = new TtermaccountKey(this.taccount.getPk().getCcuenta(),
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, this.detail.getCompany());
			Ttermaccount taccount = (Ttermaccount) Helper.getBean(Ttermaccount.class, accountKey);
			String renovainteres = taccount.getRenovaintereses();
			if (renovainteres.compareTo("1") == 0) {
				this.vTotal = vcapital.add(vinteres);
			}else {
				this.vTotal = vcapital;
			}
			
			// The holders are cleaned once the amounts have been read into local values.
			balanceData.clean();
			transactionData.clean();
	        Field campo3 = new Field( "MONTO", this.vTotal );
	        Field campo4 = new Field( "TASAEFECTIVA", this.ttermaccount.getTasaefectiva() );
	        Field campo5 = new Field( "CFRECUENCIA_CAPITAL", this.ttermaccount.getCfrecuencia_capital() );
	        Field total = new Field("MONTOANTERIOR",this.vTotal);
			this.detail.addField(total);
			
	        // Capital frequency description for the request language, matching only current rows.
	        TfrecuencyKey tfrecuencyKey = new TfrecuencyKey();
			tfrecuencyKey.setCidioma(this.detail.getLanguage());
			tfrecuencyKey.setCfrecuencia(this.ttermaccount.getCfrecuencia_capital());
			tfrecuencyKey.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tfrecuency tfrecuency = (Tfrecuency) Helper.getSession().get(Tfrecuency.class, tfrecuencyKey);
			Field campo6 = new Field( "TFRECUENCIAS+DESCRIPCION_CAPITAL", tfrecuency.getDescripcion() );
	        Field campo7 = new Field( "NUMEROCUOASINTERES", this.ttermaccount.getNumerocuoasinteres() );
	        Field campo8 = new Field( "NUMEROCUOTASCAPITAL", this.ttermaccount.getNumerocuotascapital() );
	        Field campo9 = new Field( "PLAZO", this.ttermaccount.getPlazo() );
	        // FVENCIMIENTO and the deposit amount fields are written as empty strings rather than
	        // null.
	        Field campo10 = new Field( "FVENCIMIENTO","" );
	        Field campo11 = new Field( "DIADEPAGO", this.ttermaccount.getDiadepago() );
	        Field campo12 = new Field( "RENOVACIONAUTOMATICA", this.ttermaccount.getRenovacionautomatica() );
	        Field campo13 = new Field( "RENOVAINTERESES", this.ttermaccount.getRenovaintereses() );
	        Field campo14 = new Field( "CFRECUENCIA_INTERES", this.ttermaccount.getCfrecuencia_interes() );
	        TfrecuencyKey tfrecuencyKeyInteres = new TfrecuencyKey();
			tfrecuencyKeyInteres.setCidioma(this.detail.getLanguage());
			tfrecuencyKeyInteres.setCfrecuencia(this.ttermaccount.getCfrecuencia_interes());
			tfrecuencyKeyInteres.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tfrecuency tfrecuencyInteres = (Tfrecuency) Helper.getSession().get(Tfrecuency.class, tfrecuencyKeyInteres);
			Field campo15 = new Field( "TFRECUENCIAS+DESCRIPCION_INTERES", tfrecuencyInteres.getDescripcion() );
	        // The day count comes from getDays, which queries by the capital frequency code alone.
	        Field campo16 = new Field( "TFRECUENCIASID+NUMERODIAS_CAPITAL", getDays() );
	        Field campo17 = new Field( "CTIPOCUOTA", this.ttermaccount.getCtipocuota() );
	        // The quota type description uses the same language, code and current-row key pattern.
	        TquotatypeKey tquotatypeKey = new TquotatypeKey(this.detail.getLanguage(), this.ttermaccount.getCtipocuota(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	        Tquotatype tquotatype = (Tquotatype) Helper.getSession().get(Tquotatype.class, tquotatypeKey);
	        Field campo18 = new Field( "TTIPOSCUOTA+DESCRIPCION", tquotatype.getDescripcion() );
	        Field campo19 = new Field( "DEPOSITOCHEQUES", "" );
	        Field campo22 = new Field( "MONTODEBITO", "" );
	        Field campo23 = new Field( "MONTOCHEQUES", "" );
	        Field campo24 = new Field( "MONTOEFECTIVO", "" );
	        // Next renewal number is the stored count plus one; for example, 2 becomes 3.
	        Field campo25 = new Field("NUMERORENOVACION",Integer.valueOf(this.ttermaccount.getNumerorenovacion().intValue() + 1));
	        Field campo26 = new Field("FUSION", this.ttermaccount.getFusion());
	        recordFormulario.addField( campo1 );
	        recordFormulario.addField( campo2 );
	        recordFormulario.addField( campo3 );
	        recordFormulario.addField( campo4 );
	        recordFormulario.addField( campo5 );
	        recordFormulario.addField( campo6 );
	        recordFormulario.addField( campo7 );
	        recordFormulario.addField( campo8 );
	        recordFormulario.addField( campo9 );
	        recordFormulario.addField( campo10 );
	        recordFormulario.addField( campo11 );
	        recordFormulario.addField( campo12 );
	        recordFormulario.addField( campo13 );
	        recordFormulario.addField( campo14 );
	        recordFormulario.addField( campo15 );
	        recordFormulario.addField( campo16 );
	        recordFormulario.addField( campo17 );
	        recordFormulario.addField( campo18 );
	        recordFormulario.addField( campo19 );
	        recordFormulario.addField( campo22 );
	        recordFormulario.addField( campo23 );
	        recordFormulario.addField( campo24 );
	        recordFormulario.addField( campo25 );
	        recordFormulario.addField( campo26 );
	        table.addRecord( recordFormulario );
	    }
	 
	 /**
	  * Runs HQL_DAYS with the capital frequency code bound as an integer and returns the single
	  * day count as an Integer.
	  */
	 private Integer getDays() throws Exception {
	 		
		 	UtilHB utilHB = new UtilHB(HQL_DAYS);
		 	utilHB.setInteger("frecuency",this.ttermaccount.getCfrecuencia_capital());
	    	return (Integer) utilHB.getObject();
	    	
	 }

	    /**
	     * Builds the single TSOLICITUD record by copying the account's classification, product,
	     * currency, officer and segment attributes. Each code is paired with its description,
	     * looked up for the request language and current rows. CSOLICITUD, SECUENCIA and the two
	     * audit users stay null, and the status is set to the fixed code 001.
	     */
	    public void generateTsolicitud() throws Exception {
	    	Table table = this.detail.findTableByName("TSOLICITUD" );
	        table.clearRecords( );
	        Record recordFormulario = new Record( );
	        Field campo1 = new Field( "CCONDICIONOPERATIVA", this.taccount.getCcondicionoperativa() );
	        Field campo2 = new Field( CSOLICITUD, null );
	        Field campo3 = new Field( "CDESTINOFONDOS", this.taccount.getCdestinofondos() );
	        Field campo4 = new Field( "CSUBSISTEMA", this.taccount.getCsubsistema() );
	        Field campo5 = new Field( "CGRUPOPRODUCTO", this.taccount.getCgrupoproducto() );
	        Field accountingClasification = new Field("CCLASIFICACIONCONTABLE",this.taccount.getCclasificacioncontable());
	        TaccountingclassificationKey key = new TaccountingclassificationKey(this.taccount.getCsubsistema(), this.detail.getLanguage(),
	        																	this.taccount.getCclasificacioncontable(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Taccountingclassification taccountingclassification = (Taccountingclassification) Helper
					.getBean(Taccountingclassification.class, key);
	        Field desAccountingClasification = new Field("TCLASIFICACIONCONTABLE+DESCRIPCION",taccountingclassification.getDescripcion());
	        TproductgroupKey tproductgroupKey = new TproductgroupKey(this.detail.getLanguage(), this.taccount.getPk().getCpersona_compania(),
	        												this.taccount.getCsubsistema(), this.taccount.getCgrupoproducto(), 
	        												ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	        Tproductgroup tproductgroup = (Tproductgroup)Helper.getSession().get(Tproductgroup.class,tproductgroupKey);
	        Field campo6 = new Field( "TGRUPOSPRODUCTO+DESCRIPCION", tproductgroup.getDescripcion() );
	        Field campo7 = new Field( "CPRODUCTO", this.taccount.getCproducto() );
	        TproductKey tproductKey = new TproductKey(this.detail.getLanguage(), this.taccount.getPk().getCpersona_compania(), 
					this.taccount.getCsubsistema(), this.taccount.getCgrupoproducto(), this.taccount.getCproducto(), 
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	        Tproduct tproduct = (Tproduct)Helper.getSession().get(Tproduct.class,tproductKey);
	        Field campo8 = new Field( "TPRODUCTO+DESCRIPCION", tproduct.getDescripcion() );
	        Field campo9 = new Field( "CMONEDA", this.taccount.getCmoneda() );
	        TcurrencyKey tcurrencyKey = new TcurrencyKey();
			tcurrencyKey.setCidioma(this.detail.getLanguage());
			tcurrencyKey.setCmoneda(this.taccount.getCmoneda());
			tcurrencyKey.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tcurrency tcurrency = (Tcurrency)Helper.getSession().get(Tcurrency.class,tcurrencyKey);
	        Field campo10 = new Field( "TMONEDAS+DESCRIPCION", tcurrency.getDescripcion() );
	        Field campo11 = new Field( "NIVELSEGURIDAD", this.taccount.getNivelseguridad() );
	        Field campo12 = new Field( "CUSUARIO_OFICIALCUENTA", this.taccount.getCusuario_oficialcuenta() );
	        // The officer's name takes two lookups: the user row gives the person code, and the
	        // person row gives the legal name.
	        TuserKey tuserKey = new TuserKey(this.taccount.getCusuario_oficialcuenta(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	        Tuser tuser = (Tuser)Helper.getSession().get(Tuser.class,tuserKey);
	        TpersonKey tpersonKey = new TpersonKey(tuser.getCpersona(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	        Tperson tperson = (Tperson)Helper.getSession().get(Tperson.class,tpersonKey);
	        Field campo13 = new Field( "VOFICIALESCUENTA+NOMBRELEGAL_OFICIALCUENTA", tperson.getNombrelegal() );
	        Field campo14 = new Field( "NOMBRECUENTA", this.taccount.getNombrecuenta() );
	        Field campo15 = new Field( "CUSUARIO_INGRESO", null );
	        Field campo16 = new Field( "CUSUARIO_MODIFICACION", null );
	        Field campo18 = new Field( "CTIPOSEGMENTO", this.taccount.getCtiposegmento() );
	        Field campo19 = new Field( "CTIPOBANCA", this.taccount.getCtipobanca() );
	        Field campo20 = new Field( "CPERSONA_COMPANIA", this.taccount.getPk().getCpersona_compania() );
	        Field campo21 = new Field( "CAGRUPACIONCONTABLE", this.taccount.getCagrupacioncontable() );
	        Field campo23 = new Field( "CPERSONA_CLIENTE", this.taccount.getCpersona_cliente() );
	        Field campo24 = new Field( "CESTATUSSOLICITUD", "001" );
	        Field campo27 = new Field( SECUENCIA, null );
	        recordFormulario.addField( campo1 );
	        recordFormulario.addField( campo2 );
	        recordFormulario.addField( campo3 );
	        recordFormulario.addField( campo4 );
	        recordFormulario.addField( campo5 );
	        recordFormulario.addField( campo6 );
	        recordFormulario.addField( campo7 );
	        recordFormulario.addField( campo8 );
	        recordFormulario.addField( campo9 );
	        recordFormulario.addField( campo10 );
	        recordFormulario.addField( campo11 );
	        recordFormulario.addField( campo12 );
	        recordFormulario.addField( campo13 );
	        recordFormulario.addField( campo14 );
	        recordFormulario.addField( campo15 );
	        recordFormulario.addField( campo16 );
	        recordFormulario.addField( campo18 );
	        recordFormulario.addField( campo19 );
	        recordFormulario.addField( campo20 );
	        recordFormulario.addField( campo21 );
	        recordFormulario.addField( campo23 );
	        recordFormulario.addField( campo24 );
	        recordFormulario.addField( campo27 );
	        recordFormulario.addField(accountingClasification);
	        recordFormulario.addField(desAccountingClasification);
	        table.addRecord( recordFormulario );
	    }

	    /**
	     * Writes one TSOLICITUDPERSONAS record for each current person link, adding
	     * identification, legal name, person type and the relationship description. An empty list
	     * leaves the table empty after clearing.
	     */
	    public void generateTsolicitudPersonas() throws Exception {
	    	
	      Table table = this.detail.findTableByName( "TSOLICITUDPERSONAS" );
	      table.clearRecords( );
	      // Rows come from HQL_CUENTASPERSONA, so links with relation code CEP are never copied.
	      List <Tpersonaccount> listPersonaccount = getCuentasPersona();
	      for (Tpersonaccount tpersonaccount : listPersonaccount) {
	    	  Record recordFormulario = new Record( );
	          Field campo1 = new Field( "PARTICIPACION", tpersonaccount.getParticipacion() );
	          Field campo2 = new Field( "PRIORIDAD", tpersonaccount.getPrioridad() );
	          Field campo3 = new Field( "CPERSONA", tpersonaccount.getPk().getCpersona() );
	          Field campo4 = new Field( "TITULARIDAD", tpersonaccount.getTitularidad() );
	          Field campo5 = new Field( "CRELACIONPRODUCTO", tpersonaccount.getCrelacionproducto() );
	          Field campo6 = new Field( "NUMERODIRECCION", tpersonaccount.getNumerodireccion() );
		        // Each person is loaded separately by code and the default expiry timestamp.
		        TpersonKey tpersonKey = new TpersonKey(tpersonaccount.getPk().getCpersona(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		        Tperson tperson = (Tperson)Helper.getSession().get(Tperson.class,tpersonKey);
	          Field campo7 = new Field( "TPERSONA+CTIPOIDENTIFICACION", tperson.getCtipoidentificacion() );
	          Field campo8 = new Field( "TPERSONA+IDENTIFICACION", tperson.getIdentificacion() );
	          Field campo9 = new Field( "TPERSONA+NOMBRELEGAL", tperson.getNombrelegal() );
	          Field campo10 = new Field( "TPERSONA+CTIPOPERSONA", tperson.getCtipopersona() );
		        TproductrelationshipKey tproductrelationshipKey = new TproductrelationshipKey(this.detail.getLanguage(),
		        																tpersonaccount.getCrelacionproducto(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		        Tproductrelationship tproductrelationship = (Tproductrelationship)Helper.getSession().get(Tproductrelationship.class,tproductrelationshipKey);
	          Field campo11 = new Field( "TRELACIONPRODUCTO+DESCRIPCION", tproductrelationship.getDescripcion() );
	          Field campo12 = new Field(SECUENCIA, null);
		        recordFormulario.addField( campo1 );
		        recordFormulario.addField( campo2 );
		        recordFormulario.addField( campo3 );
		        recordFormulario.addField( campo4 );
		        recordFormulario.addField( campo5 );
		        recordFormulario.addField( campo6 );
		        recordFormulario.addField( campo7 );
		        recordFormulario.addField( campo8 );
		        recordFormulario.addField( campo9 );
		        recordFormulario.addField( campo10 );
		        recordFormulario.addField( campo11 );
		        recordFormulario.addField( campo12 );
		        table.addRecord( recordFormulario );
	    }

	    }

	    /**
	     * Writes one TSOLICITUDFIRMANTES record for each current signatory, with the person's
	     * identification and legal name. No signatory rows means an empty table.
	     */
	    public void generateTsolicitudFirmantes() throws Exception {
	       Table table = this.detail.findTableByName( "TSOLICITUDFIRMANTES" );
	       table.clearRecords( );
	       List <Tsignatoryaccount> listsignatoryaccount = getCuentasFirmantes();
	       for (Tsignatoryaccount tsignatoryaccount : listsignatoryaccount) {
	    	   Record recordFormulario = new Record( );
	           Field campo1 = new Field( "CPERSONA", tsignatoryaccount.getPk().getCpersona() );
	           TpersonKey tpersonKey = new TpersonKey(tsignatoryaccount.getPk().getCpersona(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		       Tperson tperson = (Tperson)Helper.getSession().get(Tperson.class,tpersonKey);
		       Field campo2 = new Field( "TPERSONA+CTIPOIDENTIFICACION", tperson.getCtipoidentificacion() );
		       Field campo3 = new Field( "TPERSONA+IDENTIFICACION", tperson.getIdentificacion() );
		       Field campo4 = new Field( "TPERSONA+NOMBRELEGAL", tperson.getNombrelegal() );
			   Field campo5 = new Field( "ESTATUSFIRMA", tsignatoryaccount.getPk().getCpersona() );
			   Field campo6 = new Field( SECUENCIA, null );
			   recordFormulario.addField( campo1 );
			   recordFormulario.addField( campo2 );
			   recordFormulario.addField( campo3 );
			   recordFormulario.addField( campo4 );
			   recordFormulario.addField( campo5 );
			   recordFormulario.addField( campo6 );
			   table.addRecord( recordFormulario );
	       }
	    }
	    
	    /**
	     * Writes one TCUENTADOCUMENTOS record holding the account's current CDS document number.
	     * Unlike the other generators, it creates the table under the alias TCUENTADOCUMENTOS1
	     * when the table is absent.
	     */
	    public void generateTdocuments() throws Exception {
	    	Table table = this.detail.findTableByName("TCUENTADOCUMENTOS");
	        if(table !=null)
		    	table.clearRecords();
		    else
		    	this.detail.addTable(table = new Table("TCUENTADOCUMENTOS", "TCUENTADOCUMENTOS1"));
	        Tdocumentaccount tdocumentaccount = this.getDoumentNumber();
	        String NumeroDocumento = tdocumentaccount.getPk().getNumerodocumento();
	        Record recordFormulario = new Record( );
	        Field campo1 = new Field("NUMERODOCUMENTO", NumeroDocumento );
	        recordFormulario.addField( campo1 );
	        table.addRecord( recordFormulario );
	     
	    }
	    /**
	     * Read-only query for the account's current person links, excluding relation code CEP; the
	     * result is cast to ArrayList.
	     */
	    public List <Tpersonaccount> getCuentasPersona() throws Exception{
	    	UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_CUENTASPERSONA);
		    utilHB.setInteger("cpersona_compania", this.taccount.getPk().getCpersona_compania());
		    utilHB.setString("ccuenta", this.taccount.getPk().getCcuenta());
		    utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		    utilHB.setReadonly(true);
		    return (ArrayList<Tpersonaccount>) utilHB.getList(true);
		}
	    /**
	     * Same company, account and expiry binding as getCuentasPersona, run against the signatory
	     * view.
	     */
	    public List <Tsignatoryaccount> getCuentasFirmantes() throws Exception{
	    	UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_CUENTASFIRMANTES);
		    utilHB.setInteger("cpersona_compania", this.taccount.getPk().getCpersona_compania());
		    utilHB.setString("ccuenta", this.taccount.getPk().getCcuenta());
		    utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		    utilHB.setReadonly(true);
		    return (ArrayList<Tsignatoryaccount>) utilHB.getList(false);
	    }
	    /**
	     * Read-only single-result query for the account's current CDS document row;
	     * generateTdocuments reads its document number directly.
	     */
	    public Tdocumentaccount getDoumentNumber() throws Exception{
	    	UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_NUMERODOCUMENTO);
		    utilHB.setInteger("cpersona_compania", this.taccount.getPk().getCpersona_compania());
		    utilHB.setString("ccuenta", this.taccount.getPk().getCcuenta());
		    utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		    utilHB.setReadonly(true);
		    return (Tdocumentaccount) utilHB.getObject();
	    }
		
	
}
