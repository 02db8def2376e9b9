/*
 * Records the printing of a term-account certificate. executeNormal runs filldata, validate and
 * save in that order. filldata loads the account and term account from CCUENTA into fields,
 * validate requires an active account and rejects an annulled document, and save updates rows and
 * marks the account DOCUMENTPRINTED. Subclasses reach the loaded rows through getTaccount and
 * getTtermaccount, so they rely on filldata having run first.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Tdocumentaccount;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.term.acco.OperativeConditionsTypes;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

public class ImpressionCertificate extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	private Taccount taccount;
	/**
	 * filldata assigns the same object to termAccount and ttermaccount; save reads termAccount,
	 * while the getter and setter touch only ttermaccount.
	 */
	private Ttermaccount termAccount;
	private Ttermaccount ttermaccount;
	/**
	 * Selects the current document row (default expiry) for one account number and company.
	 */
	private static final String HQL_TCUENTADOCUMENTOS = "from Tdocumentaccount where pk.ccuenta = :ccuenta and pk.fhasta = :fhasta and pk.cpersona_compania = :compania";

	public Detail executeNormal(Detail pDetail) throws Exception {
		filldata(pDetail);
		validate();
		save(pDetail);
		return pDetail;
	}

	private void validate() throws Exception {
		// Any status other than ACTIVE raises DPL020 with the account number as argument.
		if (taccount.getCestatuscuenta().compareTo(AccountStatusTypes.ACTIVE.getStatus()) != 0) {
			throw new TorravioException("DPL020", "LA CUENTA {0} NO SE ENCUENTRA ACTIVA",
					new Object[] { taccount.getPk().getCcuenta() });
		}
		Tdocumentaccount tdocumentaccount = TermHelper.getInstance().getTcuentaDocument(taccount);
		// A missing document row is allowed; only an existing row's annulment date is checked.
		if (tdocumentaccount == null) {
			return;
		}
		// A document with an annulment date set cannot be printed again (DPL026).
		if (tdocumentaccount.getFanulacion() != null) {
			throw new TorravioException("DPL026", "CERTIFICADO {0} NO PUEDE IMPRIMIRSE",
					new Object[] { taccount.getPk().getCcuenta() });
		}
	}

	public void save(Detail pDetail) throws Exception {
		if (pDetail.findTableByName("TCUENTADOCUMENTOS") != null) {
			Tdocumentaccount tdocument = getTdocumentaccount(pDetail);
			if (tdocument != null) {
				// The document number is part of the key, so the row is deleted and a clone is
				// saved under the new key instead of updating in place.
				Tdocumentaccount documentaccountClone = (Tdocumentaccount) tdocument.cloneMe();
				Helper.delete(tdocument);
				// The number comes from the first record of TCUENTADOCUMENTOS. When it is null or
				// empty, the account number is used, so "" becomes the account's own number.
				String numerodocumento = pDetail.findTableByName("TCUENTADOCUMENTOS").findRecordByNumber(0)
						.findFieldByName("NUMERODOCUMENTO").getStringValue();
				if (numerodocumento != null && !numerodocumento.equalsIgnoreCase("")) {
					documentaccountClone.getPk().setNumerodocumento(numerodocumento);
				} else {
					documentaccountClone.getPk().setNumerodocumento(taccount.getPk().getCcuenta());
				}

			    documentaccountClone.setCusuario_oficialcuenta(taccount.getCusuario_oficialcuenta());
				Helper.saveOrUpdate(documentaccountClone);
			}
		}

		
Ttermaccount ttermaccount=termAccount;
		// A non-empty PERMITEFUSION from the first TCUENTAPLAZO record is set on termAccount; an
		// empty or null value leaves the term account as it was.
		if (pDetail.findTableByName("TCUENTAPLAZO") != null) {
			Ttermaccount ttermaccountPlazo=termAccount ;
			Record record = pDetail.findTableByName("TCUENTAPLAZO").findRecordByNumber(0);
			Ttermaccount ttermaccountRecord=termAccount;
			String desmaterializado = record.findFieldByName("PERMITEFUSION").getStringValue();
			if (desmaterializado != null && !desmaterializado.equalsIgnoreCase("")) {
				termAccount.setPermitefusion(desmaterializado);
			} 

		}

		// The account is marked DOCUMENTPRINTED whether or not either table is present in the
		// detail.
		taccount.setCcondicionoperativa(OperativeConditionsTypes.DOCUMENTPRINTED.getStatus());
		Helper.update(taccount);
	}

	/**
	 * Returns the query result converted to Tdocumentaccount, or null when no row matches.
	 */
	private Tdocumentaccount getTdocumentaccount(Detail pDetail) {
		UtilHB util = new UtilHB(HQL_TCUENTADOCUMENTOS);
		util.setString("ccuenta", taccount.getPk().getCcuenta());
		util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		util.setInteger("compania", pDetail.getCompany());
		Object object = util.getObject();

		if (object != null)
			return (Tdocumentaccount) BeanManager.convertObject(object, Tdocumentaccount.class);
		else
			return null;
	}

	private void filldata(Detail pDetail) throws Exception {
		TermVerifyControlField verify = new TermVerifyControlField();

		verify.existField(pDetail, "CCUENTA");
		String vCuenta = pDetail.findFieldByName("CCUENTA").getValue()
				.toString();
		TaccountKey taccountKey = new TaccountKey(vCuenta,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
				pDetail.getCompany());
		taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);

		if (taccount == null) {
			throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA",
					new Object[] {});
		}

		// Both term account fields point to the same object from here on.
		termAccount = ttermaccount = TermHelper.getInstance().getTermAccount(
				taccount.getPk().getCpersona_compania(),
				taccount.getPk().getCcuenta());
		// DPL022 is raised when the account has no term account row.
		if (ttermaccount == null) {
			throw new TorravioException("DPL022", "CUENTA PLAZO NO LOCALIZADA",
					new Object[] {});
		}
	}

	/**
	 * @return the taccount
	 */
	public Taccount getTaccount() {
		return taccount;
	}

	/**
	 * @param taccount
	 *            the taccount to set
	 */
	public void setTaccount(Taccount taccount) {
		this.taccount = taccount;
	}

	/**
	 * @return the ttermaccount
	 */
	public Ttermaccount getTtermaccount() {
		return ttermaccount;
	}

	/**
	 * @param ttermaccount
	 *            the ttermaccount to set
	 */
	public void setTtermaccount(Ttermaccount ttermaccount) {
		this.ttermaccount = ttermaccount;
	}

	/**
	 * The reverse path returns the detail unchanged.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
