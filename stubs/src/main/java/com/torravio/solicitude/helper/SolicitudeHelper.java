// Stand-in for the platform: reads solicitudes and their parts (current rows) for the product hooks.
package com.torravio.solicitude.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TeffectivRateAccount;
import com.torravio.hb.persistence.acco.TeffectivRateAccountKey;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.soli.Tcategoryquotasolicitude;
import com.torravio.hb.persistence.soli.Tcategoryratesolicitude;
import com.torravio.hb.persistence.soli.Tquotasolicitude;
import com.torravio.hb.persistence.soli.Tsolicitude;
import com.torravio.hb.persistence.soli.TsolicitudeKey;
import com.torravio.hb.persistence.soli.Tsolicitudefordisbursement;
import com.torravio.hb.persistence.soli.Tsolicitudeforpayment;
import com.torravio.hb.persistence.soli.Tsolicitudeliquidation;
import java.util.ArrayList;
import java.util.List;

public final class SolicitudeHelper {

    private static final String PKG = "com.torravio.hb.persistence.soli.";
    private static final String WHERE = " where t.pk.cpersona_compania = :company and t.pk.csolicitud = :solicitude"
        + " and t.pk.secuencia = :sequence";
    private static final String CURRENT = " and t.pk.fhasta = :fhasta";
    private static final String HQL_ACCOUNT_SOLICITUDE = "from " + PKG + "Tsolicitude t"
        + " where t.pk.cpersona_compania = :company and t.ccuenta = :account and t.pk.fhasta = :fhasta"
        + " order by t.pk.csolicitud desc, t.pk.secuencia desc";
    /** The company parameter naming the back-to-back loan product as "product group,product". */
    private static final String BACKTOBACK_PARAMETER = "PRODUCTOBACKTOBACK";
    private static final SolicitudeHelper INSTANCE = new SolicitudeHelper();

    private SolicitudeHelper() {
    }

    public static SolicitudeHelper getInstance() {
        return INSTANCE;
    }

    public Tsolicitude getSolicitude(Integer pCompany, Long pSolicitude, Integer pSequence) {
        return (Tsolicitude) Helper.getBean(Tsolicitude.class,
            new TsolicitudeKey(pSolicitude, pSequence, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pCompany));
    }

    /** The latest current solicitude that names the account, or null. */
    public Tsolicitude getSolicitude(Integer pCompany, String pAccount) {
        UtilHB utilHB = new UtilHB(HQL_ACCOUNT_SOLICITUDE);
        utilHB.setInteger("company", pCompany);
        utilHB.setString("account", pAccount);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Tsolicitude) utilHB.getObject();
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> list(String pEntity, String pMore, String pOrder, Integer pCompany, Long pSolicitude,
        Integer pSequence) {
        UtilHB utilHB = new UtilHB("from " + PKG + pEntity + " t" + WHERE + pMore + " order by " + pOrder);
        utilHB.setInteger("company", pCompany);
        utilHB.setLong("solicitude", pSolicitude);
        utilHB.setInteger("sequence", pSequence);
        if (pMore.contains(":fhasta")) {
            utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        }
        return utilHB.getList();
    }

    /** The liquidations of the solicitude; null when it has none, as its callers test. */
    public List<Tsolicitudeliquidation> getSolicitudeLiquidation(Integer pCompany, Long pSolicitude, Integer pSequence) {
        List<Tsolicitudeliquidation> liquidations = list("Tsolicitudeliquidation", CURRENT, "t.pk.sliquidacion", pCompany,
            pSolicitude, pSequence);
        return liquidations.isEmpty() ? null : liquidations;
    }

    /**
     * The origins of funds of the solicitude; with pIsPaymentObligation only those that pay an
     * operation of a subsystem (csubsistema_operacion given).
     */
    public List<Tsolicitudeforpayment> getForPaymentSolicitude(Integer pCompany, Long pSolicitude, Integer pSequence,
        boolean pIsPaymentObligation) {
        String more = CURRENT + (pIsPaymentObligation ? " and t.csubsistema_operacion is not null" : "");
        return list("Tsolicitudeforpayment", more, "t.pk.ssolicitudpago", pCompany, pSolicitude, pSequence);
    }

    /** The origins of funds of the account's solicitude; empty when the account has none. */
    public List<Tsolicitudeforpayment> getForPaymentSolicitude(Integer pCompany, String pAccount,
        boolean pIsPaymentObligation) {
        Tsolicitude s = getSolicitude(pCompany, pAccount);
        if (s == null) {
            return new ArrayList<Tsolicitudeforpayment>();
        }
        return getForPaymentSolicitude(pCompany, s.getPk().getCsolicitud(), s.getPk().getSecuencia(),
            pIsPaymentObligation);
    }

    public List<Tsolicitudefordisbursement> getForDisbursementSolicitude(Integer pCompany, Long pSolicitude,
        Integer pSequence) {
        return list("Tsolicitudefordisbursement", CURRENT, "t.pk.ssolicituddesembolso", pCompany, pSolicitude,
            pSequence);
    }

    public List<Tcategoryratesolicitude> getCategoryRatesSolicitude(Integer pCompany, Long pSolicitude,
        Integer pSequence) {
        return list("Tcategoryratesolicitude", "", "t.pk.categoria", pCompany, pSolicitude, pSequence);
    }

    public List<Tquotasolicitude> getQuotasSolicitude(Integer pCompany, Long pSolicitude, Integer pSequence) {
        return list("Tquotasolicitude", "", "t.pk.subcuenta", pCompany, pSolicitude, pSequence);
    }

    public List<Tcategoryquotasolicitude> getCategoriesQuotaSolicitude(Integer pCompany, Long pSolicitude,
        Integer pSequence) {
        return list("Tcategoryquotasolicitude", "", "t.pk.subcuenta, t.pk.categoria", pCompany, pSolicitude,
            pSequence);
    }

    /** The current effective-rate row of the account, or null. */
    public TeffectivRateAccount getTeffectivRateAccount(Taccount pTaccount) {
        return (TeffectivRateAccount) Helper.getBean(TeffectivRateAccount.class, new TeffectivRateAccountKey(
            pTaccount.getPk().getCcuenta(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
            pTaccount.getPk().getCpersona_compania()));
    }

    /**
     * A loan is back-to-back (guaranteed by a term deposit it opens) when its product group and
     * product are the ones the company parameter PRODUCTOBACKTOBACK names.
     */
    public Boolean isBackToBack(Taccount pTaccount) {
        Tsystemparametercompany p = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class,
            new TsystemparametercompanyKey(pTaccount.getPk().getCpersona_compania(), BACKTOBACK_PARAMETER,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
        return p != null && p.getValortexto() != null
            && p.getValortexto().trim().equals(pTaccount.getCgrupoproducto() + "," + pTaccount.getCproducto());
    }
}
