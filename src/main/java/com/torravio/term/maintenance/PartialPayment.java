/*
 * Applies a capital payment to a fixed-term account and rebuilds its pending installment schedule.
 * The amount comes from the ABONOCAPITAL request field. Installment rows from the current pending
 * installment onward are expired, outstanding provisioned balances are settled, and a new table is
 * generated for the reduced principal. The paid amount is then posted as a transfer to the
 * CTA_CALL account. Instance fields carry values between these steps, so executeNormal must keep
 * its call order. Afterwards, capital and interest totals are recomputed and spread over the
 * account's disbursement rows by percentage.
 */
package com.torravio.term.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.ProvisionItemDefinition;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.QuotaBean;
import com.torravio.common.QuotaCategoryBean;
import com.torravio.common.RegenerateInstallment;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.fin.acco.disbursement.helper.DisbursementHelper;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.acco.loan.Tquotascategoriesaccount;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.helper.InstallmentHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.BalanceTypes;
import com.torravio.term.acco.EventTypes;
import com.torravio.term.acco.TypeReajustement;
import com.torravio.term.acco.payment.PaymentAccount;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 *Este programa se ejecuta cuando se realiza un abono a capital en una operacion de plazo fijo. Ademas
 *de actualizar los datos de tablas, este programa se encarga de enviar los montos que corresponda a la cuenta
 *para transferencia aun externa.    
 */
public class PartialPayment extends MaintenanceCommand {

    /**
     * Class name that processRegenerateTable loads by reflection as a ProvisionItemDefinition.
     * That object maps an interest balance to the item definition of its paired balance.
     */
    private static final String CLASSNAME = "com.torravio.fin.common.provision.CoupleTitemDefinition";
    /**
     * Current version of the term account named by CTA_BACK, loaded in filldata. Every later step
     * takes the company, account number, currency, branch and office from it.
     */
    private Taccount taccount;
    /**
     * Clone of the principal ACC balance of the current installment, captured in
     * calculateValuesBySubaccount. processRegenerateTable reads its key and its accrued provision.
     */
    private Tbalance acumulateBalance = null;
    /**
     * Pending installment found in filldata. Its subaccount becomes vQuotaInitial and its due date
     * anchors the regenerated table.
     */
    private Tquotasaccount vTquotasaccountVigente;
    private Ttermaccount ttermaccount;
    /**
     * Installments of the regenerated table, filled by processRegenerateTable and matched by
     * subaccount in newValuePayAndCompleteQuota.
     */
    private List<QuotaBean> listQuotasBean = new ArrayList<>();
    /**
     * Installments of the original table rebuilt in obtainTableOld. Only the OPERATION
     * readjustment mode fills it.
     */
    private List<QuotaBean> listQuotasBeanAux = new ArrayList<>();
    /**
     * Start date of the current installment. It is the opening date when the current installment
     * is the first, otherwise the due date of the previous one.
     */
    private Date vFechaInicio = null;
    private String vTypeReadjustment = "";
    /**
     * Provision accrued on acumulateBalance up to the accounting date. In PROCESS mode it is added
     * to the current installment's interest.
     */
    private BigDecimal acumulado = Constant.BD_ZERO;
    /**
     * Sum of the non-principal ACC balances of installments before the current one.
     */
    private BigDecimal vLastAmount = Constant.BD_ZERO;
    /**
     * Principal base for the regenerated table. It adds the non-ACC balances of the current and
     * later installments, and executeNormal then subtracts the payment.
     */
    private BigDecimal vTotalAmount = Constant.BD_ZERO;
    /**
     * Totals of capital (vNewAccount) and interest (vNewAmount) over all installments. The two
     * changueTaccountfordisbursement calls distribute them.
     */
    private BigDecimal vNewAccount = Constant.BD_ZERO;
    private BigDecimal vNewAmount = Constant.BD_ZERO;
    /**
     * OPERATION mode only: interest of the rebuilt original table minus the interest recorded in
     * stored rows, counting installments before the current one.
     */
    private BigDecimal vDiferenceInteres = Constant.BD_ZERO;
    /**
     * Provision and calendar day counts copied from the current installment before it is expired.
     * They are written back onto it in newValuePayAndCompleteQuota.
     */
    private Integer vDiasProvicion = 0;
    private Integer vDiasCalendario = 0;
    /**
     * Subaccount number of the pending installment. Lower numbers are treated as paid and left
     * alone; this one and higher are expired and regenerated.
     */
    private Integer vQuotaInitial;
    private Taccountingdatebranch vFechaContable;
    /**
     * Name of the request field holding the payment amount, and the balance category code used to
     * pick ACC balances.
     */
    private String fabonocapital = "ABONOCAPITAL", facc = "ACC";
    /**
     * Selects installment 1 of the account in its current version, which is the row whose fhasta
     * equals the default expiry timestamp.
     */
    private static final String HQL_FIRST_QUOTA = "from com.torravio.hb.persistence.acco.loan.Tquotasaccount T "
            + "where T.pk.ccuenta=:vCuenta and T.pk.subcuenta=:vSubcuenta "
            + "and T.pk.cpersona_compania=:vCompania and T.pk.fhasta=:vFecha";

