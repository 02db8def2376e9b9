/*
 * Provides the reads, checks and restores used by term-account processing. Most methods bind
 * account, company, message or product keys into an HQL query run through UtilHB, with fhasta set
 * to ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, and return one entity, a list, a count or a
 * boolean. Reversal lookups compare versioncontrol values across rows with earlier fhasta to find
 * a prior version. Term product rows are cached in a map on the singleton and shared by every
 * caller. restoreHistoryTquotas runs four native SQL statements on the quota and voucher tables in
 * a fixed order, flushing the session after each.
 */
package com.torravio.term.common;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountdisbursement;
import com.torravio.hb.persistence.acco.Taccountforpayment;
import com.torravio.hb.persistence.acco.Tdocumentaccount;
import com.torravio.hb.persistence.acco.Tquotacategoryorder;
import com.torravio.hb.persistence.acco.Trenewaccount;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.acco.term.Taccountapprovaltransaction;
import com.torravio.hb.persistence.acco.term.Tproductcatchmentterm;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.term.TtermaccountKey;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.prod.Tdocumentprint;
import com.torravio.hb.persistence.soli.Tpersonsolicitude;
import com.torravio.hb.persistence.soli.Trescheduledsolicitude;
import com.torravio.hb.persistence.soli.Tsolicitude;
import com.torravio.term.acco.SolicitudeStatusTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.SQLQuery;

/**
 * One instance is reached through getInstance; its only instance state is the product cache and
 * one query string, so callers share them.
 */
public class TermHelper {

    /**
     * Created lazily on the first getInstance call and never reset, so the cache it holds lasts
     * for the life of the class.
     */
    private static TermHelper cache = null;
    /**
     * Joins the parts of a product cache key; company 2, subsystem "A", group "B" and product "C"
     * give the key "2^A^B^C".
     */
    private static String separator = "^";
    /**
     * Keyed by the joined company, subsystem, group and product; filled only with products that
     * were found, never cleared.
     */
    private final Map<String, Tproductcatchmentterm> mTproductcatchmentterm = new ConcurrentHashMap<>();
    /**
     * Parameter names reused by several queries; each must match the named parameter in the query
     * it is bound to.
     */
    private static String vCuenta = "vCuenta";
    private static String vFecha = "vFecha";
    private static String vtimestamp = "vtimestamp";
    /**
     * Second query of getTcuentaDocumentByType, narrowed by the document type read from the
     * Tdocumentprint found first.
     */
    private static final String HQL_TCUENTADOCUMENTOSBYTYPE = "from com.torravio.hb.persistence.acco.Tdocumentaccount o where o.pk.ccuenta=:vCuenta and fhasta=:fhasta "
            + "and o.pk.ctipodocumentoproducto=:ctipodocumentoproducto ";
    private static final String HQL_TDOCUMENTPRINTKEY = "from com.torravio.hb.persistence.prod.Tdocumentprint o where o.pk.cgrupoproducto=:cgrupoproducto and o.pk.cmoneda=:cmoneda and o.pk.cpersona_compania=:cpersona_compania "
            + "and o.pk.cproducto=:cproducto and o.pk.csubsistema=:csubsistema and o.pk.ctipobanca=:ctipobanca and o.pk.fhasta=:fhasta ";
    private static final String HQL_FORPAYMENTACCOUNT = "FROM com.torravio.hb.persistence.acco.Taccountforpayment a "
            + "WHERE a.pk.cpersona_compania = :cpersona_compania AND "
            + "  a.pk.ccuenta = :cuenta AND "
            + "  a.pk.fhasta= :vtimestamp ";
    private static final String HQL_TERM_PRODUCT = " FROM com.torravio.hb.persistence.acco.term.Tproductcatchmentterm a "
            + "WHERE a.pk.cpersona_compania = :company and "
            + "  a.pk.csubsistema = :subsystem and "
            + "  a.pk.cgrupoproducto = :productgroup and "
            + "  a.pk.cproducto = :product and "
            + "  a.pk.fhasta=:vtimestamp ";
    private static final String HQL_DISBURSMENT = "from com.torravio.hb.persistence.acco.Taccountdisbursement T "
            + "WHERE T.pk.ccuenta=:vCuenta and T.pk.fhasta =:vFecha and T.pk.cpersona_compania=:vCompania ";
    private static final String TRESCHEDULEDSOLICITUDE = "from com.torravio.hb.persistence.soli.Trescheduledsolicitude T "
            + "WHERE T.ccuenta=:vCuenta and pk.fhasta=:vFecha ";
    private static final String HQL_TRESCHEDULEDSOLICITUDE = "from com.torravio.hb.persistence.soli.Trescheduledsolicitude T "
            + "WHERE T.pk.csolicitud=:vSolicitud and pk.fhasta=:vFecha ";
    /**
     * Picks the quota row whose versioncontrol is one below the highest version among rows at the
     * default expiry; with a highest version of 7 it returns version 6. The outer query has no
     * fhasta filter, so the match rests on account, company, subaccount and that version.
     */
    private static final String HQL_TQUOTASACCOUNT = "from com.torravio.hb.persistence.acco.loan.Tquotasaccount T "
            + "where T.pk.ccuenta=:vCuenta and T.pk.cpersona_compania=:vPersona "
            + "and T.pk.subcuenta=:vSubcuenta and T.versioncontrol=( "
            + " select max(P.versioncontrol)-1 from com.torravio.hb.persistence.acco.loan.Tquotasaccount P "
            + " where P.pk.ccuenta=:vCuenta and P.pk.subcuenta=:vSubcuenta and P.pk.fhasta=:vtimestamp and P.pk.cpersona_compania=:vPersona )";
    public static final String HQL_ACCOUNT = "from com.torravio.hb.persistence.acco.Taccount T "
            + "where T.numeromensaje=:vnumeromensaje and T.pk.fhasta=:fhasta and T.pk.ccuenta=:cuenta";
    public static final String HQL_ACCOUNTTERM = "from com.torravio.hb.persistence.acco.term.Ttermaccount T "
            + "where T.numeromensaje=:vnumeromensaje and T.pk.fhasta=:fhasta ";
    /**
     * The subquery takes the highest versioncontrol among rows with fhasta earlier than the
     * default expiry; vAccount and vAccountAux are bound to the same account by the caller.
     */
    private static final String HQL_ACCOUNTREVERSE = "from com.torravio.hb.persistence.acco.Taccount T where "
            + "T.pk.ccuenta=:vAccount AND T.versioncontrol=(select max(T.versioncontrol) from "
            + "com.torravio.hb.persistence.acco.Taccount T where T.pk.ccuenta=:vAccountAux and T.pk.fhasta < :vtimestamp) ";

