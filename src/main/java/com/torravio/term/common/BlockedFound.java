/*
 * Places a fund block on a term account: process saves a block record and posts a financial
 * transaction for the blocked value. It first loads the term account, failing with DPL022 when it
 * is absent, and the LOCKED event. Then it copies the event's subsystem, transaction and version
 * onto the shared request, reads the EFE balance at the subaccount numbered by the capital
 * installment count, and builds the block record. addItemRequestLock turns the item definitions
 * for the block's concept into one item per definition and posts them. The request passed to the
 * constructor is cleared and rewritten.
 */
package com.torravio.term.common;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountblokingfunds;
import com.torravio.hb.persistence.acco.TaccountblokingfundsKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.BalanceTypes;
import com.torravio.term.acco.EventTypes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Este clase se encarga del bloqueo en cuentas de plazo
 *
 */
public class BlockedFound {

    /**
     * Request shared with the caller; process overwrites its items, subsystem, transaction and
     * version.
     */
    private FinancialRequest vFinancialRequest = null;

    private Taccount taccount = null;

    private String vConcepto = "";

    /**
     * Stored as the record's pending amount (montopendiente) and not posted.
     */
    private BigDecimal vAmont = Constant.BD_ZERO;

    /**
     * Despite its name, stored as the block value (valorbloqueo) and used as the amount of every
     * posted item.
     */
    private BigDecimal vAmontPending = Constant.BD_ZERO;

    private Integer vOffice = 0;

    private Integer vBranch = 0;

    private String vUser = "";

    /**
     * Block sequence, which forms the record's key together with account, company and default
     * expiry timestamp, so a repeated sequence for the same account gives the same key.
     */
    private Integer vSecuence = 0;

    /**
     * Item definitions of one transaction version limited to one concept; all four values are
     * bound from the request and the block concept.
     */
    private static final String HQL_ITEM = "from com.torravio.hb.persistence.trans.Titemdefinition item " +
                                           " where  item.pk.csubsistema = :subsystem " +
                                           " and item.pk.ctransaccion = :transaction " +
                                           " and item.pk.versiontransaccion = :version " +
                                           " and item.cconcepto=:vConcepto ";


    /**
     * @param pFinancialRequest peticion financiera
     * @param pTaccount         cuenta
     * @param pConcepto         concepto del bloqueo
     * @param pAmount           monto pendiente
     * @param pAmountPendient   valor del bloqueo
     * @param pBranch           sucursal
     * @param pOficce           oficina
     * @param pUser             usuario
     * @param pSecuence         secuencia del bloqueo
     */
    public BlockedFound(FinancialRequest pFinancialRequest, Taccount pTaccount, String pConcepto,
                BigDecimal pAmount, BigDecimal pAmountPendient, Integer pBranch, Integer pOficce,
                String pUser, Integer pSecuence)
    {
        // Values are only stored here; nothing is read or saved until process runs.
        this.vFinancialRequest = pFinancialRequest;
        this.taccount = pTaccount;
        this.vConcepto = pConcepto;
        this.vAmont = pAmount;
        this.vAmontPending = pAmountPendient;
        this.vOffice = pOficce;
        this.vBranch = pBranch;
        this.vUser = pUser;
        this.vSecuence = pSecuence;
    }



