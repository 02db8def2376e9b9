/*
 * Batch step that brings an account's related-persons balance in line with its effective, pawned
 * and locked balances. execute loads the account named in the batch request when the
 * related-persons process is scheduled. process compares the sum of those balances with the total
 * recorded under category OPAEVP, group 74. A surplus is posted as a paired item through the
 * subsystem's RELATED_PERSONS event, and a shortfall through RELATED_PERSONS_REVERSE; equal
 * amounts add no items.
 */
package com.torravio.term.batch.process.acco;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.helper.Constant;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.batch.helper.ProcessTypes;

import java.math.BigDecimal;
import java.util.Map;

public class RelatedPersonsCommand implements ProcessorAccountBatchCommand {

	private Taccount taccount;

	@Override
	public void execute(GeneralRequest pGeneralRequest,
			Map<String, BatchActionBean> mProcess) throws Exception {
		// Without a related-persons entry in the batch map, the account is skipped.
		BatchActionBean action = mProcess.get(ProcessTypes.RELATED_PERSONS
				.getProcess());
		if (action == null) {
			return;
		}
		((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(
				ProcessTypes.RELATED_PERSONS.getProcess());
		BatchRequest br = ((Detail) pGeneralRequest).getBatchrequest();
		taccount = TransactionHelper.getTransactionData().getAccount(
				br.getCompany(),
				br.getAccount());
		process(pGeneralRequest);
	}

	private void process(GeneralRequest pGeneralRequest) throws Exception {
		// The financial request is built from the batch detail, so postings carry its context;
		// items are added below.
		FinancialRequest financialRequest = ((Detail) pGeneralRequest)
				.toFinancialRequest();

		AccountBalances accobal = new AccountBalances(
				this.taccount,ApplicationDates.DEFAULT_EXPIRY_DATE );
		// Missing balances count as zero, so the sum below is always defined.
		BigDecimal effective = (accobal.getSpecificbalance("PLAEFE") == null) ? Constant.BD_ZERO
				: accobal.getSpecificbalance("PLAEFE");

		BigDecimal pawned = (accobal.getPawned(0) == null) ? Constant.BD_ZERO
				: accobal.getPawned(0);

		BigDecimal locked = (accobal.getLocked(0) == null) ? Constant.BD_ZERO
				: accobal.getLocked(0);

		BigDecimal value = effective.add(pawned).add(locked);
		BigDecimal relatedPersonsValue = Constant.BD_ZERO;

		// Adds up the account-currency balance of every balance in category OPAEVP, group 74.
		for (Tbalance balance : accobal.getTbalances().getBalanceByCategory(
				"OPAEVP", "74")) {
			relatedPersonsValue = relatedPersonsValue.add(balance
					.getSaldomonedacuenta());
		}
		Tsubsystemtransactionevent event=null;
		// Example: effective 1000, pawned 200 and locked 0 give 1200. Against a related total of
		// 900, 300 is posted through RELATED_PERSONS; against 1500, 300 is posted through
		// RELATED_PERSONS_REVERSE.
		if (value.compareTo(relatedPersonsValue) > 0) {

			event = FinancialHelper.getInstance()
					.getTsubsystemtransactionevent(
							this.taccount.getCsubsistema(),
							ProcessTypes.RELATED_PERSONS.getProcess(),
							this.taccount.getPk().getCpersona_compania());
			Transaction transaction = new Transaction(event
					.getCsubsistema_transaccion(), event.getCtransaccion(),
					event.getVersiontransaccion());
			// The event's item code selects the item definition whose paired item addItem also
			// uses.
			Titemdefinition itemDefinition = transaction
					.getTitemdefinition(event.getRubro());
			addItem(financialRequest, value.subtract(relatedPersonsValue),
					itemDefinition);
		} else if (value.compareTo(relatedPersonsValue) < 0) {

			event = FinancialHelper.getInstance()
					.getTsubsystemtransactionevent(
							this.taccount.getCsubsistema(),
							"RELATED_PERSONS_REVERSE",
							this.taccount.getPk().getCpersona_compania());
			Transaction transaction = new Transaction(event
					.getCsubsistema_transaccion(), event.getCtransaccion(),
					event.getVersiontransaccion());
			Titemdefinition itemDefinition = transaction
					.getTitemdefinition(event.getRubro());
			addItem(financialRequest, relatedPersonsValue.subtract(value),
					itemDefinition);
		}
		// Whenever a branch above added items, event was set in that same branch, and its
		// subsystem, transaction and version identify the posting.
		if (!financialRequest.getItems().isEmpty()) {
                    financialRequest.setSubsystem(event.getCsubsistema_transaccion());
                    financialRequest.setTransaction(event.getCtransaccion());
                    financialRequest.setVersion(event.getVersiontransaccion());
			new FinancialTransaction(financialRequest, TransactionHelper
					.getTransactionData(), TransactionBalance.getBalanceData());
		}

	}

	/**
	 * Adds two items with the same amount, the definition's item and its paired item (rubro_par),
	 * both on this company, account and currency, so each movement is recorded on both sides.
	 */
	private void addItem(FinancialRequest pFinancialRequest, BigDecimal pAmount,
			Titemdefinition pTitemdefinition) throws Exception {
		ItemRequest item = new ItemRequest(pTitemdefinition.getPk().getRubro(),
				this.taccount.getPk().getCpersona_compania(), this.taccount
						.getPk().getCcuenta(), 0, pAmount, this.taccount
						.getCmoneda());
		pFinancialRequest.addItem(item);
		ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getRubro_par(),
				this.taccount.getPk().getCpersona_compania(), this.taccount
						.getPk().getCcuenta(), 0, pAmount, this.taccount
						.getCmoneda());
		pFinancialRequest.addItem(itemdeb);
	}

	/**
	 * Does nothing; the work happens only through the map-based overload.
	 */
	@Override
	public void execute(GeneralRequest pGeneralRequest, String account)
			throws Exception {
	}
}
