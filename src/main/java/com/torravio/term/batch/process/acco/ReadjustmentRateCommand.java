/*
 * Batch step that re-prices a term deposit account's interest rate when the source of its rate has
 * changed. execute stores the request detail, batch request and account in fields. setNewRate then
 * reads the account's current rate row, and obtainNewRate picks a new base rate, margin and
 * relation from a general tariff, an active promotion or the product tariff, writing them into
 * shared fields. When those parts differ from the stored ones, the row is updated, and if the
 * combined rate moved, ChangeRate runs with the new rate plus the account's existing spread.
 * Finally the next readjustment date is advanced when it falls inside the batch window.
 */
package com.torravio.term.batch.process.acco;

import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.BalancegroupTypes;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.acco.Tpromotionproduct;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.hb.persistence.gene.Tproductpromotionrate;
import com.torravio.hb.persistence.tariff.Tgeneralrate;
import com.torravio.hb.persistence.tariff.Tproductratetariff;
import com.torravio.hb.persistence.tariff.Treferentialrates;
import com.torravio.term.batch.helper.ProcessTypes;
import com.torravio.term.common.TermHelper;
import com.torravio.term.maintenance.ChangeRate;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Map;

public class ReadjustmentRateCommand implements ProcessorAccountBatchCommand {
	/**
	 * Name of the detail field that carries the recalculated rate into ChangeRate.executeNormal.
	 */
	private String vNuevaTasa = "NUEVATASA";

	/**
	 * Selects the account's open rate row, the one whose fhasta equals the default expiry
	 * timestamp that setNewRate passes in.
	 */
	public static final String HQL_CATEGORIA = "FROM Tcategoriesratesaccount a WHERE a.pk.ccuenta= :ccuenta AND a.pk.fhasta = :fhasta ";

	/**
	 * Matches one promotion of the account's product, limited to rows with the default expiry date
	 * whose finicio to fvencimiento range contains the open date (the company's accounting date).
	 */
	private final String HQL_PROMOTION = "from com.torravio.hb.persistence.acco.Tpromotionproduct "
			+ " where pk.cpersona_compania = :cia  "
			+ " and pk.csubsistema = :subsystem "
			+ " and pk.cgrupoproducto = :productgroup "
			+ " and pk.cproducto = :product "
			+ " and pk.cproductopromocion = :promotion"
			+ " and pk.fhasta = :expiredate "
			+ " and :opendate between finicio and fvencimiento ";

	private Taccount taccount;

	private BatchRequest batchrequest;

	private Detail pdetail;

	/**
	 * Set true only by getPromotionRate when a promotion record exists; obtainNewRate reads it to
	 * decide whether the product tariff is still consulted.
	 */
	private boolean isPromotionRate = false;

	/**
	 * Working results of obtainNewRate and its helpers. They are seeded with the account's current
	 * parts, so any rate source that finds nothing leaves them unchanged.
	 */
	private BigDecimal newBaseRate = null, newMargin = null;
	private String newMathematicalRelationship = null;

