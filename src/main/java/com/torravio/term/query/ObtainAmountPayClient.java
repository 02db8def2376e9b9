/*
 * Computes the amount payable for a term solicitude identified by CSOLICITUD and the company. The
 * amount goes both into TOTAL_DEPOSITO and, as a string, into PARAMETRO1 of
 * TCONSULTAREPORTEPARAMETROS. execute runs filldata to load termsolicitude, then calculate to set
 * vAmount, then completeData to write the row. Each step reads what the one before it stored. When
 * CCUENTA is filled in and a matching renovation exists, the change amount is added as PARAMETRO2
 * and VALOR_DECRE_INCRE.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.soli.Trenovationsolicitude;
import com.torravio.hb.persistence.soli.Tsolicitudeliquidation;
import com.torravio.hb.persistence.soli.term.Ttermsolicitude;
import com.torravio.hb.persistence.soli.term.TtermsolicitudeKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.solicitude.helper.SolicitudeHelper;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Prorroga y Renovacion de Deposito a Plazo
 */
public class ObtainAmountPayClient extends QueryCommand {

	private static final long serialVersionUID = 1L;
	private Ttermsolicitude termsolicitude;
	/**
	 * Starts at zero, but calculate assigns it on every path before it is read.
	 */
	private BigDecimal vAmount = Constant.BD_ZERO;
	private static final String HQL_QUERY = "FROM com.torravio.hb.persistence.soli.Trenovationsolicitude trs WHERE trs.pk.csolicitud = :solicitude AND trs.pk.ccuenta_renovar = :account AND trs.pk.cpersona_compania = :company AND trs.pk.fhasta = :fhasta ";

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		this.filldata(pDetail);
		calculate();
		completeData(pDetail);
		pDetail.findFieldByNameCreate("TOTAL_DEPOSITO").setValue(vAmount);
		return pDetail;
	}

	private void calculate() throws Exception {
		List<Tsolicitudeliquidation> solicitudeLiquidations = new ArrayList<Tsolicitudeliquidation>();
		solicitudeLiquidations = SolicitudeHelper.getInstance().getSolicitudeLiquidation(termsolicitude.getPk().getCpersona_compania(),termsolicitude.getPk().getCsolicitud(), 1);
		if (solicitudeLiquidations != null && !solicitudeLiquidations.isEmpty()) {
			// Each liquidation overwrites vAmount, so only the last one in the list decides the
			// result. Discount flag "1" gives the initial amount. Any other flag gives the amount
			// plus the tariff value, for example 5000 + 12.50 = 5012.50.
			for (Tsolicitudeliquidation tsolicitudeliquidation : solicitudeLiquidations) {
				if (tsolicitudeliquidation.getDescuento().compareTo("1") == 0)
					vAmount = termsolicitude.getMontoinicial();
				else
					vAmount = termsolicitude.getMonto().add(tsolicitudeliquidation.getValortarifario());
			}
		} else
			vAmount = termsolicitude.getMonto();
	}

	private void completeData(Detail pDetail) throws Exception {
		Table tbldata = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		tbldata.clearRecords();
		Record rc = new Record();
		// The value is stored as text, and its datatype is set to String to match.
		Field f1 = new Field("PARAMETRO1", vAmount.toString());
		f1.setDatatype("java.lang.String");
		rc.addField(f1);
		tbldata.addRecord(rc);
		verifyRenovationData(rc, pDetail);
		tbldata.setReadonly(true);
	}

	private void verifyRenovationData(Record rc, Detail pDetail) throws Exception {
		String account = pDetail.findFieldByNameCreate("CCUENTA").getStringValue();
		// A null or empty account skips the renewal lookup, so the row keeps only PARAMETRO1.
		if (account != null && account.compareTo("") != 0) {
			Long solicitude = termsolicitude.getPk().getCsolicitud();
			UtilHB utilHB = new UtilHB(HQL_QUERY);
			utilHB.setLong("solicitude", solicitude);
			utilHB.setString("account", account);
			utilHB.setInteger("company", pDetail.getCompany());
			utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			utilHB.setReadonly(true);
			// The query matches one renovation row by solicitude, account, company and default
			// expiry. When no row matches, PARAMETRO2 and VALOR_DECRE_INCRE are not written.
			Trenovationsolicitude renovation = (Trenovationsolicitude) utilHB.getObject();
			if (renovation == null)
				return;
			// The increase amount is preferred. The decrease amount is used only when the increase
			// is null.
			BigDecimal value = renovation.getMontoincremento();
			if (value == null)
				value = renovation.getMontodisminucion();

			Field f2 = new Field("PARAMETRO2", value.toString());
			f2.setDatatype("java.lang.String");
			rc.addField(f2);
			pDetail.findFieldByNameCreate("VALOR_DECRE_INCRE").setValue(value.toString());
		}
	}


	private void filldata(Detail pDetail) throws Exception {

		TermVerifyControlField verify = new TermVerifyControlField();
		verify.existField(pDetail, "CSOLICITUD");
		verify.existTable(pDetail, "TCONSULTAREPORTEPARAMETROS");
		verify.existFieldInTable(pDetail, "TCONSULTAREPORTEPARAMETROS","PARAMETRO1");

		Long vSolicitud = (Long) BeanManager.convertObject(pDetail.findFieldByName("CSOLICITUD").getValue(), Long.class);
		// The key is the solicitude number, a fixed 1, the company and the default expiry
		// timestamp. If no row matches, DPL029 is raised with the number.
		TtermsolicitudeKey termsolicitudeKey = new TtermsolicitudeKey(vSolicitud, 1, pDetail.getCompany(),ApplicationDates.getDefaultExpiryTimestamp());
		termsolicitude = (Ttermsolicitude) Helper.getSession().get(Ttermsolicitude.class,termsolicitudeKey);
		if (termsolicitude == null) {
			throw new TorravioException("DPL029", "SOLICITUD {0} NO LOCALIZADA.",new Object[] { vSolicitud });
		}
	}

}
