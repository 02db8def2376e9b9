/*
 * Copies a term request's installment schedule and its category amounts onto the opened account.
 * executeNormal takes the product from the TSOLICITUD rows, reads the product's variable-rate
 * setting, loads the account and runs GenerateTablePay on it. It then loads the account's request
 * with its installments and category amounts. For each installment, it ensures the subaccount id
 * exists, writes a Tquotasaccount row, and writes one Tquotascategoriesaccount row per category
 * entry with the same subaccount. All written rows carry the default expiry timestamp and the
 * partition derived from it.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Tsubaccountid;
import com.torravio.hb.persistence.acco.TsubaccountidKey;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.acco.loan.TquotasaccountKey;
import com.torravio.hb.persistence.acco.loan.Tquotascategoriesaccount;
import com.torravio.hb.persistence.acco.loan.TquotascategoriesaccountKey;
import com.torravio.hb.persistence.acco.term.Tproductcatchmentterm;
import com.torravio.hb.persistence.acco.term.TproductcatchmenttermKey;
import com.torravio.hb.persistence.soli.Tcategoryquotasolicitude;
import com.torravio.hb.persistence.soli.Tquotasolicitude;
import com.torravio.hb.persistence.soli.Tsolicitude;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.solicitude.helper.SolicitudeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Crea las cuotas para la cuenta asociada a partir de las cuotas de la solicitud y tambien crea los registros en la
 * tabla Tquotascategoriesaccount
 */
