/*
 * Computes a term deposit's maturity date from the criteria of the table with alias t1: start date
 * PARAMETRO2, days PARAMETRO3, pay day PARAMETRO4, and product group and product PARAMETRO7 and
 * PARAMETRO8. Results go into the first record of t1. The product's calculation-base text selects
 * a CalculationBase, and Dates adds the days under that base. The date is written as dd-MM-yyyy to
 * PARAMETRO5, with its Spanish weekday in PARAMETRO6. When that date is registered in
 * Tworkabledate for the origin branch and office, it is replaced by a date from getHoldCheckDate
 * and flagged in PARAMETRO9. Without t1 or without the product, nothing is written.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.term.Tproductcatchmentterm;
import com.torravio.hb.persistence.acco.term.TproductcatchmenttermKey;
import com.torravio.hb.persistence.loc.Tworkabledate;
import com.torravio.hb.persistence.loc.TworkabledateKey;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ObtainExpiredDate extends QueryCommand {
	private static final long serialVersionUID = 1L;

	@Override
	public Detail execute(Detail pDetail) throws Exception {

		Table table = pDetail.findTableByAlias("t1");
		Date date = null;
		if (table != null) {
			date = (Date) BeanManager.convertObject(table.findCriterionByName("PARAMETRO2").getValue(),
					Date.class);
			Integer days = (Integer) BeanManager.convertObject(
					table.findCriterionByName("PARAMETRO3").getValue(), Integer.class);
			Integer payday = (Integer) BeanManager.convertObject(
					table.findCriterionByName("PARAMETRO4").getValue(), Integer.class);
			String grupoproducto = (String) BeanManager.convertObject(
					table.findCriterionByName("PARAMETRO7").getValue(), String.class);
			String producto = (String) BeanManager.convertObject(
					table.findCriterionByName("PARAMETRO8").getValue(), String.class);

			// The product is looked up under the TERM subsystem code and the default expiry
			// timestamp.
			TproductcatchmenttermKey keyTerm = new TproductcatchmenttermKey(pDetail.getCompany(),
					SubsystemTypes.TERM.getCode(), grupoproducto, producto,
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

			Tproductcatchmentterm tproductcatchmentterm = (Tproductcatchmentterm) Helper
					.getBean(Tproductcatchmentterm.class, keyTerm);

			if (tproductcatchmentterm != null) {

				String baseCal = tproductcatchmentterm.getCbasecalculo();

				CalculationBase base = setCalculationBase(baseCal);

				Dates dates = new Dates(date, base);

				// The days are added from the start date according to the chosen base and the pay
				// day, and the result is kept in the same Dates object.
				dates.addDaysBased(days, payday);

				SimpleDateFormat fechafinal = new SimpleDateFormat("dd-MM-yyyy");
				String fechafin = fechafinal.format(dates.getDate());

				pDetail.findTableByAlias("t1").findRecordByNumber(0).findFieldByName("PARAMETRO5").setValue(fechafin);

				// The weekday name comes from the Spanish locale and is upper-cased before
				// storing, for example "LUNES".
				SimpleDateFormat fecha = new SimpleDateFormat("EEEE", new Locale("ES"));
				String diasemana = fecha.format(dates.getDate());
				// This is the accounting date before the computed maturity. It is computed on
				// every path, but only the registered-date branch uses it, as the starting point
				// for getHoldCheckDate with 1.
				Date previousDate = FinancialHelper.getInstance().getPreviousAccountingdate(pDetail.getCompany(),
						pDetail.getOriginBranch(), (Date) BeanManager.convertObject(dates, Date.class));

				TworkabledateKey key = new TworkabledateKey(pDetail.getCompany(), pDetail.getOriginBranch(),
						pDetail.getOriginOffice(), dates.getDate(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

				Tworkabledate tworkabledate = (Tworkabledate) Helper.getBean(Tworkabledate.class, key);


				// The expiry date falls on a registered date: move it to the next workable date
				if (tworkabledate != null) {

					// The replacement date gets the product's base so that substract below counts
					// days under the same rules as the first calculation.
					Dates dlaborable = (Dates)BeanManager.convertObject(FinancialHelper.getInstance().getHoldCheckDate(
							pDetail.getOriginBranch(), pDetail.getCompany(), previousDate, 1),Dates.class);

					String baseCal1 = tproductcatchmentterm.getCbasecalculo();
					CalculationBase base1 = setCalculationBase(baseCal1);	
					dlaborable.setBase(base1);

					SimpleDateFormat fechafinalLaborable = new SimpleDateFormat("dd-MM-yyyy");
					String fechafinlaborable = fechafinalLaborable.format(dlaborable.getDate());
					
					pDetail.findTableByAlias("t1").findRecordByNumber(0).findFieldByNameCreate("PARAMETRO9").setValue(1);
					pDetail.findTableByAlias("t1").findRecordByNumber(0).findFieldByName("PARAMETRO5").setValue(fechafinlaborable);
					diasemana = fecha.format(dlaborable.getDate());
					pDetail.findTableByAlias("t1").findRecordByNumber(0).findFieldByName("PARAMETRO6").setValue(diasemana.toUpperCase());
					// PARAMETRO12 holds the days from the start date to the replacement date. It
					// is only set in this branch.
					Integer daysFinal = dlaborable.substract((Dates) BeanManager.convertObject(date, Dates.class));
					pDetail.findTableByAlias("t1").findRecordByNumber(0).findFieldByNameCreate("PARAMETRO12").setValue(daysFinal);
				} else {

					pDetail.findTableByAlias("t1").findRecordByNumber(0).findFieldByName("PARAMETRO6").setValue(diasemana.toUpperCase());
					// PARAMETRO9 is 0 when the computed date is kept and 1 when it was replaced.
					pDetail.findTableByAlias("t1").findRecordByNumber(0).findFieldByNameCreate("PARAMETRO9").setValue(0);				
				}
			}

		}

		return pDetail;

	}

	/**
	 * Maps the base text by exact match on "360/360", "365/360" and "360/365". Any other text
	 * falls through to B365365.
	 */
	public CalculationBase setCalculationBase(String base) {
		CalculationBase baseCal;
		if (base.compareTo("360/360") == 0)
			baseCal = CalculationBase.B360360;
		else if (base.compareTo("365/360") == 0)
			baseCal = CalculationBase.B365360;
		else if (base.compareTo("360/365") == 0)
			baseCal = CalculationBase.B360365;
		else
			baseCal = CalculationBase.B365365;
		return baseCal;
	}

}
