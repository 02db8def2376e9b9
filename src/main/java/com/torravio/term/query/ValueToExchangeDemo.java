/*
 * Works out currency exchange figures for the first record of TCONSULTAREPORTEPARAMETROS. If that
 * record already has PARAMETRO8 and PARAMETRO9, processValue recomputes only the exchanged value
 * from the stored quotes. Otherwise processQuotes resolves the currencies, exchange type and
 * origin/destiny marker and writes back the currencies, the buy and sell quotes and the value. The
 * currency fields are shared state that processQuotes sets and traeOriginDestiny may default or
 * swap.
 */
package com.torravio.term.query;

import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.ExchangeRates;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.Iterator;

public class ValueToExchangeDemo extends QueryCommand {

	/**
	 * The origin currency from criterion PARAMETRO2, possibly replaced by the local currency in
	 * traeOriginDestiny.
	 */
	private String foriginCurrency = "";

	private String fdestinyCurrency = "";


	@Override
	public Detail execute(Detail pDetail) throws Exception {

		Table tquery  = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		Record qrec = null;
		Iterator<Record> it = tquery.getRecords().iterator();

		// Only the first record is examined; an empty table always leads to processQuotes.
		if(it.hasNext())qrec = it.next();

		if(qrec!=null && qrec.findFieldByName("PARAMETRO8").getValue()!=null
				&& qrec.findFieldByName("PARAMETRO9").getValue()!=null){

        	processValue(pDetail);
		} else {
			
			processQuotes(pDetail);
		}

		return pDetail;
	}
	
	private void processQuotes(Detail pDetail) throws Exception {

		Table tquery  = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		Integer company = pDetail.getCompany();

		// The first record is reused, or a new one is made if there is none. The table is then
		// cleared and this record added back at the end, so afterwards it holds just this record.
		Record qrec  = traeRecord(tquery);
		tquery.clearRecords();

		FinancialParameters financialparameters= FinancialParameters.getInstance();

		String origindestiny=null;
		String subsystem=(String) tquery.findCriterionByName("PARAMETRO4").getValue();
		String transaction=(String) tquery.findCriterionByName("PARAMETRO5").getValue();
		String version=(String)tquery.findCriterionByName("PARAMETRO6").getValue();

		foriginCurrency = tquery.findCriterionByName("PARAMETRO2")==null?null:(String)tquery.findCriterionByName("PARAMETRO2").getValue();
		fdestinyCurrency= tquery.findCriterionByName("PARAMETRO1")==null?null:(String)tquery.findCriterionByName("PARAMETRO1").getValue();


		// The result is "O" or "D" when a currency had to be defaulted, and null when both were
		// given.
		origindestiny = traeOriginDestiny(financialparameters);

		String svalor = (String)tquery.findCriterionByName("PARAMETRO7").getValue();
		// Thousands separators are stripped, so "1,250.50" becomes 1250.50; any other non-numeric
		// text makes the BigDecimal constructor throw.
		svalor = svalor.replace(",", "");
		BigDecimal value = new BigDecimal(svalor);

		String exchangetype= tipoCambio(tquery);
		// When both currencies were supplied, the marker comes from the transaction definition.
		if (origindestiny==null)
			origindestiny = getOriginDestiny(subsystem,transaction,version);

		String accountCurrency = foriginCurrency;
		String movementCurrency= fdestinyCurrency;
		
		ExchangeRates delegate=new ExchangeRates(value,accountCurrency,movementCurrency,origindestiny,exchangetype,company);

		Field qfield = null;

		// The resolved currencies are written back so the caller sees the defaults that were
		// applied.
		qfield = qrec.findFieldByNameCreate("PARAMETRO2");
		qfield.setValue(foriginCurrency);

		qfield = qrec.findFieldByNameCreate("PARAMETRO1");
		qfield.setValue(fdestinyCurrency);

		qfield = qrec.findFieldByNameCreate("PARAMETRO9");
		qfield.setValue(delegate.getBuyQuote());

		qfield = qrec.findFieldByNameCreate("PARAMETRO10");
		qfield.setValue(delegate.getSellQuote());


		qfield = qrec.findFieldByNameCreate("PARAMETRO11");
		qfield.setValue(delegate.getExchangeValue());

		tquery.addRecord(qrec);


	}
	
