// Stand-in for the platform: reads a company's system parameters (TSYSTEMPARAMETERCOMPANY, current row).
package com.torravio.general;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;

public final class ParameterHelper {

    private static final ParameterHelper INSTANCE = new ParameterHelper();

    private ParameterHelper() {
    }

    public static ParameterHelper getInstance() {
        return INSTANCE;
    }

    private Tsystemparametercompany get(String pName, Integer pCompany) {
        return (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class,
            new TsystemparametercompanyKey(pCompany, pName, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
    }

    /** The numeric value of the parameter, or null when the parameter or its value is missing. */
    public Integer obtainParameterNumber(String pName, Integer pCompany) {
        Tsystemparametercompany p = get(pName, pCompany);
        return p == null || p.getValornumerico() == null ? null : p.getValornumerico().intValue();
    }

    /** The text value of the parameter, or null when it is missing. */
    public String obtainParameterText(String pName, Integer pCompany) {
        Tsystemparametercompany p = get(pName, pCompany);
        return p == null ? null : p.getValortexto();
    }

    /** The value of the parameter, its text or else its number; null (no error) when it is missing. */
    public Object obtainParameterObjectWithOutError(String pName, Integer pCompany) {
        Tsystemparametercompany p = get(pName, pCompany);
        if (p == null) {
            return null;
        }
        return p.getValortexto() != null ? p.getValortexto() : p.getValornumerico();
    }
}
