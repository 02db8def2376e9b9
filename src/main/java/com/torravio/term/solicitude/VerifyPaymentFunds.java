/*
 * Checks that a solicitude has both funding origins and funding destinations recorded, each with a
 * nonzero amount, and rejects it otherwise. executeNormal reads the CSOLICITUD field from the
 * detail and loads the solicitude by a key built from that number, sequence 1, the default expiry
 * timestamp and the detail's company. It then runs the origin check before the destination check.
 * Each check fetches its list through SolicitudeHelper using the solicitude's company, number and
 * sequence. It raises one error when the list is empty and another at the first entry whose amount
 * is null or zero.
 */
package com.torravio.term.solicitude;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.soli.Tsolicitude;
import com.torravio.hb.persistence.soli.TsolicitudeKey;
import com.torravio.hb.persistence.soli.Tsolicitudefordisbursement;
import com.torravio.hb.persistence.soli.Tsolicitudeforpayment;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.solicitude.helper.SolicitudeHelper;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

/**
 * 
 * El command valida si los montos de origen y destino de fondos de la
 * solicitud han sido ingresados.
 * 
 */
public class VerifyPaymentFunds extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;
    /**
     * Reassigned from Helper.getSession() at the start of every executeNormal call.
     */
    protected Session session;


    public Detail executeNormal(Detail pDetail) throws Exception {
        this.session = Helper.getSession();
        SolicitudeHelper solicitudeHelper = SolicitudeHelper.getInstance();
        TermVerifyControlField verify = new TermVerifyControlField();
        // Runs before the next line reads the field's long value.
        verify.existField(pDetail, "CSOLICITUD");
        Long csolicitud = pDetail.findFieldByName("CSOLICITUD").getLongValue();

        // Sequence is fixed at 1 and the expiry is the default timestamp, so only that version of
        // the solicitude is loaded.
        TsolicitudeKey tsolicitudeKey = new TsolicitudeKey(csolicitud, 1, ApplicationDates.getDefaultExpiryTimestamp(),
                pDetail.getCompany());
        Tsolicitude pSolicitude = (Tsolicitude) Helper.getBean(Tsolicitude.class, tsolicitudeKey);
        // Origins are checked first, so a solicitude lacking both lists reports DPL081 rather than
        // DPL083; the false flag goes straight to getForPaymentSolicitude.
        verificarOrigenFondos(pSolicitude, solicitudeHelper, false);
        verificarDestinoFondos(pSolicitude, solicitudeHelper);
        // The detail is returned unchanged; the command only validates.
        return pDetail;
    }

    /**
     * Reversal is not supported and always throws.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    private void verificarOrigenFondos(Tsolicitude pSolicitude, SolicitudeHelper pSolicitudeHelper,
            boolean isPaymentObligation) throws Exception {

        List<Tsolicitudeforpayment> forpaymentsSolicitude = new ArrayList<Tsolicitudeforpayment>();
        forpaymentsSolicitude = pSolicitudeHelper.getForPaymentSolicitude(pSolicitude.getPk().getCpersona_compania(),
                pSolicitude.getPk().getCsolicitud(), pSolicitude.getPk().getSecuencia(), isPaymentObligation);
        // An empty origin list fails with DPL081, carrying the solicitude number as a string.
        if (forpaymentsSolicitude.isEmpty()) throw new TorravioException("DPL081",
                "EL # SOLICITUD {0} NO SE LE HA DEFINIDO ORIGENES DE FONDOS", new Object[] { String.valueOf(pSolicitude
                        .getPk().getCsolicitud()) });

        for (Tsolicitudeforpayment forpaymentSolicitude : forpaymentsSolicitude) {
            // compareTo is used so that any scale of zero fails: 0.00 compared with
            // BigDecimal.ZERO gives 0 and is rejected, whereas equals would not match. Negative
            // amounts pass this test.
            if (forpaymentSolicitude.getMonto() == null
                    || forpaymentSolicitude.getMonto().compareTo(BigDecimal.ZERO) == 0)
                throw new TorravioException("DPL082",
                        "LA SOLICITUD {0} NO INGRESO CORRECTAMENTE EL VALOR DE ORIGENES DE FONDOS",
                        new Object[] { String.valueOf(pSolicitude.getPk().getCsolicitud()) });

        }

    }


    private void verificarDestinoFondos(Tsolicitude pSolicitude, SolicitudeHelper pSolicitudeHelper) throws Exception {

        List<Tsolicitudefordisbursement> fordisbursementSolicitude = new ArrayList<Tsolicitudefordisbursement>();
        fordisbursementSolicitude = pSolicitudeHelper.getForDisbursementSolicitude(
                pSolicitude.getPk().getCpersona_compania(), pSolicitude.getPk().getCsolicitud(), pSolicitude.getPk()
                        .getSecuencia());
        // Same rule as for origins, with codes DPL083 for an empty list and DPL084 for a null or
        // zero amount.
        if (fordisbursementSolicitude.isEmpty()) throw new TorravioException("DPL083",
                "EL # SOLICITUD {0} NO SE LE HA DEFINIDO DESTINO DE FONDOS", new Object[] { String.valueOf(pSolicitude
                        .getPk().getCsolicitud()) });

        for (Tsolicitudefordisbursement fordisbursement : fordisbursementSolicitude) {
            if (fordisbursement.getMonto() == null || fordisbursement.getMonto().compareTo(BigDecimal.ZERO) == 0)
                throw new TorravioException("DPL084",
                        "LA SOLICITUD {0} NO INGRESO CORRECTAMENTE EL VALOR DE DESTINO DE FONDOS",
                        new Object[] { String.valueOf(pSolicitude.getPk().getCsolicitud()) });
        }
    }
    
}
