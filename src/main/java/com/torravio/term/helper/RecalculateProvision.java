/*
 * Recomputes the interest provision for one account at a new rate, up to a process date, from the
 * account's past balance records. The constructor loads those records, and calculateInterest must
 * run before getInterest or getDischarged return anything but zero. For each provision balance, it
 * gathers the accrual records of the same subaccount, groups them by category and balance group,
 * and gets a daily provision per record from Rate. That daily amount is then spread over the day
 * count, either linearly or compounded, and rounded to the currency's decimals. Both totals build
 * up in fields that are never reset.
 */
package com.torravio.term.helper;

import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.BalanceList;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.SqlHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.fin.tariff.Rate;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Tfrecuencyid;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class RecalculateProvision {
	/**
	 * Running totals across calls, so a second calculateInterest call adds onto the first result.
	 */
	private BigDecimal interest = BigDecimal.ZERO;
	private BigDecimal discharged = BigDecimal.ZERO;
	private BigDecimal newrate;
	private Date processdate;
	private String calculationBase;
	private String currency;
	private boolean isAdvancedInterest;
	private Integer frequecyinterest;
	private BalanceList<Tbalance> lTbalance;
	
	public RecalculateProvision(String pAccount,Integer pCompany,String pCurrency,Date pProcessDate,String pCalculationBase) throws Exception
	{
		processdate=pProcessDate;
		calculationBase=pCalculationBase;
		currency=pCurrency;
		BalanceHelper bh= new BalanceHelper();
		lTbalance=bh.getPastTbalance(pAccount, pCompany, pProcessDate);
	}
	/**
	 * Stores the rate, mode and frequency in fields that getInterest reads later, and returns
	 * leaving the total unchanged when no past balances were loaded.
	 */
	public void calculateInterest(BigDecimal pRate,boolean pIsAdvancedInterest,Integer pInterestFrequency) throws Exception
	{
		newrate=pRate;
		isAdvancedInterest=pIsAdvancedInterest;
		frequecyinterest=pInterestFrequency;
		if (lTbalance==null || lTbalance.isEmpty())return;
		BalanceList<Tbalance> lCapital=lTbalance.getProvisionBalance();
		for (Tbalance tbalance:lCapital)
			interest=interest.add(processBycategory(tbalance));
	}
	
	private BigDecimal processBycategory(Tbalance pTbalance) throws Exception
	{
		BigDecimal interest=BigDecimal.ZERO;
		// The base amount for every record in this group is the provision balance's reduced
		// capital, passed on below.
		BalanceList<Tbalance> laccbalances=lTbalance.getBalanceBySubAccount(pTbalance.getPk().getSubcuenta(), 
		pTbalance.getPk().getSsubcuenta()).getBalanceAccCategory();		
		if (laccbalances==null)
			return interest;
		List<String> lcategory=new ArrayList<String>();			
		for (Tbalance tbalance:laccbalances)
		{
			// The key joins category and balance group with "^" and is split apart again in
			// getCategoryInterest, so neither part may contain "^"; the list keeps first-seen
			// order without duplicates.
			String cat=tbalance.getPk().getCategoria()+"^"+tbalance.getPk().getCgrupobalance();
			if (!lcategory.contains(cat))
				lcategory.add(cat);			
		}
		interest=getCategoryInterest(laccbalances,lcategory,pTbalance.getCapitalreducido());
		return interest;	
	}
	
	private BigDecimal getCategoryInterest(BalanceList<Tbalance> laccbalances,List<String> lcategory,BigDecimal pAmount) throws Exception
	{
		BigDecimal interest=BigDecimal.ZERO;
		for(String obj:lcategory)
		{
           	 StringTokenizer st= new StringTokenizer(obj,"^");
           	 String cat=st.nextToken();
           	 String gbal=st.nextToken();
           	 BalanceList<Tbalance> lBalances=laccbalances.getBalanceByCategory(cat,gbal);
			for (Tbalance tbalance:lBalances)
			{
				BigDecimal base=pAmount;
				// Unless the nominalrate parameter is set, each record's base also includes the
				// interest built up so far in this call, e.g. amount 1000 with 5 already accrued
				// gives base 1005.
				if (!FinancialParameters.getInstance().getBooleanValue("nominalrate"))
					base=pAmount.add(interest);
				interest=interest.add(getInterest(tbalance,base));		
			}
		}		
		return interest;		
	}
	
	private BigDecimal getInterest(Tbalance pTbalance,BigDecimal pAmount) throws Exception
	{
		// Added before the date check, so records skipped below still count toward the discharged
		// total.
		discharged=discharged.add(pTbalance.getMontodescargaprovision());
		BigDecimal interest=BigDecimal.ZERO;
		// A record whose start date is on or after its maturity accrues nothing.
		if (pTbalance.getFdesde().compareTo(pTbalance.getFvencimiento())>=0)
			return interest;
		Date datefrom=pTbalance.getFinicio();
		Date dateto=pTbalance.getFvencimiento();
		com.torravio.fin.tariff.Rate rate=new com.torravio.fin.tariff.Rate(CalculationBase.getCalculationBase(calculationBase));	
		// Accrual stops at the process date when maturity lies beyond it.
		if (pTbalance.getFvencimiento().compareTo(processdate)>0)
			dateto=processdate;
		if (!isAdvancedInterest)
			interest=rate.calculateDailyprovision(pAmount, newrate,datefrom,dateto,currency);
		else
		{
			// Advanced interest spreads the provision using the day count of the configured
			// interest frequency.
			Tfrecuencyid frq=FinancialHelper.getInstance().getTfrecuencyid(frequecyinterest);
			interest=rate.calculateDailyprovisionFreq(pAmount, newrate, datefrom, dateto,frq.getNumerodias(),currency);
		}
		// Read from the same Rate object after the calculation call.
		BigDecimal dailyrate=rate.getDailyRate();
		interest=getQuotaInterest(datefrom,dateto,interest,dailyrate);		
		return interest;
	}
	
	private BigDecimal getQuotaInterest(Date pDatefrom,Date pDateto,BigDecimal pInterest,BigDecimal pDailyrate) throws Exception
	{
		Dates dfrom=new Dates(pDatefrom);
		Dates dto=new Dates(pDateto);
		int days=dto.substract(dfrom);		
		BigDecimal balance=BigDecimal.ZERO;
		// The linear case multiplies the per-day amount by the days, e.g. 0.50 over 30 days gives
		// 15.00.
		if (BalanceHelper.isNominalRate())
			balance=balance.add(pInterest.multiply(new BigDecimal(days)));
		else
		{
			// compounded: pInterest * ((1 + rate)^days - 1) / rate
			BigDecimal rate=pDailyrate.add(Constant.BD_ONE);
			BigDecimal interest=pInterest.multiply(rate.pow(days).subtract(Constant.BD_ONE));
			// A zero daily rate would divide by zero, so this case falls back to the linear
			// product.
			if (pDailyrate.signum()==0)
				interest=pInterest.multiply(new BigDecimal(days));
			else
				interest=interest.divide(pDailyrate,MathContext.DECIMAL128);
			balance=balance.add(interest);
		}
		balance=balance==null?Constant.BD_ZERO:balance;
		// Only a positive result is rounded; zero or negative values return as computed, e.g.
		// 15.005 with 2 decimals becomes 15.01.
		if (balance.compareTo(Constant.BD_ZERO)>0)
		{
			// round half up to the currency's decimals
			Tcurrencyid tcurrencyid=SqlHelper.getInstance().getTcurrencyid(currency);
			balance=balance.divide(Constant.BD_ONE,tcurrencyid.getNumerodecimales(),BigDecimal.ROUND_HALF_UP);
		}
    	return balance;
	}

	public BigDecimal getInterest() {
		return interest;
	}

	public BigDecimal getDischarged() {
		return discharged;
	}
}
