/*
 * Applies a funds retention to term-deposit products chosen in a maintenance request, but only
 * when the request's action is the funds-retention action. executeNormal walks the
 * TPRODUCTOSCLIENTE records. For each record marked APLICAR that belongs to the term subsystem,
 * the retention amount is added to a persisted retention row and a financial transaction is
 * posted. That transaction carries a debit item and an optional counterpart item. While building
 * those items, addItemRequest stores the product's term account in the ttermaccount field, and
 * executeNormal reads that field at the end to switch on automatic renewal.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountfundsretention;
import com.torravio.hb.persistence.acco.TaccountfundsretentionKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.BalanceTypes;
import com.torravio.term.common.TermHelper;
import com.torravio.view.acco.BlockedStatusTypes;
import com.torravio.view.maintenance.ActionBlockedTypes;
import com.torravio.view.maintenance.blocked.helper.ProvidenceHelper;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * Maneja la retención de fondos, con el procesamiento de retenciones en las
 * diversas cuentas bancarias
 * 
 * 
 */
public class ProcessTermFundsRetention extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Event code that, with the term subsystem code and the company, selects the configured
	 * subsystem transaction event used to post each retention.
	 */
	private static final String FUNDSTERMRETENTION = "FUNDSTERMRETENTION";
	/**
	 * Filled only by addItemRequest with the term account of the product just posted, so after the
	 * loop it holds the last processed term product's account; it stays null when no term product
	 * was processed.
	 */
	private Ttermaccount ttermaccount;

	/**
	 * Ejecución de la transacción de retención de fondos
	 *
	 * @see com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com.torravio.dto.management.Detail)
	 */
	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		// isFundsRetention calls compareTo on this value, so ACCION must carry a non-null string.
		String accion = detail.findFieldByNameCreate("ACCION").getStringValue();
		boolean isfundsRetention = isFundsRetention(accion);

		if (isfundsRetention) {
			// Without the products table no retention is applied, yet the automatic-renewal step
			// below still runs and depends only on ttermaccount.
			Table tproductos = detail.findTableByName("TPRODUCTOSCLIENTE");
			if (tproductos != null) {

				BigDecimal montointervenir = detail.findFieldByNameCreate("MONTOINTERVENIR")
						.getBigDecimalValue();

				BigDecimal montopendiente = detail.findFieldByNameCreate("MONTOPENDIENTE")
						.getBigDecimalValue();
				BigDecimal montoretenido = detail.findFieldByNameCreate("MONTORETENIDO")
						.getBigDecimalValue();

				Integer cpersona = detail.findFieldByNameCreate("CODIGOPERSONA").getIntegerValue();
				String documento = detail.findFieldByNameCreate("DOCUMENTO").getStringValue();
				String cconcepto = detail.findFieldByNameCreate("CCONCEPTO").getStringValue();
				Integer cpersonacompania = detail.getCompany();

				FinancialRequest freq = detail.toFinancialRequest();

				// The office number becomes part of the retention key in addAccountRetention, so
				// retentions for the same account, document and office number accumulate into one
				// row.
				String numerooficio = detail.findFieldByName("NUMOFICIO").getStringValue();

				process(freq, tproductos, documento, cconcepto, cpersonacompania, montointervenir, montopendiente,
						montoretenido, cpersona, detail.getAccountingDate(), detail.getUser(), detail.getOriginBranch(),
						detail.getOriginOffice(), detail.getMessageId(), numerooficio);
			}

			// Solo existe cuenta a plazo si se procesó algún producto de plazo
			if (ttermaccount != null && !"1".equals(ttermaccount.getRenovacionautomatica())) {
				// Sets automatic renewal to "1" only when it is not already "1", which avoids a
				// needless update.
				ttermaccount.setRenovacionautomatica("1");
				Helper.saveOrUpdate(ttermaccount);
			}
		}

		return detail;
	}

	/**
	 * Handles the records in table order and skips any record whose APLICAR flag is false; each
	 * applied record posts its own transaction through the shared FinancialRequest.
	 */
	private void process(FinancialRequest freq, Table tproductos, String documento, String cconcepto,
			Integer cpersonacompania, BigDecimal montointervenir, BigDecimal montopendiente, BigDecimal montoretenido,
			Integer cpersona, Date fcontable, String usuario, Integer csucursal, Integer coficina, String numeromensaje,
			String numerooficio) throws Exception {

		for (Record rproductos : tproductos.getRecords()) {
			boolean aplicar = rproductos.findFieldByNameCreate("APLICAR").getBooleanValue();
			if (aplicar) {
				processFundsRetention(freq, rproductos, documento, cconcepto, cpersonacompania, cpersona, fcontable,
						usuario, csucursal, coficina, numeromensaje, numerooficio);
			}

		}
	}

	/**
	 * Acts only on records whose CSUBSISTEMA equals the term subsystem code; other records are
	 * ignored. The retention row is saved before the transaction is built and posted.
	 */
	private void processFundsRetention(FinancialRequest freq, Record rproductos, String documento, String cconcepto,
			Integer cpersonacompania, Integer cpersona, Date fcontable, String cusuario, Integer csucursal,
			Integer coficina, String numeromensaje, String numerooficio) throws Exception {

		String csubsistema = rproductos.findFieldByNameCreate("CSUBSISTEMA").getStringValue();
		if (csubsistema.compareTo(SubsystemTypes.TERM.getCode()) == 0) {
			String ccuenta = rproductos.findFieldByNameCreate("CCUENTA").getStringValue();
			BigDecimal amount = rproductos.findFieldByNameCreate("VALORRETENCION")
					.getBigDecimalValue();

			// A missing VALORRETENCION counts as zero, so the retention row is still updated and a
			// zero-amount transaction is still posted.
			amount = amount == null ? BigDecimal.ZERO : amount;

			// Agrega la retención al depósito
			addAccountRetention(ccuenta, cpersonacompania, documento, cpersona, amount, fcontable, cusuario, csucursal,
					coficina, cconcepto, numeromensaje, numerooficio);

			Tsubsystemtransactionevent event = FinancialHelper.getInstance()
					.getTsubsystemtransactionevent(SubsystemTypes.TERM.getCode(), FUNDSTERMRETENTION, cpersonacompania);

			// The same request object is reused for every product, so items from the previous
			// product are cleared before it is re-pointed at this event's subsystem, transaction
			// and version.
			freq.cleanItems();
			freq.setSubsystem(event.getCsubsistema_transaccion());
			freq.setTransaction(event.getCtransaccion());
			freq.setVersion(event.getVersiontransaccion());
			freq.setDocument(documento);

			// The item definition is chosen by transaction, concept and the EFE_TERM balance
			// category. Its rubro becomes the debit item and its rubro_par, if present, the
			// counterpart.
			Titemdefinition itemdefinition = ProvidenceHelper.getInstance().obtainItemDefinition(
					event.getCsubsistema_transaccion(), event.getCtransaccion(), event.getVersiontransaccion(),
					cconcepto, BalanceTypes.EFE_TERM.getCategory());

			addItemRequest(freq, itemdefinition, itemdefinition.getPk().getRubro(), ccuenta, amount, cconcepto);
			freq.setCalculateprovision(true);
			// A new message id is generated for each product's transaction instead of reusing the
			// request's message id.
			freq.setMessageId(MessageIdGenerator.getInstance().generateId(""));

			// The object is not kept, so building it with the request is the step that processes
			// the posting.
			new FinancialTransaction(freq);

		}

	}

	/**
	 * The retention key is made of account, company, document, office number, sequence 1 and the
	 * default expiry timestamp. An existing row with that key is updated; otherwise a new row is
	 * created with a released amount of zero.
	 */
	private void addAccountRetention(String ccuenta, Integer cpersonacompania, String documento, Integer cpersona,
			BigDecimal montoretencion, Date fcontable, String cusuario, Integer csucursal, Integer coficina,
			String cconpeto, String numeromensaje, String numerooficio) throws Exception {

		TaccountfundsretentionKey taccountfundskey = new TaccountfundsretentionKey(ccuenta, cpersonacompania,
				documento, numerooficio, 1, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		Taccountfundsretention taccountfunds = (Taccountfundsretention) Helper.getBean(Taccountfundsretention.class,
				taccountfundskey);

		if (taccountfunds == null) {
			taccountfunds = new Taccountfundsretention(taccountfundskey, ApplicationDates.getDBTimestamp());
			taccountfunds.setMontoliberado(BigDecimal.ZERO);
		}

		// Must run before the amounts are added. Example: a stored row with pending 0, retention
		// 100 and released 100 is reset to retention 0 and released 0, then adding 50 gives
		// pending 50 and retention 50.
		validateAmmountZero(taccountfunds);

		// Accumulates onto existing values, for example pending 30 plus a new 20 gives 50; null
		// starts from the new amount.
		taccountfunds.setMontopendiente(taccountfunds.getMontopendiente() != null
				? taccountfunds.getMontopendiente().add(montoretencion) : montoretencion);

		taccountfunds.setValorretencion(taccountfunds.getValorretencion() != null
				? taccountfunds.getValorretencion().add(montoretencion) : montoretencion);

		taccountfunds.setFcontable(fcontable);
		taccountfunds.setCconcepto(cconpeto);
		taccountfunds.setCusuario(cusuario);
		taccountfunds.setCoficina(coficina);
		taccountfunds.setCsucursal(csucursal);

		// Every update puts the retention back into the INGRESADA status and records this
		// request's message number.
		taccountfunds.setEstatusretencion(BlockedStatusTypes.INGRESADA.getType());
		taccountfunds.setNumeromensaje(numeromensaje);
		Helper.saveOrUpdate(taccountfunds);

	}

	/**
	 * Treats a null or zero pending amount as a fully released retention and resets its released
	 * and retention values and its status.
	 */
	private void validateAmmountZero(Taccountfundsretention taccountfunds) throws Exception {

		if (taccountfunds.getMontopendiente() == null || taccountfunds.getMontopendiente().compareTo(BigDecimal.ZERO) == 0) {
			taccountfunds.setMontoliberado(BigDecimal.ZERO);
			taccountfunds.setEstatusretencion(BlockedStatusTypes.INGRESADA.getType());
			taccountfunds.setValorretencion(BigDecimal.ZERO);

		}

	}

	/**
	 * Builds a debit item on the given item code for the account's capital-quota subaccount. When
	 * the definition has a paired rubro, it also adds a counterpart at Constant.BD_SUBACCOUNT for
	 * the same amount and currency. Both items use the term deposit's maturity as expiration date,
	 * and a null account adds nothing.
	 */
	public void addItemRequest(FinancialRequest financialRequest, Titemdefinition itemdefinition, Integer item,
			String ccuenta, BigDecimal amount, String cconcepto) throws Exception {

		Integer company = financialRequest.getCompany();
		if (ccuenta != null) {
			Integer subaccount = ProvidenceHelper.getInstance().getCapitalQuota(ccuenta, company,
					BalanceTypes.EFE_TERM.getCategory());

			Taccount tdebitAccount = GeneralHelper.getInstance().getTaccount(ccuenta, company);

			// Overwrites the shared field that executeNormal later uses to set automatic renewal.
			ttermaccount = TermHelper.getInstance().getTermAccount(tdebitAccount.getPk().getCpersona_compania(),
					tdebitAccount.getPk().getCcuenta());
			ItemRequest itemdeb = new ItemRequest(item, company, ccuenta, subaccount, amount,
					tdebitAccount.getCmoneda());
			itemdeb.setAccountstatus(tdebitAccount.getCestatuscuenta());
			itemdeb.setConcept(cconcepto);
			itemdeb.setExpirationdate(ttermaccount.getFvencimiento());
			financialRequest.addItem(itemdeb);

			// Agregamos al rubro contrapartida
			if (itemdefinition.getRubro_par() != null) {
				ItemRequest itemcre = new ItemRequest(itemdefinition.getRubro_par(), company, ccuenta,
						Constant.BD_SUBACCOUNT, amount, tdebitAccount.getCmoneda());

				itemcre.setExpirationdate(ttermaccount.getFvencimiento());
				financialRequest.addItem(itemcre);
			}

		}

	}

	/**
	 * Exact match against the FUNDSRETENTION action type code.
	 */
	private boolean isFundsRetention(String accion) throws Exception {
		return accion.compareTo(ActionBlockedTypes.FUNDSRETENTION.getType()) == 0;
	}

	/**
	 * Ejecuta operación de reverso
	 *
	 * @see com.torravio.processor.maintenance.MaintenanceCommand#executeReverse(com.torravio.dto.management.Detail)
	 */
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		// Reversal performs no compensating action and returns the detail unchanged.
		return detail;
	}
}
