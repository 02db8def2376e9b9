/*
 * Returns the accounting balance of a term account at its maturity date as the single row of table
 * TCONSULTAREPORTEPARAMETROS. filldata checks for the CCUENTA field and the table. It then loads
 * the current account and its term record into instance fields, or throws DPL022 if either is
 * missing. completeDataAmount reads those fields, so it must run after filldata. It installs fresh
 * balance and transaction data, computes the balance, and replaces the table's records with one
 * field PARAMETRO1 before marking the table read-only.
 */
package com.torravio.term.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.common.BalancePrecancelation;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;

public class ObtainAmountCancel extends BalancePrecancelation {
	private static final long serialVersionUID = 1L;
	/**
	 * Set by filldata on every execute and read by completeDataAmount; as instance fields, they
	 * keep the last account loaded between calls on the same instance.
	 */
	private Taccount taccount;
	private Ttermaccount ttermaccount;

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		// filldata runs first because completeDataAmount reads taccount and ttermaccount, which
		// are only set here.
		filldata(pDetail);
		this.completeDataAmount(pDetail);
		return pDetail;
	}

	/**
	 * Installs new BalanceData and TransactionData before AccountBalances is built, then computes
	 * the balance at the term account's fvencimiento and publishes it.
	 */
	private void completeDataAmount(Detail pDetail) throws Exception {
		/* LOGICA DE SALDOS */
		BalanceData balanceData = new BalanceData();
		TransactionBalance.setBalanceData(balanceData);
		TransactionData transactionData = new TransactionData();
		TransactionHelper.setTransactionData(transactionData);

		Table tablaAuxiliar = pDetail
				.findTableByName("TCONSULTAREPORTEPARAMETROS");
		AccountBalances accountBalances = new AccountBalances(taccount,
				ApplicationDates.getDefaultExpiryDate());
		BigDecimal vSaldoCuenta = accountBalances.getAmountContable(
				this.ttermaccount.getFvencimiento(), true);
		BigDecimal saldo = vSaldoCuenta;
		// Clearing the records first leaves the table with exactly one row, holding PARAMETRO1.
		tablaAuxiliar.clearRecords();
		Record registro = new Record();
		Field fcampo1 = new Field("PARAMETRO1", saldo);
		registro.addField(fcampo1);
		tablaAuxiliar.addRecord(registro);
		tablaAuxiliar.setReadonly(true);

	}

	/**
	 * Validates the inputs, then loads the account by code, default expiry timestamp and company,
	 * and its term record by the loaded account's company and code.
	 */
	private void filldata(Detail pDetail) throws Exception {
         TermVerifyControlField verify = new TermVerifyControlField();
         verify.existField(pDetail, "CCUENTA");
         verify.existTable(pDetail,"TCONSULTAREPORTEPARAMETROS");
		/* SE REALIZA LA BUSQUEDA DATOS */
         String vCuenta = pDetail.findFieldByName("CCUENTA").getValue().toString();
         TaccountKey taccountKey = new TaccountKey(
                 vCuenta,
                 ApplicationDates.getDefaultExpiryTimestamp(), 
                 pDetail.getCompany());
         // Hibernate's Session.get returns null when no row matches the key, and that case is
         // turned into DPL022.
         taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
         if (taccount==null)
             throw new TorravioException("DPL022","CUENTA PLAZO NO LOCALIZADA", new Object[0]);
         ttermaccount = TermHelper.getInstance().getTermAccount(
			taccount.getPk().getCpersona_compania(),taccount.getPk().getCcuenta());
         // A missing term record raises the same DPL022 code and message as a missing account, so
         // callers cannot tell the two cases apart.
         if (ttermaccount==null)
             throw new TorravioException("DPL022","CUENTA PLAZO NO LOCALIZADA", new Object[0]);
	}
}