    public Detail executeNormal(Detail pDetail) throws Exception {
        FinancialRequest pFinancialRequest = pDetail.toFinancialRequest();
        Field fieldabono = new Field(fabonocapital);
        // The field is read from the thread's request detail held by RequestData, not from
        // pDetail. The Field built on the line above is replaced.
        fieldabono = RequestData.getDetail().findFieldByName(fabonocapital);
        // Without ABONOCAPITAL there is no payment to apply, so nothing is read or changed.
        if (fieldabono == null) { //si no existe forma continuar
            //no hace nada
            return pDetail;
        }
        BigDecimal abonocapital = (BigDecimal) BeanManager.convertObject(fieldabono.getValue(), BigDecimal.class);

        // Order matters. filldata sets taccount and vQuotaInitial, which every later step needs.
        // obtainTableOld must read the stored installments before removeTquotasaccount expires
        // them, and removeTquotasaccount saves the current installment's day counts before
        // expiring it.
        filldata(pDetail);
        obtainTableOld(pDetail);
        removeTquotasaccount();
        removeTquotascategoriesaccount();
        // Thread-local transaction and balance data must be filled before removeTbalanceACC and
        // the financial postings use TransactionBalance. threadStop cleans them again.
        threadStart();
        removeTbalanceACC();

        Field sequence = pDetail.findFieldByName("SEQUENCEMOVEMENT");
        // The movement sequence stays 0 when the SEQUENCEMOVEMENT field is absent or holds null.
        Integer sequencemovement = 0;
        if (sequence != null && sequence.getValue() != null) {
            sequencemovement = (Integer) sequence.getValue();
        }
        pFinancialRequest.setSequencemovement(sequencemovement);
        // Pending provisions are paid first. The payment is then taken off the principal base, so
        // remaining balances of 10,000.00 and a payment of 2,500.00 regenerate a table on
        // 7,500.00.
        processCapital(pFinancialRequest);
        vTotalAmount = vTotalAmount.subtract(abonocapital);
        processRegenerateTable(pFinancialRequest);
        processTransfer(pDetail, pFinancialRequest);
        threadStop();
        // Runs after the postings and uses listQuotasBean from processRegenerateTable. The capital
        // and interest totals it computes feed the two disbursement updates below, one per balance
        // category.
        newValuePayAndCompleteQuota(listQuotasBean);
        changueTaccountfordisbursement(vNewAccount, BalanceTypes.EFE_TERM.getCategory());
        changueTaccountfordisbursement(vNewAmount, BalanceTypes.INTEREST_TERM.getCategory());
        return pDetail;
    }

