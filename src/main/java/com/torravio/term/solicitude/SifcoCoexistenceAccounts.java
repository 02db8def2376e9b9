/*
 * Copies the accounts found for one request into the account tables. A native query picks rows
 * from an accounts view, and each row with an account number gets an id record, an account, a
 * person link, a view record and a zero balance, then is committed. The account number and account
 * object of the current row sit in instance fields, which the save steps read. So saveAccount must
 * run before createBalancesView in the same pass. Reversal changes nothing.
 */
package com.torravio.term.solicitude;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountid;
import com.torravio.hb.persistence.acco.TaccountidKey;
import com.torravio.hb.persistence.acco.Tsubaccountid;
import com.torravio.hb.persistence.acco.TsubaccountidKey;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.acco.person.TpersonaccountKey;
import com.torravio.hb.persistence.acco.person.Tpersonaccountid;
import com.torravio.hb.persistence.acco.person.TpersonaccountidKey;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccountid;
import com.torravio.hb.persistence.acco.view.TviewaccountidKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.TbalanceKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class SifcoCoexistenceAccounts extends MaintenanceCommand {

	/**
	 * State for the current row, overwritten on each pass. createBalancesView reads taccount for
	 * its company, branch, office, currency, dates and product.
	 */
	protected TaccountidKey accountidKey;
	protected Taccountid accountid;
	protected TaccountKey accountKey;
	protected Taccount taccount;
	/**
	 * Account number of the row being processed. It is set before any save method runs, and every
	 * key built in those methods starts from it.
	 */
	String ccuenta;
	/**
	 * Keeps rows with relation PRI or COT, status '002' and condition 'NOR', whose client is among
	 * the request's persons with company 2. Because of select *, executeNormal reads columns by
	 * position 0 to 12, so the view's column order must match those indexes.
	 */
	private static final String SQL_CUENTAS_VISTA = "select * from VSIFCO_CUENTASVISTA WHERE  CRELACIONPRODUCTO IN('PRI','COT') "
			+ "AND CESTATUSCUENTA='002' AND CCONDICIONOPERATIVA='NOR' AND CPERSONA_CLIENTE in( "
			+ "select CPERSONA from TSOLICITUDPERSONAS ts where ts.CSOLICITUD =:csolicitud and ts.CPERSONA_COMPANIA=2 and ts.FHASTA= fncfhasta) ";

	/**
	 * Reads the request number from the detail, scrolls the matching rows and writes the account
	 * records for each, returning the same detail.
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {

		ScrollableResults rSet = null;
		// Pending session changes are flushed and committed before the query opens, so the cursor
		// starts on a committed state.
		Helper.getSession().flush();
		Helper.commitTransaction();
		// getAccounts binds this with setLong, which takes a primitive long, so a null value fails
		// there with a NullPointerException.
		Long solicitud = pDetail.findFieldByNameCreate("CSOLICITUD").getLongValue();
		TorravioLogger.getLogger().info("Solicitud numero : " + solicitud);

		rSet = getAccounts(solicitud);
		try {
		// Each row is flushed and committed on its own. If a later row throws, the rows before it
		// stay committed.
		while (rSet.next()) {
			TorravioLogger.getLogger().info("Entra a crearCuentas");
			Object[] obj = rSet.get();

			// Kept in a field rather than passed, because saveAccountId, generateViewAcountId and
			// the other steps build their keys from it.
			this.ccuenta = (String) BeanManager.convertObject(obj[0], String.class);
			Integer cpersona_cliente = (Integer) BeanManager.convertObject(obj[1], Integer.class);
			String crelacionproducto = (String) BeanManager.convertObject(obj[2], String.class);
			Timestamp fdesde = (Timestamp) BeanManager.convertObject(obj[3], Timestamp.class);
			String nombrecuenta = (String) BeanManager.convertObject(obj[4], String.class);
			Integer csucursal = (Integer) BeanManager.convertObject(obj[5], Integer.class);
			Integer coficina = (Integer) BeanManager.convertObject(obj[6], Integer.class);
			String cusuario_oficialcuenta = (String) BeanManager.convertObject(obj[7], String.class);
			String cgrupoproducto = (String) BeanManager.convertObject(obj[8], String.class);
			String cproducto = (String) BeanManager.convertObject(obj[9], String.class);
			String cestatuscuenta = (String) BeanManager.convertObject(obj[10], String.class);
			Timestamp fapertura = (Timestamp) BeanManager.convertObject(obj[11], Timestamp.class);
			String ccondicionoperativa = (String) BeanManager.convertObject(obj[12], String.class);

			// A row without an account number writes nothing but still reaches the flush and
			// commit below.
			if (this.ccuenta != null) {
				
				// Order matters: createBalancesView reads the taccount filled by saveAccount.
				this.saveAccountId(pDetail);
				
				this.saveAccount(pDetail, csucursal, coficina, nombrecuenta, cproducto, cgrupoproducto, cestatuscuenta,
						cpersona_cliente, fapertura, solicitud, ccondicionoperativa);
				
				this.generatePersonsAccount(pDetail, cpersona_cliente, crelacionproducto);
				
				this.generateViewAcountId(pDetail);
				
				this.geterateViewAccount(pDetail, fapertura, coficina, csucursal);
				
				this.createBalancesView();
				
			}
			Helper.getSession().flush();
			Helper.commitTransaction();
		}
		} finally {
			// Closes the database cursor whether the loop ends normally or by an exception.
			rSet.close();
		}
		return pDetail;
	}
	
	/**
	 * No lookup is done first. A new id object with the account number, company and "CPR" is built
	 * every time and passed to Helper.saveOrUpdate.
	 */
	private void saveAccountId(Detail pdetail) throws Exception {
		this.accountidKey = new TaccountidKey(ccuenta, pdetail.getCompany());
		this.accountid = new Taccountid(this.accountidKey, "CPR");
		Helper.saveOrUpdate(this.accountid);
	}

	private void saveAccount(Detail pdetail, Integer sucursal, Integer oficina, String nombrecuenta, String cproducto,
			String GrupoProducto, String cestatuscuenta, Integer cpersona_cliente, Timestamp fapertura, Long solicitud,
			String ccondicionoperativa) throws Exception {
		TorravioLogger.getLogger().info("Entra a generateTacountAccount " + this.ccuenta);
		// The open version of the account is the one keyed by the default expiry timestamp. If it
		// exists it is updated, otherwise it is created with the opening timestamp.
		this.accountKey = new TaccountKey(ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pdetail.getCompany());
		this.taccount = (Taccount) Helper.getBean(Taccount.class, accountKey);
		if (this.taccount == null) {
			this.taccount = new Taccount(accountKey, fapertura, this.ccuenta, this.ccuenta);
		}
		// Currency, subsystem, banking type and user are fixed values, not taken from the view.
		// createBalancesView copies currency and subsystem from here into the balance.
		this.taccount.setCmoneda("USD");
		this.taccount.setCsucursal(sucursal);
		this.taccount.setCoficina(oficina);
		this.taccount.setNombrecuenta(nombrecuenta);
		this.taccount.setCusuario_oficialcuenta("MIGRACION");
		this.taccount.setCsubsistema("04");
		this.taccount.setCgrupoproducto(GrupoProducto);
		this.taccount.setCproducto(cproducto);
		this.taccount.setCtipobanca("1");
		this.taccount.setCcondicionoperativa(ccondicionoperativa);
		this.taccount.setCpersona_asesorexterno(null);
		this.taccount.setCtarifario(null);
		this.taccount.setCestatuscuenta(cestatuscuenta);
		this.taccount.setCpersona_cliente(cpersona_cliente);
		this.taccount.setNivelseguridad(10);
		this.taccount.setCtiposegmento("1");
		this.taccount.setCoficinaexterna(oficina);
		// The constructor received the full opening timestamp, while this field stores it
		// converted to java.sql.Date.
		this.taccount.setFapertura((Date) BeanManager.convertObject(fapertura, Date.class));
		this.taccount.setCsucursal_apertura(sucursal);
		this.taccount.setCoficina_apertura(oficina);
		this.taccount.setCusuario_ingreso("MIGRACION");
		this.taccount.setCusuario_modificacion("MIGRACION");
		this.taccount.setCsolicitud(solicitud);
		this.taccount.setCagrupacioncontable("NA");
		this.taccount.setCindicadoroperacionexenta(null);
		this.taccount.setCclasificacioncontable("NO");
		this.taccount.setCproductopromocion(null);
		this.taccount.setCpersona_asesorexterno(null);
		// The account number is reused as the interbank account number.
		this.taccount.setCuentainterbancaria(ccuenta);
		this.taccount.setExoneradoimpuesto(null);
		Helper.saveOrUpdate(this.taccount);
	}

	/**
	 * Retorna solo las cuentas como resultado de la realización de mantenimiento a
	 * cuentas permitidas
	 * 
	 * @param solicitud
	 * @return
	 * @throws Exception
	 */
	private ScrollableResults getAccounts(Long solicitud) throws Exception {
		// Returns an open cursor on the view rows. The caller owns it and must close it, as
		// executeNormal does in its finally block.
		TorravioLogger.getLogger().info("Entra a getAccounts " + solicitud);
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_CUENTAS_VISTA);
		sql.setLong("csolicitud", solicitud);
		ScrollableResults rs = sql.scroll();
		return rs;
	}
	
    /**
     * Writes two records for the client and account. The first is an id keyed by person, account
     * and company. The second is a versioned link keyed with the default expiry timestamp, and a
     * new link starts at the current database timestamp. Existing records are loaded and updated
     * instead of duplicated.
     */
    protected void generatePersonsAccount(Detail pdetail, Integer cpersona,String crelacionproducto) throws Exception {
        TorravioLogger.getLogger().info("Entra a generatePersonsAccount");
        Timestamp fHasta=FormatDates.getDefaultExpiryTimestamp();
        Timestamp fDesde=ApplicationDates.getInstance().getDataBaseTimestamp();
        Tpersonaccountid personAccountid=null;
        TpersonaccountidKey personAccountidKey=new TpersonaccountidKey(cpersona, ccuenta, pdetail.getCompany());
        personAccountid=(Tpersonaccountid)Helper.getBean(Tpersonaccountid.class,personAccountidKey);
        if (personAccountid==null){
            personAccountid=new Tpersonaccountid(personAccountidKey);
        }
        Helper.saveOrUpdate(personAccountid);
        Tpersonaccount personAccount=null;
        TpersonaccountKey personAccountKey=new TpersonaccountKey(cpersona,ccuenta, fHasta, pdetail.getCompany());
        personAccount=(Tpersonaccount)Helper.getBean(Tpersonaccount.class,personAccountKey);
        if (personAccount==null){
            personAccount=new Tpersonaccount(personAccountKey,fDesde);
        }
        personAccount.setCrelacionproducto(crelacionproducto);
        personAccount.setNumerodireccion(null);
        personAccount.setParticipacion(null);
        // Every link written here gets priority 1 and no address or share.
        personAccount.setPrioridad(1);
        // Only the PRI relation marks the person as holder with "Y"; COT leaves it null. From
        // executeNormal the value is always PRI or COT because of the query filter.
        personAccount.setTitularidad(crelacionproducto.compareTo("PRI")==0?"Y":null);
        Helper.saveOrUpdate(personAccount);
    }

	/**
	 * Unlike the other steps, this loads through the session directly and saves only when nothing
	 * is found. An existing view id is left untouched.
	 */
	private void generateViewAcountId(Detail pDetail) throws Exception {
		// tviewaccountid
		TviewaccountidKey tviewaccountidKey = new TviewaccountidKey(this.ccuenta, pDetail.getCompany());
		Tviewaccountid tviewaccountid = (Tviewaccountid) Helper.getSession().get(Tviewaccountid.class, tviewaccountidKey);
		if (tviewaccountid == null) {
			TviewaccountidKey tviewIdKey = new TviewaccountidKey(this.ccuenta, pDetail.getCompany());
			Tviewaccountid tviewid = new Tviewaccountid(tviewIdKey);
			Helper.saveOrUpdate(tviewid);
		}
	}

	/**
	 * Regsitra view
	 * 
	 * @param pDetail
	 * @param fapertura
	 * @param coficina
	 * @param csucursal
	 * @throws Exception
	 */
	private void geterateViewAccount(Detail pDetail, Timestamp fapertura, Integer coficina, Integer csucursal)
			throws Exception {
		// Loads or creates the open version of the view account, keyed like taccount by account,
		// default expiry timestamp and company.
		TviewaccountKey tcuentavistakey = new TviewaccountKey(ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
				pDetail.getCompany());
		Tviewaccount tcuentavista = (Tviewaccount) Helper.getBean(Tviewaccount.class, tcuentavistakey);
		if (tcuentavista == null) {
			tcuentavista = new Tviewaccount(tcuentavistakey, ApplicationDates.getDBTimestamp());
		}
		tcuentavista.setCbasecalculoactiva("365/360");
		tcuentavista.setCbasecalculopasiva("365/360");
		// The start date is set to the opening timestamp on every run, for new and existing
		// records alike.
		tcuentavista.setFdesde(fapertura);
		tcuentavista.setEstadocuenta("0");
		tcuentavista.setCfrecuencia_corte(5);
		tcuentavista.setDiacorte(31);
		tcuentavista.setRetenerestadocuenta("0");
		tcuentavista.setSobregiroocasional("0");
		tcuentavista.setSobregirocontratado("0");
		tcuentavista.setSobrecheques("0");
		// These flags are stored as "0" strings, and the initial deposit as a zero BigDecimal.
		tcuentavista.setRequieresubcuenta("0");
		tcuentavista.setCapitalizaencorte("0");
		tcuentavista.setCusuario_ingreso("MIGRACION");
		tcuentavista.setCoficina(coficina);
		tcuentavista.setCsucursal(csucursal);
		tcuentavista.setMenordeedad("0");
		tcuentavista.setDepositoinicial(BigDecimal.valueOf(0));
		tcuentavista.setTransaccional("0");
		tcuentavista.setLiberavencimiento("0");
		Helper.saveOrUpdate(tcuentavista);
	}

	/**
	 * Crea los saldos para la cuenta
	 * 
	 * @throws Exception
	 */
	private void createBalancesView() throws Exception {
		// Needs this.taccount from saveAccount in the same pass. It supplies the company, branch,
		// office, currency, subsystem, product and opening date.
		TorravioLogger.getLogger().info("Creando Saldos Cuenta : " + this.ccuenta);

		// Sub-account number zero, with the company read from the account's key, so the balance
		// below ties to the same company.
		TsubaccountidKey subaccountkey = new TsubaccountidKey(this.ccuenta, this.taccount.getPk().getCpersona_compania(),
				Constant.BD_ZERO_INTEGER);
		Tsubaccountid tsubaccount = (Tsubaccountid) Helper.getBean(Tsubaccountid.class, subaccountkey);
		if (tsubaccount == null) {
			tsubaccount = new Tsubaccountid(subaccountkey);
		}
		Helper.saveOrUpdate(tsubaccount);

		// Most balance key parts come from the account just saved, so a rerun for the same account
		// rebuilds the same key and finds the existing balance.
		TbalanceKey tbalanceKey1 = new TbalanceKey(this.ccuenta, ApplicationDates.DEFAULT_EXPIRY_DATE, "299912",
				"DEPVEF", 0, 0, "2", this.taccount.getCsucursal(), this.taccount.getCoficina(),
				this.taccount.getCmoneda(), this.taccount.getPk().getCpersona_compania());
		Tbalance tbalance1 = (Tbalance) Helper.getBean(Tbalance.class, tbalanceKey1);
		// Descriptive fields are filled only when the balance is created. On a rerun the existing
		// record keeps what it has.
		if (tbalance1 == null) {
			tbalance1 = new Tbalance(tbalanceKey1, this.taccount.getFapertura(), this.taccount.getCsubsistema(),
					"21010101", ApplicationDates.getDefaultExpiryDate(), this.taccount.getFapertura(), "1", "1");
			tbalance1.setCgrupoproducto(this.taccount.getCgrupoproducto());
			tbalance1.setCproducto(this.taccount.getCproducto());
			tbalance1.setPrincipal("1");
			tbalance1.setCusuario("MIGRACION");
			tbalance1.setCestatuscuenta(this.taccount.getCestatuscuenta());
			tbalance1.setCclasificacioncontable("NO");
			tbalance1.setCpersona_cliente(this.taccount.getCpersona_cliente());
			tbalance1.setCmoneda_oficial("USD");
			tbalance1.setCtiposaldocategoria("SAL");
			tbalance1.setMontodescargaprovision(BigDecimal.ZERO);
			tbalance1.setCagrupacioncontable("NA");
			tbalance1.setCestadooperacion("NO");
			tbalance1.setDisminuyesaldo("0");
			tbalance1.setCtipobanca("1");
			tbalance1.setMontodescargaprovisionoficial(BigDecimal.ZERO);
		}

		// Both amounts are set to zero on every run, so a rerun resets an existing balance as
		// well.
		tbalance1.setSaldomonedacuenta(BigDecimal.ZERO);
		tbalance1.setSaldomonedaoficial(BigDecimal.ZERO);
		Helper.saveOrUpdate(tbalance1);

	}

	/**
	 * Returns the detail unchanged. Records written by executeNormal are not removed.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