	public String tipoCambio(Table tquery) throws Exception{
		// The exchange type comes from criterion PARAMETRO8, falling back to the exchangetype
		// financial parameter.
		String exchangetype = tquery.findCriterionByName("PARAMETRO8")==null?null:(String)tquery.findCriterionByName("PARAMETRO8").getValue();

		if (exchangetype==null)
			exchangetype = FinancialParameters.getInstance().getValue("exchangetype");
		return exchangetype;
	}
	
	public Record traeRecord(Table tquery){
		Record qrec = null;
		Iterator<Record> it = tquery.getRecords().iterator();
		if (it.hasNext())
			qrec = it.next();
		else
			qrec = new Record();
		return qrec;
	}
	
	public String traeOriginDestiny(FinancialParameters financialparameters) throws Exception{
		String origindestiny = null;
		// Trace of the defaults. Origin empty and destination USD: origin becomes local, and the
		// result is "O". Origin USD and destination empty: destination becomes USD, origin becomes
		// local, and the result is "D". Both empty: both end as the local currency with "D".
		if (foriginCurrency==null || foriginCurrency.compareTo("") == 0) {
			foriginCurrency = financialparameters.getValue("localCurrency");
			origindestiny="O";
		}

		if (fdestinyCurrency==null || fdestinyCurrency.compareTo("") == 0) {
			fdestinyCurrency = foriginCurrency;
			foriginCurrency = financialparameters.getValue("localCurrency");
			origindestiny="D";
		}
		// This is reached when the localCurrency parameter itself is null.
		if (foriginCurrency == null || fdestinyCurrency == null)

			throw new TorravioException("CAJ050",
					"MONEDA ORIGEN Y MONEDA DESTINO SON REQUERIDOS", new Object[] {});
		return origindestiny;
	}
    
	
	private void processValue(Detail pDetail) throws Exception {

		Table tquery  = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        
		Record qrec = null;

		Iterator<Record> it = tquery.getRecords().iterator();

		if(it.hasNext())qrec = it.next();

		// Both quotes are read from the record, while the amount comes from the PARAMETRO7
		// criterion with its commas stripped as in processQuotes.
		BigDecimal buyQuote = (BigDecimal)BeanManager.convertObject(qrec.findFieldByName("PARAMETRO9").getValue(), BigDecimal.class);
		BigDecimal sellQuote = (BigDecimal)BeanManager.convertObject(qrec.findFieldByName("PARAMETRO10").getValue(), BigDecimal.class);
		BigDecimal value = new BigDecimal(((String)tquery.findCriterionByName("PARAMETRO7").getValue()).replace(",", ""));
		String subsystem= (String)tquery.findCriterionByName("PARAMETRO4").getValue();
		String transaction= (String)tquery.findCriterionByName("PARAMETRO5").getValue();
		String version=(String)tquery.findCriterionByName("PARAMETRO6").getValue();
		// Here the origin/destiny marker always comes from the transaction definition, never from
		// defaulted currencies.
		String origindestiny = getOriginDestiny(subsystem,transaction,version);
 
		ExchangeRates delegate=new ExchangeRates(buyQuote,sellQuote,value,origindestiny);

		Field qfield = null;

		// Only PARAMETRO11 changes; the quotes and currencies already in the record are left as
		// they are.
		qfield = qrec.findFieldByNameCreate("PARAMETRO11");
		qfield.setValue(delegate.getExchangeValue());



	}

	private String getOriginDestiny(String subsystem, String transaction,
			String version) throws Exception {
 
	        // Looks up the transaction definition by subsystem, transaction and version. It fails
	        // with FIN002 when there is no definition and with FIN053 when the definition has no
	        // origin/destiny value.
	        Transactionid transactionid = SqlHelper.getInstance().getTransactionid(subsystem, transaction, version);
	     
			if (transactionid == null)
				throw new TorravioException("FIN002",
						"TRANSACCION NO DEFINIDA EN TSUBSISTEMATRANSACCIONESID SUBSISTEMA {0} TRANSACCION {1} VERSION {2}",
						new Object[] { subsystem, transaction, version });

			if (transactionid.getOrigendestino() == null)
				throw new TorravioException("FIN053",
						"ORIGEN O DESTINO DE CAJA NO DEFINIDO EN TSUBSISTEMATRANSACCIONESID", new Object[] {});
			return transactionid.getOrigendestino();
	}

}