    private void filldata(Detail pDetail) throws Exception {
        // Both ABONOCAPITAL and CTA_BACK must be present on the detail before the account is
        // looked up.
        TermVerifyControlField verify = new TermVerifyControlField();
        verify.existField(pDetail, fabonocapital);
        verify.existField(pDetail, "CTA_BACK");
        String vAccount = (String) BeanManager.convertObject(pDetail.findFieldByName("CTA_BACK").getValue(), String.class);
        // The key uses the default expiry timestamp, so the current version of the account is
        // loaded.
        TaccountKey taccountKey = new TaccountKey(vAccount, ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
        taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
        ttermaccount = TermHelper.getInstance().getTermAccount(taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
        // A term account without its term record stops the payment with error DPL022.
        if (ttermaccount == null) {
            throw new TorravioException("DPL022", "CUENTA PLAZO NO LOCALIZADA", new Object[0]);
        }
        vTquotasaccountVigente = InstallmentHelper.getInstance().getQuotaPendiente(taccount);
        // Accounting date of the company, taken with a second argument of 0. It is later used as
        // the outstanding-balance cut-off and as the regeneration start date.
        vFechaContable = FinancialHelper.getInstance().getAccountingdate(taccount.getPk().getCpersona_compania(), 0);

        vQuotaInitial = vTquotasaccountVigente.getPk().getSubcuenta();
    }

    private Date getFechaFirsQuota(Taccount pTaccount) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_FIRST_QUOTA);
        utilHB.setString("vCuenta", pTaccount.getPk().getCcuenta());
        utilHB.setInteger("vSubcuenta", 1);
        utilHB.setInteger("vCompania", pTaccount.getPk().getCpersona_compania());
        utilHB.setTimestamp("vFecha", ApplicationDates.getDefaultExpiryTimestamp());
        // The query returns one row. Its due date is the first payment date for rebuilding the
        // original table.
        Tquotasaccount pTquotasaccount = (Tquotasaccount) utilHB.getObject();
        return pTquotasaccount.getFvencimiento();
    }

