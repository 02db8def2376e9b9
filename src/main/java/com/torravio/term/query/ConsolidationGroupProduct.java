/*
 * Builds a consolidated listing of a client's active accounts, one record per account, in the
 * table aliased PLAZO. execute prepares thread-local state, reads the client from the CPERSONA
 * field, and then runs process. process runs HQL_BALANCES to get each account with its
 * product-group and currency descriptions. For every row, processByAccount reloads the account,
 * builds its balances at the default expiry date, and completeDetail turns the row and balances
 * into one record. The thread-local state is filled before any query and cleared in a finally
 * block, so it is reset even when a step throws.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.fin.helper.TransactionData;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.acco.AccountBalances;

import java.sql.Date;
import java.util.List;

/**
 * Consolida el saldo del cliente agrupado por el grupo de producto
 * 
 */
public class ConsolidationGroupProduct extends QueryCommand {

	/**
	 * Client person code read from CPERSONA by fillClient; process binds it to the query, so
	 * fillClient must run first.
	 */
	private Integer client;

	/**
	 * Set from the SID field only when that field is present; otherwise it stays null.
	 */
	private String sid;

	/**
	 * Each row holds company, account, product-group description, currency description and
	 * currency code, in that order, and completeDetail reads these indexes. The two descriptions
	 * come from correlated subselects at the vFecha timestamp. The account itself is matched at
	 * the v_timestamp date and filtered by fixed status and subsystem codes.
	 */
	private static final String HQL_BALANCES = "select t.pk.cpersona_compania,t.pk.ccuenta, "
			+ "(select tgp.descripcion from com.torravio.hb.persistence.prod.Tproductgroup tgp where tgp.pk.csubsistema = t.csubsistema "
			+ "and tgp.pk.cgrupoproducto = t.cgrupoproducto and tgp.pk.fhasta =:vFecha), "
			+ "(select tm.descripcion from com.torravio.hb.persistence.gene.Tcurrency tm where tm.pk.cmoneda= t.cmoneda and tm.pk.fhasta =:vFecha), "
			+ "t.cmoneda "
			+ "from com.torravio.hb.persistence.acco.Taccount t "
			+ "where t.cpersona_cliente =:client "
			+ "and t.pk.fhasta =:v_timestamp "
			+ "and t.cestatuscuenta = '002' " + "and t.csubsistema = '05' ";

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		ThreadLocalManager thm = new ThreadLocalManager();
		try {
			thm = new ThreadLocalManager();
			// Thread-local state must be in place before the account and balance lookups run; the
			// finally block clears it on both success and failure.
			ThreadLocalManager.fillThreadLocal();
			this.fillClient(pDetail);
			this.process(pDetail);
			return pDetail;
		} finally {
			ThreadLocalManager.cleanThreadLocal();
		}
	}

	private void process(Detail pDetail) throws Exception {
		Table table = pDetail.findTableByAlias("PLAZO");
		// Clearing first means each run replaces the PLAZO records instead of adding to earlier
		// results.
		table.clearRecords();

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_BALANCES);
		utilHB.setDate("v_timestamp",
				ApplicationDates.getDefaultExpiryDate());
		utilHB.setTimestamp("vFecha",
				ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setInteger("client", this.client);

		List<Object[]> list = utilHB.getList(false);

		for (Object[] objects : list) {
			this.processByAccount(pDetail, objects);
		}
	}

	private void processByAccount(Detail pDetail, Object[] pObject)
			throws Exception {
		// Columns 0 and 1 form the account key, so the full Taccount is fetched again rather than
		// built from the projection.
		Integer company = (Integer) BeanManager.convertObject(pObject[0],
				Integer.class);
		String account = (String) BeanManager.convertObject(pObject[1],
				String.class);

		TransactionData td = new TransactionData();
		Taccount taccount = td.getAccount(company, account);

		AccountBalances accountBalances = new AccountBalances(taccount,
				ApplicationDates.getDefaultExpiryDate());

		this.completeDetail(pDetail, taccount, accountBalances, pObject);

	}

	private void completeDetail(Detail pDetail, Taccount pTaccount,
			AccountBalances pAccountBalances, Object[] pObject) throws Exception {
		Table table = pDetail.findTableByAlias("PLAZO");
		// The balances are taken as of the Detail's accounting date, while the account and the
		// descriptions were selected at the default expiry date.
		Date fcontable = pDetail.getAccountingdate();

		Record record = new Record();

		// Indexes are shifted by two because columns 0 and 1 hold the key: 2 is the group
		// description, 3 is the currency description and 4 is the currency code.
		Field fdescgrupoprod = new Field("PARAMETRO1",
				(String) BeanManager.convertObject(pObject[2], String.class));
		record.addField(fdescgrupoprod);

		Field fcmoneda = new Field("PARAMETRO2",
				(String) BeanManager.convertObject(pObject[3], String.class));
		record.addField(fcmoneda);

		Field fdescmoneda = new Field("PARAMETRO3",
				(String) BeanManager.convertObject(pObject[4], String.class));
		record.addField(fdescmoneda);

		// PARAMETRO4 to PARAMETRO6 are each filled by calling getAmountContable for the accounting
		// date with false.
		Field frelacion = new Field("PARAMETRO4",
				pAccountBalances.getAmountContable(fcontable, false));
		record.addField(frelacion);

		Field fsmonedalocal = new Field("PARAMETRO5",
				pAccountBalances.getAmountContable(fcontable, false));
		record.addField(fsmonedalocal);

		Field fsaldomonedausd = new Field("PARAMETRO6",
				pAccountBalances.getAmountContable(fcontable, false));
		record.addField(fsaldomonedausd);

		table.addRecord(record);
	}

	private void fillClient(Detail pDetail) throws Exception {
		Field fclient = pDetail.findFieldByName("CPERSONA");
		this.client = (Integer) BeanManager.convertObject(fclient.getValue(),
				Integer.class);

		Field fsid = pDetail.findFieldByName("SID");
		// SID is optional, but CPERSONA is read without a null check and so must be present.
		if (fsid != null) {
			this.sid = (String) BeanManager.convertObject(fsid.getValue(),
					String.class);
		}
	}
}
