package com.torravio.term.maintenance;

import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.CallClassTerm;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.BalanceTypes;
import com.torravio.term.batch.helper.ProcessTypes;

import java.math.BigDecimal;

/**
 * Joins into one category what a payment or cancelation left payable on a term account: the
 * matured capital (TRAVPC) and the matured interest (TRAVPI) move to the matured values category
 * (TRAVP) on the base subaccount, under the UNIONCATEGORIES event, so the whole payable can then be
 * debited at once (renewal, credit to an account, cash or cheque). Each balance is debited on its
 * own subaccount with the item the transaction defines for its category, and the item's pair is
 * credited on subaccount 0. A positive capital or interest limits what moves of that category;
 * zero moves its whole balance.
 */
public class ChangeCategoryPayment implements CallClassTerm {

	public void process(String pAccount, Integer pCompany, FinancialRequest pFinancialRequest, BigDecimal pCapital,
			BigDecimal pInterest) throws Exception {
		Taccount taccount = (Taccount) Helper.getBean(Taccount.class, new TaccountKey(pAccount,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pCompany));
		// Without an account (AddCategoriesTerm may pass none) there is nothing to move.
		if (taccount == null) {
			return;
		}
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
				taccount.getCsubsistema(), ProcessTypes.UNIONCATEGORIES.getProcess(), pCompany);
		if (event == null) {
			throw new TorravioException("SOL006",
					"TRANSACCION DE CONTABILIZACION DE CUOTAS NO DEFINIDA EN TSUBSISTEMAEVENTOSID. SUB {0} - EVENTO {1} ",
					new Object[] { taccount.getCsubsistema(), ProcessTypes.UNIONCATEGORIES.getProcess() });
		}
		// Works on a copy, so the caller's request keeps its items, subsystem and transaction.
		FinancialRequest financialRequest = pFinancialRequest.cloneMe();
		financialRequest.cleanItems();
		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());
		Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),
				event.getVersiontransaccion());
		AccountBalances accountBalances = new AccountBalances(taccount, ApplicationDates.getDefaultExpiryDate());
		addItems(financialRequest, transaction, taccount, accountBalances.getTbalances()
				.getBalanceByCategory(BalanceTypes.EXP_TERMC.getCategory()), pCapital);
		addItems(financialRequest, transaction, taccount, accountBalances.getTbalances()
				.getBalanceByCategory(BalanceTypes.EXP_TERMI.getCategory()), pInterest);
		if (!financialRequest.getItems().isEmpty()) {
			new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(),
					TransactionBalance.getBalanceData());
		}
	}

	/**
	 * Balances are taken in subaccount order. With a limit of 150 over balances of 100 and 100,
	 * the first moves whole and the second moves 50.
	 */
	private void addItems(FinancialRequest pFinancialRequest, Transaction pTransaction, Taccount pTaccount,
			BalanceList<Tbalance> pBalances, BigDecimal pLimit) throws Exception {
		BigDecimal left = pLimit != null && pLimit.compareTo(Constant.BD_ZERO) > 0 ? pLimit : null;
		for (Tbalance tbalance : pBalances) {
			BigDecimal amount = tbalance.getSaldomonedacuenta();
			if (left != null) {
				amount = amount.min(left);
				left = left.subtract(amount);
			}
			if (amount.compareTo(Constant.BD_ZERO) <= 0) {
				continue;
			}
			Titemdefinition titemdefinition = pTransaction.getTitemdefinition(tbalance.getPk().getCategoria(),
					tbalance.getPk().getCgrupobalance(), tbalance.getCestatuscuenta());
			ItemRequest itemdeb = new ItemRequest(titemdefinition.getPk().getRubro(), pTaccount.getPk()
					.getCpersona_compania(), pTaccount.getPk().getCcuenta(), tbalance.getPk().getSubcuenta(), amount,
					pTaccount.getCmoneda());
			itemdeb.setRepeating(true);
			pFinancialRequest.addItem(itemdeb);
			ItemRequest itemcre = new ItemRequest(titemdefinition.getRubro_par(), pTaccount.getPk()
					.getCpersona_compania(), pTaccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, amount,
					pTaccount.getCmoneda());
			itemcre.setRepeating(true);
			pFinancialRequest.addItem(itemcre);
		}
	}
}
