// Stand-in for the platform: the numbering of electronic vouchers, one sequence per document code.
package com.torravio.general.maintenance;

import com.torravio.common.Helper;
import java.math.BigDecimal;

public final class ElectronicVoucherSequenceGenerator {

    private ElectronicVoucherSequenceGenerator() {
    }

    /** The next number of the document code's sequence, starting at 1. */
    public static long getNextSequenceCode(String pDocumentCode) {
        if (Helper.getSession().createSQLQuery("UPDATE TSECUENCIACOMPROBANTES SET VALOR = VALOR + 1 WHERE CODIGO = :code")
            .setParameter("code", pDocumentCode).executeUpdate() == 0) {
            Helper.getSession().createSQLQuery("INSERT INTO TSECUENCIACOMPROBANTES (CODIGO, VALOR) VALUES (:code, 1)")
                .setParameter("code", pDocumentCode).executeUpdate();
        }
        return ((BigDecimal) Helper.getSession().createSQLQuery("SELECT VALOR FROM TSECUENCIACOMPROBANTES WHERE CODIGO = :code")
            .setParameter("code", pDocumentCode).uniqueResult()).longValue();
    }
}
