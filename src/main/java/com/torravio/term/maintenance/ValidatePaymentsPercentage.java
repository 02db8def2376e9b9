/*
 * Fills in PORCENTAJE for each live record of the TCUENTAPARADESEMBOLSO tables in a Detail, then
 * forces each category's percentages to total exactly 100. validatePercetages measures IDEPP
 * records against the account's payable interest, net of tax unless the account is exempt. It
 * measures PLAEFE records against the term account's monto and remembers the last record of each
 * category. checkPercents then moves the rounding gap onto those remembered records. The flags,
 * indexes and aliases are instance fields written by the first method and read by the second, so
 * they must run in that order; reversal returns the Detail unchanged.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.term.TtermaccountKey;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.batch.helper.ProcessTypes;

import java.math.BigDecimal;
import java.util.Iterator;

/**
 * Calcula y ajusta los porcentajes de pago de los registros de TCUENTAPARADESEMBOLSO.
 */
public class ValidatePaymentsPercentage extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * Set to true once any IDEPP record receives a percentage, and checkPercents corrects the
	 * interest total only when it is true; it starts false and nothing in this class sets it back.
	 */
	private Boolean validateInterest = false;
	/**
	 * Plays the same role as validateInterest for PLAEFE records.
	 */
	private Boolean validateCapital = false;
	// The last record of each category, which receives that category's rounding correction.
	private Integer interestIndex;
	/**
	 * Alias of the table that holds the record numbered interestIndex, so checkPercents can find
	 * that record again through findTableByAlias; capitalAlias does the same for capitalIndex.
	 */
	private String interestAlias;
	private Integer capitalIndex;
	private String capitalAlias;

	public Detail executeNormal(Detail pDetail) throws Exception {
		pDetail = validatePercetages(pDetail);
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}

	private Detail validatePercetages(Detail pDetail) throws Exception {
		ThreadLocalManager.fillThreadLocal();
		BigDecimal interestpercent = Constant.BD_ZERO;
		BigDecimal capitalpercent = Constant.BD_ZERO;

		TaccountKey taccountkey = new TaccountKey(pDetail.findFieldByName("CCUENTA").getStringValue(),
				ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
		Taccount taccount = (Taccount) Helper.getBean(Taccount.class, taccountkey);
		TtermaccountKey ttermaccountkey = new TtermaccountKey(pDetail.findFieldByName("CCUENTA").getStringValue(),
				ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
		Ttermaccount ttermaccount = (Ttermaccount) Helper.getBean(Ttermaccount.class, ttermaccountkey);
		AccountBalances accountBalancesDate = new AccountBalances(taccount, pDetail.getAccountingDate());
		BigDecimal dischargedInterest = accountBalancesDate.getDischargedinterest();

		BigDecimal percentage = Constant.BD_ZERO;
		// Payable interest is the quota interest returned for argument zero, less the interest
		// already discharged; the tax step below may reduce it further.
		BigDecimal payableInterest = accountBalancesDate.getInterestFromQuotas(Constant.BD_ZERO_INTEGER)
				.subtract(dischargedInterest);

		// Unless exoneradoimpuesto is exactly "1", the tax the payment transaction charges on item
		// IMPRDM is subtracted, so IDEPP percentages are measured against interest net of tax; a
		// null flag counts as not exempt.
		if (taccount.getExoneradoimpuesto() == null || taccount.getExoneradoimpuesto().compareTo("1") != 0) {
			Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
					taccount.getCsubsistema(), ProcessTypes.PAYMENT.getProcess(), taccount.getPk().getCpersona_compania());
			Transaction transaction = new Transaction(event.getCsubsistema_transaccion(), event.getCtransaccion(),
					event.getVersiontransaccion());
			Titemdefinition titemdef = transaction.getTitemdefinitionwithoutstatus("IMPRDM", "2");
			FinancialRequest financialRequest = pDetail.toFinancialRequest();
			// The request's existing items are removed and it is pointed at the payment
			// transaction, so the Tariff prices only the IMPRDM item on payableInterest.
			financialRequest.cleanItems();
			financialRequest.setSubsystem(event.getCsubsistema_transaccion());
			financialRequest.setTransaction(event.getCtransaccion());
			financialRequest.setVersion(event.getVersiontransaccion());
			Tariff rate = new Tariff(taccount, financialRequest, titemdef.getPk().getRubro(), payableInterest);
			payableInterest = payableInterest.subtract(rate.calculate());
		}

		Iterator<Table> listTable = pDetail.getTables().iterator();
		while (listTable.hasNext()) {
			Table table = listTable.next();
			// Only tables named exactly TCUENTAPARADESEMBOLSO are scanned; this method leaves
			// records in any other table untouched.
			if (table.getName().compareTo("TCUENTAPARADESEMBOLSO") == 0) {
				for (Record record : table.getRecords()) {
					Integer versionControl = record.findFieldByName("VERSIONCONTROL").getIntegerValue();
					// Records whose VERSIONCONTROL is -1 are skipped: they get no PORCENTAJE and
					// count toward neither total.
					if (versionControl != null && versionControl == -1)
						continue;

					String category = record.findFieldByName("CATEGORIA").getStringValue();
					// IDEPP is matched case-sensitively, while PLAEFE below is matched ignoring
					// case; records of any other category get no new PORCENTAJE.
					if (category.compareTo("IDEPP") == 0) {
						BigDecimal amount = record.findFieldByName("MONTO").getBigDecimalValue();
						// Rounded to 2 decimals, for example 333.33 * 100 / 1000 = 33.33. With no
						// payableInterest the record counts 0, and checkPercents brings it to 100.
						percentage = payableInterest.signum() == 0 ? Constant.BD_ZERO : (amount.multiply(new BigDecimal(100)))
								.divide(payableInterest, 2, BigDecimal.ROUND_HALF_UP);
						interestpercent = interestpercent.add(percentage);
						record.findFieldByNameCreate("PORCENTAJE").setValue(percentage);
						validateInterest = true;
						// Each later IDEPP record overwrites this number, so after the loop it
						// names the last one scanned.
						interestIndex = record.getNumber();
						interestAlias = table.getAlias();
					} else if (record.findFieldByName("CATEGORIA").getStringValue().equalsIgnoreCase("PLAEFE")) {
						BigDecimal amount = record.findFieldByName("MONTO").getBigDecimalValue();
						// Capital percentages are measured against the term account's monto, so
						// 2500 of 10000 gives 25.00; that monto must be nonzero, since divide
						// throws ArithmeticException on zero.
						percentage = (amount.multiply(new BigDecimal(100))).divide(ttermaccount.getMonto(), 2,
								BigDecimal.ROUND_HALF_UP);
						capitalpercent = capitalpercent.add(percentage);
						record.findFieldByNameCreate("PORCENTAJE").setValue(percentage);
						validateCapital = true;
						capitalIndex = record.getNumber();
						capitalAlias = table.getAlias();
					}
				}
			}
		}
		checkPercents(pDetail, interestpercent, capitalpercent);
		return pDetail;
	}

	/**
	 * Adds the gap between a category's total and 100 to that category's remembered record, or
	 * subtracts the excess from it. For example, three PLAEFE records of 100 against a monto of
	 * 300 give 33.33 each, a total of 99.99, and the last record becomes 33.34. Two records of
	 * 50.05 total 100.10, and the last becomes 49.95. A total of exactly 100, or a category never
	 * seen, leaves the records as they are.
	 */
	private void checkPercents(Detail pDetail, BigDecimal interestpercent, BigDecimal capitalpercent)
			throws Exception {

		if (validateInterest) {
			if (interestpercent.compareTo(new BigDecimal(100)) < 0)
				pDetail.findTableByAlias(interestAlias).findRecordByNumber(interestIndex).findFieldByName("PORCENTAJE")
						.setValue(pDetail.findTableByAlias(interestAlias).findRecordByNumber(interestIndex)
								.findFieldByName("PORCENTAJE").getBigDecimalValue()
								.add(new BigDecimal(100).subtract(interestpercent)));
			else if (interestpercent.compareTo(new BigDecimal(100)) > 0)
				pDetail.findTableByAlias(interestAlias).findRecordByNumber(interestIndex).findFieldByName("PORCENTAJE")
						.setValue(pDetail.findTableByAlias(interestAlias).findRecordByNumber(interestIndex)
								.findFieldByName("PORCENTAJE").getBigDecimalValue()
								.subtract(interestpercent.subtract(new BigDecimal(100))));
		}

		// The capital correction goes to the last remembered capital record.
		if (validateCapital) {
			if (capitalpercent.compareTo(new BigDecimal(100)) < 0)
				pDetail.findTableByAlias(capitalAlias).findRecordByNumber(capitalIndex).findFieldByName("PORCENTAJE")
						.setValue(pDetail.findTableByAlias(capitalAlias).findRecordByNumber(capitalIndex)
								.findFieldByName("PORCENTAJE").getBigDecimalValue()
								.add(new BigDecimal(100).subtract(capitalpercent)));
			else if (capitalpercent.compareTo(new BigDecimal(100)) > 0)
				pDetail.findTableByAlias(capitalAlias).findRecordByNumber(capitalIndex).findFieldByName("PORCENTAJE")
						.setValue(pDetail.findTableByAlias(capitalAlias).findRecordByNumber(capitalIndex)
								.findFieldByName("PORCENTAJE").getBigDecimalValue()
								.subtract(capitalpercent.subtract(new BigDecimal(100))));
		}
	}
}