    /**
     * Takes the row exactly one version below the bound version, among rows with fhasta earlier
     * than the default expiry.
     */
    private static final String HQL_PREVIOUSACCOUNT = "from com.torravio.hb.persistence.acco.Taccount T where "
            + "T.pk.ccuenta=:vAccount AND T.versioncontrol=:version-1 and T.pk.fhasta < :vtimestamp ";

    /**
     * Returns only the versioncontrol: the lowest version of the account written by the given
     * message with fhasta at or before the default expiry.
     */
    private static final String HQL_TAREVERSE = "select versioncontrol from com.torravio.hb.persistence.acco.Taccount T where "
            + "T.pk.ccuenta=:vAccount AND T.versioncontrol=(select min(T.versioncontrol) from com.torravio.hb.persistence.acco.Taccount T "
            + "where T.pk.ccuenta=:vAccountAux and T.pk.fhasta <= :vtimestamp and T.numeromensaje=:mensaje) ";

    /**
     * Sorted by fhasta descending so the first row is the latest earlier row, excluding the given
     * transaction and restricted to the given entry date.
     */
    private static final String HQL_ACCOUNTREVERSETACCOUNTAPPROVALTRANSACCTION = "from com.torravio.hb.persistence.acco.term.Taccountapprovaltransaction T where "
            + "T.pk.ccuenta=:vAccount  and T.pk.fhasta < :vtimestamp and T.pk.ctransaccion<>:vTransaccion and T.pk.fingreso  =:vFechaContable order by T.pk.fhasta desc ";

    private static final String HQL_VERIFYSTATUS = "from com.torravio.hb.persistence.acco.term.Taccountapprovaltransaction T "
            + "WHERE T.pk.ccuenta=:vCuenta  AND T.pk.cpersona_compania=:vCompania AND T.pk.fhasta =:vFecha ";

    /**
     * Term-account counterpart of HQL_ACCOUNTREVERSE, taking the highest version with fhasta
     * before the default expiry.
     */
    public static final String HQL_ACCOUNTREVERSETERM = "from com.torravio.hb.persistence.acco.term.Ttermaccount T where "
            + "T.pk.ccuenta=:vAccount AND T.versioncontrol=( select max(T.versioncontrol) from com.torravio.hb.persistence.acco.term.Ttermaccount T "
            + "where T.pk.ccuenta=:vAccountAux and T.pk.fhasta < :vtimestamp) ";

    /**
     * Synchronized so concurrent first calls cannot each build an instance and split the product
     * cache.
     */
    public static synchronized TermHelper getInstance() throws Exception {
        if (cache == null) {
            cache = new TermHelper();
        }
        return cache;
    }

    /**
     * Loads by primary key through the session; the key is the account, the default expiry
     * timestamp and the company, and Session.get returns null when no row exists.
     */
    public Ttermaccount getTermAccount(Integer pCompany, String pAccount) throws Exception {
        TtermaccountKey k = new TtermaccountKey(pAccount, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pCompany);
        return (Ttermaccount) Helper.getSession().get(Ttermaccount.class, k);
    }

