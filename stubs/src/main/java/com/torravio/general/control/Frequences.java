// Stand-in for the platform: payment frequency codes (TFRECUENCIASID).
package com.torravio.general.control;

public enum Frequences {
    /** Paid once, at maturity. */
    VENCIMIENTO(0);

    private final Integer code;

    Frequences(Integer pCode) {
        code = pCode;
    }

    public Integer getCode() {
        return code;
    }
}
