/*
 * Reports the interest of an account's quotas, split into already paid and still pending, as one
 * read-only record in the table aliased INTERESES. getQuotaPendiente sums quota interest at the
 * default expiry timestamp, and adds a condition on whether the payment date fpago is set.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;

public class GetAccountInterest extends QueryCommand {

    private String hql_quota = "select sum(tq.interes) "
            + "from com.torravio.hb.persistence.acco.loan.Tquotasaccount tq "
            + "where tq.pk.ccuenta= :pcuenta and tq.pk.fhasta = :pfhasta ";

    @Override
    public Detail execute(Detail pDetail) throws Exception {

        TermVerifyControlField verify = new TermVerifyControlField();
        // CCUENTA is checked before it is read, since getValue() is dereferenced on the next line.
        verify.existField(pDetail, "CCUENTA");

        String vCuenta = pDetail.findFieldByName("CCUENTA").getValue().toString();

        Table tablecuotas = pDetail.findTableByAlias("INTERESES");
        tablecuotas.clearRecords();

        // For example, quotas with interest 10 (paid) and 5 and 5 (unpaid) give 10 here and 10 on
        // the next line.
        BigDecimal amountpagado = getQuotaPendiente(vCuenta, true);
        BigDecimal amountporpagar = getQuotaPendiente(vCuenta, false);
        Record registro = new Record();

        // PARAMETRO10 holds the paid interest and PARAMETRO11 the pending interest.
        Field fcampo = new Field("PARAMETRO10", (BigDecimal) BeanManager.convertObject(amountpagado, BigDecimal.class));
        registro.addField(fcampo);
        fcampo = new Field("PARAMETRO11", (BigDecimal) BeanManager.convertObject(amountporpagar, BigDecimal.class));
        registro.addField(fcampo);
        tablecuotas.addRecord(registro);

        tablecuotas.setReadonly(true);

        return pDetail;
    }

    public BigDecimal getQuotaPendiente(String pcuenta, boolean interespagado) throws Exception {

        UtilHB utilHB = new UtilHB();
        // The fragment starts with "and", so it must be appended after the base where clause. A
        // paid quota is one with a non-null fpago.
        String auxHql = (interespagado) ? "and tq.fpago is not null " : "and tq.fpago is null ";
        utilHB.setSentence(hql_quota + auxHql);
        utilHB.setString("pcuenta", pcuenta);
        utilHB.setTimestamp("pfhasta", ApplicationDates.getDefaultExpiryTimestamp());
        BigDecimal amount = (BigDecimal) BeanManager.convertObject(utilHB.getObject(), BigDecimal.class);

        return amount;
    }
}
