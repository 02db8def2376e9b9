/*
 * For the account in CCUENTA, loads its record at the default expiry timestamp and the
 * rescheduled-solicitude rows of its solicitude. It acts only when a renewal row has a nonzero
 * increase and the last rescheduled row has no rescheduled value. In that case
 * getTrescheduledsolicitude walks the rows. Rows with a value choose the account to credit. Every
 * other account without a value goes through ChangeCategoryPayment, and its expired-term balances
 * are drained into debit and credit pairs on one shared FinancialRequest. The pairs are posted
 * together as one FinancialTransaction, and the last drained account is then canceled. The fields
 * carry state between these calls, so they must run in this order.
 */
package com.torravio.term.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Trenewaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.soli.Trescheduledsolicitude;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.term.acco.BalanceTypes;
import com.torravio.term.acco.OperativeConditionsTypes;
import com.torravio.term.batch.helper.ProcessTypes;

import java.math.BigDecimal;
import java.util.List;

@SuppressWarnings({ "rawtypes" })
public class DebitFoundsExpiredTerm extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    // Last renewal increase read by isIncrease. When isIncrease returns true it holds the matching
    // nonzero value; otherwise it holds whatever the last row carried.
    private BigDecimal increase;

    // Running sum of every expired-term balance drained by executeFinantial on this instance. It
    // starts at zero and keeps adding across accounts and calls.
    private BigDecimal travp = Constant.BD_ZERO;

    // Account credited by addItemRequest, chosen from rescheduled rows that carry a nonzero
    // rescheduled value.
    private Taccount taccountOld;

    // Record of the account in CCUENTA; rows naming this same account are never drained.
    private Taccount taccountNew;

    // Account loaded and debited by executeFinantial and addItemRequest. After the loop it is the
    // last one loaded, and executeNormal cancels it.
    private Taccount taccountExpired;

    // Set from the last rescheduled row: true when that row has no rescheduled value. For example,
    // rows A=500 then B=null give true, while A=null then B=500 give false. With no rows it keeps
    // its earlier value, which is false on a new instance.
    private boolean bandera = false;

    // Renewal rows for one account and company whose FHASTA equals the default expiry timestamp.
    private final String HQL_RENEWALACCOUNT = " FROM com.torravio.hb.persistence.acco.Trenewaccount a "
                            + "WHERE a.pk.ccuenta = :cuenta and   a.pk.cpersona_compania = :vCompany and   a.pk.fhasta=:vFecha ";

    // Rescheduled rows of one solicitude at the default expiry timestamp. This query runs once in
    // executeNormal and again in getTrescheduledsolicitude.
    private static final String TRESCHEDULEDSOLICITUDE = "from com.torravio.hb.persistence.soli.Trescheduledsolicitude T WHERE T.pk.csolicitud=:solicitude and pk.fhasta=:vFecha ";

    public Detail executeNormal(Detail pDetail) throws Exception {

        // The field lookup is dereferenced directly, so the detail must contain CCUENTA.
        String pCuenta = pDetail.findFieldByName("CCUENTA").getStringValue();
        TaccountKey key = new TaccountKey(pCuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pDetail.getCompany());
        taccountNew = (Taccount) Helper.getBean(Taccount.class, key);

        Long solicitude = taccountNew.getCsolicitud();

        UtilHB utilHB = new UtilHB(TRESCHEDULEDSOLICITUDE);
        utilHB.setLong("solicitude", solicitude);
        utilHB.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Trescheduledsolicitude> ltrescheduledsolicitude = utilHB.getList(false);

        // Each pass overwrites bandera, so only the last row decides its value.
        if (!ltrescheduledsolicitude.isEmpty()) {
            for (Trescheduledsolicitude lrescheduledsolicitude : ltrescheduledsolicitude) {
                if (lrescheduledsolicitude.getValorreprogramado() == null) {
                    bandera = true;
                } else {
                    bandera = false;
                }

            }

        }

        // Both checks must pass; otherwise the detail comes back with nothing posted or saved.
        if (isIncrease(pDetail) && bandera == true) {

            // Cleared so that an account left from an earlier call is not canceled when nothing is
            // drained now.
            taccountExpired = null;
            this.getTrescheduledsolicitude(solicitude, pDetail);

            // taccountExpired is set by executeFinantial during the call above and holds the last
            // account processed there, or stays null when no account was processed.
            if (taccountExpired != null) {
                // The drained account gets status CANCELED and operative condition CANCELATION
                // before it is saved.
                taccountExpired.setCestatuscuenta(AccountStatusTypes.CANCELED.getStatus());
                taccountExpired.setCcondicionoperativa(OperativeConditionsTypes.CANCELATION.getStatus());
                Helper.saveOrUpdate(taccountExpired);
            }

            return pDetail;

        }

        return pDetail;
    }

    // Returns true at the first renewal row whose increase is non-null and nonzero, so null and
    // zero both count as no increase, and an empty result gives false. For example, increases
    // null, 0, 250 return true and leave increase at 250.
    private boolean isIncrease(Detail pDetail) throws Exception {

        UtilHB utilHB0 = new UtilHB();
        utilHB0.setSentence(HQL_RENEWALACCOUNT);
        utilHB0.setString("cuenta", pDetail.findFieldByName("CCUENTA").getStringValue());
        utilHB0.setInteger("vCompany", pDetail.getCompany());
        utilHB0.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Trenewaccount> lrenewaccount = utilHB0.getList(false);

        if (!lrenewaccount.isEmpty()) {
            for (Trenewaccount lRenewaccount : lrenewaccount) {
                increase = lRenewaccount.getMontoincremento();
                if (increase != null && increase.compareTo(Constant.BD_ZERO) != 0) {
                    return true;
                }

            }
        }

        return false;

    }

    // Builds one request from the detail with its items cleared and adds a debit and credit pair
    // for each drained balance. It posts the request only if at least one item was added. It needs
    // taccountNew, which executeNormal sets first.
    @SuppressWarnings("deprecation")
    public void getTrescheduledsolicitude(Long solicitude, Detail pDetail) throws Exception {

        FinancialRequest pFinancialRequest = pDetail.toFinancialRequest();
        pFinancialRequest.cleanItems();

        UtilHB utilHB = new UtilHB(TRESCHEDULEDSOLICITUDE);
        utilHB.setLong("solicitude", solicitude);
        utilHB.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        List<Trescheduledsolicitude> ltrescheduledsolicitude = utilHB.getList(false);

        if (!ltrescheduledsolicitude.isEmpty()) {

            // The null test makes this pass keep the first qualifying row rather than the last; if
            // no row has a nonzero value, taccountOld stays null.
            taccountOld = null;
            for (Trescheduledsolicitude lrescheduledsolicitude : ltrescheduledsolicitude) {
                BigDecimal valor = lrescheduledsolicitude.getValorreprogramado();
                if (taccountOld == null && valor != null && valor.compareTo(Constant.BD_ZERO) != 0) {
                    TaccountKey keyAccountOld = new TaccountKey(lrescheduledsolicitude.getCcuenta(),
                                                                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                                                                pFinancialRequest.getCompany());
                    taccountOld = (Taccount) Helper.getBean(Taccount.class, keyAccountOld);
                }
            }

            for (Trescheduledsolicitude lrescheduledsolicitude : ltrescheduledsolicitude) {

                String account = lrescheduledsolicitude.getCcuenta();
                BigDecimal valor = lrescheduledsolicitude.getValorreprogramado();

                // addItemRequest credits taccountOld, which is first set from the first row with
                // a rescheduled value before any account is drained.
                if (valor != null && valor.compareTo(Constant.BD_ZERO) != 0) {
                    // In this pass the credit target moves to each later row with a value. A
                    // drained row therefore credits the nearest such row above it, or the first
                    // one overall when none is above. For example, rows X=null, Y=300, Z=null,
                    // W=200 credit Y for both X and Z.
                    TaccountKey keyAccountOld = new TaccountKey(account, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                                                                pFinancialRequest.getCompany());
                    taccountOld = (Taccount) Helper.getBean(Taccount.class, keyAccountOld);
                }

                // Drains only rows with a non-null account that differs from CCUENTA's account and
                // that have no rescheduled value. A zero value is neither a credit source nor
                // drained.
                if (account != null && !taccountNew.getPk().getCcuenta().equals(account) && valor == null) {

                    // Fresh thread-bound data is installed before each account, so the final
                    // posting reads whatever was installed for the last one.
                    this.fillThreadLocal();

                    ChangeCategoryPayment ch = new ChangeCategoryPayment();

                    // Runs on the same shared request with two zero amounts, before
                    // executeFinantial reads the balances.
                    ch.process(account, pDetail.getCompany(), pFinancialRequest, Constant.BD_ZERO, Constant.BD_ZERO);

                    this.executeFinantial(pFinancialRequest, pDetail, account);

                }

            }

            // Posting is skipped when no item was added, for example when every drained balance
            // was zero or none matched the category.
            if (!pFinancialRequest.getItems().isEmpty()) {

                new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
                                         TransactionBalance.getBalanceData());
            }

        }
    }

    // Adds a matched pair for one balance. The debit goes on taccountExpired under the item's
    // rubro, and the credit goes on taccountOld under its paired rubro. Both use the same
    // subaccount and amount, each in its own account's currency. A zero amount adds nothing; a
    // nonzero one needs both accounts loaded.
    private void addItemRequest(FinancialRequest pFinancialRequest, Titemdefinition pTitemdefinition, BigDecimal pVAmount,
                                Tbalance pTbalance) throws Exception {

        if (pVAmount.compareTo(Constant.BD_ZERO) != 0) {
            ItemRequest itemdeb = new ItemRequest(pTitemdefinition.getPk().getRubro(),
                                                  taccountExpired.getPk().getCpersona_compania(),
                                                  taccountExpired.getPk().getCcuenta(), pTbalance.getPk().getSubcuenta(),
                                                  pVAmount, taccountExpired.getCmoneda());
            itemdeb.setRepeating(true);
            itemdeb.setDebitcredit("D");
            pFinancialRequest.addItem(itemdeb);

            ItemRequest itemcre = new ItemRequest(pTitemdefinition.getRubro_par(),
                                                  taccountOld.getPk().getCpersona_compania(), taccountOld.getPk().getCcuenta(),
                                                  pTbalance.getPk().getSubcuenta(), pVAmount, taccountOld.getCmoneda());
            itemcre.setRepeating(true);
            itemcre.setDebitcredit("C");
            pFinancialRequest.addItem(itemcre);

        }

    }

    // Replaces the thread-bound TransactionData and BalanceData with new empty instances through
    // their helper setters.
    private void fillThreadLocal() throws Exception {

        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
    }

    // Points the request at the transaction configured for the subsystem and the
    // UNIFYOUTSANDINGVALUES process, then loads the account as taccountExpired. It adds a pair per
    // balance of category EXP_TERM with argument "2". When no balances match it returns without
    // items, but taccountExpired is already set.
    @SuppressWarnings("deprecation")
    private void executeFinantial(FinancialRequest pFinancialRequest, Detail pDetail, String account) throws Exception {

        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(pDetail.getSubsystem(),
                                                                                                       ProcessTypes.UNIFYOUTSANDINGVALUES.getProcess(),
                                                                                                       pDetail.getCompany());

        // Every call writes these three values onto the shared request; the lookup above uses the
        // same arguments each time.
        pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
        pFinancialRequest.setTransaction(event.getCtransaccion());
        pFinancialRequest.setVersion(event.getVersiontransaccion());

        Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),
                                                  event.getVersiontransaccion());

        TaccountKey keyAccount = new TaccountKey(account, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                                                 pFinancialRequest.getCompany());
        taccountExpired = (Taccount) Helper.getBean(Taccount.class, keyAccount);
        AccountBalances accountbalances = new AccountBalances(taccountExpired, ApplicationDates.DEFAULT_EXPIRY_DATE);
        BalanceList<Tbalance> balanceForPayment = null;
        BalanceList<Tbalance> getTbalances = accountbalances.getTbalances();

        if (getTbalances != null) {
            balanceForPayment = getTbalances.getBalanceByCategory(BalanceTypes.EXP_TERM.getCategory(), "2");
        }

        if (balanceForPayment == null) {
            return;
        }

        for (Tbalance tbalance : balanceForPayment) {
            // Each pair carries the single balance; the running total is kept separately.
            travp = travp.add(tbalance.getSaldomonedacuenta());
            // Item definition 1 supplies the debit rubro and its paired credit rubro for every
            // balance.
            Titemdefinition titemdefinition = transaction.getTitemdefinition(1);
            addItemRequest(pFinancialRequest, titemdefinition, tbalance.getSaldomonedacuenta(), tbalance);
        }

    }

    // Reversal does nothing and returns the detail unchanged.
    public Detail executeReverse(Detail pDetail) throws Exception {

        return pDetail;
    }

}
