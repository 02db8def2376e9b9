/*
 * Rejects the operation when the term account still carries a nonzero locked balance on its base
 * subaccount. filldata loads the account from CCUENTA, confirms that a term record exists and
 * stores the account and subaccount in fields; verifyValue then builds the balances and throws
 * DPL018 if anything is locked. executeReverse does nothing.
 */
package com.torravio.term.validate;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.common.TermHelper;

public class VerifyBlockedValue extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	private Taccount taccount;

	/**
	 * Always Constant.BD_SUBACCOUNT once filldata has run; verifyValue reads it, so filldata must
	 * come first.
	 */
	private Integer vSubAccount;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		filldata(pDetail);
		verifyValue();
		return pDetail;
	}

	private void verifyValue() throws TorravioException, Exception {
		BalanceData balanceData = null;
		balanceData = new BalanceData();
		// A fresh BalanceData is registered with TransactionBalance before AccountBalances is
		// built, and it is cleaned only after the locked check passes.
		TransactionBalance.setBalanceData(balanceData);
		AccountBalances acco = new AccountBalances(taccount,
				ApplicationDates.DEFAULT_EXPIRY_DATE);

		// A null locked amount counts as nothing locked; any nonzero amount, positive or negative,
		// raises DPL018.
		if (acco.getLocked(vSubAccount) != null
				&& acco.getLocked(vSubAccount).compareTo(Constant.BD_ZERO) != 0)
			throw new TorravioException("DPL018",
					"VALOR BLOQUEADO INSUFICIENTE PARA LA CUENTA {0}", taccount.getPk().getCcuenta());
		balanceData.clean();
	}

	private void filldata(Detail pDetail) throws Exception {
		TermVerifyControlField verify = new TermVerifyControlField();
		verify.existField(pDetail, "CCUENTA");

		String vCuenta = pDetail.findFieldByName("CCUENTA").getValue()
				.toString();

		TaccountKey taccountKey = new TaccountKey(vCuenta,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pDetail.getCompany());

		taccount = (Taccount) Helper.getSession().get(Taccount.class,
				taccountKey);

		if (taccount == null)
			throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA");

		// Loaded only to prove that a term record exists for the account; its content is not kept.
		Ttermaccount ttermaccount = TermHelper.getInstance().getTermAccount(
				taccount.getPk().getCpersona_compania(),
				taccount.getPk().getCcuenta());

		if (ttermaccount == null)
			throw new TorravioException("DPL022",
					"CUENTA PLAZO NO LOCALIZADA");
		vSubAccount = Constant.BD_SUBACCOUNT;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
