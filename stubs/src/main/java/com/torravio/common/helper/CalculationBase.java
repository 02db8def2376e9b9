// Stand-in for the platform: the calculation bases of interest ("days counted / days of the year").
package com.torravio.common.helper;

public enum CalculationBase {

    /** 30-day months, 360-day year. */
    B360360(360, 360),
    /** 30-day months, 365-day year. */
    B360365(360, 365),
    /** Calendar days, 360-day year. */
    B365360(365, 360),
    /** Calendar days, 365-day year. */
    B365365(365, 365);

    private final int monthDays;
    private final int yearDays;

    CalculationBase(int pMonthDays, int pYearDays) {
        this.monthDays = pMonthDays;
        this.yearDays = pYearDays;
    }

    /** 360: days are counted in 30-day months; 365: calendar days. */
    public int getMonthDays() {
        return monthDays;
    }

    public int getYearDays() {
        return yearDays;
    }

    /**
     * The base of a stored text such as "360/365", "30/360" or "365/365": a first part of 30 or
     * 360 counts 30-day months, anything else calendar days; a second part of 360 gives a 360-day
     * year, anything else 365.
     */
    public static CalculationBase getCalculationBase(String pBase) {
        String[] parts = pBase == null ? new String[0] : pBase.trim().split("/");
        boolean months360 = parts.length > 0 && ("30".equals(parts[0].trim()) || "360".equals(parts[0].trim()));
        boolean year360 = parts.length > 1 && "360".equals(parts[1].trim());
        if (months360) {
            return year360 ? B360360 : B360365;
        }
        return year360 ? B365360 : B365365;
    }
}
