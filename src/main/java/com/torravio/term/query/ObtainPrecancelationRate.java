/*
 * Computes a precancelation rate for a term account, plus the interest and total that follow from
 * it, and writes them back into the first record of the TCONSULTAREPORTEPARAMETROS table. execute
 * runs four steps in a fixed order. filldata loads the account, the term account and the reduced
 * balance. fillNewRate sets the accounting date and picks a tariff rate by the days elapsed since
 * opening. recalculateInterest reruns the provision with that rate, and addDataToRecord stores the
 * results. Each step reads fields set by the steps before it, so the order cannot change;
 * tdataParametros and rdataParametros are re-pointed at that first record by several methods.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.BalancegroupTypes;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.term.Tproductcatchmentterm;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.tariff.Tproductratetariff;
import com.torravio.hb.persistence.tariff.Treferentialrates;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.common.TermHelper;
import com.torravio.term.helper.RecalculateProvision;
import com.torravio.term.validate.TermVerifyControlField;
import com.torravio.view.acco.BalanceTypes;

import java.math.BigDecimal;
import java.util.Iterator;

public class ObtainPrecancelationRate extends QueryCommand
{
	private static final long serialVersionUID = 1L;

	private Taccount taccount;
	private Ttermaccount ttermaccount;
	/**
	 * Read from PARAMETRO1 and passed as the amount that selects a tariff row in both rate
	 * lookups.
	 */
	private BigDecimal reducedbalance;//saldo reducido
	private BigDecimal rate;//tasa
	private BigDecimal discountinterest;
	/**
	 * Set by fillNewRate and passed to RecalculateProvision, so fillNewRate must run before
	 * recalculateInterest.
	 */
	private Dates accountingdate;
    private BigDecimal total;
	
    private Table tdataParametros;
    private Record rdataParametros;

	@Override
	public Detail execute(Detail pDetail) throws Exception
	{
		this.filldata(pDetail);
		this.fillNewRate();
		this.recalculateInterest(pDetail);
        this.addDataToRecord(pDetail);
		return pDetail;
	}



	/**
	 * Recomputes interest at the new rate and derives the discount as old interest minus new
	 * interest, where old interest is PARAMETRO2 plus the amount the provision reports as
	 * discharged; the total is PARAMETRO5 less that discount. For example, PARAMETRO2 100,
	 * discharged 20 and new interest 90 give a discount of 30, and a PARAMETRO5 of 1000 becomes a
	 * total of 970.
	 */
	private void recalculateInterest(Detail pDetail) throws Exception {
		RecalculateProvision recalculate=new RecalculateProvision(ttermaccount.getPk().getCcuenta(), ttermaccount.getPk().getCpersona_compania()
				                                                               , taccount.getCmoneda(), accountingdate.getDate(), ttermaccount.getCbasecalculo());
		
        Tproductcatchmentterm product=TermHelper.getInstance().getTproductcatchmentterm
        (                             taccount.getPk().getCpersona_compania(), taccount.getCsubsistema()
        		                     , taccount.getCgrupoproducto(),taccount.getCproducto());
        
        boolean isAdvancedInterest=false;
        
        // The product counts as advance-rate only when its flag is exactly "1"; a null or any
        // other value keeps it false.
        if (product.getTasaanticipada()!=null && product.getTasaanticipada().compareTo("1")==0){
			isAdvancedInterest=true;//tasa anticipada
		}
        
        recalculate.calculateInterest(rate, isAdvancedInterest, ttermaccount.getCfrecuencia_interes());
        
        BigDecimal oldinterest=this.getDetailValue(pDetail, "PARAMETRO2").add(recalculate.getDischarged());
        this.discountinterest=oldinterest.subtract(recalculate.getInterest());
        
        this.total=this.getDetailValue(pDetail, "PARAMETRO5");
        this.total=this.total.subtract(discountinterest);

	}

    /**
     * Points rdataParametros at the first record of the parameters table, and the write step then
     * uses that record.
     */
    private void addDataToRecord(Detail pDetail) throws Exception
    {
        this.tdataParametros = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        this.rdataParametros = null;

        if ((this.tdataParametros != null) && (this.tdataParametros.getRecords().iterator().hasNext()))
        {
            this.rdataParametros = (Record) this.tdataParametros.getRecords().iterator().next();
        }
        
        
        this.addDataToRecordCont();
    }

    /**
     * Writes the rate to PARAMETRO6 and the discount to PARAMETRO7, and overwrites PARAMETRO5 with
     * the reduced total, creating fields as needed; a null value leaves its field untouched.
     */
    public void addDataToRecordCont() throws Exception
    {
            if (this.rate != null)
        	{
        		  this.rdataParametros.findFieldByNameCreate("PARAMETRO6").setValue(this.rate);
        	}
            
            if (this.discountinterest != null)
         	{
         		  this.rdataParametros.findFieldByNameCreate("PARAMETRO7").setValue(this.discountinterest);
         	}
            
            
            if (this.total != null)
         	{
         		  this.rdataParametros.findFieldByNameCreate("PARAMETRO5").setValue(this.total);
         	}
            
    }

    /**
     * Re-reads the first record of the parameters table on each call and returns the named field
     * cast to BigDecimal, so that field must hold a BigDecimal value.
     */
    public BigDecimal getDetailValue(Detail pDetail, String pParameter) throws Exception
    {
    	this.tdataParametros = (Table)pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        rdataParametros=null;
    	Iterator<?> itrecord;
    	if (  (this.tdataParametros!=null) && (this.tdataParametros.getRecords().iterator().hasNext()) )
    	{
    		itrecord = this.tdataParametros.getRecords().iterator();
    		this.rdataParametros = (Record)itrecord.next();
    	}
    	return (BigDecimal)this.rdataParametros.getValue(pParameter);
    }//getDetailValue


	/**
	 * Counts the days from the account's opening date to the current accounting date. Up to 30
	 * days the rate comes from the view product tariff; from 31 on it comes from the account's own
	 * term tariff, looked up with that day count. The zero start value is always replaced by
	 * either branch, or the branch throws.
	 */
	private void fillNewRate() throws Exception {
		this.rate=Constant.BD_ZERO;
		Dates initdate=new Dates(taccount.getFapertura());
		accountingdate= new Dates(FinancialHelper.getInstance().getAccountingdate(Integer.valueOf(2),Integer.valueOf(0)).getFcontable());
		Integer days=accountingdate.substract(initdate);
		
		if (days<=30)
		{
			this.rate=this.getViewProductRate();
		}
		else
		{
			this.rate=this.getRatebyDays(days);
		}

	}

	/**
	 * Looks up the view tariff for the group and product named in the company parameter, using a
	 * day value of 1. Throws DPL999 if that parameter is missing and GEN009 if no tariff row or
	 * rate results.
	 */
	private BigDecimal getViewProductRate() throws Exception  {
		String viewproduct=this.obtenerCons();
		if (viewproduct==null)
		{
			throw new TorravioException("DPL999", "PRODUCTO NO DEFINIDO PARA OBTENER TASA DE PENALIZACION", new Object[0]);
		}
		// The parameter text is split on commas; the first part is used as the product group and
		// the second as the product.
		String[] product=viewproduct.split(",");
		BigDecimal rate=null;
		
		Tproductratetariff  tproductratetariff=FinancialHelper.getInstance().getTproductratetariff(
				   											taccount.getPk().getCpersona_compania(), product[0], product[1] ,SubsystemTypes.VIEW.getCode(), 
															taccount.getCmoneda(), BalanceTypes.PASIVE_INTEREST.getCategory(), 
															BalancegroupTypes.LIABILITIES.getCode(), this.reducedbalance, 1);
		if (tproductratetariff!=null)
		{
			rate= this.getRate(
							tproductratetariff.getCtasareferencial(), 
							tproductratetariff.getRelacionmatematica(), 
							tproductratetariff.getMargen());
		}
		
		if (rate==null)	{
			throw new TorravioException("GEN009", "TARIFARIO TASAS NO DEFINID0 CUENTA", new Object[0]);
		}
		
		return rate;
		
	}

	/**
	 * Loads the account by CCUENTA for the request's company at the default expiry timestamp, then
	 * its term account, throwing DPL022 if either is missing. The reduced balance is set only when
	 * the parameters table has a record.
	 */
	private void filldata(Detail pDetail) throws Exception {
		TermVerifyControlField verify=new TermVerifyControlField();
		verify.existField(pDetail, "CCUENTA");//validando que exista la cuenta
		
		String vCuenta=pDetail.findFieldByName("CCUENTA").getValue().toString();
	
		TaccountKey taccountKey=new TaccountKey(vCuenta,ApplicationDates.getDefaultExpiryTimestamp(),pDetail.getCompany());
        taccount=(Taccount)Helper.getSession().get(Taccount.class,taccountKey);
		if (taccount==null)	{
			throw new TorravioException("DPL022", "CUENTA PLAZO NO LOCALIZADA", new Object[0]);
		}
			
		ttermaccount=TermHelper.getInstance().getTermAccount(taccount.getPk().getCpersona_compania(),taccount.getPk().getCcuenta());
		if (ttermaccount==null)	{
			throw new TorravioException("DPL022", "CUENTA PLAZO NO LOCALIZADA", new Object[0]);
		}
		
		this.tdataParametros = (Table)pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        this.rdataParametros=null;
    	Iterator<?> itrecord;
    	if (  (this.tdataParametros!=null) && (this.tdataParametros.getRecords().iterator().hasNext()) )
    	{
    		itrecord = this.tdataParametros.getRecords().iterator();
    		this.rdataParametros = (Record)itrecord.next();
    		// Builds the BigDecimal from the value's string form, so any numeric type or numeric
    		// text is accepted.
    		this.reducedbalance=new BigDecimal(""+this.rdataParametros.findFieldByName("PARAMETRO1").getValue());
    	}

     }


	/**
	 * Same lookup as the view tariff, but on the account's own group and product, the term
	 * subsystem and the elapsed day count; throws GEN009 when no rate resolves.
	 */
	private BigDecimal getRatebyDays(Integer pDays) throws Exception  {
		BigDecimal rate=null;
		Tproductratetariff  tproductratetariff=FinancialHelper.getInstance().getTproductratetariff(
				   											taccount.getPk().getCpersona_compania(), taccount.getCgrupoproducto(), 
															taccount.getCproducto() ,SubsystemTypes.TERM.getCode(), 
															taccount.getCmoneda(), com.torravio.term.acco.BalanceTypes.INTEREST_TERM.getCategory(), 
															BalancegroupTypes.LIABILITIES.getCode(), this.reducedbalance, pDays);
		
		if (tproductratetariff!=null)
		{
			rate= this.getRate(
							tproductratetariff.getCtasareferencial(), 
							tproductratetariff.getRelacionmatematica(), 
							tproductratetariff.getMargen());
		}
		
		if (rate==null)	{
			throw new TorravioException("GEN009", "TARIFARIO TASAS NO DEFINID0 CUENTA", new Object[0]);
		}
		
		return rate;
	}//getRatebyDays


    /**
     * Takes the company's reference rate for the account currency and combines it with the margin
     * by operator. With a base of 5 and a margin of 1.5, "+" gives 6.5, "-" gives 3.5 and "%"
     * multiplies to 7.5. Any other operator returns null, which both callers turn into GEN009.
     */
    private  BigDecimal getRate  (String pReferencialrate,String mathematicoperator,BigDecimal pMargin) throws Exception
	{
	   BigDecimal rate=null;
	   BigDecimal baserate=null;  
	   Treferentialrates treferencialrates =null;
	   treferencialrates=FinancialHelper.getInstance().getTreferencialrates(taccount.getPk().getCpersona_compania(), pReferencialrate,taccount.getCmoneda());
	   baserate=treferencialrates.getTasa();

	   if (mathematicoperator.compareTo("+")==0)	   {  rate=baserate.add(pMargin);  }
	   if (mathematicoperator.compareTo("-")==0)	   {  rate=baserate.subtract(pMargin);  	}
	   if (mathematicoperator.compareTo("%")==0)	   {  rate=baserate.multiply(pMargin);  }
	   	   
	   return rate;		
    }//getRate
	   

    /**
     * Reads the client's person type and fetches the company parameter named VALORGRUPOPRODUCTO_
     * followed by that type's first character. Returns its text value, or null when no such
     * parameter row exists.
     */
    private String obtenerCons() throws Exception
	{
		Integer cpersona = taccount.getCpersona_cliente();

		TpersonKey tpersonKey = new TpersonKey(cpersona, ApplicationDates.getDefaultExpiryTimestamp());
		Tperson tperson = (Tperson)Helper.getSession().get(Tperson.class, tpersonKey);

		String tipoPersona = tperson.getCtipopersona();

		String varEntrada = "VALORGRUPOPRODUCTO_" + tipoPersona.substring(0, 1);

		String constante ="";
		
        TsystemparametercompanyKey tsystemparametercompanyKey = new TsystemparametercompanyKey(taccount.getPk().getCpersona_compania(), varEntrada, ApplicationDates.getDefaultExpiryTimestamp()); 
	    Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) Helper.getSession().get(Tsystemparametercompany.class, tsystemparametercompanyKey);
		if (tsystemparametercompany==null)
		{
			return null;
		}
		constante= tsystemparametercompany.getValortexto();
	
		return constante;
	}


}
