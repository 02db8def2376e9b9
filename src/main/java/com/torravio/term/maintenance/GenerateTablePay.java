package com.torravio.term.maintenance;

import com.torravio.common.AccountInstallment;
import com.torravio.common.FinancialInstallment;
import com.torravio.common.RegenerateInstallment;
import com.torravio.common.RequestData;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.term.common.TermHelper;

import java.util.List;

/**
 * Genera la tabla de pagos (cuotas y sus categorias) de una cuenta de plazo desde su apertura, con el
 * monto, plazo, frecuencias y tasas de la cuenta.
 */
public class GenerateTablePay {

	/**
	 * pFirstQuota: numero de la primera cuota; pAdjustQuota: ajuste de cuota que recibe el generador;
	 * pBalances: registra tambien los saldos de las cuotas.
	 */
	public void process(Taccount pTaccount, Integer pFirstQuota, String pAdjustQuota, boolean pBalances)
			throws Exception {
		Ttermaccount ttermaccount = TermHelper.getInstance().getTermAccount(pTaccount.getPk().getCpersona_compania(),
				pTaccount.getPk().getCcuenta());
		List<Tcategoriesratesaccount> lTcategoriesratesaccount = FinancialHelper.getInstance()
				.getListTcategoriesratesaccount(pTaccount.getPk().getCpersona_compania(), pTaccount.getPk().getCcuenta());
		FinancialRequest financialRequest = RequestData.getDetail().toFinancialRequest();
		// Solo se calcula la tabla; se graba abajo, con o sin saldos
		RegenerateInstallment regenerateInstallment = new RegenerateInstallment(pTaccount, ttermaccount.getMonto(),
				lTcategoriesratesaccount, ttermaccount.getCbasecalculo(), ttermaccount.getCtipocuota(), false, pAdjustQuota);
		regenerateInstallment.process(financialRequest, ttermaccount.getPlazo(), ttermaccount.getNumerocuoasinteres(),
				ttermaccount.getCfrecuencia_capital(), ttermaccount.getCfrecuencia_interes(), pTaccount.getFapertura(),
				ttermaccount.getDiadepago(), pFirstQuota, null, pAdjustQuota);
		AccountInstallment.InstallmentTable table = regenerateInstallment.getAccountInstallment().getInstallmentTable();
		new FinancialInstallment().processByAccount(pTaccount, pBalances ? FinancialInstallment.BALANCERECORD : null,
				financialRequest, table.getListQuotaBean(), table.getQuotaCategoryBean(), pTaccount.getFapertura());
	}
}
