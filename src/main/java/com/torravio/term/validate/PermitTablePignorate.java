/*
 * Pledges part of a term account's balance and undoes such a pledge on reverse. In the normal
 * path, filldata loads the account and term account from the request fields. process rejects some
 * amortization setups and picks the subaccount to pledge, and haveFunds checks the balance.
 * processFinantial then builds and posts a financial request, saveTaccountblokingfunds stores a
 * new pledge row, and saveTaccountterm sets the renewal flag. Each step reads instance fields
 * filled by earlier steps, so the order in executeNormal must be kept. executeReverse finds the
 * pledge by the reversed message id and marks its current row reversed.
 */
package com.torravio.term.validate;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.BalancegroupTypes;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.common.DetailSenderFinantial;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.view.Taccountpignorationfunds;
import com.torravio.hb.persistence.acco.view.TaccountpignorationfundsKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.BalanceTypes;
import com.torravio.term.acco.PignorateStatusTypes;
import com.torravio.term.acco.TablesTermTypes;
import com.torravio.term.common.TermHelper;

import java.math.BigDecimal;
import java.util.List;

/**
 * Pignora fondos de una cuenta a plazo y registra la pignoracion; en reverso
 * marca la pignoracion como reversada.
 *
 */
public class PermitTablePignorate extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;
    private Ttermaccount ttermaccount;
    private Taccount taccount;
    private BigDecimal amount;
    private String descripcion;
    private String concepto;
    /**
     * Highest subaccount in the term cash category, set by process() through getCapitalQuota.
     * addItems reads it to pick the debit subaccount and to match the balance whose term code is
     * copied.
     */
    private Integer vSubAccount;
    /**
     * Read from the optional PIGNORAR field. With 1, a non-empty SECUENCIA sets the movement
     * sequence and the transaction data is cleared before posting. With 0, the request is also
     * passed to registerUCI.
     */
    private int pignorar = 0;
    /**
     * COALESCE turns "no pledges yet" into 0, so the next sequence is max+1. The query has no
     * fhasta filter, so every version row counts.
     */
    private static final String HQL_FUNDS = "select  COALESCE(max(pk.spignoracionfondos), 0) "
            + "FROM com.torravio.hb.persistence.acco.view.Taccountpignorationfunds T "
            + "where T.pk.ccuenta=:vCuenta and T.pk.cpersona_compania=:vCompania ";
    /**
     * Sums account-currency balances of one category over the current rows only, those whose
     * fhasta is the default expiry timestamp.
     */
    private static final String HQL_VERIFY = " select sum(T.saldomonedacuenta) "
            + "FROM com.torravio.hb.persistence.fin.Tbalance T "
            + "where T.pk.ccuenta=:vCuenta and T.pk.cpersona_compania=:vCompania  and T.pk.categoria=:vCategoria  and T.pk.fhasta = :vTimestamp ";

    /**
     * filldata must run first because every later step reads the account, amount and concept it
     * sets. process sets vSubAccount for addItems. The pledge row and renewal flag are saved only
     * after the posting returns. For example, amount 500 against a summed balance of 400 throws
     * DPL094 before anything is posted.
     */
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        filldata(pDetail);
        process();
        if (haveFunds()) {
            processFinantial(pDetail);
            saveTaccountblokingfunds(pDetail);
            saveTaccountterm();
        } else {
            throw new TorravioException("DPL094",
                    "LA CUENTA {0} NO TIENE VALORES SUFICIENTES PARA PIGNORAR", ttermaccount.getPk().getCcuenta().toString());
        }
        return pDetail;
    }

    //modifica a la cuenta el tipo de renovacion al estar pignorada
    private void saveTaccountterm() throws Exception {
        // Writes only when the flag is not already "1", so an account that already renews
        // automatically is not updated again.
        if (!"1".equals(this.ttermaccount.getRenovacionautomatica())) {
            this.ttermaccount.setRenovacionautomatica("1");
            Helper.saveOrUpdate(ttermaccount);
        }
    }

    /**
     * Equal funds are enough because the test is >= 0. A balance of 1000 with amount 1000 passes,
     * while 999.99 fails.
     */
    private boolean haveFunds() throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_VERIFY);
        utilHB.setString("vCuenta", this.taccount.getPk().getCcuenta());
        utilHB.setInteger("vCompania", this.taccount.getPk().getCpersona_compania());
        utilHB.setString("vCategoria", BalanceTypes.EFE_TERM.getCategory());
        utilHB.setTimestamp("vTimestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        BigDecimal obj = (BigDecimal) utilHB.getObject();
        return obj.compareTo(this.amount) >= 0;
    }

    /**
     * Numbers the new pledge as the highest existing sequence plus one: rows 1..3 give 4, and no
     * rows give 0+1 = 1. The row is keyed on the current expiry timestamp so obtainObjectVigente
     * can find it later.
     */
    private void saveTaccountblokingfunds(Detail pDetail) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_FUNDS);
        utilHB.setString("vCuenta", this.taccount.getPk().getCcuenta());
        utilHB.setInteger("vCompania", this.taccount.getPk().getCpersona_compania());
        Integer vSecuence = (Integer) utilHB.getObject();
        Taccountingdatebranch vFecha = FinancialHelper.getInstance().getAccountingdate(RequestData.getDetail().getCompany(), 0);
        TaccountpignorationfundsKey taccountpignorationfundsKey = new TaccountpignorationfundsKey(this.taccount.getPk().getCcuenta(),
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, this.taccount.getPk().getCpersona_compania(), vSecuence + 1);
        Taccountpignorationfunds taccountpignorationfunds = new Taccountpignorationfunds(
                taccountpignorationfundsKey, ApplicationDates.getDBTimestamp());
        taccountpignorationfunds.setCconcepto(this.concepto);
        taccountpignorationfunds.setCoficina(pDetail.getOriginOffice());
        taccountpignorationfunds.setCsucursal(pDetail.getOriginBranch());
        taccountpignorationfunds.setCusuario(pDetail.getUser());
        // Value and pending amount both start at the full amount, with nothing released.
        // executeReverse treats a pledge as untouched only while these two stay equal.
        taccountpignorationfunds.setEstatuspignoracion("ING");
        taccountpignorationfunds.setFcontable(vFecha.getFcontable());
        taccountpignorationfunds.setMontoliberado(Constant.BD_ZERO);
        taccountpignorationfunds.setMontopendiente(this.amount);
        // The message id stored here is what obtainObject searches by when this message is
        // reversed.
        taccountpignorationfunds.setNumeromensaje(pDetail.getMessageId());
        taccountpignorationfunds.setValorpignoracion(this.amount);
        Helper.save(taccountpignorationfunds);

    }

    /**
     * Passes the detail, the built request and the account number to DetailSenderFinantial.
     * processFinantial calls this only after addItems has posted, and only when pignorar is 0.
     */
    private void registerUCI(Detail pDetail, FinancialRequest pFinancialRequest) throws Exception {

        DetailSenderFinantial detailSenderFinantial = new DetailSenderFinantial();
        detailSenderFinantial.process(pDetail, pFinancialRequest, this.taccount.getPk().getCcuenta());
    }

    private void process() throws Exception {
        // Rejects only when both hold: the quota type is the amortization table, and the capital
        // or interest frequency is non-zero. A table account with both frequencies 0 passes; any
        // other quota type passes whatever its frequencies.
        if ((ttermaccount.getCtipocuota().compareTo(TablesTermTypes.TABLE_AMORTIZACION.getType()) == 0) &&
                ((ttermaccount.getCfrecuencia_capital().intValue() != 0) || (ttermaccount.getCfrecuencia_interes().intValue() != 0)) ) {
            throw new TorravioException("DPL065",
                    "PIGNORACION NO PERMITIDO POR EL TIPO DE TABLA O FRECUENCIA DEL PLAZO PARA LA CUENTA {0}",
                    ttermaccount.getPk().getCcuenta().toString());
        }
        // getCapitalQuota throws DPL080 when no matching balance exists, so no pledge starts
        // without a subaccount.
        this.vSubAccount = getCapitalQuota(ttermaccount.getPk().getCcuenta(),
                ttermaccount.getPk().getCpersona_compania());
    }

    /**
     * All four fields must be present before any value is read. MONTO and the text fields are
     * converted before the account null check, so a bad amount fails before "account not found".
     * The account is read with its current expiry timestamp and the detail's company. The term
     * account is then looked up by the same company and number.
     */
    private void filldata(Detail pDetail) throws Exception {
        TermVerifyControlField verify = new TermVerifyControlField();
        verify.existField(pDetail, "CCUENTA");
        verify.existField(pDetail, "MONTO");
        verify.existField(pDetail, "DESCRIPCION");
        verify.existField(pDetail, "CONCEPTOITEM");
        String vCuenta = pDetail.findFieldByName("CCUENTA").getValue().toString();
        TaccountKey taccountKey = new TaccountKey(vCuenta,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pDetail.getCompany());
        this.taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
        this.amount = (BigDecimal) BeanManager.convertObject(pDetail.findFieldByName("MONTO").getValue(), BigDecimal.class);
        this.descripcion = (String) BeanManager.convertObject(pDetail.findFieldByName("DESCRIPCION").getValue(), String.class);
        this.concepto = (String) BeanManager.convertObject(pDetail.findFieldByName("CONCEPTOITEM").getValue(), String.class);
        if (this.taccount == null) {
            throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA");
        }
        this.ttermaccount = TermHelper.getInstance().getTermAccount(this.taccount.getPk().getCpersona_compania(), this.taccount.getPk().getCcuenta());
        if (this.ttermaccount == null) {
            throw new TorravioException("DPL022", "CUENTA PLAZO NO LOCALIZADA");
        }
    }

    /**
     * Builds the financial request from the detail, then sets the description before addItems,
     * because addItems posts the request itself.
     */
    private void processFinantial(Detail pDetail) throws Exception {
        String secuencia = "";
        FinancialRequest financialRequest = pDetail.toFinancialRequest();
        if (pDetail.findFieldByName("PIGNORAR") != null && pDetail.findFieldByName("PIGNORAR").getValue() != null) {
            // The value must parse as an integer or this throws. If the field is absent or empty,
            // the field keeps its current value, which starts at 0.
            this.pignorar = Integer.parseInt(pDetail.findFieldByName("PIGNORAR").getValue().toString());
        }
        if (this.pignorar == 1) {
            if (pDetail.findFieldByName("SECUENCIA") != null) {
                // An empty SECUENCIA leaves the request's own movement sequence unchanged.
                // Otherwise it must parse as an integer.
                if (!pDetail.findFieldByName("SECUENCIA").getValue().equals("")) {
                    secuencia = pDetail.findFieldByName("SECUENCIA").getValue().toString();
                    financialRequest.setSequencemovement(Integer.parseInt(secuencia));
                }
            }
        }
        financialRequest.setDescription(this.descripcion);
        addItems(financialRequest);
        if (this.pignorar == 0) {
            this.registerUCI(pDetail, financialRequest);
        }
    }

    /**
     * Adds one item per item definition for the request's transaction and the concept, each for
     * the full amount in the account's currency. A debit in the liabilities balance group goes to
     * vSubAccount. Every other debit and every credit goes to the default subaccount. The request
     * is then posted by constructing a FinancialTransaction.
     */
    private void addItems(FinancialRequest pFinancialRequest) throws Exception {
        String vCuenta = this.ttermaccount.getPk().getCcuenta();
        Integer vCompany = this.ttermaccount.getPk().getCpersona_compania();
        String vMoneda = this.taccount.getCmoneda();
        Integer vSubCuenta = this.vSubAccount;
        BigDecimal vMonto = this.amount;
        // Declared outside the loop, so a definition with no matching balance keeps the term code
        // found for an earlier definition. If several balances match, the last one wins.
        String CodigoPlazo = null;
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        // Fresh transaction and balance holders are installed before the items are built, and the
        // same holders are read back when the transaction is created.
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
        List<Titemdefinition> listTitemdefinition = obteinTitemdefinition(pFinancialRequest);
        for (Titemdefinition titemdefinition : listTitemdefinition) {
            // Balances are reloaded on every iteration, then filtered by the item definition's
            // category and balance group.
            AccountBalances accountbalances = new AccountBalances(this.taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
            BalanceList<Tbalance> balanceForPayment = null;
            BalanceList<Tbalance> getTbalances = accountbalances.getTbalances();
            balanceForPayment = getTbalances.getBalanceByCategory(titemdefinition.getCategoria(), titemdefinition.getCgrupobalance());
            for (Tbalance tbalance : balanceForPayment) {
                if (tbalance.getPk().getSubcuenta().equals(vSubCuenta)) {
                    CodigoPlazo = tbalance.getCodigoplazo();
                }
            }
            // Only "D" counts as a debit; any other value is built as a credit without a term
            // code.
            if (titemdefinition.getDebitocredito().compareTo("D") == 0) {
                ItemRequest itemdeb = new ItemRequest(titemdefinition.getPk().getRubro(),
                        vCompany, vCuenta, (titemdefinition.getCgrupobalance().compareTo(
                        BalancegroupTypes.LIABILITIES.getCode()) == 0 ? vSubCuenta : Constant.BD_SUBACCOUNT),
                        vMonto, vMoneda);
                itemdeb.setDebitcredit(titemdefinition.getDebitocredito());
                itemdeb.setConcept(this.concepto);
                itemdeb.setTermcode(CodigoPlazo);
                itemdeb.setExpirationdate(this.ttermaccount.getFvencimiento());
                pFinancialRequest.addItem(itemdeb);
            } else {
                ItemRequest itemcre = new ItemRequest(titemdefinition.getPk().getRubro(),
                        vCompany, vCuenta, Constant.BD_SUBACCOUNT,
                        vMonto, vMoneda);
                itemcre.setDebitcredit(titemdefinition.getDebitocredito());
                itemcre.setConcept(this.concepto);
                itemcre.setExpirationdate(this.ttermaccount.getFvencimiento());
                pFinancialRequest.addItem(itemcre);
            }
        }
        // Posting happens only if the request holds at least one item.
        if (!pFinancialRequest.getItems().isEmpty()) {
            // When pignorar is 1, the transaction data is cleared, so the transaction is built
            // with null transaction data.
            if(pignorar==1){TransactionHelper.setTransactionData(null);}
            new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
        }
    }

    /**
     * Finds the pledge created by the reversed message, then rereads its current row to check
     * status. Already released, already reversed, or partly released pledges are refused. For
     * example, value 500 with 300 pending throws DPL070. Otherwise only the status changes, to
     * reversed.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        Taccountpignorationfunds taccountpignorationfunds = obtainObject(pDetail.getMessageidreverse());
        Taccountpignorationfunds taccountpignorationfundsVigente = obtainObjectVigente(taccountpignorationfunds);
        if (taccountpignorationfundsVigente.getEstatuspignoracion().equals(PignorateStatusTypes.LEVANTAMIENTO_TOTAL.getType())) {
            throw new TorravioException("DPL068", "LA PIGNORACION YA FUE LEVANTADA");
        } else if (taccountpignorationfundsVigente.getEstatuspignoracion().equals(PignorateStatusTypes.REVERSADO.getType())) {
            throw new TorravioException("DPL069", "LA PIGNORACION YA FUE REVERSADA");
        } else if (taccountpignorationfundsVigente.getValorpignoracion().compareTo(taccountpignorationfundsVigente.getMontopendiente()) != 0) {
            throw new TorravioException("DPL070", "LA PIGNORACION YA REGISTRA LEVANTAMIENTOS");
        }
        taccountpignorationfundsVigente.setEstatuspignoracion(PignorateStatusTypes.REVERSADO.getType());
        Helper.update(taccountpignorationfundsVigente);
        return pDetail;

    }
    /**
     * Matches on the message number alone, with no date filter, so the first row returned by
     * getObject is used.
     */
    private static String hQLREVERSE = "FROM com.torravio.hb.persistence.acco.view.Taccountpignorationfunds t WHERE t.numeromensaje = :vnumeromensaje ";

    /**
     * A null result means no row carries this message number, reported as DPL066.
     */
    private Taccountpignorationfunds obtainObject(String vMensaje) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hQLREVERSE);
        utilHB.setString("vnumeromensaje", vMensaje);
        Taccountpignorationfunds taccountpignorationfunds = (Taccountpignorationfunds) utilHB.getObject();
        if (taccountpignorationfunds == null) {
            throw new TorravioException("DPL066", "LA PIGNORACION YA SE ENCUENTRA LEVANTADA O REVERSADA.");
        }
        return taccountpignorationfunds;
    }
    private static String hQLREVERSEfindVigente = "FROM com.torravio.hb.persistence.acco.view.Taccountpignorationfunds t "
            + "WHERE t.pk.ccuenta=:vCuenta AND t.pk.spignoracionfondos=:vSecuencia "
            + "AND t.pk.cpersona_compania=:vCompania AND t.pk.fhasta = :v_timestamp ";

    /**
     * Uses the key of the row found by message number to load the row whose fhasta is the default
     * expiry timestamp. The status checks in executeReverse read that row.
     */
    private Taccountpignorationfunds obtainObjectVigente(Taccountpignorationfunds taccountpignorationfunds) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hQLREVERSEfindVigente);
        utilHB.setString("vCuenta", taccountpignorationfunds.getPk().getCcuenta());
        utilHB.setInteger("vSecuencia", taccountpignorationfunds.getPk().getSpignoracionfondos());
        utilHB.setInteger("vCompania", taccountpignorationfunds.getPk().getCpersona_compania());
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Taccountpignorationfunds taccountpignorationfundssVigente = (Taccountpignorationfunds) utilHB.getObject();
        if (taccountpignorationfundssVigente == null) {
            throw new TorravioException("DPL067", "PIGNORACION NO LOCALIZADA");
        }
        return taccountpignorationfundssVigente;
    }
    /**
     * Item definitions are matched on the request's subsystem, transaction and version plus the
     * concept field read by filldata.
     */
    private static final String HQL_ITEM = "from com.torravio.hb.persistence.trans.Titemdefinition item "
            + " where "
            + " item.pk.csubsistema = :subsystem "
            + " and item.pk.ctransaccion = :transaction "
            + " and item.pk.versiontransaccion = :version "
            + " and item.cconcepto=:vConcepto ";

    /**
     * Returns the definitions that drive addItems. If none are found, it throws DPL064 naming all
     * four values, so an unset concept fails here before any item is built.
     */
    private List<Titemdefinition> obteinTitemdefinition(FinancialRequest pFinancialRequest) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_ITEM);
        utilHB.setString("subsystem", pFinancialRequest.getSubsystem());
        utilHB.setString("transaction", pFinancialRequest.getTransaction());
        utilHB.setString("version", pFinancialRequest.getVersion());
        utilHB.setString("vConcepto", this.concepto);
        List<Titemdefinition> listTitemdefinition = utilHB.getList(false);
        if (listTitemdefinition == null || listTitemdefinition.isEmpty()) {
            throw new TorravioException("DPL064", "RUBROS NO DEFINIDOS SUBSISTEMA {0} TRANSACCION {1} VERSION {2} CONCEPTO {3} ",
                    pFinancialRequest.getSubsystem(),
                    pFinancialRequest.getTransaction(),
                    pFinancialRequest.getVersion(),
                    this.concepto);
        }
        return listTitemdefinition;
    }
    /**
     * Highest subaccount of the category among current rows whose partition is at least the given
     * value.
     */
    private static final String HQL_BALANCE = " select max(pk.subcuenta) from "
            + " com.torravio.hb.persistence.fin.Tbalance t "
            + " where "
            + " t.pk.ccuenta = :account "
            + " and t.pk.fhasta = :expiredate"
            + " and "
            + " t.pk.cpersona_compania = :company "
            + "  and "
            + " t.pk.particion >= :partition "
            + " and t.pk.categoria = :category";

    /**
     * For example, balance rows with subaccounts 1, 2 and 3 return 3. The query is run read-only,
     * and a null result, meaning no rows, throws DPL080. The partition bound is passed as a string
     * even though the comparison is >=.
     */
    private Integer getCapitalQuota(String pAccount, Integer pCompany) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_BALANCE);
        utilHB.setString("account", pAccount);
        utilHB.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
        utilHB.setInteger("company", pCompany);
        utilHB.setString("partition", "299912");
        utilHB.setString("category", BalanceTypes.EFE_TERM.getCategory());
        utilHB.setReadonly(true);
        Object obj = utilHB.getObject();
        if (obj != null) {
            return (Integer) obj;
        }
        throw new TorravioException("DPL080",
                "DEPOSITO A PLAZO NO TIENE CUOTA PARA PIGNORAR");
    }
}
