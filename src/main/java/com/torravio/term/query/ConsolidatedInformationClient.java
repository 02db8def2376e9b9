/*
 * Builds the consolidated list of a client's accounts in the table aliased E-PLAZO, one record per
 * account. getQueryResults assembles SQL_BALANCES plus a filter chosen by CTIPOINSTITUCION and an
 * optional account, runs one page of it and sets the table's more-pages flag. execute clears the
 * table, prepares the thread-local state and hands every row to processByAccount. That method
 * loads the account entity, builds an AccountBalances for the accounting date and turns the row's
 * columns into named fields.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.acco.AccountBalances;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;

public class ConsolidatedInformationClient extends QueryCommand {

	/**
	 * Decripcion del produc,Numero cuerta,Descripcion de la relacion del producto,Capital,Tasa,Fecha
	 * de vencimeinto,Estado,Nombre del cliente, Numero de identificacion,Moneda, Plazo
	 */
	private static final String SQL_BALANCES = "select c.cpersona_compania,c.ccuenta,"
			+ "(select descripcion from tproducto g where g.csubsistema = c.csubsistema and g.cgrupoproducto = c.cgrupoproducto and g.cproducto = c.cproducto and g.fhasta =:v_timestamp) descripcionproducto,"
			+ "(select descripcion from trelacionproducto re where re.crelacionproducto=(select crelacionproducto from tcuentaspersona m where m.ccuenta = p.ccuenta and m.fhasta = :v_timestamp and m.cpersona=p.cpersona ) and re.fhasta=:v_timestamp) relacionproducto, "
			+ "(select monto from tcuentaplazo a where a.ccuenta = c.ccuenta and a.fhasta = :v_timestamp )monto,"
			+ "(select tasa from tcuentacategoriastasas x where x.ccuenta = c.ccuenta and x.fhasta =:v_timestamp )tasa,"
			+ "(select fvencimiento from tcuentaplazo a where a.ccuenta = c.ccuenta and a.fhasta =:v_timestamp )fvencimiento,"
			+ "(select descripcion from testatuscuenta te where te.cestatuscuenta=c.cestatuscuenta and te.csubsistema=c.csubsistema and te.fhasta =:v_timestamp) descripcionestatuscuenta,"
			+ "(select tp.nombrelegal from tpersona tp where tp.cpersona = p.cpersona and tp.fhasta = :v_timestamp) nombre,"
			+ "(select tper.identificacion from tpersona tper where tper.cpersona = p.cpersona and tper.fhasta = :v_timestamp) identificacion, "
			+ "(select plazo from tcuentaplazo a where a.ccuenta = c.ccuenta and a.fhasta = :v_timestamp )plazo from tcuenta c "
			+ " join tcuentaspersona p on p.ccuenta=c.ccuenta and p.cpersona=:client and p.fhasta=:v_timestamp where c.fhasta =:v_timestamp ";

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		// Se obtiene la tabla
		Table table = pDetail.findTableByAlias("E-PLAZO");
		if (table == null) {
			return pDetail;
		}
		// Cleared first so that the record count tested in processByAccount starts at zero.
		table.clearRecords();

		// Se obtienen los registros relevantes
		List<Object[]> list = this.getQueryResults(pDetail, table);

		// Procesa cada cuenta
		ThreadLocalManager.fillThreadLocal();
		try {
			for (Object[] objects : list) {
				this.processByAccount(pDetail, table, objects);
			}
		} finally {
			// Runs in finally, so the thread-local state is released even when one account throws.
			ThreadLocalManager.cleanThreadLocal();
		}

		return pDetail;
	}

	private void processByAccount(Detail pDetail, Table table, Object[] pObject) throws Exception {
		// Obtiene la cuenta a Procesar
		Integer company = (Integer) BeanManager.convertObject(pObject[0], Integer.class);
		String account = (String) BeanManager.convertObject(pObject[1], String.class);

		// The account is reloaded at the default expiry timestamp. Its number and currency, not
		// the query columns, fill CUENTAP and MONEDAP.
		TaccountKey taKey = new TaccountKey(account, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, company);
		Taccount ta = (Taccount) Helper.getBean(Taccount.class, taKey);
		new AccountBalances(ta, pDetail.getAccountingDate());

		Record record = new Record();
		Field fproductdesc = new Field("PRODUCTOP", BeanManager.convertObject(pObject[2], String.class));// descripcion del producto
		record.addField(fproductdesc);

		Field faccount = new Field("CUENTAP", ta.getPk().getCcuenta());// numero de cuenta
		record.addField(faccount);

		Field frelacion = new Field("RELACIONP", BeanManager.convertObject(pObject[3], String.class));// relacion del producto
		record.addField(frelacion);

		Field fmonto = new Field("CAPITALP", (BeanManager.convertObject(pObject[4], String.class)));// monto
		record.addField(fmonto);

		Field ftasa = new Field("TASAP", (BeanManager.convertObject(pObject[5], String.class)));// tasa
		record.addField(ftasa);

		// The maturity date is passed on as returned, without conversion.
		Field ffvencimiento = new Field("FECHAP", pObject[6]);// Fecha de vencimiento
		record.addField(ffvencimiento);

		Field fdescestatus = new Field("ESTATUSP", (BeanManager.convertObject(pObject[7], String.class)));// descripcion de estado de la cuenta
		record.addField(fdescestatus);

		Field fnombre = new Field("NOMBRELEGALP", (BeanManager.convertObject(pObject[8], String.class)));// nombre
		record.addField(fnombre);

		Field fidentificacion = new Field("IDENTIFICACIONP", (BeanManager.convertObject(pObject[9], String.class)));//  número de identificación
		record.addField(fidentificacion);

		Field fmoneda = new Field("MONEDAP", ta.getCmoneda());// tipo de moneda
		record.addField(fmoneda);

		Field fplazo = new Field("PLAZOP", (BeanManager.convertObject(pObject[10], String.class)));// plazo
		record.addField(fplazo);

		// Adds a record while the count has not passed the page size. With 20 requested, the query
		// returns at most 20 rows, so each of them is added.
		if (table.getRequestedRecords() >= table.getRecordCount())
			table.addRecord(record);
	}

	private Integer getClient(Detail pDetail) throws Exception {
		Field fclient = pDetail.findFieldByName("CPERSONA");
		// The client is required: without CPERSONA or its value, the call fails with HB006 before
		// the query runs.
		if (fclient == null || fclient.getValue() == null)
			throw new TorravioException("HB006", "NO EXISTE UN CPERSONA ASOCIADO");
		return fclient.getIntegerValue();
	}

	@SuppressWarnings("unchecked")
	protected List<Object[]> getQueryResults(Detail pDetail, Table table) throws HibernateException, Exception {

		// Maneja el CTIPOINSTITUCION
		Field campo = pDetail.findFieldByNameCreate("CTIPOINSTITUCION");
		// Compared with "GS0". An absent field is created with no value, so it falls to the other
		// branch. For GS0, only accounts whose client is linked to the given client through link
		// type '090' are kept; otherwise only accounts in status 002 or 003 of subsystem 05.
		boolean isGSO = (campo.getValue() != null && "GS0".equals(campo.getStringValue()));
		String extraQuery =  isGSO ? "and c.cpersona_cliente in (select tp.cpersona from tpersona tp where tp.cpersona in (select tpv.cpersona_vinculada from "
								+ "tpersonavinculaciones tpv where tpv.cpersona=:client and tpv.ctipovinculacion='090' and tpv.fhasta>=:v_timestamp) and "
								+ "tp.fhasta>=:v_timestamp) " : "and c.cestatuscuenta in ('002','003') and c.csubsistema = '05' ";

		// TCUENTA - CCUENTA
		Field fAccount = pDetail.findFieldByName("CCUENTA");
		boolean hasAccountDetail = fAccount != null && fAccount.getValue() != null;
		// Narrows the list to one account when CCUENTA carries a value; the parameter is bound
		// below under the same test.
		if (hasAccountDetail)
			extraQuery += " and c.ccuenta = :ccuenta";

		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_BALANCES + extraQuery);
		sql.setInteger("client", this.getClient(pDetail));
		sql.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		if (hasAccountDetail)
			sql.setString("ccuenta", fAccount.getStringValue());
		sql.setReadOnly(true);

		// Page 3 with 10 records skips 20 rows. Exactly one page is read, with no extra row.
		if (table.getPageNumber() > 1) {
			sql.setFirstResult((table.getPageNumber() - 1) * table.getRequestedRecords());
		}
		sql.setMaxResults(table.getRequestedRecords());
		List<Object[]> list = sql.list();
		// The flag is "0" when the page came back short: 10 requested and 7 returned means no more
		// pages. A full page of 10 gives "1" even if nothing follows.
		if (table.getRequestedRecords() != null && table.getRequestedRecords() > list.size()) {
			table.setHasMorePages("0");
		} else {
			table.setHasMorePages("1");
		}
		return list;
	}
}
