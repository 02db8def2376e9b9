// Stand-in for the platform: a date with a calculation base, for day counts and date arithmetic.
package com.torravio.common.helper;

import java.sql.Date;
import java.util.Calendar;

public class Dates {

    private final Calendar calendar = Calendar.getInstance();
    private CalculationBase base;

    public Dates(java.util.Date pDate) {
        this(pDate, CalculationBase.B365365);
    }

    public Dates(java.util.Date pDate, CalculationBase pBase) {
        calendar.clear();
        Calendar c = Calendar.getInstance();
        c.setTime(pDate);
        calendar.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        base = pBase;
    }

    /** A date written yyyy-MM-dd. */
    public Dates(String pDate) {
        this(Date.valueOf(pDate.trim().substring(0, 10)));
    }

    public void setBase(CalculationBase pBase) {
        base = pBase;
    }

    public Date getDate() {
        return new Date(calendar.getTimeInMillis());
    }

    public int getField(int pField) {
        return calendar.get(pField);
    }

    public void addField(int pField, Integer pAmount) {
        calendar.add(pField, pAmount);
    }

    /**
     * Days from pDate to this date in this date's base: calendar days, or on a 30-day-month base
     * 30 days per month with the 31st counted as the 30th.
     */
    public Integer substract(Dates pDate) {
        if (base.getMonthDays() == 360) {
            return 360 * (getField(Calendar.YEAR) - pDate.getField(Calendar.YEAR))
                + 30 * (getField(Calendar.MONTH) - pDate.getField(Calendar.MONTH))
                + Math.min(getField(Calendar.DAY_OF_MONTH), 30) - Math.min(pDate.getField(Calendar.DAY_OF_MONTH), 30);
        }
        // Rounding absorbs a daylight-saving hour between the two midnights.
        return (int) Math.round((calendar.getTimeInMillis() - pDate.calendar.getTimeInMillis()) / 86400000d);
    }

    /** Adds a number of days counted as 30-day months: each whole 30 days is a calendar month, the rest days. */
    public void addMonthBased(int pDays) {
        calendar.add(Calendar.MONTH, pDays / 30);
        calendar.add(Calendar.DAY_OF_MONTH, pDays % 30);
    }

    /**
     * Adds a term in days by the base (30-day months on a 360 base, calendar days otherwise); a
     * pay day (1-31) then sets the day of the month, at most the month's last day.
     */
    public void addDaysBased(Integer pDays, Integer pPayday) {
        if (base.getMonthDays() == 360) {
            addMonthBased(pDays);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, pDays);
        }
        if (pPayday != null && pPayday > 0) {
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(pPayday, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
    }

    /** The date as yyyy-MM-dd. */
    @Override
    public String toString() {
        return getDate().toString();
    }
}