	@Override
	public void execute(GeneralRequest pGeneralRequest,
			Map<String, BatchActionBean> mProcess) throws Exception {
		// The step runs only when the batch map includes the readjustment process; otherwise the
		// account is left untouched.
		BatchActionBean action = mProcess.get(ProcessTypes.READJUSTMENT_RATE
				.getProcess());
		if (action == null) {
			return;
		}
		((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(
				ProcessTypes.READJUSTMENT_RATE.getProcess());
		// These fields must be set before setNewRate, because every helper reads taccount,
		// batchrequest or pdetail from them.
		this.pdetail = ((Detail) pGeneralRequest);
		this.batchrequest = pdetail.getBatchrequest();
		taccount = TransactionHelper.getTransactionData().getAccount(
				this.batchrequest.getCompany(),
				this.batchrequest.getAccount());
		setNewRate();
	}

	private void setNewRate() throws Exception {
		BigDecimal newRate = null;
		Ttermaccount ttermaccount = TermHelper.getInstance().getTermAccount(
				taccount.getPk().getCpersona_compania(),
				taccount.getPk().getCcuenta());
		Tcategoriesratesaccount tcategoriesratesaccount = getTcategoriesratesaccount(
				taccount.getPk().getCcuenta(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		BigDecimal rateBase = tcategoriesratesaccount.getTasabase();
		String MathematicRelation = tcategoriesratesaccount
				.getRelacionmatematica();
		BigDecimal margen = tcategoriesratesaccount.getMargen();
		BigDecimal rate = tcategoriesratesaccount.getTasa();
		String pReferencialrate = tcategoriesratesaccount.getPk()
				.getCtasareferencial();
		String relacion = tcategoriesratesaccount.getRelacionmatematica();
		BigDecimal rateTraded = this.getRate(rateBase, MathematicRelation,
				margen);
		// spret is the part of the stored rate that base, relation and margin do not explain. For
		// example, base 5, "+" and margin 1 give 6; with a stored rate of 6.5, spret is 0.5. It is
		// added back later so this spread survives repricing.
		BigDecimal spret = rate.subtract(rateTraded);
		obtainNewRate(ttermaccount, pReferencialrate, tcategoriesratesaccount);

		newRate = getRate(newBaseRate, newMathematicalRelationship, newMargin);

		// Only a change in base, margin or relation triggers an update. The relation is compared
		// as a string.
		if (newBaseRate.compareTo(rateBase) != 0
				|| newMargin.compareTo(margen) != 0
				|| newMathematicalRelationship.compareTo(relacion) != 0) {
			tcategoriesratesaccount.setTasabase(newBaseRate);
			tcategoriesratesaccount.setMargen(newMargin);
			tcategoriesratesaccount
					.setRelacionmatematica(newMathematicalRelationship);
			// If the parts change but the combined rate does not (base up 1, margin down 1), only
			// the rate row is saved and ChangeRate is not called.
			if (newRate.compareTo(rateTraded) != 0) {
				// Continuing the example, a new base of 5.5 gives 6.5, and adding the 0.5 spread
				// gives 7.0.
				newRate = newRate.add(spret);
				if (newRate.compareTo(Constant.BD_ZERO) > 0) {
					Tcurrencyid tcurrencyid = FinancialHelper.getInstance()
							.getTcurrencyid(this.taccount.getCmoneda());
					// Dividing by one only rescales to the currency's decimal count, rounding half
					// up; 7.0 with two decimals becomes 7.00. Zero or negative rates go on
					// unrounded.
					newRate = newRate.divide(new BigDecimal(1),
							tcurrencyid.getNumerodecimales(),
							BigDecimal.ROUND_HALF_UP);
				}
				// The new rate, account number and change type "QUO" are placed on the shared
				// detail that ChangeRate.executeNormal receives.
				this.pdetail.findFieldByNameCreate(this.vNuevaTasa).setValue(
						newRate);
				this.pdetail.findFieldByNameCreate("CCUENTA").setValue(
						taccount.getPk().getCcuenta());
				this.pdetail.findFieldByNameCreate("TIPOCAMBIO").setValue("QUO");
				ChangeRate changeRate = new ChangeRate();
				changeRate.executeNormal(this.pdetail);
			}
			Helper.saveOrUpdate(tcategoriesratesaccount);
		}
		// Runs whether or not the rate changed.
		setfproximoreajuste(ttermaccount);
	}

	private void obtainNewRate(Ttermaccount pttermaccount,
			String pReferencialrate,
			Tcategoriesratesaccount tcategoriesratesaccount) throws Exception {
		// Reset on each call so a promotion flag or parts left over from a previous account cannot
		// carry over.
		isPromotionRate = false;
		newBaseRate = tcategoriesratesaccount.getTasabase();
		newMargin = tcategoriesratesaccount.getMargen();
		newMathematicalRelationship = tcategoriesratesaccount.getRelacionmatematica();
		// Order of sources: an account rate tariff comes first, then a promotion, and the product
		// tariff only when there is neither a tariff nor a found promotion. With a tariff set but
		// no matching general rate, the current values stay and the product tariff is never
		// consulted.
		if (taccount.getCtarifariotasa() != null) {
			this.getTgeneralRate(pttermaccount.getMonto(),
					pttermaccount.getPlazo());
		}
		if (taccount.getCtarifariotasa() == null
				&& taccount.getCproductopromocion() != null) {
			getPromotionRate(pttermaccount.getMonto(),
					pttermaccount.getPlazo(),
					pttermaccount.getCfrecuencia_interes());
		}
		if (!isPromotionRate && taccount.getCtarifariotasa() == null) {
			getTproductratetariff(tcategoriesratesaccount,
					pttermaccount.getMonto(), pttermaccount.getPlazo(),
					pttermaccount.getCfrecuencia_interes(), pReferencialrate);
		}
	}

	private void setfproximoreajuste(Ttermaccount pttermaccount)
			throws Exception {
		Date nextaccountingdate = batchrequest.getNextaccountingdate();
		Date previousaccountingdate = batchrequest.getPreviousaccountingdate();
		Date fproximoreajuste = pttermaccount.getFproximoreajuste();
		// Advances only when the stored date lies strictly between the previous and next
		// accounting dates, the adjustable flag is "1" and a readjustment frequency is set.
		if (fproximoreajuste != null
				&& nextaccountingdate.compareTo(fproximoreajuste) > 0
				&& previousaccountingdate.compareTo(fproximoreajuste) < 0
				&& pttermaccount.getTasareajustable() != null
				&& pttermaccount.getTasareajustable().compareTo("1") == 0
				&& pttermaccount.getCfrecuencia_reajuste() != null) {
			// The frequency's day count is applied through addMonthBased to the current
			// readjustment date, not to the accounting date, so the schedule keeps its own anchor.
			int dias = FinancialHelper
					.getInstance()
					.getTfrecuencyid(
							pttermaccount.getCfrecuencia_reajuste())
					.getNumerodias();
			Dates openingDate = new Dates(fproximoreajuste);
			openingDate.addMonthBased(dias);
			pttermaccount.setFproximoreajuste(openingDate.getDate());
			Helper.saveOrUpdate(pttermaccount);
		}
	}

	private Tcategoriesratesaccount getTcategoriesratesaccount(String ccuenta,
			Timestamp fhasta) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_CATEGORIA);
		utilHB.setString("ccuenta", ccuenta);
		utilHB.setTimestamp("fhasta", fhasta);
		return (Tcategoriesratesaccount) utilHB.getObject();
	}

	/**
	 * Obtiene la promocion vigente del producto de la cuenta a la fecha
	 * contable de la compania.
	 */
	public Tpromotionproduct getTpromotionproduct(String pcproductoPromocion)
			throws Exception {

		UtilHB utilHB = new UtilHB();
		Tpromotionproduct tpromotionproduct = null;
		utilHB.setSentence(HQL_PROMOTION);
		utilHB.setInteger("cia", taccount.getPk().getCpersona_compania());
		utilHB.setString("subsystem", taccount.getCsubsistema());
		utilHB.setString("productgroup", taccount.getCgrupoproducto());
		utilHB.setString("product", taccount.getCproducto());
		utilHB.setString("promotion", pcproductoPromocion);
		utilHB.setTimestamp("expiredate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// The promotion must be in force on the company's accounting date at offset 0.
		utilHB.setDate("opendate", FinancialHelper.getInstance()
				.getAccountingdate(taccount.getPk().getCpersona_compania(), 0).getFcontable());
		utilHB.setReadonly(true);
		tpromotionproduct = (Tpromotionproduct) utilHB.getObject();
		return tpromotionproduct;
	}

	/**
	 * Combines base and margin by relation. "+" adds, "-" subtracts, and "%" takes that percentage
	 * at scale 4, half even: base 8 with margin 50 gives 4.0000. Any other relation yields null.
	 */
	private BigDecimal getRate(BigDecimal pBaseRate,
			String pMathematicRelation, BigDecimal pMargin) throws Exception {
		BigDecimal rate = null;
		if (pMathematicRelation.compareTo("+") == 0) {
			rate = pBaseRate.add(pMargin);
		} else if (pMathematicRelation.compareTo("-") == 0) {
			rate = pBaseRate.subtract(pMargin);
		} else if (pMathematicRelation.compareTo("%") == 0) {
			rate = pBaseRate.multiply(pMargin).divide(new BigDecimal(100), 4,
					BigDecimal.ROUND_HALF_EVEN);
		}
		return rate;
	}

	private void getPromotionRate(BigDecimal monto, Integer plazo,
			Integer pfrecuencia) throws Exception {
		isPromotionRate = false;
		Tpromotionproduct tpromotionproduct = getTpromotionproduct(taccount
				.getCproductopromocion());
		// When no promotion is found, the flag stays false and obtainNewRate falls through to the
		// product tariff.
		if (tpromotionproduct != null) {
			isPromotionRate = true;
			Tproductpromotionrate productpromotionrate = FinancialHelper
					.getInstance()
					.getProductPromotionRateFrecuency(
							taccount.getPk().getCpersona_compania(),
							taccount.getCsubsistema(),
							taccount.getCgrupoproducto(),
							taccount.getCproducto(),
							taccount.getCproductopromocion(), "IDEPP",
							BalancegroupTypes.LIABILITIES.getCode(),
							taccount.getCmoneda(), monto, plazo, pfrecuencia);
			if (productpromotionrate == null) {
				// Once a promotion exists, a missing promotional rate for this amount, term and
				// frequency is an error rather than a fallback.
				throw new TorravioException("DPL117",
						"TASAS PROMOCIONALES NO DEFINIDAS PARA EL SUBSISTEMA {0}, "
								+ "CGRUPOPRODUCTO {1}, CPRODUCTO {2}, PROMOCION {3}, "
								+ "MONEDA {4}, MONTO {5}, PLAZO {6}, FRECUENCIA {7}",
						new Object[] { taccount.getCsubsistema(),
								taccount.getCgrupoproducto(),
								taccount.getCproducto(),
								taccount.getCproductopromocion(),
								taccount.getCmoneda(), monto, plazo, pfrecuencia });
			}
			newMargin = productpromotionrate.getMargen();
			newMathematicalRelationship = productpromotionrate
					.getRelacionmatematica();
			// The base is the current value of the promotion's own referential rate.
			newBaseRate = getTreferentialrates(productpromotionrate
					.getCtasareferencial());
		}
	}

	private BigDecimal getTreferentialrates(String ptasaReferencial)
			throws Exception {
		return getTreferentialrates(taccount.getPk().getCpersona_compania(),
				ptasaReferencial, taccount.getCmoneda());
	}

	private BigDecimal getTreferentialrates(Integer pCpersona_compania,
			String ptasaReferencial, String pMoneda) throws Exception {
		Treferentialrates referencialrates = FinancialHelper.getInstance()
				.getTreferencialrates(pCpersona_compania, ptasaReferencial,
						pMoneda);
		// Returns null when no referential rate exists for the company, code and currency.
		if (referencialrates == null) {
			return null;
		} else {
			return referencialrates.getTasa();
		}
	}

	private void getTproductratetariff(
			Tcategoriesratesaccount tcategoriesratesaccount, BigDecimal monto,
			Integer plazo, Integer frecuencia_interes, String pReferencialrate)
			throws Exception {
		// The tariff lookup is keyed by the category and balance group from the account's rate
		// row, plus amount, term and interest frequency.
		Tproductratetariff tproductratetariff = FinancialHelper
				.getInstance()
				.getTproductratetarifffrecuency(
						taccount.getPk().getCpersona_compania(),
						taccount.getCgrupoproducto(),
						taccount.getCproducto(),
						taccount.getCsubsistema(),
						taccount.getCmoneda(),
						tcategoriesratesaccount.getPk().getCategoria(),
						tcategoriesratesaccount.getPk().getCgrupobalance(),
						monto, plazo, frecuencia_interes);
		// With no matching tariff, the current parts seeded by obtainNewRate remain.
		if (tproductratetariff == null) {
			return;
		}
		// Unlike the other sources, the base comes from the account's own referential rate code,
		// not from the tariff.
		newBaseRate = getTreferentialrates(pReferencialrate);
		newMargin = tproductratetariff.getMargen();
		newMathematicalRelationship = tproductratetariff
				.getRelacionmatematica();
	}

	private void getTgeneralRate(BigDecimal monto, Integer plazo)
			throws Exception {
		Tgeneralrate tgeneralRate = FinancialHelper.getInstance()
				.getTgeneralRatetariff(taccount.getCtarifariotasa(),
						taccount.getPk().getCpersona_compania(), "IDEPP",
						BalancegroupTypes.LIABILITIES.getCode(),
						taccount.getCmoneda(), monto, plazo);
		// If no general rate matches, the new components keep the account's current values.
		if (tgeneralRate != null) {
			newBaseRate = getTreferentialrates(tgeneralRate
					.getCtasareferencial());
			newMathematicalRelationship = tgeneralRate.getRelacionmatematica();
			newMargin = tgeneralRate.getMargen();
		}
	}

	/**
	 * Does nothing; this command works only through the map-based overload.
	 */
	@Override
	public void execute(GeneralRequest pGeneralRequest, String account)
			throws Exception {
	}
}
