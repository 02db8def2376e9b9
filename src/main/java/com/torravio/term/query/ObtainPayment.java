/*
 * Loads the account named by the CCUENTA field and runs the inherited precancellation balance
 * calculation on it. It then replaces the contents of the TABLA2 table with a single record
 * holding the balance amounts, the tax on the interest, and a tax on paid-quota interest that has
 * no holdback voucher yet. execute must call filldata first, because completeDataPrecancelacion
 * and the query helpers read the taccount and tablaPrecancelacion fields that filldata sets.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.acco.view.Taccountholdbackvoucher;
import com.torravio.term.common.BalancePrecancelation;
import com.torravio.term.maintenance.CalculateTax;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;
import java.util.List;

@SuppressWarnings("unchecked")
public class ObtainPayment extends BalancePrecancelation {

    private static final long serialVersionUID = 1L;

    /**
     * Account loaded by filldata; every later step reads its key, so it must be set before
     * completeDataPrecancelacion runs.
     */
    private Taccount taccount;

    /**
     * Request table found by alias TABLA2; its records are cleared and refilled, so it ends with
     * exactly one result record.
     */
    private Table tablaPrecancelacion;

    /**
     * Vouchers loaded before the quota loop; isRegister scans this list, so it must be filled
     * first.
     */
    private List<Taccountholdbackvoucher> lTaccountholdbackvoucher;

    /**
     * Selects the voucher rows for one account and company, limited to current rows through the
     * default expiry fhasta.
     */
    private final static String HQL_TACCOUNTHOLDBACKVOUCHER = "from com.torravio.hb.persistence.acco.view.Taccountholdbackvoucher T "
            + "WHERE T.pk.ccuenta =:ccuenta AND T.pk.cpersona_compania=:compania and T.pk.fhasta = :fhasta";

    /**
     * Paid quotas only (fpago not null) in one fixed partition, highest subaccount first.
     */
    private final static String HQL_QUOTAS = "from com.torravio.hb.persistence.acco.loan.Tquotasaccount t where t.pk.ccuenta = :account "
            + "and t.pk.fparticion = :partition "
            + "and t.pk.fhasta = :fhasta "
            + "and t.pk.cpersona_compania = :company "
            + "and t.fpago is not null "
            + "order by t.pk.subcuenta desc";

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        this.filldata(pDetail);
        this.completeDataPrecancelacion(pDetail);
        return pDetail;
    }

    private void completeDataPrecancelacion(Detail pDetail) throws Exception {
        BigDecimal taxnotpayment = Constant.BD_ZERO;
        // The inherited values vCapital, vInteres, vCargo, vMulta and vTotal read below are used
        // only after this call.
        super.calculate(taccount, pDetail.getSubsystem(), pDetail.getTransaction(), pDetail.getVersion(),
                pDetail.getChannel(), pDetail.getOriginBranch());

        // One cloned financial request is reused for every tax calculation in this method.
        FinancialRequest pFinancialRequest = pDetail.toFinancialRequest().cloneMe();
        //ya hace el calculo del impuesto total del credito
        CalculateTax calculateTax = new CalculateTax();
        BigDecimal tax = calculateTax.executeNormal(pFinancialRequest, taccount.getPk().getCcuenta(), vInteres);
        // Cleared before the record is added, so repeated runs never stack records.
        tablaPrecancelacion.clearRecords();

        Record registro = new Record();
        // PARAMETRO1 to PARAMETRO6 carry vCapital, vInteres, vCargo, vMulta, vTotal and tax in
        // that order, each converted to BigDecimal.
        Field fcampo1 = new Field("PARAMETRO1", (BigDecimal) BeanManager.convertObject(vCapital, BigDecimal.class));
        registro.addField(fcampo1);
        Field fcampo2 = new Field("PARAMETRO2", (BigDecimal) BeanManager.convertObject(vInteres, BigDecimal.class));
        registro.addField(fcampo2);
        Field fcampo3 = new Field("PARAMETRO3", (BigDecimal) BeanManager.convertObject(vCargo, BigDecimal.class));
        registro.addField(fcampo3);
        Field fcampo4 = new Field("PARAMETRO4", (BigDecimal) BeanManager.convertObject(vMulta, BigDecimal.class));
        registro.addField(fcampo4);
        Field fcampo5 = new Field("PARAMETRO5", (BigDecimal) BeanManager.convertObject(vTotal, BigDecimal.class));
        registro.addField(fcampo5);
        Field fcampo6 = new Field("PARAMETRO6", (BigDecimal) BeanManager.convertObject(tax, BigDecimal.class));
        registro.addField(fcampo6);

        //si ya tiene escrito en la taccountholdbackvoucher no debe calcular impuesto
        lTaccountholdbackvoucher = this.getaccountholdbackvoucher(pDetail.getCompany(), taccount.getPk().getCcuenta());

        //si pago el impuesto no debe calcular impuesto - sino debe calcular el impuesto correspondiente
        List<Tquotasaccount> tquotasaccountList = this.getQuotasforAccount();
        // A paid quota adds tax only when its interest is nonzero and no voucher matches its
        // subaccount; for example, interests 10, 0 and 5 with a voucher on the 5 give tax on 10
        // only.
        for (Tquotasaccount tquotasaccount : tquotasaccountList) {
            if (tquotasaccount.getInteres().compareTo(Constant.BD_ZERO) != 0
                    && ((lTaccountholdbackvoucher.isEmpty() || !this.isRegister(tquotasaccount.getPk().getSubcuenta())))) {
                taxnotpayment = taxnotpayment.add(calculateTax.executeNormal(pFinancialRequest,
                        taccount.getPk().getCcuenta(),
                        tquotasaccount.getInteres()));
            }
        }
        // Holds the summed tax, which is zero when no quota qualifies.
        Field fcampo10 = new Field("PARAMETRO50", (BigDecimal) BeanManager.convertObject(taxnotpayment,
                BigDecimal.class));
        registro.addField(fcampo10);

        tablaPrecancelacion.addRecord(registro);

    }

    /**
     * Linear scan that returns true on the first voucher with the same subaccount, and false for
     * an empty list.
     */
    private boolean isRegister(Integer subaccount) {
        for (Taccountholdbackvoucher register : lTaccountholdbackvoucher) {
            if (register.getPk().getSubcuenta().compareTo(subaccount) == 0) {
                return true;
            }
        }
        return false;
    }

    private List<Taccountholdbackvoucher> getaccountholdbackvoucher(Integer pCompany, String pAccount) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ObtainPayment.HQL_TACCOUNTHOLDBACKVOUCHER);
        utilHB.setInteger("compania", pCompany);
        utilHB.setString("ccuenta", pAccount);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // Read-only query, since the rows are only inspected.
        utilHB.setReadonly(true);

        return utilHB.getList(false);
    }

    private List<Tquotasaccount> getQuotasforAccount() throws Exception {
        UtilHB utilHB = new UtilHB(ObtainPayment.HQL_QUOTAS);
        utilHB.setString("account", taccount.getPk().getCcuenta());
        // The partition is a fixed literal, not taken from the request.
        utilHB.setString("partition", "299912");
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setInteger("company", taccount.getPk().getCpersona_compania());

        return utilHB.getList(false);
    }

    private void filldata(Detail pDetail) throws Exception {
        //Verificacion del campo de la cuenta
        TermVerifyControlField verify = new TermVerifyControlField();
        // The presence checks run before findFieldByName and findTableByAlias read the values.
        verify.existField(pDetail, "CCUENTA");
        //Verificacion de la tabla de precancelacion
        verify.existTableAlias(pDetail, "TABLA2");
        String vCuenta = pDetail.findFieldByName("CCUENTA").getValue().toString();
        tablaPrecancelacion = pDetail.findTableByAlias("TABLA2");
        TaccountKey taccountKey = new TaccountKey(vCuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                pDetail.getCompany());
        // Looks the account up by account number, default expiry timestamp and request company; a
        // missing row raises DPL025.
        taccount = (Taccount) Helper.getSession().get(Taccount.class,
                taccountKey);
        if (taccount == null) {
            throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA", new Object[] {});
        }

    }
}
