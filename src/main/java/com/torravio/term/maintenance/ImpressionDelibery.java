/*
 * Records that a term-deposit certificate has been handed to a named person. executeNormal runs
 * three steps in a fixed order. filldata reads the request fields, loads the account and checks
 * that a term account exists. validate checks the account status and the state of the certificate.
 * save writes the delivery data and custody entry onto the certificate and resets the account's
 * operating condition. The steps share state through the instance fields, so save depends on both
 * earlier steps having run.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Tdocumentaccount;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.term.acco.OperativeConditionsTypes;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

import java.sql.Date;

public class ImpressionDelibery extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Loaded by filldata under the default expiry key, then read by both validate and save.
     */
    private Taccount taccount;

    /**
     * Identification of the person receiving the certificate; set to an empty string when the
     * field holds null.
     */
    private String   vIdentificacion;

    /**
     * Name of the person receiving the certificate; filldata leaves it non-null and non-empty or
     * throws.
     */
    private String   vNombreEntrega;

    /**
     * Certificate document for the account, looked up in validate and then filled in and persisted
     * by save.
     */
    private Tdocumentaccount tdocumentaccount;

    @Override
	public Detail executeNormal(Detail pDetail) throws Exception {
        // filldata must come first because validate reads taccount, and validate must come before
        // save because it sets tdocumentaccount.
        filldata(pDetail);
        
        validate();
        
        save(pDetail);
        
        return pDetail;
    }

    /**
     * Runs its checks in order and throws on the first one that fails, so no data is written
     * unless every check passes.
     */
    private void validate() throws Exception {
        
        // Valida que el estatus de la cuenta sea activo
        if (taccount.getCestatuscuenta().compareTo(AccountStatusTypes.ACTIVE.getStatus()) != 0) {
            throw new TorravioException("DPL020", "LA CUENTA {0} NO SE ENCUENTRA ACTIVA", 
                    new Object[] { taccount.getPk().getCcuenta() });
        }
    
        // The certificate is found from the account entity, not from a separate document number in
        // the request.
        tdocumentaccount = TermHelper.getInstance().getTcuentaDocument(taccount);

        if (tdocumentaccount == null) {
            throw new TorravioException("DPL042", "CERTIFICADO {0} NO ENCONTRADO", 
                    new Object[] { taccount.getPk().getCcuenta() });
        }
        //Valida Que exista fecha de emisión para poder entregar el Certificado
        if (tdocumentaccount.getFemision()==null){
            throw new TorravioException("DPL041", "CERTIFICADO {0} NO PUEDE ENTREGARSE", 
                    new Object[] { taccount.getPk().getCcuenta() });
        }        
        //Valida que no tenga fecha de autorizacion
        if (tdocumentaccount.getFautorizacion()!=null){
            throw new TorravioException("DPL041", "CERTIFICADO {0} NO PUEDE ENTREGARSE", 
                    new Object[] { taccount.getPk().getCcuenta() });
        }
        //Valida que el certificado no este entregado
        if (tdocumentaccount.getNombreentrega()!=null){
            throw new TorravioException("DPL043", "CERTIFICADO {0} YA ENTRGADO A {1}",
                    new Object[] { tdocumentaccount.getPk().getNumerodocumento(),tdocumentaccount.getNombreentrega() });
        }
        
    }

    /**
     * Relies on tdocumentaccount, taccount and the recipient fields having been set by filldata
     * and validate.
     */
    public void save(Detail pDetail) throws Exception {
        //Agrega nombre y identificacion de la persona a quien se esta entregando el Certificado
        tdocumentaccount.setIdentificacionentrega(vIdentificacion);
        tdocumentaccount.setNombreentrega(vNombreEntrega);
        //Agrega fecha y usuario de ingreso en custodia
        String date= pDetail.findFieldByNameCreate("FINGRESO").getStringValue(); 
        tdocumentaccount.setFingresocustodio((Date)BeanManager.convertObject(date, Date.class));
        tdocumentaccount.setCusuario_ingresocustodio(pDetail.findFieldByNameCreate("CUSUARIO").getStringValue());
        //Persiste el Certificado
        Helper.saveOrUpdate(tdocumentaccount);
        //Cambia condicion operativa a normal
        taccount.setCcondicionoperativa(OperativeConditionsTypes.NORMAL.getStatus());
        Helper.saveOrUpdate(taccount);
    }

    private void filldata(Detail pDetail) throws Exception {

        // existField checks that each of the three fields is present in the detail before any of
        // them is read.
        TermVerifyControlField verify = new TermVerifyControlField();
        verify.existField(pDetail, "CCUENTA");
        verify.existField(pDetail, "IDENTIFICACION");
        verify.existField(pDetail, "NOMBREENTREGA");
       
        String vCuenta = pDetail.findFieldByName("CCUENTA").getValue().toString();
        
        // Only a missing value is tolerated here; identification is optional and falls back to an
        // empty string.
        if (pDetail.findFieldByName("IDENTIFICACION").getValue() != null) {
            vIdentificacion = pDetail.findFieldByName("IDENTIFICACION").getValue().toString();
        } else {
            vIdentificacion = "";
        }
        Object nombreEntrega = pDetail.findFieldByName("NOMBREENTREGA").getValue();
        vNombreEntrega = nombreEntrega != null ? nombreEntrega.toString() : null;
        // Only the recipient name is enforced; both a null value and an empty string are rejected.
        if (vNombreEntrega == null || vNombreEntrega.compareTo("")==0){
            throw new TorravioException("DPL040", "LA IDENTIFICACION  Y NOMBRE SON OBLIGATORIOS", new Object[0]);
        }
        // The key targets the account row whose expiry equals the application's default expiry
        // timestamp, for the detail's company.
        TaccountKey taccountKey = new TaccountKey(vCuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pDetail
                .getCompany());
        taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
        if (taccount == null) {
            throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA", new Object[] {});
        }

        // Calculando la cuenta de plazo
        Ttermaccount ttermaccount = TermHelper.getInstance().getTermAccount(
                taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta());
        if (ttermaccount == null) {
            throw new TorravioException("DPL022", "CUENTA PLAZO NO LOCALIZADA", new Object[] {});
        }
    }

    /**
     * Reversal does nothing and returns the detail unchanged.
     */
    @Override
	public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
