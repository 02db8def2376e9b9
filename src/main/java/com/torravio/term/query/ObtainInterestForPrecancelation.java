/*
 * Computes the interest and tax for a term account at a given rate and day count, read from the
 * criteria of table alias t1. The results go into the first record of t1: interest in PARAMETRO4,
 * the difference against the provisioned balance in PARAMETRO11, and tax in PARAMETRO5. When the
 * new rate equals the original rate, the original interest is reused. Otherwise, interest is
 * recalculated from "ACC" balances across subaccounts and quota categories. Thread-local data is
 * filled before the balances are read and cleared in the finally block, even when a step throws.
 */
package com.torravio.term.query;

import com.torravio.balance.helper.BalanceHelper;
import com.torravio.common.BeanManager;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tquotacategoryorder;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.Provision;
import com.torravio.term.common.TermHelper;
import com.torravio.term.maintenance.CalculateTax;

import java.math.BigDecimal;
import java.util.List;

public class ObtainInterestForPrecancelation extends QueryCommand {

	private static final long serialVersionUID = 1L;
	
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		try {
		
		Table table = pDetail.findTableByAlias("t1");
		
		if(table != null){
			String account = (String) table.findCriterionByName("PARAMETRO2").getValue();
			Integer days = (Integer) BeanManager.convertObject(table.findCriterionByName("PARAMETRO3").getValue(), Integer.class);
			BigDecimal rate = (BigDecimal) BeanManager.convertObject(table.findCriterionByName("PARAMETRO1").getValue(), BigDecimal.class);
			// Criteria PARAMETRO10 and PARAMETRO15 are optional and default to zero. So a rate of
			// zero with no PARAMETRO10 keeps the default interest of zero.
			BigDecimal rateOrigin = table.findCriterionByName("PARAMETRO10") != null ? (BigDecimal) BeanManager.convertObject(table.findCriterionByName("PARAMETRO10").getValue(), BigDecimal.class) : Constant.BD_ZERO;
			BigDecimal interestOrigin = table.findCriterionByName("PARAMETRO15") != null ? (BigDecimal) BeanManager.convertObject(table.findCriterionByName("PARAMETRO15").getValue(), BigDecimal.class) : Constant.BD_ZERO; 
			
			Taccount taccount = GeneralHelper.getInstance().getTaccount(account, pDetail.getCompany());
			Ttermaccount ttermaccount = TermHelper.getInstance().getTermAccount(pDetail.getCompany(), account);
			ThreadLocalManager.fillThreadLocal();
			
			
			AccountBalances accountBalances = new AccountBalances(taccount, FormatDates.getDefaultExpiryDate());
			BigDecimal interest = Constant.BD_ZERO;
			BigDecimal diffInterest = Constant.BD_ZERO;
			
			List<Tquotacategoryorder> categoriesOrder = TermHelper.getInstance().getTquotacategoryorder(taccount);
			List<Integer> subaccounts = accountBalances.getTbalances().getSubAccounts();
			
			// Same rate as the original one: the original interest is kept
			if(rate.compareTo(rateOrigin) == 0)
				interest = interestOrigin;
			else{
				// Each balance of category type "ACC" recomputes interest and diffInterest, so the
				// last match in the loop order wins. If nothing matches, both stay zero.
				for (int i = 0; i < subaccounts.size(); i++) {
					for (Tquotacategoryorder tquotacategoryorder : categoriesOrder){
						Tbalance tbalance = (Tbalance) accountBalances.getTbalances().getBalanceByCategory(
								tquotacategoryorder.getPk().getCategoria(),
								tquotacategoryorder.getPk().getCgrupobalance(),
								subaccounts.get(i), 0, taccount.getCsucursal(), taccount.getCoficina(), taccount.getCmoneda());
						
						if(tbalance != null && tbalance.getCtiposaldocategoria().compareTo("ACC") == 0){
							Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(tbalance.getPk().getCmoneda_cuenta());
							// The term principal is the base for every matched balance, whatever
							// that balance's own amount is.
							BigDecimal value = ttermaccount.getMonto();
							Provision provision = new Provision(taccount);
							provision.setCalculationbase(ttermaccount.getCbasecalculo());
							interest = provision.getInterest(rate, tbalance, value);
							// The provision interest is multiplied by the days. Dividing by one
							// then rounds half up to the currency's decimals, for example 0.4567 ×
							// 30 = 13.701, which becomes 13.70 at two decimals.
							interest = interest.multiply(new BigDecimal(days)).divide(Constant.BD_ONE, tcurrencyid.getNumerodecimales(), BigDecimal.ROUND_HALF_UP);
							Taccountingdatebranch vDate = FinancialHelper.getInstance().getAccountingdate(ttermaccount.getPk().getCpersona_compania(), 0);
							// The provisioned balance is read at the accounting date for branch 0
							// of the account's company.
							diffInterest = BalanceHelper.getProvisionBalance(tbalance, vDate.getFcontable(),false);
							// Both branches yield the absolute difference. Interest 13.70 against
							// a provision of 10.00 gives 3.70, and against 15.00 gives 1.30.
							if(interest.compareTo(diffInterest) >0)
								diffInterest = interest.subtract(diffInterest);
							else
								diffInterest= diffInterest.subtract(interest);
						}
					}					
				}
				
			}
				
			pDetail.findTableByAlias("t1").findRecordByNumber(0).findFieldByName("PARAMETRO4").setValue(interest);
			// An unchanged rate reports a zero difference, because the original interest was kept.
			if(rate.compareTo(rateOrigin) == 0)
				pDetail.findTableByAlias("t1").findRecordByNumber(0).findFieldByNameCreate("PARAMETRO11").setValue(Constant.BD_ZERO);
			else
				pDetail.findTableByAlias("t1").findRecordByNumber(0).findFieldByNameCreate("PARAMETRO11").setValue(diffInterest);
			// Tax is computed on the final interest, whether it was reused or recalculated.
			BigDecimal tax = fillTax(taccount, pDetail, interest);
			pDetail.findTableByAlias("t1").findRecordByNumber(0).findFieldByName("PARAMETRO5").setValue(tax);
			
		}
		return pDetail;
		} finally {
			ThreadLocalManager.cleanThreadLocal();
		}
	}
	
	/**
	 * Builds a FinancialRequest from the detail and passes the account number and interest to
	 * CalculateTax.executeNormal. Its result is returned unchanged.
	 */
	private BigDecimal fillTax(Taccount taccount, Detail pDetail, BigDecimal interest) throws Exception{
		BigDecimal tax = Constant.BD_ZERO;
		FinancialRequest pFinancialRequest = pDetail.toFinancialRequest();
		CalculateTax calculateTax = new CalculateTax();
		tax = calculateTax.executeNormal(pFinancialRequest, taccount.getPk().getCcuenta(), interest);
		return tax;		
	}

}
