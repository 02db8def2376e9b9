// Stand-in for the platform: the approval of a solicitude that the product hooks work on (request, solicitude, new account).
package com.torravio.solicitude.common;

import com.torravio.fin.helper.AccountHelper;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.soli.Tsolicitude;
import com.torravio.solicitude.helper.SolicitudeHelper;
import java.sql.Date;

public class AbstractApproval {

    private final Detail request;
    private final Long solicitudeNumber;
    private final Integer internalSequence;
    private final String accountnumber;

    public AbstractApproval(Detail pRequest, Long pSolicitudeNumber, Integer pInternalSequence, String pAccountnumber) {
        this.request = pRequest;
        this.solicitudeNumber = pSolicitudeNumber;
        this.internalSequence = pInternalSequence;
        this.accountnumber = pAccountnumber;
    }

    public Detail getRequest() {
        return request;
    }

    public Integer getCompany() {
        return request.getCompany();
    }

    public Date getAccountingDate() {
        return request.getAccountingDate();
    }

    public Long getSolicitudeNumber() {
        return solicitudeNumber;
    }

    public Integer getInternalSequence() {
        return internalSequence;
    }

    /** The number of the account the solicitude opens. */
    public String getAccountnumber() {
        return accountnumber;
    }

    /** The current row of that account. */
    public Taccount getTaccount() {
        return new AccountHelper().getAccount(getCompany(), accountnumber);
    }

    /**
     * The approval process's part before the product's hook: the solicitude the request names
     * (CSOLICITUD, SECUENCIA 1 when not given) gets a new account of its product, in status
     * approved (001) at the request's branch and office, and is itself marked approved (002) with
     * that account, which the request's CCUENTA then holds.
     */
    public static AbstractApproval approve(Detail pRequest) throws Exception {
        Long number = pRequest.findFieldByNameCreate("CSOLICITUD").getLongValue();
        Integer sequence = pRequest.findFieldByNameCreate("SECUENCIA").getIntegerValue();
        Tsolicitude s = SolicitudeHelper.getInstance().getSolicitude(pRequest.getCompany(), number,
            sequence == null ? 1 : sequence);
        if (s == null) {
            throw new TorravioException("SOL012", "NO EXISTE NUMERO DE SOLICITUD {0}", new Object[] { number });
        }
        String account = GeneralHelper.getInstance().getAccountNumber(pRequest.getCompany(), s.getCsubsistema(),
            s.getCgrupoproducto(), s.getCproducto(), s.getCtipobanca(), null, pRequest.getOriginBranch(),
            pRequest.getOriginOffice(), s.getCmoneda());
        Taccount taccount = new Taccount(new TaccountKey(account, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
            pRequest.getCompany()), ApplicationDates.getDBTimestamp(), null, account);
        taccount.setCsubsistema(s.getCsubsistema());
        taccount.setCgrupoproducto(s.getCgrupoproducto());
        taccount.setCproducto(s.getCproducto());
        taccount.setCmoneda(s.getCmoneda());
        taccount.setCtipobanca(s.getCtipobanca());
        taccount.setCpersona_cliente(s.getCpersona_cliente());
        taccount.setCsolicitud(number);
        taccount.setCestatuscuenta("001");
        taccount.setCsucursal(pRequest.getOriginBranch());
        taccount.setCoficina(pRequest.getOriginOffice());
        taccount.setFapertura(s.getFapertura() != null ? s.getFapertura() : pRequest.getAccountingDate());
        taccount.setCusuario_ingreso(pRequest.getUser());
        Helper.save(taccount);
        s.setCcuenta(account);
        s.setCestatussolicitud("002");
        pRequest.findFieldByNameCreate("CCUENTA").setValue(account);
        return new AbstractApproval(pRequest, number, s.getPk().getSecuencia(), account);
    }
}
