/*
 * Reports the tax percentage for a term account or a term application in the PORCENTAJE field of
 * the request detail. execute picks the path: an account number in CCUENTA leads to verifyAccount,
 * and otherwise the CSOLICITUD application number leads to verifySolicitude. Both paths look up
 * the PAYMENTAX transaction event for the subsystem, build a Tariff from it, and write either zero
 * or the tariff's calculated rate. The instance fields carry the loaded account, event, tax and
 * tariff between the private methods, so verifyTax and getQuotasforAccount work only after
 * verifyAccount has set taccount.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.soli.Tsolicitude;
import com.torravio.hb.persistence.soli.TsolicitudeKey;
import com.torravio.hb.persistence.soli.term.Ttermsolicitude;
import com.torravio.hb.persistence.soli.term.TtermsolicitudeKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.term.batch.helper.ProcessTypes;
import com.torravio.term.maintenance.CalculateTax;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;
import java.util.List;

public class ObtainTaxPercent extends QueryCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Transaction event for the PAYMENTAX process, set by whichever verify method runs and read
     * for the tariff's subsystem, transaction, version and rubro.
     */
    private Tsubsystemtransactionevent event;

    /**
     * Account loaded by verifyAccount; it stays null on the application path.
     */
    private Taccount taccount = null;

    /**
     * Tax amount from CalculateTax; it starts at zero and is replaced only on the account path.
     */
    private BigDecimal tax = Constant.BD_ZERO;

    private Tariff tariff = null;

    private static final String PORCENTAJE = "PORCENTAJE";

    /**
     * Selects the account's quota rows with the given partition and expiry date for the company,
     * highest subaccount first; verifyTax adds up their interest.
     */
    private static final String HQL_QUOTAS = "from com.torravio.hb.persistence.acco.loan.Tquotasaccount t where t.pk.ccuenta = :account and t.pk.fparticion = :partition and t.pk.fhasta = :fhasta and t.pk.cpersona_compania = :company order by t.pk.subcuenta desc";

    @Override
    public Detail execute(Detail detail) throws Exception {

        TermVerifyControlField verify = new TermVerifyControlField();

        Long csolicitud = null;

        FinancialRequest pFinancialRequest = detail.toFinancialRequest();

        // An account number takes precedence: when CCUENTA is present, CSOLICITUD is never read.
        if (detail.findFieldByName("CCUENTA") != null) {

            verifyAccount(detail, pFinancialRequest);

        } else {
            // Without an account the application number is required, and existField checks for it
            // before the value is read.
            verify.existField(detail, "CSOLICITUD");
            csolicitud = detail.findFieldByName("CSOLICITUD").getLongValue();

            // A present but empty CSOLICITUD leaves the detail unchanged, with no PORCENTAJE set.
            if (csolicitud != null) {
                verifySolicitude(detail, csolicitud, pFinancialRequest);
            }
        }

        return detail;
    }

    /**
     * Sums the interest of every quota returned for the loaded account, passes that total to
     * CalculateTax, and both stores and returns the tax. For quotas with interest 10.00 and 2.50
     * the base is 12.50; with no quotas the base stays zero.
     */
    private BigDecimal verifyTax(FinancialRequest pFinancialRequest) throws Exception {

        BigDecimal pAmount = Constant.BD_ZERO;

        List<Tquotasaccount> tquotasaccountList = getQuotasforAccount();

        // Multiple cuotas
        for (Tquotasaccount tquotasaccount : tquotasaccountList) {

            pAmount = pAmount.add(tquotasaccount.getInteres());
        }

        CalculateTax calculateTax = new CalculateTax();

        // Needs taccount already loaded; it is called only from verifyAccount, after the null
        // check.
        this.tax = calculateTax.executeNormal(pFinancialRequest, taccount.getPk().getCcuenta(), pAmount);

        return this.tax;
    }

    private List<Tquotasaccount> getQuotasforAccount() throws Exception {

        UtilHB utilHB = new UtilHB(HQL_QUOTAS);
        utilHB.setString("account", taccount.getPk().getCcuenta());
        // A fixed partition value plus the default expiry timestamp limit the query to those rows
        // of the account.
        utilHB.setString("partition", "299912");
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setInteger("company", taccount.getPk().getCpersona_compania());

        return utilHB.getList(false);

    }

    private void verifySolicitude(Detail detail, Long csolicitude, FinancialRequest pFinancialRequest) throws Exception {

        Integer plazo = null;
        Integer daysTerm = null;
        Tsolicitude tsolictude = null;
        Integer cpersona = null;

        // Loads sequence 1 of the application at the default expiry date for the request's
        // company; the client person is kept for the exemption check below.
        TsolicitudeKey tsolicitudeKey = new TsolicitudeKey(csolicitude, 1, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                detail.getCompany());
        tsolictude = (Tsolicitude) Helper.getBean(Tsolicitude.class, tsolicitudeKey);
        cpersona = tsolictude.getCpersona_cliente();

        TtermsolicitudeKey keyterm = new TtermsolicitudeKey(tsolictude.getPk().getCsolicitud(), tsolictude.getPk().getSecuencia(),
                tsolictude.getPk().getCpersona_compania(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Ttermsolicitude ttermsolicitude = (Ttermsolicitude) Helper.getBean(Ttermsolicitude.class, keyterm);

        // The term (plazo) stays null when the application has no term detail row, and a null term
        // later forces the tariff rate in the term rule.
        if (ttermsolicitude != null) {
            plazo = ttermsolicitude.getPlazo();
        }

        // The event comes from the application's subsystem and company rather than from an
        // account's.
        this.event = FinancialHelper.getInstance().getTsubsystemtransactionevent(tsolictude.getCsubsistema(),
                ProcessTypes.PAYMENTAX.getProcess(), tsolictude.getPk().getCpersona_compania());

        String cgrupoproducto = tsolictude != null ? tsolictude.getCgrupoproducto() : taccount.getCgrupoproducto();
        String cproducto = tsolictude != null ? tsolictude.getCproducto() : taccount.getCproducto();
        String cmoneda = tsolictude != null ? tsolictude.getCmoneda() : taccount.getCmoneda();
        String csubsistema = event.getCsubsistema_transaccion();
        String ctransaccion = event.getCtransaccion();
        String version = event.getVersiontransaccion();
        Integer rubro = event.getRubro();
        Integer compania = tsolictude != null ? tsolictude.getPk().getCpersona_compania()
                : taccount.getPk().getCpersona_compania();

        // Tariff for an active product in the application's group, product and currency, using the
        // request channel and an amount of 1.
        this.tariff = new Tariff(compania, cgrupoproducto, cproducto, AccountStatusTypes.ACTIVE.getStatus(), cmoneda,
                csubsistema, ctransaccion, version, rubro, detail.getChannel(), BigDecimal.ONE);

        // Three company parameters choose the rule: VALIDATETERM, VALIDATEDAYSTERM and
        // VALIDATEPERSON. Any of them may be missing.
        TsystemparametercompanyKey KeyTerm = new TsystemparametercompanyKey(pFinancialRequest.getCompany(), "VALIDATETERM",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Tsystemparametercompany term = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, KeyTerm);

        TsystemparametercompanyKey KeyDays = new TsystemparametercompanyKey(pFinancialRequest.getCompany(), "VALIDATEDAYSTERM",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Tsystemparametercompany days = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, KeyDays);

        TsystemparametercompanyKey KeyPerson = new TsystemparametercompanyKey(pFinancialRequest.getCompany(), "VALIDATEPERSON",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Tsystemparametercompany person = (Tsystemparametercompany) Helper
                .getBean(Tsystemparametercompany.class, KeyPerson);

        // The term rule wins when VALIDATETERM is 1, and the person rule is then skipped. With a
        // VALIDATEDAYSTERM of 360, a term of 360 or 400 gives 0 and a term of 180 gives the tariff
        // rate. A missing term or threshold also gives the tariff rate.
        if (term != null && term.getValornumerico().compareTo(Constant.BD_ONE) == 0) {

            if (days != null) {
                daysTerm = days.getValornumerico().intValue();
            }

            if (plazo != null && daysTerm != null && plazo >= daysTerm) {
                detail.findFieldByNameCreate(ObtainTaxPercent.PORCENTAJE).setValue(Constant.BD_ZERO);
            } else {
                detail.findFieldByNameCreate(ObtainTaxPercent.PORCENTAJE).setValue(tariff.calculate());
            }
        }

        else if (person != null && person.getValornumerico().compareTo(Constant.BD_ONE) == 0) {

            TpersonKey keyPerson = new TpersonKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tperson tperson = (Tperson) Helper.getBean(Tperson.class, keyPerson);

            String exonerado = tperson.getExoneradoimpuesto();

            if (exonerado.compareTo("1") == 0) {
                detail.findFieldByNameCreate(ObtainTaxPercent.PORCENTAJE).setValue(Constant.BD_ZERO);
            } else {
                detail.findFieldByNameCreate(ObtainTaxPercent.PORCENTAJE).setValue(tariff.calculate());
            }

        }

    }

    /**
     * Loads the account and fails with DPL025 when it does not exist. It then computes the tax
     * from the quota interest and writes zero when that tax is zero, otherwise the tariff rate.
     */
    private void verifyAccount(Detail detail, FinancialRequest pFinancialRequest) throws Exception {

        String ccuenta = null;

        ccuenta = detail.findFieldByName("CCUENTA").getStringValue();

        TaccountKey taccountKey = new TaccountKey(ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, detail.getCompany());
        taccount = (Taccount) Helper.getBean(Taccount.class, taccountKey);
        if (taccount == null) {
            throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA", new Object[] {});
        }
        this.event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(),
                ProcessTypes.PAYMENTAX.getProcess(), taccount.getPk().getCpersona_compania());
        // Must follow the account load, since verifyTax reads taccount.
        this.tax = verifyTax(pFinancialRequest);

        // A second request copy carries the event's subsystem, transaction and version into the
        // Tariff, while pFinancialRequest stays as it was passed to CalculateTax.
        FinancialRequest financialRequest = detail.toFinancialRequest();
        financialRequest.setSubsystem(this.event.getCsubsistema_transaccion());
        financialRequest.setTransaction(this.event.getCtransaccion());
        financialRequest.setVersion(this.event.getVersiontransaccion());
        this.tariff = new Tariff(this.taccount, financialRequest, this.event.getRubro(), new BigDecimal(1));

        // BigDecimal.equals compares both value and scale, so this branch is taken only for a zero
        // with the same scale as Constant.BD_ZERO.
        if (tax.equals(Constant.BD_ZERO)) {
            detail.findFieldByNameCreate(ObtainTaxPercent.PORCENTAJE).setValue(Constant.BD_ZERO);
        } else {
            detail.findFieldByNameCreate(ObtainTaxPercent.PORCENTAJE).setValue(tariff.calculate());
        }

    }

}
