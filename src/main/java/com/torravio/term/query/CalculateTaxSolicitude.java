/*
 * Decides whether a term-deposit request is taxed and, if so, stores the tariff percentage for the
 * request's product and tax event in the detail's PORCENTAJE field. execute loads the request, its
 * term and the event; verifyParameters then loads the client person and the company switches into
 * instance fields that verifyTerm, verifyObligations and verifyPerson read, so it must run before
 * them. A natural person is taxed when the term is below the day limit or the request's persons
 * have obligations. verifyPerson is a separate test, so calculateTax can run twice, rewriting the
 * same field.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical;
import com.torravio.hb.persistence.person.juri.Vfinancialinstitutionperson;
import com.torravio.hb.persistence.soli.Tpersonsolicitude;
import com.torravio.hb.persistence.soli.Tsolicitude;
import com.torravio.hb.persistence.soli.TsolicitudeKey;
import com.torravio.hb.persistence.soli.term.Ttermsolicitude;
import com.torravio.hb.persistence.soli.term.TtermsolicitudeKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.term.batch.helper.ProcessTypes;
import com.torravio.term.common.TermHelper;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.hibernate.SQLQuery;

/**
 * Clase encargada de realizar el calculo del impuesto
 */
public class CalculateTaxSolicitude extends QueryCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Company-type codes read from the term properties on every execute; verifyPerson compares the
     * juridical company type against them.
     */
    private String financiera_publica = null;

    private String financiera_privada = null;

    /**
     * Client person of the request; verifyParameters uses it to load tperson.
     */
    private Integer cpersona;

    /**
     * Each switch starts false and becomes true only when verifyParameters finds its company
     * parameter with numeric value 1. A missing parameter does not reset it, so on a reused
     * instance a value from an earlier execute stays in force.
     */
    private Boolean validateloan = false;

    private Boolean validateperson = false;

    private Boolean validateterm = false;

    private Boolean validateobligations = false;

    private Boolean validateinterface = false;

    /**
     * Term of the request; it is only set when a term row exists, otherwise it keeps its previous
     * value, which is null on a first call.
     */
    private Integer plazo;

    /**
     * Day limit from VALIDATEDAYSTERM; verifyTerm needs the term to be strictly below it.
     */
    private Integer daysTerm;

    private Tperson tperson;

    private Tsubsystemtransactionevent event;

    /**
     * Current juridical data of the person, or null when there is none, in which case verifyPerson
     * skips the company-type checks and treats a juridical person as taxed.
     */
    private Tbasicinformationjuridical lTbasicinformationjuridical = null;

    private static final String PORCENTAJE = "PORCENTAJE";

    private static final String HQL_TPERSONJUR = " from com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical tbi "
            + "where tbi.pk.cpersona = :cpersona and tbi.pk.fhasta = :fhasta";

    /**
     * Looks the person up in the financial-institution view by person code alone.
     */
    private static final String HQL_EXIST = " from com.torravio.hb.persistence.person.juri.Vfinancialinstitutionperson vf "
            + "where vf.pk.cpersona = :cpersona " ;

    /**
     * Current links between persons and the request for one company, used to check every related
     * person for obligations.
     */
    private static final String HQL_TPERSONASOLICITUDE = " from com.torravio.hb.persistence.soli.Tpersonsolicitude t "
            + "where t.pk.cpersona_compania = :compania and t.pk.csolicitud = :csolicitude and t.pk.fhasta = :fhasta";

    private Ttermsolicitude ttermsolicitude;

    private Tsolicitude tsolictude;

    /**
     * Only used to ask whether the request has a linked loan.
     */
    private TermHelper termHelper = new TermHelper();

    /**
     * Método encargado de mostrar por pantalla el impuesto por renovación de la
     * apertura de un deposito a plazo.
     * 
     */
    public Detail execute(Detail pDetail) throws Exception {

        Configuration properties = PropertiesHandler.getConfig("term");
        financiera_publica = properties.getString("financial_public");
        financiera_privada = properties.getString("financial_private");

        // Obteniendo parametros del detail
        Long csolicitud = pDetail.findFieldByName("CSOLICITUD").getLongValue();

        // The request is read at sequence 1 with the default expiry timestamp as its validity end,
        // as every lookup in this class does.
        TsolicitudeKey tsolicitudeKey = new TsolicitudeKey(csolicitud, 1, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                pDetail.getCompany());

        tsolictude = (Tsolicitude) Helper.getBean(Tsolicitude.class, tsolicitudeKey);
        cpersona = tsolictude.getCpersona_cliente();

        // Obtenemos el plazo de la solicitud
        TtermsolicitudeKey keyterm = new TtermsolicitudeKey(tsolictude.getPk().getCsolicitud(),
                tsolictude.getPk().getSecuencia(), tsolictude.getPk().getCpersona_compania(),
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // This local variable, not the field of the same name, receives the term row.
        Ttermsolicitude ttermsolicitude = (Ttermsolicitude) Helper.getBean(Ttermsolicitude.class, keyterm);

        if (ttermsolicitude != null) {
            plazo = ttermsolicitude.getPlazo();
        }
        // Obteniendo el evento
        event = FinancialHelper.getInstance().getTsubsystemtransactionevent(tsolictude.getCsubsistema(),
                ProcessTypes.PAYMENTAX.getProcess(), tsolictude.getPk().getCpersona_compania());

        // Obteniendo parametros para el query
        verifyParameters(pDetail.getCompany());
        // Needs tperson, which verifyParameters has just loaded.
        UtilHB utilHB = new UtilHB(HQL_TPERSONJUR);
        utilHB.setInteger("cpersona", tperson.getPk().getCpersona());
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        lTbasicinformationjuridical = (Tbasicinformationjuridical) utilHB.getObject();

        // Validamos para persona natural el valor del día del plazo y si tiene
        // sobregiros o prestamos para realizar el calculo del impuesto
        if ((tperson.getCtipopersona().compareTo("NAT") == 0)
                && (verifyTerm(validateterm) || verifyObligations(validateobligations,
                        tsolictude.getPk().getCsolicitud(), tsolictude.getPk().getCpersona_compania()))) {
            calculateTax(pDetail);
        }

        // Validamos si a la persona le corresponde el calculo del impuesto
        if (verifyPerson(validateperson)) {
            // This test does not depend on the one above; a natural person passing both gets
            // calculateTax twice.
            calculateTax(pDetail);
        }

        return pDetail;
    }

    /**
     * Método encargado de verificar los parámetros de configuración
     * 
     * @throws Exception
     */
    private void verifyParameters(Integer compania) throws Exception {
        // Obteniendo entidades Tperson del detail
        TpersonKey keyPerson = new TpersonKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        tperson = (Tperson) Helper.getBean(Tperson.class, keyPerson);

        // Obteniendo parametros de compañía
        TsystemparametercompanyKey KeyLoan = new TsystemparametercompanyKey(compania, "VALIDATELOAN",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tsystemparametercompany loan = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, KeyLoan);
        if (loan != null) {
            // The stored number is compared as an int against 1; the numeric value must be
            // present.
            Integer validate = loan.getValornumerico().intValue();
            validateloan = (validate.compareTo(Constant.BD_ONE_INTEGER) == 0);
        }
        TsystemparametercompanyKey KeyPerson = new TsystemparametercompanyKey(compania, "VALIDATEPERSON",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tsystemparametercompany person = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class,
                KeyPerson);
        if (person != null) {
            Integer validate = person.getValornumerico().intValue();
            validateperson = (validate.compareTo(Constant.BD_ONE_INTEGER) == 0);
        }
        TsystemparametercompanyKey KeyTerm = new TsystemparametercompanyKey(compania, "VALIDATETERM",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tsystemparametercompany term = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, KeyTerm);
        if (term != null) {
            Integer validate = term.getValornumerico().intValue();
            validateterm = (validate.compareTo(Constant.BD_ONE_INTEGER) == 0);
        }
        TsystemparametercompanyKey KeyOverdraw = new TsystemparametercompanyKey(compania, "VALIDATEOVERDRAW",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tsystemparametercompany overdraw = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class,
                KeyOverdraw);
        if (overdraw != null) {
            Integer validate = overdraw.getValornumerico().intValue();
            validateobligations = (validate.compareTo(Constant.BD_ONE_INTEGER) == 0);
        }
        TsystemparametercompanyKey KeyDays = new TsystemparametercompanyKey(compania, "VALIDATEDAYSTERM",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tsystemparametercompany days = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, KeyDays);
        if (days != null) {
            // Unlike the switches, this keeps the number itself, used as the term limit.
            daysTerm = days.getValornumerico().intValue();
        }

        // Interfaz valida si el cliente tiene obligaciones
        TsystemparametercompanyKey Keyinterface = new TsystemparametercompanyKey(compania, "INTERFAZHANDLETERM",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tsystemparametercompany handleinterface = (Tsystemparametercompany) Helper.getBean(
                Tsystemparametercompany.class, Keyinterface);
        if (handleinterface != null) {
            Integer validate = handleinterface.getValornumerico().intValue();
            // When on, verifyObligations asks the database about every person linked to the
            // request.
            validateinterface = (validate.compareTo(Constant.BD_ONE_INTEGER) == 0);
        }
    }

    /**
     * Método encargado de realizar la validación para persona natural
     * 
     * @param validateterm
     * @return
     * @throws Exception
     */
    private Boolean verifyTerm(Boolean validateterm) throws Exception {

        // For example, with the switch on, a 30-day term against a limit of 90 gives true; a
        // 90-day term gives false because the comparison is strict; any missing value gives false.
        return (validateterm && plazo != null && daysTerm != null && (plazo.intValue() < daysTerm.intValue()));
    }

    /**
     * Método encargado de establecer el porcentaje de impuesto de la solicitud
     * 
     * @param pDetail
     * @throws Exception
     */
    private void calculateTax(Detail pDetail) throws Exception {
        // The request copy is built from the detail, emptied of items and stamped with the tax
        // event's subsystem, transaction and version; the event must have been loaded by execute.
        FinancialRequest financialRequest = pDetail.toFinancialRequest();
        financialRequest.cleanItems();
        financialRequest.setSubsystem(this.event.getCsubsistema_transaccion());
        financialRequest.setTransaction(this.event.getCtransaccion());
        financialRequest.setVersion(this.event.getVersiontransaccion());

        String cgrupoproducto = tsolictude.getCgrupoproducto();
        String cproducto = tsolictude.getCproducto();
        String cmoneda = tsolictude.getCmoneda();
        String csubsistema = this.event.getCsubsistema_transaccion();
        String ctransaccion = this.event.getCtransaccion();
        String version = this.event.getVersiontransaccion();
        Integer rubro = this.event.getRubro();
        Integer compania = tsolictude.getPk().getCpersona_compania();
        // Calculando el porcentaje del impuesto
        Tariff tariff = new Tariff(compania, cgrupoproducto, cproducto, AccountStatusTypes.ACTIVE.getStatus(),
                cmoneda, csubsistema, ctransaccion, version, rubro, pDetail.getChannel(), BigDecimal.ONE);

        pDetail.findFieldByNameCreate(PORCENTAJE).setValue(tariff.calculate());
    }

    /**
     * Método encargado de verificar si a la persona le corresponde el impuesto
     * 
     * @param validateperson
     * @return
     * @throws Exception
     */
    private Boolean verifyPerson(Boolean validateperson) throws Exception {

        // With the switch on and an exemption flag present, the person is taxed unless the flag is
        // 1. Otherwise a juridical person is taxed by default: not when the company type is the
        // public financial one; for the private financial type or a passing term test, not when
        // non-profit is 1; not for any other type. With no juridical data it stays taxed. Every
        // remaining case, such as a natural person with the switch off, returns false.
        Boolean exentpersonjur = false;
        if (validateperson && (tperson.getExoneradoimpuesto() != null)) {
            exentpersonjur = (validateperson && (tperson.getExoneradoimpuesto().compareTo("1") != 0));
        } else if (tperson.getCtipopersona().equals("JUR")) {
            exentpersonjur = true;
            Vfinancialinstitutionperson lVfinancialinstitutionperson = null;

            String sinfinesdelucro = null;
            String controlado = null;

            UtilHB utilHB = new UtilHB(HQL_EXIST);
            utilHB.setInteger("cpersona", tperson.getPk().getCpersona());
            lVfinancialinstitutionperson = (Vfinancialinstitutionperson) utilHB.getObject();

            if (lTbasicinformationjuridical != null) {

                String ctipoempresa = lTbasicinformationjuridical.getCtipoempresa();
                sinfinesdelucro = lTbasicinformationjuridical.getSinfinesdelucro();
                controlado = lTbasicinformationjuridical.getControlado();

                if (ctipoempresa.compareTo(financiera_publica) == 0) {
                    return false;

                } else if (ctipoempresa.compareTo(financiera_privada) == 0 || ctipoempresa.compareTo(financiera_publica) == 0 || verifyTerm(validateterm)){

                    // Any non-profit value other than 1 falls through to the default, so the
                    // person is taxed.
                    if (sinfinesdelucro.compareTo("1") == 0) {
                        return false;

                    }
                }else 
                	return false;

            }

        }

        return exentpersonjur;
    }

    /**
     * Método encargado de verificar si una persona tiene obligaciones
     * 
     * @param validateobligations
     * @return
     * @throws Exception
     */
    private Boolean verifyObligations(Boolean validateobligations, Long csolicitude, Integer compania) throws Exception {

        // Variables
        Boolean hasObligations = false;
        Boolean overdrawsaccounts = false;
        Boolean loanaccounts = false;
        List<Tpersonsolicitude> lTpersonallsolicitude = null;

        // Each linked person is checked through the FOVERDRAWS database function with no early
        // exit, so one result of 1 is enough but every person is still queried.
        if (validateinterface == true) {

            // Obtenemos todas las personas relacionadas con la solicitud
            lTpersonallsolicitude = this.getAllCperson((tsolictude.getPk()).getCsolicitud(), compania);

            for (Tpersonsolicitude tcuepers : lTpersonallsolicitude) {
                Integer CPERSONA = tcuepers.getPk().getCpersona();

                // Verificamos si alguna persona relacionada a la solicitud
                // tiene
                // obligaciones
                SQLQuery qry = HbSession.getInstance().getSession().createSQLQuery("select FOVERDRAWS (?) from dual");
                qry.setInteger(0, CPERSONA);

                Integer cadena = (Integer) BeanManager.convertObject(qry.uniqueResult(), Integer.class);

                hasObligations = hasObligations || cadena.equals(Constant.BD_ONE_INTEGER);

            }

        }

        // The loan check runs only when the switch is on and the interface found nothing; a loan
        // linked to the request then counts as an obligation.
        if (validateobligations) {
            if (!hasObligations) {
                loanaccounts = this.termHelper.hasLoanSolicitude(tsolictude);
                if (overdrawsaccounts || loanaccounts) {
                    hasObligations = true;
                }
            }

        }

        return hasObligations;
    }

    /**
     * Obtiene todas las personas relacionadas a una solicitud
     * 
     * @param csolicitude
     *            Número de la solicitud
     * @param compania
     *            Compañía
     * @return Código de las personas
     */
    private List<Tpersonsolicitude> getAllCperson(Long csolicitude, Integer compania) throws Exception {

        // All three filters apply, so only links currently valid for that company and request are
        // returned.
        UtilHB utilHB = new UtilHB(HQL_TPERSONASOLICITUDE);
        utilHB.setLong("csolicitude", csolicitude);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setInteger("compania", compania);

        return utilHB.getList(false);
    }

}