public class CreateTquotas extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("deprecation")
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		String ccuenta = pDetail.findFieldByName("CCUENTA").getStringValue();
		Integer ccompania = pDetail.getCompany();
		String csubsistema = pDetail.getSubsystem();
		String cgrupoproducto = null;
		String cproducto = null;
		String ajustecuota;

		Table tsolicitude = pDetail.findTableByName("TSOLICITUD");
		// With several TSOLICITUD rows the last one's group and product are kept; with none, both
		// stay null for the product lookup.
		for (Record rsolicitude : tsolicitude.getRecords()) {
			cgrupoproducto = rsolicitude.findFieldByName("CGRUPOPRODUCTO").getStringValue();
			cproducto = rsolicitude.findFieldByName("CPRODUCTO").getStringValue();
		}

		TproductcatchmenttermKey Tpckey = new TproductcatchmenttermKey(ccompania, csubsistema, cgrupoproducto,
				cproducto, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tproductcatchmentterm tproductcatchmentterm = (Tproductcatchmentterm) Helper.getBean(
				Tproductcatchmentterm.class, Tpckey);

		// The product's variable-rate value is handed to GenerateTablePay as its third argument.
		ajustecuota = tproductcatchmentterm.getTasavariable();

		TaccountKey key = new TaccountKey(ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, ccompania);
		Taccount taccount = (Taccount) Helper.getBean(Taccount.class, key);

		GenerateTablePay generateTable = new GenerateTablePay();
		// Runs before the request's installments are read and copied below.
		generateTable.process(taccount, Constant.BD_ONE_INTEGER, ajustecuota, false);
		/***
		 * 1- Tquotasaccount 2- Tquotascategoriesaccount
		 */
		Tsolicitude solicitude = SolicitudeHelper.getInstance().getSolicitude(taccount.getPk().getCpersona_compania(),
				taccount.getPk().getCcuenta());
		// Installments and category amounts are both keyed by request number and sequence;
		// categories are loaded once here and filtered per installment in the loop.
		List<Tquotasolicitude> quotasSolicitude = SolicitudeHelper.getInstance().getQuotasSolicitude(
				taccount.getPk().getCpersona_compania(), solicitude.getPk().getCsolicitud(),
				solicitude.getPk().getSecuencia());
		List<Tcategoryquotasolicitude> pCategoryQuotaSolicitude = new ArrayList<Tcategoryquotasolicitude>();
		pCategoryQuotaSolicitude = SolicitudeHelper.getInstance().getCategoriesQuotaSolicitude(
				taccount.getPk().getCpersona_compania(), solicitude.getPk().getCsolicitud(),
				solicitude.getPk().getSecuencia());

		/*
		 * Inicializando los parametros
		 */
		FinancialRequest financialRequest = pDetail.toFinancialRequest();

		for (Tquotasolicitude quotaSolicitude : quotasSolicitude) {
			/*
			 * Creando subcuenta
			 */
			createTsubaccountid(quotaSolicitude.getPk().getSubcuenta(), taccount);
			/*
			 * 1- Creando Cuotas
			 */
			Tquotasaccount quotasAccount = toTquotasaccount(quotaSolicitude, taccount.getPk().getCcuenta(),
					financialRequest.getMessageId());
			Helper.saveOrUpdate(quotasAccount);
			/*
			 * 2- Creando Categorias
			 */
			List<Tcategoryquotasolicitude> categoryQuotasSolicitude = new ArrayList<Tcategoryquotasolicitude>();
			// Picks from the preloaded categories only those belonging to this installment's
			// subaccount.
			categoryQuotasSolicitude = getCategoriesQuotaSolicitude(quotaSolicitude, pCategoryQuotaSolicitude);
			for (Tcategoryquotasolicitude categoryQuotaSolicitude : categoryQuotasSolicitude) {
				Tquotascategoriesaccount tquotascategoriesaccount = toTquotascategoriesaccount(categoryQuotaSolicitude,
						taccount.getPk().getCcuenta());
				Helper.saveOrUpdate(tquotascategoriesaccount);
			}
		}
		return pDetail;
	}

	@SuppressWarnings("deprecation")
	private void createTsubaccountid(Integer pSubaccount, Taccount pTaccount) throws Exception {
		TsubaccountidKey tsubaccountidKey = new TsubaccountidKey(pTaccount.getPk().getCcuenta(), pTaccount.getPk()
				.getCpersona_compania(), pSubaccount);
		UtilHB util = new UtilHB();
		// An existing id is kept as is; a new one is saved only when the lookup finds none.
		Tsubaccountid tsubaccountid = (Tsubaccountid) util.getObjectByKey(Tsubaccountid.class, tsubaccountidKey);
		if (tsubaccountid == null) {
			tsubaccountid = new Tsubaccountid(tsubaccountidKey);
			Helper.saveOrUpdate(tsubaccountid);
		}
		TorravioLogger.getLogger().debug("Subcuenta " + tsubaccountid.toString());
	}

	private Tquotasaccount toTquotasaccount(Tquotasolicitude pTquotasolicitude, String pAccountNumber, String pMessage)
			throws Exception {
		// The partition comes from the default expiry timestamp, so every installment shares the
		// same value.
		String partition = FormatDates.formatFPartition(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// The literal 0 fills the third key part for every installment.
		TquotasaccountKey quotasAccountKey = new TquotasaccountKey(pAccountNumber,
				pTquotasolicitude.getPk().getSubcuenta(), 0, partition, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
				pTquotasolicitude.getPk().getCpersona_compania());
		// Provision days, calendar days, currency, database time and message id go through the
		// constructor; the dates and amounts are copied one by one below.
		Tquotasaccount quotasAccount = new Tquotasaccount(quotasAccountKey,
				pTquotasolicitude.getNumerodiasprovision(), pTquotasolicitude.getNumerodiascalendario(),
				pTquotasolicitude.getCmoneda(), ApplicationDates.getDBTimestamp(), pMessage);
		quotasAccount.setFvencimiento(pTquotasolicitude.getFvencimiento());
		quotasAccount.setCapitalreducido(pTquotasolicitude.getCapitalreducido());
		quotasAccount.setAcciones(pTquotasolicitude.getAcciones());
		quotasAccount.setCapital(pTquotasolicitude.getCapital());
		quotasAccount.setCargo(pTquotasolicitude.getCargo());
		quotasAccount.setComision(pTquotasolicitude.getComision());
		quotasAccount.setInteres(pTquotasolicitude.getInteres());
		quotasAccount.setSeguro(pTquotasolicitude.getSeguro());

		return quotasAccount;
	}

	private List<Tcategoryquotasolicitude> getCategoriesQuotaSolicitude(Tquotasolicitude pQuotaSolicitude,
			List<Tcategoryquotasolicitude> pCategoryQuotaSolicitude) throws Exception {
		List<Tcategoryquotasolicitude> categoryquotasolicitude = new ArrayList<Tcategoryquotasolicitude>();
		for (Tcategoryquotasolicitude categoryQuotaSolicitude : pCategoryQuotaSolicitude) {
			// Example: category entries for subaccounts 1, 1 and 2 with installment subaccount 1
			// return the first two entries.
			if (categoryQuotaSolicitude.getPk().getSubcuenta()
					.compareTo(pQuotaSolicitude.getPk().getSubcuenta()) == 0)
				categoryquotasolicitude.add(categoryQuotaSolicitude);
		}
		return categoryquotasolicitude;
	}

	private Tquotascategoriesaccount toTquotascategoriesaccount(Tcategoryquotasolicitude pTcategoryquotasolicitude,
			String pAccountNumber) throws Exception {
		// Uses the same partition and 0 as the installment key, so category rows line up with
		// their installment row.
		String partition = FormatDates.formatFPartition(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		TquotascategoriesaccountKey quotasCategoriesAccountKey = new TquotascategoriesaccountKey(pAccountNumber,
				pTcategoryquotasolicitude.getPk().getSubcuenta(), 0, partition, pTcategoryquotasolicitude.getPk()
						.getCategoria(), pTcategoryquotasolicitude.getPk().getCgrupobalance(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pTcategoryquotasolicitude.getPk().getCpersona_compania());
		// The row is stamped with database time, and fdesde gets database time from a separate
		// call.
		Tquotascategoriesaccount quotasCategoriesAccount = new Tquotascategoriesaccount(quotasCategoriesAccountKey,
				ApplicationDates.getDBTimestamp());
		quotasCategoriesAccount.setFdesde(ApplicationDates.getDBTimestamp());
		quotasCategoriesAccount.setValorcategoria(pTcategoryquotasolicitude.getValorcategoria());
		quotasCategoriesAccount.setValordeudorcategoria(pTcategoryquotasolicitude.getValordeudorcategoria());

		return quotasCategoriesAccount;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Reversal writes nothing and returns null instead of the detail.
		return null;
	}

}