    /**
     * Order matters: the event's subsystem, transaction and version must be on the request before
     * addItemRequestLock, which queries item definitions with them.
     */
    public void process() throws Exception {
        FinancialRequest pFinancialRequest=vFinancialRequest;
        Ttermaccount ttermaccount = TermHelper.getInstance().getTermAccount(taccount.getPk().getCpersona_compania(),
                                                                            taccount.getPk().getCcuenta());

        // The term account supplies the maturity date and installment count used below, so DPL022
        // is raised before anything is saved.
        if (ttermaccount == null)
            throw new TorravioException("DPL022", "NO EXISTEN DATOS DE TITULARES Y COTITULARES", new Object[0]);

        Tsubsystemtransactionevent event = FinancialHelper.getInstance()
                                                          .getTsubsystemtransactionevent(taccount.getCsubsistema(),EventTypes.LOCKED.getEvent(),
                                                                                         taccount.getPk()
                                                                                                 .getCpersona_compania());

        pFinancialRequest.cleanItems();
        pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
        pFinancialRequest.setTransaction(event.getCtransaccion());
        pFinancialRequest.setVersion(event.getVersiontransaccion());

        AccountBalances accountbalances = new AccountBalances(taccount,FormatDates.getDefaultExpiryDate());
        // The subaccount searched is the term account's capital installment count, e.g. 3
        // installments reads the EFE balance at subaccount 3; items flagged D post to this
        // balance's subaccount.
        Tbalance tbalance = (Tbalance) accountbalances.getTbalances()
                                                      .getBalanceByCategory(BalanceTypes.EFE_TERM.getCategory(),
                                                                            ttermaccount.getNumerocuotascapital(),
                                                                            0, taccount.getCsucursal(),
                                                                            taccount.getCoficina(),
                                                                            taccount.getCmoneda());

        // The accounting date comes from the company of the current request detail, branch 0, and
        // is stored as the block's fcontable.
        Taccountingdatebranch vFecha = FinancialHelper.getInstance().getAccountingdate(RequestData.getDetail().getCompany(),
                                                                                       0);
        TaccountblokingfundsKey taccountblokingfundsKey = new TaccountblokingfundsKey(taccount.getPk().getCcuenta(), 
                                                                                      taccount.getPk()
                                                                                                    .getCpersona_compania(),
                                                                                      vSecuence, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Taccountblokingfunds taccountblokingfunds = new Taccountblokingfunds(taccountblokingfundsKey,
                                                                             ApplicationDates.getDBTimestamp());

        taccountblokingfunds.setCconcepto(vConcepto);
        taccountblokingfunds.setCoficina(vOffice);
        taccountblokingfunds.setCsucursal(vBranch);
        taccountblokingfunds.setCusuario(vUser);
        // A new block starts as ING with nothing released.
        taccountblokingfunds.setEstatusbloqueo("ING");
        taccountblokingfunds.setFcontable(vFecha.getFcontable());
        taccountblokingfunds.setMontoliberado(Constant.BD_ZERO);
        taccountblokingfunds.setMontopendiente(vAmont);
        // Stores the message id the request carries at this point, before the transaction below is
        // built.
        taccountblokingfunds.setNumeromensaje(pFinancialRequest.getMessageid());
        taccountblokingfunds.setValorbloqueo(vAmontPending);
        Helper.save(taccountblokingfunds);

        addItemRequestLock(pFinancialRequest, taccountblokingfunds.getValorbloqueo(), tbalance, ttermaccount,
                           taccountblokingfunds.getCconcepto(), taccount);
    }

    /**
     * Builds one item per item definition of the concept, each for pVAmount and expiring at the
     * term account's maturity date; definitions flagged D use the EFE balance subaccount and every
     * other flag uses the constant subaccount.
     */
    private void addItemRequestLock(FinancialRequest pFinancialRequest, BigDecimal pVAmount, Tbalance pTbalance,
                                    Ttermaccount newTtermaccount, String vConcepto,
                                    Taccount pTaccount) throws Exception {
        // Cleared again so only the block items go into the posting.
        pFinancialRequest.cleanItems();

        List<Titemdefinition> listTitemdefinition = obteinTitemdefinition(pFinancialRequest, vConcepto);

        ItemRequest itemdeb = null;
        ItemRequest itemcre = null;

        for (Titemdefinition titemdefinition : listTitemdefinition) {
            // Any flag other than "D" is handled as the credit side.
            if (titemdefinition.getDebitocredito().compareTo("D") == 0) {
                itemdeb = new ItemRequest(titemdefinition.getPk().getRubro(), pTaccount.getPk().getCpersona_compania(),
                                          pTaccount.getPk().getCcuenta(), pTbalance.getPk().getSubcuenta(), pVAmount,
                                          pTaccount.getCmoneda());
                itemdeb.setDebitcredit(titemdefinition.getDebitocredito());
                itemdeb.setConcept(vConcepto);
                itemdeb.setExpirationdate(newTtermaccount.getFvencimiento());
                pFinancialRequest.addItem(itemdeb);
            } else {
                itemcre = new ItemRequest(titemdefinition.getPk().getRubro(), pTaccount.getPk().getCpersona_compania(),
                                          pTaccount.getPk().getCcuenta(), Constant.BD_SUBACCOUNT, pVAmount,
                                          pTaccount.getCmoneda());
                itemcre.setDebitcredit(titemdefinition.getDebitocredito());
                itemcre.setConcept(vConcepto);
                itemcre.setExpirationdate(newTtermaccount.getFvencimiento());
                pFinancialRequest.addItem(itemcre);
            }
        }
        if (!pFinancialRequest.getItems().isEmpty()) {
            // The description is fixed for every block, and the transaction is built with the
            // current transaction and balance data.
            pFinancialRequest.setDescription("PROCESO BATCH");
            new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
                                     TransactionBalance.getBalanceData());
        }
    }

    /**
     * Throws DPL064 with subsystem, transaction, version and concept when no definition matches;
     * process has already called Helper.save for the block record by then.
     */
    @SuppressWarnings("unchecked")
    private List<Titemdefinition> obteinTitemdefinition(FinancialRequest pFinancialRequest,
                                                        String vConcepto) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_ITEM);
        utilHB.setString("subsystem", pFinancialRequest.getSubsystem());
        utilHB.setString("transaction", pFinancialRequest.getTransaction());
        utilHB.setString("version", pFinancialRequest.getVersion());
        utilHB.setString("vConcepto", vConcepto);

        List<Titemdefinition> listTitemdefinition = (ArrayList<Titemdefinition>) utilHB.getList(false);

        if (listTitemdefinition == null || listTitemdefinition.size() == 0) {
            throw new TorravioException("DPL064",
                                       "RUBROS NO DEFINIDOS SUBSISTEMA {0} TRANSACCION {1} VERSION {2} CONCEPTO {3}",
                                       new Object[] {pFinancialRequest.getSubsystem(),
                                                     pFinancialRequest.getTransaction(),
                                                     pFinancialRequest.getVersion(), vConcepto });
        }

        return listTitemdefinition;
    }
}