    /**
     * Returns every for-payment row of the account at the default expiry, possibly an empty list.
     */
    public List<Taccountforpayment> getForPaymentAccount(Integer pcompany, String paccountNumber) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_FORPAYMENTACCOUNT);
        utilHB.setInteger("cpersona_compania", pcompany);
        utilHB.setString("cuenta", paccountNumber);
        utilHB.setTimestamp(vtimestamp, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return utilHB.getList(false);
    }

    /**
     * Serves a term product from the cache and queries only on a miss; a product not found throws
     * DPL009 and is not cached, so each later call for it queries and throws again.
     */
    public Tproductcatchmentterm getTproductcatchmentterm(Integer pCompany,
            String pSubsystem,
            String pProductgroup,
            String pProduct) throws Exception {
        // A null pCompany throws NullPointerException here, before the cache or the database is
        // touched.
        String key = pCompany.toString() + separator + pSubsystem + separator + pProductgroup + separator + pProduct;
        Tproductcatchmentterm tproductcatchmentterm = null;
        // The map lives on the singleton, so cached products are
        // shared by every caller for the life of the instance.
        tproductcatchmentterm = mTproductcatchmentterm.get(key);
        if (tproductcatchmentterm == null) {
            UtilHB utilHB = new UtilHB(HQL_TERM_PRODUCT);
            utilHB.setInteger("company", pCompany);
            utilHB.setString("subsystem", pSubsystem);
            utilHB.setString("productgroup", pProductgroup);
            utilHB.setString("product", pProduct);
            utilHB.setTimestamp(vtimestamp, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            tproductcatchmentterm = (Tproductcatchmentterm) utilHB.getObject();
            if (tproductcatchmentterm == null) {
                throw new TorravioException("DPL009", "GRUPO PRODUCTO {0}, PRODUCTO {1} NO DEFINIDO EN TPRODUCTOCAPTACIONESPLAZO", new Object[]{pProductgroup, pProduct});
            }
            // Two threads missing the same key may both query; the lock and containsKey keep the
            // first stored object, while each thread still returns the object it loaded.
            synchronized (mTproductcatchmentterm) {
                if (!mTproductcatchmentterm.containsKey(key)) {
                    mTproductcatchmentterm.put(key, tproductcatchmentterm);
                }
            }
        }
        return tproductcatchmentterm;
    }

    /**
     * Gets the product through the cache, so a product missing from TPRODUCTOCAPTACIONESPLAZO
     * throws DPL009 here before any category lookup.
     */
    public List<Tquotacategoryorder> getTquotacategoryorder(Taccount pTaccount) throws Exception {
        List<Tquotacategoryorder> categoriesOrder = null;
        Tproductcatchmentterm tproductcatchmentterm = this.getTproductcatchmentterm(pTaccount.getPk().getCpersona_compania(),
                pTaccount.getCsubsistema(),
                pTaccount.getCgrupoproducto(),
                pTaccount.getCproducto());

        // Company and subsystem come from the product key, which were matched to the account's
        // values, plus the product's category order code.
        categoriesOrder = FinancialHelper.getInstance().getTquotacategoryorders(tproductcatchmentterm.getPk().getCpersona_compania(),
                tproductcatchmentterm.getPk().getCsubsistema(),
                tproductcatchmentterm.getCordencategoriacuota());
        return categoriesOrder;
    }

    /**
     * Returns all disbursement rows of the account and its company at the default expiry.
     */
    public List<Taccountdisbursement> getListTaccountdisbursement(Taccount pTaccount) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_DISBURSMENT);
        utilHB.setString(vCuenta, pTaccount.getPk().getCcuenta());
        utilHB.setInteger("vCompania", pTaccount.getPk().getCpersona_compania());
        utilHB.setTimestamp(vFecha, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return utilHB.getList(false);
    }

    /**
     * Finds the rescheduling by the account column rather than its key, limited to rows at the
     * default expiry.
     */
    public Trescheduledsolicitude getTrescheduledsolicitude(Taccount pTaccount) throws Exception {
        UtilHB utilHB = new UtilHB(TRESCHEDULEDSOLICITUDE);
        utilHB.setString(vCuenta, pTaccount.getPk().getCcuenta());
        utilHB.setTimestamp(vFecha, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Trescheduledsolicitude) utilHB.getObject();
    }

    /**
     * Same lookup keyed by the solicitude number instead of the account.
     */
    public Trescheduledsolicitude getTrescheduledsolicitude(Tsolicitude pTsolicitude) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_TRESCHEDULEDSOLICITUDE);
        utilHB.setLong("vSolicitud", pTsolicitude.getPk().getCsolicitud());
        utilHB.setTimestamp(vFecha, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Trescheduledsolicitude) utilHB.getObject();
    }

    /**
     * Finds the account row written by the reversed message; for transactions other than the four
     * listed codes it first checks for a renewal row and uses the renewed account instead of the
     * CCUENTA field.
     */
    public Taccount getReverseAccountOriginal(Detail pDetail) throws Exception {
        String vMensaje = pDetail.getMessageidreverse();
        String accountRenewal = null;
        final String transacction = pDetail.getTransaction();
        // For the four listed transaction codes no renewal lookup runs, so accountRenewal stays
        // null and the CCUENTA field is used below.
        if (!(transacction.equals("3011") || transacction.equals("6013") || transacction.equals("6503") || transacction.equals("6501"))) {

            final String HQL_RENEWALACCOUNT = " FROM com.torravio.hb.persistence.acco.Trenewaccount a "
                    + "WHERE a.pk.ccuenta = :cuenta and "
                    + "  a.pk.cpersona_compania = :vCompany and "
                    + "  a.pk.fhasta=:vFecha ";
            UtilHB utilHB = new UtilHB();
            utilHB.setSentence(HQL_RENEWALACCOUNT);
            utilHB.setString("cuenta", pDetail.findFieldByName("CCUENTA").getStringValue());
            utilHB.setInteger("vCompany", pDetail.getCompany());
            utilHB.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            List<Trenewaccount> lrenewaccount = utilHB.getList(false);
            // When several renewal rows exist, the loop keeps the ccuenta_renovar of the last one
            // returned.
            if (!lrenewaccount.isEmpty()) {
                for (Trenewaccount lRenewaccount : lrenewaccount) {
                    accountRenewal = lRenewaccount.getPk().getCcuenta_renovar();
                }
            } else {
                accountRenewal = pDetail.findFieldByName("CCUENTA").getStringValue();
            }
        }
        // Also covers a renewal row whose ccuenta_renovar is null, falling back to the CCUENTA
        // field.
        accountRenewal = (accountRenewal == null) ? pDetail.findFieldByName("CCUENTA").getStringValue() : accountRenewal;
        return fillAccounts(vMensaje, accountRenewal);
    }

    /**
     * Binds the same account, company and subaccount to both the outer query and the subquery; see
     * HQL_TQUOTASACCOUNT for how the version is chosen.
     */
    public Tquotasaccount getRevereseTquotasaccount(Taccount pTaccount,
            Integer pSubaccount) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_TQUOTASACCOUNT);
        utilHB.setString(vCuenta, pTaccount.getPk().getCcuenta());
        utilHB.setInteger("vPersona", pTaccount.getPk().getCpersona_compania());
        utilHB.setInteger("vSubcuenta", pSubaccount);
        utilHB.setTimestamp(vtimestamp, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Tquotasaccount) utilHB.getObject();
    }

    /**
     * Looks up by the reversed message id only; no account from the detail is used.
     */
    public Ttermaccount getReverseAccountTermOriginal(Detail pDetail) throws Exception {
        String vMensaje = pDetail.getMessageidreverse();
        return fillTermAccounts(vMensaje);
    }

    public Ttermaccount getReverseAccountTermOriginal(String vMensaje) throws Exception {
        return fillTermAccounts(vMensaje);
    }

    /**
     * Matches message, account and default expiry, so it finds the row a given message wrote for
     * that account.
     */
    public Taccount fillAccounts(String pMessage, String pAccount) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_ACCOUNT);
        utilHB.setString("vnumeromensaje", pMessage);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setString("cuenta", pAccount);
        return (Taccount) utilHB.getObject();
    }

    /**
     * Filters only by message and default expiry, with no account condition, unlike fillAccounts.
     */
    public Ttermaccount fillTermAccounts(String pMessage) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_ACCOUNTTERM);
        utilHB.setString("vnumeromensaje", pMessage);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Ttermaccount) utilHB.getObject();
    }

    /**
     * Returns the account row at the highest version whose fhasta is before the default expiry.
     */
    public Taccount getReverseAccountPrevious(final Taccount pTaccount) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_ACCOUNTREVERSE);
        utilHB.setString("vAccount", pTaccount.getPk().getCcuenta());
        utilHB.setString("vAccountAux", pTaccount.getPk().getCcuenta());
        utilHB.setTimestamp(vtimestamp, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Taccount) utilHB.getObject();
    }

    /**
     * Two queries: first the lowest version written by the message, then the row one version below
     * it; if the message wrote versions 5 and 6, version 5 is found and the row at version 4 is
     * returned.
     */
    public Taccount getReverseAccountPrevious(Taccount pTaccount, String NumberMessage) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_TAREVERSE);
        utilHB.setString("vAccount", pTaccount.getPk().getCcuenta());
        utilHB.setString("vAccountAux", pTaccount.getPk().getCcuenta());
        utilHB.setTimestamp(vtimestamp, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setString("mensaje", NumberMessage);
        // The first query selects only versioncontrol, so its single result is cast to Integer and
        // bound into the second query.
        Integer version = (Integer) utilHB.getObject();
        UtilHB utilPrevious = new UtilHB(HQL_PREVIOUSACCOUNT);
        utilPrevious.setString("vAccount", pTaccount.getPk().getCcuenta());
        utilPrevious.setTimestamp(vtimestamp, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilPrevious.setInteger("version", version);
        return (Taccount) utilPrevious.getObject();
    }

    /**
     * Returns the latest earlier approval row of the account for the current accounting date,
     * skipping rows of the same transaction as the given one.
     */
    public Taccountapprovaltransaction getTaccountapprovaltransactionPrevios(Taccountapprovaltransaction pTaccountapprovaltransactionVigente) throws Exception {
        // Accounting date of the given row's company, read through FinancialHelper and bound as
        // the entry date filter.
        Taccountingdatebranch vFechaContable = FinancialHelper.getInstance().getAccountingdate(pTaccountapprovaltransactionVigente.getPk().getCpersona_compania(), 0);
        Taccountapprovaltransaction taccountapprovaltransactionAux = new Taccountapprovaltransaction();

        UtilHB utilHB = new UtilHB(HQL_ACCOUNTREVERSETACCOUNTAPPROVALTRANSACCTION);
        utilHB.setString("vAccount", pTaccountapprovaltransactionVigente.getPk().getCcuenta());
        utilHB.setTimestamp(vtimestamp, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setString("vTransaccion", pTaccountapprovaltransactionVigente.getPk().getCtransaccion());
        utilHB.setDate("vFechaContable", vFechaContable.getFcontable());

        // Ordered by fhasta descending, so only the first element is taken as the most recent
        // earlier row.
        List<Taccountapprovaltransaction> lisTaccountapprovaltransaction = (ArrayList) utilHB.getList(false);
        Iterator iterator = lisTaccountapprovaltransaction.iterator();
        if (iterator.hasNext()) {
            Taccountapprovaltransaction taccountapprovaltransaction = (Taccountapprovaltransaction) iterator.next();
            taccountapprovaltransactionAux = taccountapprovaltransaction;
        }
        // With an empty result this is the new, unfilled object created above rather than null.
        return taccountapprovaltransactionAux;

    }

    /**
     * Returns the approval row of the account and company at the default expiry.
     */
    public Taccountapprovaltransaction getTaccountapprovaltransaction(final Taccount pTaccount) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_VERIFYSTATUS);
        utilHB.setString(vCuenta, pTaccount.getPk().getCcuenta());
        utilHB.setInteger("vCompania", pTaccount.getPk().getCpersona_compania());
        utilHB.setTimestamp(vFecha, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Taccountapprovaltransaction) utilHB.getObject();
    }

    /**
     * Same version rule as getReverseAccountPrevious, applied to term-account rows.
     */
    public Ttermaccount getReverseAccounttermPrevious(Ttermaccount pTtermaccount) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_ACCOUNTREVERSETERM);
        utilHB.setString("vAccount", pTtermaccount.getPk().getCcuenta());
        utilHB.setString("vAccountAux", pTtermaccount.getPk().getCcuenta());
        utilHB.setTimestamp(vtimestamp, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Ttermaccount) utilHB.getObject();
    }
    /**
     * Unlike the other query texts this is an instance field, held by the singleton.
     */
    private final String HQL_TCUENTADOCUMENTOS = "from com.torravio.hb.persistence.acco.Tdocumentaccount o where o.pk.ccuenta=:vCuenta and fhasta=:fhasta ";

    /**
     * The new object assigned first is replaced by the query result, so the method returns
     * whatever the query yields.
     */
    public Tdocumentaccount getTcuentaDocument(Taccount pTaccount) throws Exception {
        Tdocumentaccount tdocumentaccount = new Tdocumentaccount();
        UtilHB utilHB = new UtilHB(HQL_TCUENTADOCUMENTOS);
        utilHB.setString(vCuenta, pTaccount.getPk().getCcuenta());
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        tdocumentaccount = (Tdocumentaccount) utilHB.getObject();
        return tdocumentaccount;
    }

    /**
     * Two queries on one UtilHB: the first finds the print setup for the account's group,
     * currency, company, product, subsystem and banking type, the second finds the account's
     * document of that setup's document type.
     */
    public Tdocumentaccount getTcuentaDocumentByType(Taccount pTaccount) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_TDOCUMENTPRINTKEY);

        utilHB.setString("cgrupoproducto", pTaccount.getCgrupoproducto());
        utilHB.setString("cmoneda", pTaccount.getCmoneda());
        utilHB.setInteger("cpersona_compania", pTaccount.getPk().getCpersona_compania());
        utilHB.setString("cproducto", pTaccount.getCproducto());
        utilHB.setString("csubsistema", pTaccount.getCsubsistema());
        utilHB.setString("ctipobanca", pTaccount.getCtipobanca());
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tdocumentprint documentprint = (Tdocumentprint) utilHB.getObject();
        Tdocumentaccount tdocumentaccount = new Tdocumentaccount();
        // The sentence is switched only after the print row has been read, and the second query's
        // parameters are bound after the switch.
        utilHB.setSentence(HQL_TCUENTADOCUMENTOSBYTYPE);
        utilHB.setString(vCuenta, pTaccount.getPk().getCcuenta());
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // The document type from the first result drives the filter of the second query.
        utilHB.setString("ctipodocumentoproducto", documentprint.getCtipodocumentoproducto());
        tdocumentaccount = (Tdocumentaccount) utilHB.getObject();
        return tdocumentaccount;
    }

    /**
     * Returns false when the days since opening do not exceed the company's RELEASE_DAYS
     * parameter, and true otherwise or when that parameter is absent.
     */
    public boolean validateTerm(Date pAccountingDate, Taccount pAccount, Integer pCompany) throws Exception {
        Date openingDate = pAccount.getFapertura();

        // Getting the difference in days
        long days = (pAccountingDate.getTime() - openingDate.getTime()) / (24 * 60 * 60 * 1000);

        // Getting the parameter value (release days) from the Tsystemparametercompany
        TsystemparametercompanyKey key = new TsystemparametercompanyKey(pCompany, "RELEASE_DAYS", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, key);
        if (tsystemparametercompany != null) {
            // intValueExact throws ArithmeticException when the stored value has a fraction or
            // exceeds the int range.
            Integer releaseDays = tsystemparametercompany.getValornumerico().intValueExact();
            // With 30 release days, a difference of 30 days returns false and 31 returns true.
            if (days <= releaseDays) {
                return false; // It cannot be released. The term is not within the date range for releasing
            }
        }
        return true; // Everything is ok. The term can be released
    }

    /**
     * Counts links of the account's client, in the same company, to accounts of subsystem '06'
     * whose relationship belongs to that subsystem and whose status is outside the listed codes;
     * any count above zero returns true.
     */
    public boolean hasLoanAccounts(Taccount pAccount) throws Exception {
        final String HQL_LOAN_ACCOUNTS = "select count(*) "
                + " from Tpersonaccount where pk.cpersona = :cperson and pk.cpersona_compania =  :company "
                + "and crelacionproducto in (select p.pk.crelacionproducto from "
                + " Tproductrelationship p, Tproductrelationshipid i where p.pk.fhasta = :fhasta "
                + " and p.pk.crelacionproducto = i.pk and i.csubsistema = '06') "
                + " and pk.fhasta = :fhasta and ccuenta in (select pk.ccuenta from Taccount where "
                + " csubsistema = '06' and pk.cpersona_compania = :company and cestatuscuenta not  in ('001', '002', '006','019') and pk.fhasta = :fhasta) ";
        UtilHB utilHB = new UtilHB(HQL_LOAN_ACCOUNTS);
        // The client person of the account is bound, not the account itself, so any matching
        // account of that client counts.
        utilHB.setInteger("cperson", pAccount.getCpersona_cliente());
        utilHB.setInteger("company", pAccount.getPk().getCpersona_compania());
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Long count = (Long) utilHB.getObject();
        if (count > 0) {
            return true;
        }

        return false;
    }

    /**
     * Same count as hasLoanAccounts but over the client's solicitudes and their statuses.
     */
    public boolean hasLoanSolicitude(Tsolicitude ptsolicitude) throws Exception {
        final String HQL_LOAN_SOLICITUDE = "select count(*) "
                + " from Tpersonsolicitude where pk.cpersona = :cperson and pk.cpersona_compania =  :company "
                + "and crelacionproducto in (select p.pk.crelacionproducto from "
                + " Tproductrelationship p, Tproductrelationshipid i where p.pk.fhasta = :fhasta "
                + " and p.pk.crelacionproducto = i.pk and i.csubsistema = '06') "
                + " and pk.fhasta = :fhasta and csolicitud in (select pk.csolicitud from Tsolicitude where "
                + " csubsistema = '06' and pk.cpersona_compania = :company and cestatussolicitud not  in ('001', '002', '006','019') and pk.fhasta = :fhasta) ";
        UtilHB utilHB = new UtilHB(HQL_LOAN_SOLICITUDE);
        utilHB.setInteger("cperson", ptsolicitude.getCpersona_cliente());
        utilHB.setInteger("company", ptsolicitude.getPk().getCpersona_compania());
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Long count = (Long) utilHB.getObject();
        if (count > 0) {
            return true;
        }

        return false;
    }

    /**
     * Checks every person linked to the account and returns true if any of them passes
     * validateOverdraw; an account with no linked persons returns false.
     */
    public boolean hasOverdraw(Taccount pAccount) throws Exception {
        final String HQL_PERSONS = "FROM com.torravio.hb.persistence.acco.person.Tpersonaccount tpc WHERE tpc.pk.ccuenta = :ccuenta "
                + "AND tpc.pk.cpersona_compania = :company AND tpc.pk.fhasta = :fhasta ";
        Boolean validate = false;
        UtilHB utilHB = new UtilHB(HQL_PERSONS);
        utilHB.setString("ccuenta", pAccount.getPk().getCcuenta());
        utilHB.setInteger("company", pAccount.getPk().getCpersona_compania());
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        List<Tpersonaccount> lTpersonaccount = utilHB.getList(false);
        if (!lTpersonaccount.isEmpty()) {
            for (Tpersonaccount listpersonaccount : lTpersonaccount) {
                Integer cpersona = listpersonaccount.getPk().getCpersona();
                // Because of the short-circuit, once one person matches, validateOverdraw is not
                // called for the rest.
                validate = validate || validateOverdraw(cpersona, pAccount.getPk().getCpersona_compania());
            }
        }
        if (validate) {
            return true;
        }
        return false;
    }

    /**
     * Same check over persons linked to a solicitude; here each person's company comes from the
     * link row rather than from the solicitude.
     */
    public boolean hasOverdrawSolicitude(Tsolicitude pSolicitude) throws Exception {
        final String HQL_PERSONS = "from com.torravio.hb.persistence.soli.Tpersonsolicitude tpc WHERE tpc.pk.csolicitud = :csolicitude "
                + "AND tpc.pk.cpersona_compania = :company AND tpc.pk.fhasta = :fhasta ";
        Boolean validate = false;
        UtilHB utilHB = new UtilHB(HQL_PERSONS);
        utilHB.setLong("csolicitude", pSolicitude.getPk().getCsolicitud());
        utilHB.setInteger("company", pSolicitude.getPk().getCpersona_compania());
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        List<Tpersonsolicitude> lTpersonsolicitude = utilHB.getList(false);
        if (!lTpersonsolicitude.isEmpty()) {
            for (Tpersonsolicitude listpersonaccount : lTpersonsolicitude) {
                Integer cpersona = listpersonaccount.getPk().getCpersona();
                validate = validate || validateOverdraw(cpersona, listpersonaccount.getPk().getCpersona_compania());
            }
        }
        if (validate) {
            return true;
        }
        return false;
    }

    /**
     * Native SQL returning 1 when the person, at the default expiry and in the given company, is
     * linked to an account with a positive balance row in one of the listed categories of
     * subsystem '04', and 0 otherwise.
     */
    private boolean validateOverdraw(Integer cpersona, Integer pCompany) {
        String sql = "SELECT(CASE WHEN COUNT(tcp.CPERSONA) > 0 THEN 1 ELSE 0 END) VALIDACION "
                + " FROM tcuentaspersona tcp WHERE tcp.ccuenta IN  (SELECT ts.CCUENTA FROM tsaldos ts "
                + "WHERE ts.csubsistema = '04'  AND ts.cgrupobalance = '1'  AND ts.categoria IN "
                + "('SOBCON','SOBOCA','SOBIND','SOBAHO','UTLCHE')  AND ts.fcontablehasta = to_date('2999/12/31', 'YYYY/MM/DD') "
                + " AND ts.particion = '299912'  AND ts.SALDOMONEDACUENTA > 0) "
                + "AND tcp.CPERSONA = :cpersona  "
                + "AND tcp.fhasta = :fhasta  "
                + "AND tcp.cpersona_compania = :cpersona_compania";
        SQLQuery qry = Helper.getSession().createSQLQuery(sql);
        qry.setInteger("cpersona", cpersona);
        // Bound with setDate, so only the date part of the default expiry timestamp reaches the
        // query.
        qry.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        qry.setInteger("cpersona_compania", pCompany);
        BigDecimal validacion = (BigDecimal) qry.uniqueResult();
        // The query's CASE yields 1 or 0, which the driver returns as BigDecimal; only a value
        // equal to Constant.BD_ONE gives true.
        if (validacion.equals(Constant.BD_ONE)) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the approval row for the account, transaction, version and accounting date in the
     * detail, and throws a distinct error for each of four request statuses; no row, or any other
     * status, returns normally.
     */
    public void verifyPrepaymentStatus(Detail pDetail, Taccount taccount) {

        final String HQL_VERIFY_TERM_STATUS = "from com.torravio.hb.persistence.acco.term.Taccountapprovaltransaction T WHERE T.pk.ccuenta=:vCuenta "
                + "AND T.pk.csubsistema_transaccion= :vSubsistema "
                + "AND T.pk.ctransaccion=:vTransaccion "
                + "AND T.pk.versiontransaccion=:vVersion "
                + "AND T.pk.cpersona_compania=:vCompania "
                + "AND T.pk.fhasta =:vFecha "
                + "AND T.pk.fingreso =:vfingreso ";
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_VERIFY_TERM_STATUS);
        utilHB.setString(vCuenta, taccount.getPk().getCcuenta());
        utilHB.setString("vSubsistema", pDetail.getSubsystem());
        utilHB.setString("vTransaccion", pDetail.getTransaction());
        utilHB.setString("vVersion", pDetail.getVersion());
        utilHB.setInteger("vCompania", taccount.getPk().getCpersona_compania());
        utilHB.setTimestamp(vFecha, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setDate("vfingreso", pDetail.getAccountingDate());
        Taccountapprovaltransaction taccountapprovaltransaction = (Taccountapprovaltransaction) utilHB.getObject();
        if (taccountapprovaltransaction != null) {
            // Each branch compares with compareTo so the row's status is tested against the status
            // value of each SolicitudeStatusTypes constant in turn.
            if (taccountapprovaltransaction.getCestatussolicitud().compareTo(SolicitudeStatusTypes.SOLICIT.getStatus()) == 0) {
                throw new TorravioException("DPL013", "LA PRECANCELACION DE LA CUENTA {0} ESTA SOLICITADA", new Object[]{taccount.getPk().getCcuenta()});
            } else if (taccountapprovaltransaction.getCestatussolicitud().compareTo(SolicitudeStatusTypes.APROAPPROVED.getStatus()) == 0) {
                throw new TorravioException("DPL014", "LA PRECANCELACION DE LA CUENTA {0} ESTA APROBADA", new Object[]{taccount.getPk().getCcuenta()});
            } else if (taccountapprovaltransaction.getCestatussolicitud().compareTo(SolicitudeStatusTypes.NEGATE.getStatus()) == 0) {
                throw new TorravioException("DPL015", "LA PRECANCELACION DE LA CUENTA {0} ESTA NEGADA", new Object[]{taccount.getPk().getCcuenta()});
            } else if (taccountapprovaltransaction.getCestatussolicitud().compareTo(SolicitudeStatusTypes.ANNULED.getStatus()) == 0) {
                throw new TorravioException("DPL017", "LA PRECANCELACION DE LA CUENTA {0} ESTA ANULADA", new Object[]{taccount.getPk().getCcuenta()});
            }
        }
    }

    /**
     * Throws DPL079 when the account has no term row at the default expiry whose maturity date is
     * on or after the accounting date; a maturity equal to the accounting date passes.
     */
    public void verifyTermEndDate(Detail pDetail, Taccount taccount) {
        final String HQL_VERIFY_TERM_DATE = "from com.torravio.hb.persistence.acco.term.Ttermaccount T WHERE T.pk.ccuenta=:vCuenta "
                + "AND T.fvencimiento>=:fcontable "
                + "AND T.pk.fhasta =:vFecha ";
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_VERIFY_TERM_DATE);
        utilHB.setString(vCuenta, taccount.getPk().getCcuenta());
        utilHB.setDate("fcontable", pDetail.getAccountingDate());
        utilHB.setTimestamp(vFecha, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Ttermaccount productAccount = (Ttermaccount) utilHB.getObject();
        if (productAccount == null) {
            throw new TorravioException("DPL079", "SELECCIONAR OTRA CUENTA. ESTA CUENTA ESTA VENCIDA", new Object[]{});
        }
    }

    /**
     * Removes the quota rows created by the given message for the account.
     */
    private static final String SQL_DELETE_FUTURE_QUOTAS = "delete from tcuentacuotas \n"
            + "where numeromensaje = :NUMEROMENSAJE_CADUCIDAD \n"
            + "and ccuenta = :CUENTA ";
    /**
     * Copies back the rows closed by the message, with the partition and fhasta replaced and
     * NUMEROMENSAJE_CADUCIDAD, FABONO and ESTATUSPAGO set to null; with no column list, the
     * selected values must follow the table's column order.
     */
    private static final String SQL_OPEN_TQUOTAS = "insert into tcuentacuotas \n"
            + "select \n"
            + "CCUENTA, SUBCUENTA, \n"
            + " SSUBCUENTA, :PARTITION, \n"
            + " :DEFAULT_EXPIRE, CPERSONA_COMPANIA, \n"
            + " NUMERODIASPROVISION, \n"
            + " NUMERODIASCALENDARIO, FVENCIMIENTO, \n"
            + " CMONEDA, FPAGO, \n"
            + " CAPITALREDUCIDO, CAPITAL, \n"
            + " INTERES, COMISION, \n"
            + " SEGURO, CARGO, \n"
            + " ACCIONES, FDESDE, \n"
            + " NUMEROMENSAJE, NULL NUMEROMENSAJE_CADUCIDAD, VERSIONCONTROL ,NULL FABONO ,null ESTATUSPAGO\n"
            + "from tcuentacuotas \n"
            + "where numeromensaje_caducidad = :NUMEROMENSAJE_CADUCIDAD \n"
            + "and ccuenta = :CUENTA ";
    /**
     * Removes the closed rows once their copies exist; the copies have a null
     * NUMEROMENSAJE_CADUCIDAD, so this statement does not reach them.
     */
    private static final String SQL_DELETE_TQUOTAS = "delete from tcuentacuotas \n"
            + "where numeromensaje_caducidad = :NUMEROMENSAJE_CADUCIDAD \n"
            + "and ccuenta = :CUENTA ";

    /**
     * Each of these private steps flushes the session right after its update so the next statement
     * in the sequence works on the changed rows.
     */
    private void deleteFutureTquotas(String pMessageReverse, String pTaccount) throws Exception {
        SQLQuery qry = Helper.getSession().createSQLQuery(SQL_DELETE_FUTURE_QUOTAS);
        qry.setString("NUMEROMENSAJE_CADUCIDAD", pMessageReverse);
        qry.setString("CUENTA", pTaccount);
        qry.executeUpdate();
        Helper.getSession().flush();
    }

    private void openHistoryTquotas(String pMessageReverse, String pTaccount) throws Exception {
        // Partition value derived from the default expiry date by FormatDates, matching the fhasta
        // given to the copied rows.
        String partition = FormatDates.formatFPartition(ApplicationDates.DEFAULT_EXPIRY_DATE);
        SQLQuery qry = Helper.getSession().createSQLQuery(SQL_OPEN_TQUOTAS);
        qry.setString("NUMEROMENSAJE_CADUCIDAD", pMessageReverse);
        qry.setString("PARTITION", partition);
        qry.setTimestamp("DEFAULT_EXPIRE", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        qry.setString("CUENTA", pTaccount);
        qry.executeUpdate();
        Helper.getSession().flush();
    }

    private void deleteClosedTquotas(String pMessageReverse, String pTaccount) throws Exception {
        SQLQuery qry = Helper.getSession().createSQLQuery(SQL_DELETE_TQUOTAS);
        qry.setString("NUMEROMENSAJE_CADUCIDAD", pMessageReverse);
        qry.setString("CUENTA", pTaccount);
        qry.executeUpdate();
        Helper.getSession().flush();
    }

    /**
     * Order matters: vouchers go first because their subquery finds subaccounts through rows
     * closed by the message, which the last step deletes; the copy must run before deleting the
     * closed rows it reads from.
     */
    public void restoreHistoryTquotas(String pMessageExpire, Taccount pTaccount) throws Exception {
        this.deleteTaccountholdbackvoucher(pTaccount, pMessageExpire);
        this.deleteFutureTquotas(pMessageExpire, pTaccount.getPk().getCcuenta());
        this.openHistoryTquotas(pMessageExpire, pTaccount.getPk().getCcuenta());
        this.deleteClosedTquotas(pMessageExpire, pTaccount.getPk().getCcuenta());
    }

    /**
     * Deletes the account's voucher rows at the default expiry for subaccounts that have quota
     * rows closed by the given message.
     */
    private void deleteTaccountholdbackvoucher(Taccount pTaccount, String pMessageExpire) throws Exception {
        String SQL_DELETE_VOUCHER = "delete from TCUENTACOMPROBANTERETENCION \n"
                + "where ccuenta = :CUENTA \n"
                + "and subcuenta in ( select subcuenta from TCUENTACUOTAS tc \n"
                + "where tc.ccuenta =:CUENTA and tc.numeromensaje_caducidad = :NUMEROMENSAJE_CADUCIDAD ) \n"
                + "and fhasta = :vFecha ";
        SQLQuery qry = Helper.getSession().createSQLQuery(SQL_DELETE_VOUCHER);
        qry.setString("NUMEROMENSAJE_CADUCIDAD", pMessageExpire);
        qry.setString("CUENTA", pTaccount.getPk().getCcuenta());
        qry.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        qry.executeUpdate();
        Helper.getSession().flush();
    }
}
