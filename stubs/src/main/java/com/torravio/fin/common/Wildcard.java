// Stand-in for the platform: picks, among parameter rows, the one that fits given values.
package com.torravio.fin.common;

import com.torravio.hb.persistence.gene.Tclassificationrange;
import java.util.List;

public final class Wildcard {

    private static final Wildcard INSTANCE = new Wildcard();

    private Wildcard() {
    }

    public static Wildcard getInstance() {
        return INSTANCE;
    }

    /** The first range whose minimum and maximum term hold the days and, when given, of that term code; else null. */
    public Tclassificationrange getTclassificationrange(List<Tclassificationrange> pRanges, int pDays, String pTermCode) {
        for (Tclassificationrange r : pRanges) {
            if (r.getPlazominimo() <= pDays && pDays <= r.getPlazomaximo()
                && (pTermCode == null || pTermCode.equals(r.getPk().getCodigoplazo()))) {
                return r;
            }
        }
        return null;
    }
}
