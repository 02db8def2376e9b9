// Stand-in for the platform: the signers of a solicitude (its persons, TSOLICITUDPERSONAS).
package com.torravio.solicitude.common;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.soli.Tpersonsolicitude;
import com.torravio.hb.persistence.soli.TpersonsolicitudeKey;

public class SolicitudeSigners {

    /** The relationship of the principal holder. */
    private static final String PRINCIPAL = "PRI";

    private final Integer internalSequence;

    public SolicitudeSigners(Integer pInternalSequence) {
        internalSequence = pInternalSequence;
    }

    /** The solicitude's client signs as principal holder; a client already among its persons is kept as is. */
    public void process(AbstractSolicitude pAbstractSolicitude) throws Exception {
        TpersonsolicitudeKey key = new TpersonsolicitudeKey();
        key.setCsolicitud(pAbstractSolicitude.getSolicitudenumber());
        key.setSecuencia(internalSequence);
        key.setCpersona(pAbstractSolicitude.getTsolicitude().getCpersona_cliente());
        key.setCpersona_compania(pAbstractSolicitude.getCompany());
        key.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        if (Helper.getBean(Tpersonsolicitude.class, key) == null) {
            Tpersonsolicitude signer = new Tpersonsolicitude();
            signer.setPk(key);
            signer.setCrelacionproducto(PRINCIPAL);
            Helper.save(signer);
        }
    }
}
