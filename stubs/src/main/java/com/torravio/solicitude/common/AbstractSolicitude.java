// Stand-in for the platform: the solicitude (request for a product) that the product hooks complete, and its saving.
package com.torravio.solicitude.common;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.RecordUtil;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.soli.Tcategoryratesolicitude;
import com.torravio.hb.persistence.soli.Tsolicitude;
import com.torravio.solicitude.helper.SolicitudeHelper;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import org.apache.log4j.Logger;

public class AbstractSolicitude {

    /** The request tables the solicitude process saves after the product's hook. */
    private static final String[] TABLES = { "TSOLICITUDPLAZO", "TSOLICITUDLIQUIDACION", "TSOLICITUDCUOTAS",
        "TSOLICITUDCUOTASCATEGORIAS" };

    private final Detail request;
    private final Tsolicitude tsolicitude;
    private List<Tcategoryratesolicitude> tCategoryRateSolicitude = new ArrayList<Tcategoryratesolicitude>();

    /** The current solicitude the request names by CSOLICITUD and SECUENCIA (1 when not given). */
    public AbstractSolicitude(Detail pRequest) throws Exception {
        request = pRequest;
        Long number = pRequest.findFieldByNameCreate("CSOLICITUD").getLongValue();
        Integer sequence = pRequest.findFieldByNameCreate("SECUENCIA").getIntegerValue();
        tsolicitude = SolicitudeHelper.getInstance().getSolicitude(pRequest.getCompany(), number,
            sequence == null ? 1 : sequence);
        if (tsolicitude == null) {
            throw new TorravioException("SOL012", "NO EXISTE NUMERO DE SOLICITUD {0}", new Object[] { number });
        }
    }

    public Detail getRequest() {
        return request;
    }

    public Logger getLog() {
        return TorravioLogger.getLogger();
    }

    public Tsolicitude getTsolicitude() {
        return tsolicitude;
    }

    public Long getSolicitudenumber() {
        return tsolicitude.getPk().getCsolicitud();
    }

    public Integer getCompany() {
        return request.getCompany();
    }

    public Date getAccountingDate() {
        return request.getAccountingDate();
    }

    public String getSubsystem() {
        return tsolicitude.getCsubsistema();
    }

    public String getProductGroup() {
        return tsolicitude.getCgrupoproducto();
    }

    public String getProduct() {
        return tsolicitude.getCproducto();
    }

    public String getCurrency() {
        return tsolicitude.getCmoneda();
    }

    public List<Tcategoryratesolicitude> getTCategoryRateSolicitude() {
        return tCategoryRateSolicitude;
    }

    public void setTCategoryRateSolicitude(List<Tcategoryratesolicitude> pList) {
        tCategoryRateSolicitude = pList;
    }

    /**
     * Saves what the hook completed: the records of the solicitude tables in the request and the
     * rate categories, each keyed to this solicitude where its key leaves a part empty.
     */
    public void save() throws Exception {
        for (String name : TABLES) {
            Table table = request.findTableByName(name);
            for (Record record : table == null ? new ArrayList<Record>() : table.getRecords()) {
                record.findFieldByNameCreate("CSOLICITUD").setValue(getSolicitudenumber());
                keyPart(record, "SECUENCIA", tsolicitude.getPk().getSecuencia());
                keyPart(record, "CPERSONA_COMPANIA", getCompany());
                keyPart(record, "FHASTA", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                Helper.getSession().merge(new RecordUtil(record, name).getBean());
            }
        }
        for (Tcategoryratesolicitude category : tCategoryRateSolicitude) {
            category.getPk().setSecuencia(tsolicitude.getPk().getSecuencia());
            category.getPk().setCpersona_compania(getCompany());
            Helper.getSession().merge(category);
        }
    }

    private static void keyPart(Record pRecord, String pName, Object pValue) {
        if (pRecord.findFieldByNameCreate(pName).getValue() == null) {
            pRecord.findFieldByName(pName).setValue(pValue);
        }
    }
}
