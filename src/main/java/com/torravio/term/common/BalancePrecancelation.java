/*
 * Computes what a term account would settle at pre-cancellation: the capital of the pending
 * installment, plus accrued interest at that installment's subaccount, minus tariff charges of the
 * given transaction. calculate stores the account and transaction context and then runs the
 * private execute. That method fills the capital, interest, charge, penalty and total fields that
 * the getters expose. getInteres depends on pSubaccount having been set earlier in the same run.
 * The Detail-based execute returns its input unchanged, so results come only through calculate and
 * the getters.
 */
package com.torravio.term.common;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.helper.InstallmentHelper;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.BalanceTypes;
import com.torravio.term.batch.helper.ProcessTypes;

import java.math.BigDecimal;
import java.util.List;

public class BalancePrecancelation extends QueryCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Subaccount of the pending installment, or 0 when there is none; getInteres looks up the
     * interest balance at it.
     */
    private Integer pSubaccount;

    private Taccount taccount;

    private String vSubsistem;

    private String vTransaction;

    private String vVersion;

    private String vChannel;

    private Integer vBranch;

    protected BigDecimal vCapital = Constant.BD_ZERO;

    protected BigDecimal vInteres = Constant.BD_ZERO;

    /**
     * Sum of all tariff charges; it starts at zero only when the object is created and is not
     * reset, so a second calculate on the same instance adds to the first.
     */
    protected BigDecimal vCargos = Constant.BD_ZERO;

    protected BigDecimal vTotal = Constant.BD_ZERO;

    /**
     * Last tariff computed for rubro 2 or 8; when both apply, the later item in the definition
     * list wins.
     */
    protected BigDecimal vCargo = Constant.BD_ZERO;

    protected BigDecimal vMulta = Constant.BD_ZERO;

    public void calculate(Taccount pTaccount, String pSubsistem, String pTransaction, String pVersion, String pChannel,
                          Integer pBranch) throws Exception {
        this.taccount = pTaccount;
        this.vSubsistem = pSubsistem;
        this.vTransaction = pTransaction;
        this.vVersion = pVersion;
        this.vChannel = pChannel;
        this.vBranch = pBranch;

        execute();
    }

    private void execute() throws Exception {
        BigDecimal vTotalAux = Constant.BD_ZERO;
        BigDecimal vTariff = Constant.BD_ZERO;

        Tariff tariff = null;

        // With no pending installment the capital is zero and interest is looked up at subaccount
        // 0.
        Tquotasaccount tquotasaccountVigente = InstallmentHelper.getInstance().getQuotaPendiente(this.taccount);

        if (tquotasaccountVigente == null) {
            this.pSubaccount = 0;
            this.vCapital = Constant.BD_ZERO;
        } else {
            this.pSubaccount = tquotasaccountVigente.getPk().getSubcuenta();
            this.vCapital = tquotasaccountVigente.getCapitalreducido();
        }

        // Must run after pSubaccount is set above.
        this.vInteres = getInteres(BalanceTypes.INTEREST_TERM.getCategory());

        /* SE AGREGA ITEMS DE TASAS */

        Transaction transaction = new Transaction(this.vSubsistem, this.vTransaction, this.vVersion);

        List<Titemdefinition> itesms = transaction.getTitemsdefinition();

        // Only items whose tienetarifario is "1" are priced; the others leave every total
        // unchanged.
        for (Titemdefinition titemdefinition : itesms) {
            if ((titemdefinition.getTienetarifario() != null) && (titemdefinition.getTienetarifario().compareTo("1") == 0)) {
                try{
                    // The tariff is priced against the PAYMENTAX event's transaction rather than
                    // the one passed to calculate, but it uses this item's rubro, the installment
                    // capital, the channel and the branch.
                    Tsubsystemtransactionevent event = FinancialHelper.getInstance()
                                                                      .getTsubsystemtransactionevent(this.taccount.getCsubsistema(),
                                                                                                     ProcessTypes.PAYMENTAX.getProcess(),
                                                                                                     this.taccount.getPk().getCpersona_compania());

                    tariff = new Tariff(this.taccount,
                                        event.getCsubsistema_transaccion(),
                                        event.getCtransaccion(),
                                        event.getVersiontransaccion(),
                                        titemdefinition.getPk().getRubro(),
                                        this.vChannel,
                                        this.vCapital,
                                        this.vBranch);
                    vTariff = tariff.calculate();

                    if ((titemdefinition.getPk().getRubro() == 2) || (titemdefinition.getPk().getRubro() == 8) ) {
                        this.vCargo = vTariff;
                    }

                    if (titemdefinition.getPk().getRubro() == 3) {
                        this.vMulta = vTariff;
                    }

                    this.vCargos = this.vCargos.add(vTariff);
                }catch (TorravioException e ) {
                    // Error FIN012 skips only this item and leaves the charges as they were; any
                    // other error aborts the calculation.
                    if (e.getCode().compareTo("FIN012")==0) {
                      //ignore
                    } else {
                        throw e;
                    }
                }
            }
        }

        // Total is capital plus interest minus charges, e.g. 1000 + 25 − 10 = 1015.
        vTotalAux = vTotalAux.add(this.vCapital);
        vTotalAux = vTotalAux.add(this.vInteres);
        vTotalAux = vTotalAux.subtract(this.vCargos);

        this.vTotal = vTotalAux;
    }

    @Override
    public Detail execute(Detail pDetail) throws Exception {

        return pDetail;
    }

    /**
     * Reads the provision balance of the given category at the pending installment's subaccount,
     * valued at the company's accounting date for branch 0; a missing balance set or a null
     * provision yields zero.
     */
    private BigDecimal getInteres(String vCategoria) throws Exception {

        Taccountingdatebranch vFechaContable = FinancialHelper.getInstance()
                                                              .getAccountingdate(this.taccount.getPk()
                                                                                              .getCpersona_compania(),
                                                                                 0);

        BigDecimal vInteres = Constant.BD_ZERO;

        TransactionBalance.setBalanceData(new BalanceData());
        AccountBalances accountBalances = new AccountBalances(this.taccount,ApplicationDates.getDefaultExpiryDate());

        if (accountBalances != null && accountBalances.getTbalances() != null) {

            Tbalance pBalance = (Tbalance) accountBalances.getTbalances()
                    .getBalanceByCategory(vCategoria, this.pSubaccount , 0, this.taccount.getCsucursal(),
                            this.taccount.getCoficina(), this.taccount.getCmoneda());

            vInteres = BalanceHelper.getProvisionBalance(pBalance, vFechaContable.getFcontable(), false);
            vInteres = (vInteres != null ? vInteres : Constant.BD_ZERO);

            return vInteres;

        } else {
            return Constant.BD_ZERO;
        }
    }

    /**
     * @return the vCargo
     */
    public BigDecimal getvCargo() {
        return vCargo;
    }

    /**
     * @return the vMulta
     */
    public BigDecimal getvMulta() {
        return vMulta;
    }

    public BigDecimal getvTotal() {
        return vTotal;
    }

    public BigDecimal getvCapital() {
        return vCapital;
    }

    public BigDecimal getvInteres() {
        return vInteres;
    }
}
