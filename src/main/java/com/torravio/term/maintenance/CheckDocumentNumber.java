/*
 * Decides whether a document number of a given type may be used by the current branch and office,
 * and sets DISPONIBLE to true on the transaction when it may. executeNormal first checks a company
 * parameter to see whether the request's product is exempt. If it is not, the number must fall
 * inside a range received by the branch, office and optionally the user, and no account may
 * already hold it. For reprints, a number that is already held is still accepted when its account
 * record was annulled. executeNormal sets the optional user in an instance field before
 * documentosEntregados reads it.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Tdocumentaccount;
import com.torravio.hb.persistence.acco.TdocumentaccountKey;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CheckDocumentNumber extends MaintenanceCommand {

    /**
     * Selects the first and last number of every current range of this document type handed to the
     * company, branch and office with delivery status REC; each row is one inclusive range.
     */
    private static final String HQL_DOCUMENTS = "select tude.numerodocumentoinicial, tude.numerodocumentofinal from com.torravio.hb.persistence.safe.Tuserhandeddocument tude " +
            " where tude.pk.fhasta = :fhasta and tude.pk.ctipodocumentoproducto = :documento and tude.pk.cpersona_compania = :cia and tude.csucursal = :sucursal and tude.coficina = :oficina " +
            " and estatusentrega = 'REC' ";
    /**
     * Appended to HQL_DOCUMENTS only when a user was sent, so only ranges handed to that user are
     * kept.
     */
    private static final String HQL_USER = " and tude.pk.cusuario = :usuario ";
    /**
     * Set by executeNormal on each call, and null when USUARIOCRI has no value;
     * documentosEntregados reads it to decide whether to add and bind the user filter.
     */
    private Object usuario;

    /**
     * Matches a current account-document row with this type and number on any account; any hit
     * means the number is taken.
     */
    private static final String HQL_USED_DOCUMENTS = "select tcd.pk.numerodocumento from com.torravio.hb.persistence.acco.Tdocumentaccount tcd where tcd.pk.fhasta = :fhasta and tcd.pk.ctipodocumentoproducto = :documento and tcd.pk.numerodocumento = :numDoc";


    public CheckDocumentNumber() {
        super();
    }

    /**
     * <p>
     * Validates that a document number is available for the branch and office.
     * The document type falls back to the plugin's parameter when not sent.
     * </p>
     * <b>fields:</b> <li> <b>TIPODOCPROD</b>: Type of the product document
     * <li> <b>NUMERODOCUMENTO</b>: Number to validate availability of
     * insertion
     *
     * @param pDetail
     *            Transaction
     * @return Detail result transaction
     * @throws Exception
     */
    public Detail executeNormal(Detail pDetail) throws Exception {
        String prodGroup = pDetail.findFieldByNameCreate("PRODUCTGROUP")
                .getStringValue();
        String prod = pDetail.findFieldByNameCreate("PRODUCT").getStringValue();
        // Text value of the company parameter OMIT_TERM_DOCNUM_VAL, or null when the company has
        // no current row for it.
        String param = getTermPorductToOmit(pDetail);

        // Validation runs unless the parameter equals the product group followed by the product.
        // Example: group 01 and product 05 give 0105. A parameter of 0105 skips straight to
        // setting DISPONIBLE, while 0106 or a missing parameter runs the full check.
        if ((StringUtils.isEmpty(prodGroup) && StringUtils.isEmpty(prod) && StringUtils.isEmpty(param))
                || (param == null || !param.equals(prodGroup.concat(prod)))) {

        // NUEVONUMERO stands in when NUMERODOCUMENTO has no value; if both are empty, the check
        // below raises CON010.
        Object numeroDocumento = pDetail.findFieldByNameCreate("NUMERODOCUMENTO").getValue() == null ?
                pDetail.findFieldByNameCreate("NUEVONUMERO").getValue() :
                pDetail.findFieldByNameCreate("NUMERODOCUMENTO").getValue();
        // When TIPODOCPROD is not sent, the type comes from getParameter; a null from either
        // raises CON010 below.
        Object tipoDocumento = pDetail.findFieldByNameCreate("TIPODOCPROD").getValue() != null ?
		    			   pDetail.findFieldByNameCreate("TIPODOCPROD").getValue() : getParameter();
        Object reimpresion = pDetail.findFieldByNameCreate("REIMPRESION").getValue();
        usuario = pDetail.findFieldByNameCreate("USUARIOCRI").getValue() != null ?
        		  pDetail.findFieldByNameCreate("USUARIOCRI").getValue() : null;

        if (tipoDocumento == null)
            throw new TorravioException("CON010",
                    "PARÁMETRO NO ENVIADO, O ENVIADO CON FORMATO ERRÓNEO",
                    new Object[] { ("TIPO DE DOCUMENTO") });

        if (numeroDocumento == null)
            throw new TorravioException("CON010",
                    "PARÁMETRO NO ENVIADO, O ENVIADO CON FORMATO ERRÓNEO",
                    new Object[] { ("NÚMERO DE DOCUMENTO") });

        // The number is converted to Long here so the range test is numeric, but to String for the
        // key lookups below.
        Boolean sucOf = documentosEntregados((String)BeanManager.convertObject(tipoDocumento, String.class),
                pDetail.getCompany(), pDetail.getOriginBranch(),
                pDetail.getOriginOffice(),(Long)BeanManager.convertObject(numeroDocumento, Long.class));

        // True means free: no account currently uses the number.
        Boolean ocupado = documentosOcupados((String)BeanManager.convertObject(tipoDocumento, String.class),
                (String)BeanManager.convertObject(numeroDocumento, String.class));

        // Only a reprint can rescue a taken number, and it then requires CUENTA so the existing
        // row for that account can be read.
        if (reimpresion != null && !ocupado) {
            Object cuenta = pDetail.findFieldByNameCreate("CUENTA").getValue();
            if (cuenta == null)
                throw new TorravioException("CON010",
                        "PARÁMETRO NO ENVIADO, O ENVIADO CON FORMATO ERRÓNEO",
                        new Object[] { "CUENTA" });
            // Replaces the availability result: a taken number becomes usable when this account's
            // record for it carries both an annulment user and an annulment date.
            ocupado = documentoMismaCuenta((String)BeanManager.convertObject(cuenta, String.class),
                    (String)BeanManager.convertObject(numeroDocumento, String.class),
                    (String)BeanManager.convertObject(tipoDocumento, String.class), pDetail.getCompany());
        }

        // Both must hold: a number inside a received range but taken, or free but outside every
        // range, fails with DPL121.
        if (!sucOf || !ocupado)
            throw new TorravioException(
                    "DPL121",
                    "DOCUMENTO NO DISPONIBLE, O NO ASIGNADO A LA SUCURSAL - OFICINA",
                    new Object[] {});

        pDetail.findFieldByNameCreate("DISPONIBLE").setValue("true");

        return pDetail;
        }

        pDetail.findFieldByNameCreate("DISPONIBLE").setValue("true");

        return pDetail;
    }


    /**
     * <p>
     * Checks whether the document number lies within a range of documents
     * received by the branch and office (and by the user, when given)
     * </p>
     *
     * @param documento
     *            Document type
     * @param cia
     *            Company identifier
     * @param branch
     *            Branch identifier
     * @param office
     *            Office number
     * @param numeroDocumento
     *            Document number to look for
     *
     * @return Boolean Indicates whether the number is within a received range
     * @throws Exception
     */
    public Boolean documentosEntregados(String documento, Integer cia,
            Integer branch, Integer office,Long numeroDocumento ) throws Exception {
        Boolean band = false;
        UtilHB docs = new UtilHB();
        String sql = HQL_DOCUMENTS;

        if(usuario != null){
        	sql = sql.concat(HQL_USER);
        }
        docs.setSentence(sql);
        docs.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        docs.setString("documento", documento);
        docs.setInteger("cia", cia);
        docs.setInteger("sucursal", branch);
        docs.setInteger("oficina", office);
        if(usuario != null){
        	docs.setString("usuario", (String)BeanManager.convertObject(usuario, String.class));
        }
        List<Object> numbersDocs = docs.getList(false);

        if (!numbersDocs.isEmpty()) {
            for (int i = 0; i < numbersDocs.size(); i++) {
                Object[] obj = (Object[]) numbersDocs.get(i);
                Long docInicial = (Long)BeanManager.convertObject(obj[0], Long.class);
                Long docFinal = (Long)BeanManager.convertObject(obj[1], Long.class);

                // Bounds are inclusive and the first matching range returns. Example: with ranges
                // 100 to 150 and 300 to 320, number 150 returns true, while 200 returns false
                // after every range is tried.
                if (numeroDocumento >= docInicial && numeroDocumento <= docFinal) {
                    return band = true;
                }
            }
        }
        return band;
    }

    /**
     * Returns true when the document number is not yet used by any account.
     */
    public Boolean documentosOcupados(String documento, String numeroDoc)
            throws Exception {

        UtilHB used_docs = new UtilHB();
        used_docs.setSentence(HQL_USED_DOCUMENTS);
        used_docs
                .setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        used_docs.setString("documento", documento);
        used_docs.setString("numDoc", numeroDoc);

        List<Object[]> result = used_docs.getList(false);

        // A null or empty result means no account holds the number, so the method returns true;
        // any row returns false.
        return result == null || result.isEmpty() ? true : false;
    }

    /**
     * Reads the current account-document row by account, company, number and type, and returns
     * true only when that row exists with both its annulment user and annulment date set; a
     * missing row or a missing value gives false.
     */
    public Boolean documentoMismaCuenta (String cuenta, String numeroDocumento, String tipoDocumento, Integer cia) {
        Boolean band = false;
        TdocumentaccountKey beanPk = new TdocumentaccountKey (cuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cia, numeroDocumento, tipoDocumento );
        Tdocumentaccount bean = (Tdocumentaccount)Helper.getBean(Tdocumentaccount.class
                , beanPk);
        if ( bean != null) {
            Object usuario = bean.getCusuario_anulacion();
            Object fAnulacion = bean.getFanulacion();

            band = (usuario != null && fAnulacion != null) ? true : false;
        }

        return band;
    }

    private String getTermPorductToOmit(Detail det) {
        TsystemparametercompanyKey tspcKey = new TsystemparametercompanyKey(
                det.getCompany(), "OMIT_TERM_DOCNUM_VAL",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tsystemparametercompany tspc = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, tspcKey);
        String product = tspc == null ? null : tspc.getValortexto();
        return product;
    }

    /**
     * Nothing to undo: the check only reads stored data and sets a field on the detail, so the
     * detail is returned unchanged.
     */
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