    private void obtainTableOld(Detail pDetail) throws Exception {
        // Only the OPERATION readjustment mode computes an interest difference; other modes leave
        // vDiferenceInteres at zero.
        if (vTypeReadjustment.compareTo(TypeReajustement.OPERATION.getProcess()) == 0) {
            BigDecimal vAmountInteresPagado = Constant.BD_ZERO,
                    vAmountInteresNoPagado = Constant.BD_ZERO;
            Integer vCuotaproceso = 1;
            Date vFecha = getFechaFirsQuota(taccount);
            FinancialRequest pFinancialRequest = pDetail.toFinancialRequest();
            // Obtenemos cuotas originales
            List<Tcategoriesratesaccount> lTcategoriesratesaccount = FinancialHelper.getInstance()
                    .getListTcategoriesratesaccount(taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
            // The original table is rebuilt from the term record's original amount, term,
            // installment count, frequencies, opening date and first due date. Generation starts
            // at installment 1.
            RegenerateInstallment regenerateInstallmentOriginal = new RegenerateInstallment(taccount, ttermaccount.getMonto(),
                    lTcategoriesratesaccount, ttermaccount.getCbasecalculo(),
                    ttermaccount.getCtipocuota(), false, "0");
            regenerateInstallmentOriginal.process(pFinancialRequest, ttermaccount.getPlazo(),
                    ttermaccount.getNumerocuoasinteres(), ttermaccount.getCfrecuencia_capital(), ttermaccount.getCfrecuencia_interes(),
                    taccount.getFapertura(), ttermaccount.getDiadepago(), vCuotaproceso,
                    vFecha, null);

            listQuotasBeanAux = regenerateInstallmentOriginal.getAccountInstallment().getInstallmentTable().getListQuotaBean();
            for (QuotaBean quotaBean : listQuotasBeanAux) {
                Integer subacaunt = (Integer) BeanManager.getBeanAttributeValue(quotaBean, "pk.subcuenta");
                // Only installments behind the current one count. For example, if rebuilt
                // installments 1 and 2 carry 60.00 and 60.00 while stored rows carry 60.00 and
                // 55.00, vDiferenceInteres ends as 5.00.
                if (subacaunt < vQuotaInitial) {
                    BigDecimal vAmountInteres = (BigDecimal) BeanManager.getBeanAttributeValue(quotaBean, "interes");
                    vAmountInteresNoPagado = vAmountInteresNoPagado.add(vAmountInteres);
                }
            }

            //Obtenemos cuotas pagadas 
            List<Tquotasaccount> listTquotasaccountVigente = InstallmentHelper.getInstance().getListQuotas(taccount);
            for (Tquotasaccount tquotasaccount : listTquotasaccountVigente) {
                if (tquotasaccount.getPk().getSubcuenta() < vQuotaInitial) {
                    vAmountInteresPagado = vAmountInteresPagado.add(tquotasaccount.getInteres());
                }
            }
            // Obtenemos diferencia
            vDiferenceInteres = vAmountInteresNoPagado.subtract(vAmountInteresPagado);

        }
    }

    /*Metodo que se encarga de remover los tbalance ACC que se
    encuentran despues de la cuota actual*/
    private void removeTbalanceACC() throws Exception {
        AccountBalances accountBalances = new AccountBalances(taccount, FormatDates.getDefaultExpiryDate());
        BalanceList<Tbalance> lBalances = accountBalances.getTbalances();      //recojo los saldos en una lista y comparo la subcuenta de esta con la cuota
        // Iteration runs over a clone because matching ACC balances are removed from lBalances
        // inside the loop.
        BalanceList<Tbalance> lOriginalbalances = (BalanceList<Tbalance>) lBalances.clone();
        BalanceData balanceData = TransactionBalance.getBalanceData();
        for (Tbalance obj : lOriginalbalances) {
            // Balances of the current and earlier installments are only tallied, never deleted.
            if (obj.getPk().getSubcuenta() <= vQuotaInitial) {
                calculateValuesBySubaccount(obj);
            } else if (obj.getCtiposaldocategoria().compareTo(facc) == 0) {
                balanceData.removeVigentBalance(lBalances, obj);
                Helper.getSession().delete(obj);
            } else {
                // Other balances of later installments add to the principal base.
                vTotalAmount = vTotalAmount.add(obj.getSaldomonedacuenta());
            }
        }
    }

    private void calculateValuesBySubaccount(Tbalance obj) throws Exception {
        // Three cases are handled. The principal ACC balance of the current installment is kept as
        // a clone. Non-ACC balances of the current installment add to vTotalAmount. Non-principal
        // ACC balances of earlier installments add to vLastAmount. Any other combination is
        // ignored.
        if ((obj.getPk().getSubcuenta().compareTo(vQuotaInitial) == 0)
                && (obj.getCtiposaldocategoria().compareTo(facc) == 0)
                && (obj.getPrincipal().compareTo("1") == 0)) {
            acumulateBalance = (Tbalance) obj.cloneMe();
        } else if ((obj.getPk().getSubcuenta().compareTo(vQuotaInitial) == 0)
                && (obj.getCtiposaldocategoria().compareTo(facc) != 0)) {
            vTotalAmount = vTotalAmount.add(obj.getSaldomonedacuenta());
        } else if ((obj.getPk().getSubcuenta() < vQuotaInitial)
                && (obj.getCtiposaldocategoria().compareTo(facc) == 0)
                && (obj.getPrincipal().compareTo("1") != 0)) {
            vLastAmount = vLastAmount.add(obj.getSaldomonedacuenta());
        }
    }

    private void newValuePayAndCompleteQuota(List<QuotaBean> pListQuotaBean) throws Exception {
        // Installments before vQuotaInitial keep their stored capital and interest. The current
        // and later ones take both values from the regenerated bean with the same subaccount.
        List<Tquotasaccount> listTquotasaccount = InstallmentHelper.getInstance().getListQuotas(taccount);
        BigDecimal vCapital, vInteres;
        // Only the capital total is reset here. Every installment in the list adds to both totals.
        vNewAccount = Constant.BD_ZERO;
        QuotaBean quota;
        for (Tquotasaccount tquotasaccount : listTquotasaccount) {
            vCapital = Constant.BD_ZERO;
            vInteres = Constant.BD_ZERO;

            if (tquotasaccount.getPk().getSubcuenta().compareTo(vQuotaInitial) >= 0) {
                quota = getQuotas(pListQuotaBean, tquotasaccount.getPk().getSubcuenta());
                vCapital = quota.getCapital();
                if (vTypeReadjustment.compareTo(TypeReajustement.PROCESS.getProcess()) == 0) {
                    if (tquotasaccount.getPk().getSubcuenta().compareTo(vQuotaInitial) == 0) {
                        // In PROCESS mode the current installment also carries the provision
                        // already accrued. For example, table interest of 40.00 plus acumulado of
                        // 12.50 stores 52.50, together with the day counts saved before expiry.
                        vInteres = quota.getInteres();
                        vInteres = vInteres.add(acumulado);
                        tquotasaccount.setInteres(vInteres);
                        tquotasaccount.setNumerodiascalendario(vDiasCalendario);
                        tquotasaccount.setNumerodiasprovision(vDiasProvicion);
                        Helper.saveOrUpdate(tquotasaccount);
                    } else {
                        vInteres = quota.getInteres();
                    }
                } else if (vTypeReadjustment.compareTo(TypeReajustement.OPERATION.getProcess()) == 0) {
                    if (tquotasaccount.getPk().getSubcuenta().compareTo(vQuotaInitial) == 0) {

                        // In OPERATION mode the interest difference found in obtainTableOld is
                        // added instead. For example, 40.00 plus 5.00 stores 45.00.
                        vInteres = quota.getInteres();
                        vInteres = vInteres.add(vDiferenceInteres);

                        tquotasaccount.setInteres(vInteres);
                        tquotasaccount.setNumerodiascalendario(vDiasCalendario);
                        tquotasaccount.setNumerodiasprovision(vDiasProvicion);
                        Helper.saveOrUpdate(tquotasaccount);
                    } else {
                        vInteres = quota.getInteres();
                    }
                } else {
                    vInteres = quota.getInteres();
                }
                vNewAccount = vNewAccount.add(vCapital);
                vNewAmount = vNewAmount.add(vInteres);
            } else {
                vCapital = tquotasaccount.getCapital();
                vInteres = tquotasaccount.getInteres();
                vNewAccount = vNewAccount.add(vCapital);
                vNewAmount = vNewAmount.add(vInteres);
            }
        }
    }

    /*Metodo que se encarga de remover los tquotasaccount que se
    encuntran desde la cuota actual para adelante*/
    private void removeTquotasaccount() throws Exception {
        List<Tquotasaccount> listTquotasaccount = InstallmentHelper.getInstance().getListQuotas(taccount);
        vNewAccount = Constant.BD_ZERO;
        // When the current installment is the first, its start is the account's opening date.
        if ((vQuotaInitial - 1) == 0) {
            vFechaInicio = taccount.getFapertura();
        }
        for (Tquotasaccount tquotasaccount : listTquotasaccount) {
            // The due date of the previous installment becomes the start date. The null check
            // keeps a date that is already set.
            if (tquotasaccount.getPk().getSubcuenta() == vQuotaInitial - 1 && vFechaInicio == null) {
                vFechaInicio = tquotasaccount.getFvencimiento();
            }
            if (tquotasaccount.getPk().getSubcuenta() < vQuotaInitial) {

            } else {
                // The day counts are read before the row is expired, so
                // newValuePayAndCompleteQuota can restore them on the current installment.
                if (tquotasaccount.getPk().getSubcuenta().intValue() == vQuotaInitial.intValue()) {
                    vDiasProvicion = tquotasaccount.getNumerodiasprovision();
                    vDiasCalendario = tquotasaccount.getNumerodiascalendario();
                }
                Helper.expire(tquotasaccount);
            }
        }
    }

    /*Metodo que se encarga de remover los tquotasCategoriesaccount que se
    encuntran desde la cuota actual para adelante*/
    private void removeTquotascategoriesaccount() throws Exception {
        List<Tquotascategoriesaccount> listTquotasaccount = InstallmentHelper.getInstance().getListQuotasCategory(taccount);
        for (Tquotascategoriesaccount tquotascategoriesaccount : listTquotasaccount) {
            // Category rows follow the same split as installments: those before vQuotaInitial stay
            // and the rest are expired.
            if (tquotascategoriesaccount.getPk().getSubcuenta() < vQuotaInitial) {
            } else {
                Helper.expire(tquotascategoriesaccount);
            }
        }
    }

    /*Metodo que se encuentra un dato que coincida con la subcuenta a partir de la lista */
    public QuotaBean getQuotas(List<QuotaBean> pListQuotaBean, Integer pSubAccount) throws Exception {

        QuotaBean quotaBeanReturn = null;
        Integer subacaunt;
        // Linear search that reads pk.subcuenta by reflection and returns the first bean with an
        // equal number. It returns null when none matches.
        for (QuotaBean quotaBean : pListQuotaBean) {
            subacaunt = (Integer) BeanManager.getBeanAttributeValue(quotaBean, "pk.subcuenta");
            if (subacaunt.compareTo(pSubAccount) == 0) {
                return quotaBean;
            }
        }
        return quotaBeanReturn;
    }

    public QuotaCategoryBean getQuotasCategory(List<QuotaCategoryBean> pListQuotacategoryBean, Integer pSubAccount,
                                               String pCategory) throws Exception {
        QuotaCategoryBean quotaCategoryBeanReturn = null;
        Integer subacaunt;
        String categoryBean;
        // Same search as getQuotas, but both pk.subcuenta and pk.categoria must match.
        for (QuotaCategoryBean quotaCategoryBean : pListQuotacategoryBean) {
            subacaunt = (Integer) BeanManager.getBeanAttributeValue(quotaCategoryBean, "pk.subcuenta");
            categoryBean = (String) BeanManager.getBeanAttributeValue(quotaCategoryBean, "pk.categoria");
            if ((subacaunt.compareTo(pSubAccount) == 0) && (categoryBean.compareTo(pCategory) == 0)) {
                return quotaCategoryBean;
            }
        }
        return quotaCategoryBeanReturn;
    }

    /*Metodo que se encarga de procesar el pago de los saldos provisionados pendientes*/
    private void processCapital(FinancialRequest pFinancialRequest) throws Exception {
        AccountBalances aCcountBalances = new AccountBalances(taccount, FormatDates.getDefaultExpiryDate());
        // Only balances outstanding at the accounting date are considered, and of those only the
        // provision balances are paid.
        BalanceList<Tbalance> listTbalance = aCcountBalances.getTbalances().getOutstandingBalance(vFechaContable.getFcontable());
        BalanceList<Tbalance> listSaldoporPagar = listTbalance.getProvisionBalance();
        if (listSaldoporPagar == null) {
            return;
        }
        PaymentAccount paymentAccount = new PaymentAccount(false);
        // The payment lines are added to the request under the rate-readjustment event. A
        // transaction is posted only if lines were added, and provision calculation is turned off.
        paymentAccount.processQuotas(pFinancialRequest, listSaldoporPagar, EventTypes.REAJUSTEMENT_RATE.getEvent(), taccount, false, null);
        if (!pFinancialRequest.getItems().isEmpty()) {
            pFinancialRequest.setCalculateprovision(false);
            new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
        }
    }

    private void processRegenerateTable(FinancialRequest pFinancialRequest) throws Exception {

        List<Tcategoriesratesaccount> lTcategoriesratesaccount = FinancialHelper.getInstance()
                .getListTcategoriesratesaccount(taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());

        //Generamos tabla con monto nuevo.
        RegenerateInstallment regenerateInstallment = new RegenerateInstallment(taccount, vTotalAmount,
                lTcategoriesratesaccount, ttermaccount.getCbasecalculo(), ttermaccount.getCtipocuota(), true, "0");

        Date vFechagenerationInstallment = null;

        vFechagenerationInstallment = vFechaContable.getFcontable();

        pFinancialRequest.setValuedate(vFechagenerationInstallment);

        //Calculamos nuevos parametros para regenerar la tabla con el nuevo capital
        Integer quotasquantuty = ttermaccount.getNumerocuoasinteres() - vTquotasaccountVigente.getPk().getSubcuenta() + 1;

        Dates dates = new Dates(ttermaccount.getFvencimiento(),
                CalculationBase.getCalculationBase(ttermaccount.getCbasecalculo()));
        Dates d = new Dates(vFechagenerationInstallment);
        // Term of the new table in days, from the accounting date to the maturity date, under the
        // account's calculation base.
        Integer term = dates.substract(d);
        regenerateInstallment.process(pFinancialRequest, term,
                quotasquantuty, ttermaccount.getCfrecuencia_capital(),
                ttermaccount.getCfrecuencia_interes(), vFechagenerationInstallment,
                ttermaccount.getDiadepago(), vTquotasaccountVigente.getPk().getSubcuenta(),
                vTquotasaccountVigente.getFvencimiento(), null);

        listQuotasBean = regenerateInstallment.getAccountInstallment().getInstallmentTable().getListQuotaBean();
        AccountBalances aCcountBalances = new AccountBalances(taccount, FormatDates.getDefaultExpiryDate());
        // Provision accrued on the current installment's principal ACC balance up to the
        // accounting date. Below, it corrects both this balance and its paired balance.
        acumulado = BalanceHelper.getProvisionBalance(acumulateBalance, vFechaContable.getFcontable(), false);

        Tbalance actualInterest = (Tbalance) aCcountBalances.getTbalances().getBalanceByCategory(acumulateBalance.getPk().getCategoria(), acumulateBalance.getPk().getSubcuenta(),
                acumulateBalance.getPk().getSsubcuenta(), taccount.getCsucursal(), taccount.getCoficina(), taccount.getCmoneda());

        // The item definition returned for the interest balance gives the category and balance
        // group used to find the paired balance.
        ProvisionItemDefinition command = (ProvisionItemDefinition) Class.forName(CLASSNAME).newInstance();
        Titemdefinition titemdefinition = command.execute(actualInterest);

        Tbalance tBalancePar = (Tbalance) aCcountBalances.getTbalances().getBalanceByCategory(titemdefinition.getCategoria(),
                titemdefinition.getCgrupobalance(),
                actualInterest.getPk().getSubcuenta(), actualInterest.getPk().getSsubcuenta(),
                taccount.getCsucursal(), taccount.getCoficina(), taccount.getCmoneda());
        BigDecimal newAjusteintereses = Constant.BD_ZERO;
        BigDecimal newAjusteinteresesPar = Constant.BD_ZERO;
        // The interest adjustment depends on the mode. QUOTA subtracts the accrual and PROCESS
        // keeps the adjustment as it is. OPERATION first lowers the accrual by the interest
        // difference, so an adjustment of 30.00, accrual of 12.50 and difference of 5.00 give
        // 30.00 - 7.50 = 22.50. When no mode matches, both adjustments become zero.
        if (vTypeReadjustment.compareTo(TypeReajustement.QUOTA.getProcess()) == 0) {
            newAjusteintereses = actualInterest.getAjusteinteres().subtract(acumulado);
            newAjusteinteresesPar = tBalancePar.getAjusteinteres().subtract(acumulado);
        } else if (vTypeReadjustment.compareTo(TypeReajustement.PROCESS.getProcess()) == 0) {
            newAjusteintereses = actualInterest.getAjusteinteres();
            newAjusteinteresesPar = tBalancePar.getAjusteinteres();
        } else if (vTypeReadjustment.compareTo(TypeReajustement.OPERATION.getProcess()) == 0) {
            acumulado = acumulado.subtract(vDiferenceInteres);
            newAjusteintereses = actualInterest.getAjusteinteres().subtract(acumulado);
            newAjusteinteresesPar = tBalancePar.getAjusteinteres().subtract(acumulado);
        }
        //Redondeo del ajuste de intereses a dos decimales
        newAjusteintereses = newAjusteintereses.divide(Constant.BD_ONE, 2, BigDecimal.ROUND_HALF_UP);
        // For example, a value of 22.455 is stored as 22.46.
        actualInterest.setAjusteinteres(newAjusteintereses);
        Helper.saveOrUpdate(actualInterest);

        newAjusteinteresesPar = newAjusteinteresesPar.divide(Constant.BD_ONE, 2, BigDecimal.ROUND_HALF_UP);
        tBalancePar.setAjusteinteres(newAjusteinteresesPar);
        Helper.saveOrUpdate(tBalancePar);
    }

    private void threadStart() throws Exception {
        // Fills the thread-local data that TransactionHelper.getTransactionData and
        // TransactionBalance.getBalanceData return for the postings.
        new ThreadLocalManager();
        ThreadLocalManager.fillThreadLocal();
    }

    private void threadStop() throws Exception {
        // Runs after the last FinancialTransaction of the payment, emptying both thread-local
        // stores.
        TransactionHelper.getTransactionData().clean();
        TransactionBalance.getBalanceData().clean();
    }

    private void changueTaccountfordisbursement(BigDecimal pAmount, String Categoria1) throws Exception {
        Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(taccount.getCmoneda());
        Integer decimal = tcurrencyid.getNumerodecimales();
        BigDecimal vSaldo = pAmount;
        DisbursementHelper dh = new DisbursementHelper();
        List<Taccountfordisbursement> listTaccountFordisbursement = dh.getForDisburmentAccount(taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
        // Each row of the given category gets pAmount times its percentage over 100, rounded to
        // the currency's decimals, capped by what is left. For example, 1,000.00 over rows of 60%
        // and 50% gives 600.00, then 400.00 (capped from 500.00); any further row gets zero.
        for (Taccountfordisbursement taccountfordisbursement : listTaccountFordisbursement) {
            String Categoria = taccountfordisbursement.getCategoria();
            // Rows without a category are left unchanged.
            if (Categoria != null && Categoria1.compareTo(Categoria) == 0) {
                BigDecimal value = pAmount.multiply(taccountfordisbursement.getPorcentaje());
                value = value.divide(Constant.BD_ONE_HUNDRED, decimal, BigDecimal.ROUND_HALF_UP);
                taccountfordisbursement.setMonto(value);
                if (vSaldo.compareTo(Constant.BD_ZERO) > 0) {
                    vSaldo = changeAmount(vSaldo, taccountfordisbursement);
                } else {
                    taccountfordisbursement.setMonto(Constant.BD_ZERO);
                }
                Helper.saveOrUpdate(taccountfordisbursement);
            }
        }
    }

    private BigDecimal changeAmount(BigDecimal pSaldo, Taccountfordisbursement pTaccountfordisbursement) throws Exception {
        BigDecimal saldo = pSaldo;
        // If the row's amount covers the remaining balance, the row takes the remainder and
        // nothing is left. Otherwise its amount is deducted and the rest is returned.
        if (pTaccountfordisbursement.getMonto().compareTo(saldo) >= 0) {
            pTaccountfordisbursement.setMonto(saldo);
            saldo = Constant.BD_ZERO;
        } else {
            saldo = saldo.subtract(pTaccountfordisbursement.getMonto());
        }
        return saldo;
    }

    //Transfiere el abono a capital hacia la cuenta CTA_CALL
    private void processTransfer(Detail pDetail, FinancialRequest pFinancialRequest) throws Exception {
        Field fieldabono = new Field(fabonocapital);
        // Amount and target account are both read from the thread's request detail, like the check
        // in executeNormal.
        fieldabono = RequestData.getDetail().findFieldByName(fabonocapital);
        BigDecimal abonocapital = (BigDecimal) fieldabono.getValue();
        Field fieldcall = new Field("CTA_CALL");
        fieldcall = RequestData.getDetail().findFieldByName("CTA_CALL");
        String cuentacall = (String) fieldcall.getValue();
        vTotalAmount = vTotalAmount.subtract(abonocapital);

        TaccountKey callaccountKey = new TaccountKey(cuentacall, ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
        Taccount callaccount = (Taccount) Helper.getSession().get(Taccount.class, callaccountKey);
        if (callaccount == null) {
            // A missing call account stops the payment with error DVI192, naming the account.
            throw new TorravioException("DVI192", "LA CUENTA {0} NO EXISTE", new Object[]{cuentacall});
        }
        FinancialRequest freq = pFinancialRequest;
        // The request is reused, so items left from processCapital are cleared and only the two
        // transfer lines are posted.
        freq.cleanItems();
        // Subsystem, transaction and version come from the SOLICITUDE_CREDIT event configured for
        // the term account's subsystem.
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
                taccount.getCsubsistema(), "SOLICITUDE_CREDIT", taccount.getPk().getCpersona_compania());
        freq.setSubsystem(event.getCsubsistema_transaccion());
        freq.setTransaction(event.getCtransaccion());
        freq.setVersion(event.getVersiontransaccion());

        ItemRequest item1 = new ItemRequest(1, taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(),
                Constant.BD_SUBACCOUNT, abonocapital, taccount.getCmoneda());
        freq.addItem(item1);

        ItemRequest item2 = new ItemRequest(2, callaccount.getPk().getCpersona_compania(), callaccount.getPk().getCcuenta(),
                Constant.BD_SUBACCOUNT, abonocapital, callaccount.getCmoneda());
        freq.addItem(item2);
        freq.setCalculateprovision(true);

        // freq and pFinancialRequest are the same object, so this checks the two lines just added.
        if (!pFinancialRequest.getItems().isEmpty()) {
            new FinancialTransaction(freq, TransactionHelper.getTransactionData(),
                    TransactionBalance.getBalanceData());
        }
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
