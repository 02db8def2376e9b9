/*
 * Builds a request ("solicitud") data table for a term account and adds it to the incoming detail.
 * executeNormal stores the detail, and filldata loads the account and its term account into fields
 * that later steps read, so filldata must run first. If TermHelper finds no rescheduled solicitude
 * for the account and the detail has no TSOLICITUD table yet, generateTable builds one record.
 * That record mixes account columns with descriptions looked up for the product group, product,
 * currency and account officer. executeReverse makes no change.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.gene.Tcurrency;
import com.torravio.hb.persistence.gene.TcurrencyKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.prod.Tproduct;
import com.torravio.hb.persistence.prod.TproductKey;
import com.torravio.hb.persistence.prod.Tproductgroup;
import com.torravio.hb.persistence.prod.TproductgroupKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.hb.persistence.soli.Trescheduledsolicitude;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

public class GenerateTableSolicitude extends MaintenanceCommand {
	/**
	 * These three fields carry state from filldata to generateTable within one executeNormal call.
	 */
	private Detail detail;
	private Taccount taccount;
	private Ttermaccount ttermaccount;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		// Stored first because filldata and generateTable read the field, not the parameter.
		detail = pDetail;
		
		// filldata throws when the account or its term account is missing, so no table is built in
		// that case.
		filldata();

		// When a rescheduled solicitude already exists for the account, the detail is returned
		// without a new table.
		if (!vExistTrescheduledsolicitude()) {
			process();
		}
		// The same instance is returned, possibly with the TSOLICITUD table added by
		// generateTable.
		return pDetail;
	}

	private void process() throws Exception {
		// An existing TSOLICITUD table is left untouched, so repeated runs on one detail add at
		// most one table.
		Table table = detail.findTableByName("TSOLICITUD");
		if (table == null)
			generateTable();

	}

	private void generateTable() throws Exception {
		// The new table holds exactly one record, built field by field below.
		Table table = new Table("TSOLICITUD", "tsolicitud1");
		Record recordFormulario = new Record();

		Field fieldCondicionOperativa = new Field("CCONDICIONOPERATIVA",
				taccount.getCcondicionoperativa());
		// CSOLICITUD is left null here, as are the user, FHASTA and VERSIONCONTROL fields further
		// down.
		Field fieldSolicitud = new Field("CSOLICITUD", null);
		Field fieldDestinoFondos = new Field("CDESTINOFONDOS",
				taccount.getCdestinofondos());
		Field fieldSubsistema = new Field("CSUBSISTEMA",
				taccount.getCsubsistema());
		Field fieldGrupoProducto = new Field("CGRUPOPRODUCTO",
				taccount.getCgrupoproducto());

		// The key uses the detail's language, the account's company, subsystem and group, and the
		// default expiry timestamp, which selects the current row.
		TproductgroupKey tproductgroupKey = new TproductgroupKey(
				detail.getLanguage(), taccount.getPk()
						.getCpersona_compania(), taccount.getCsubsistema(),
				taccount.getCgrupoproducto(),
				ApplicationDates.getDefaultExpiryTimestamp());
		// The description is read without a null check, so a matching product group row must
		// exist; the product and currency lookups below have the same requirement.
		Tproductgroup tproductgroup = (Tproductgroup) Helper.getSession().get(
				Tproductgroup.class, tproductgroupKey);

		Field fieldDescripcionGrupo = new Field("TGRUPOSPRODUCTO+DESCRIPCION",
				tproductgroup.getDescripcion());
		Field fieldProducto = new Field("CPRODUCTO", taccount.getCproducto());

		TproductKey tproductKey = new TproductKey(detail.getLanguage(),
				taccount.getPk().getCpersona_compania(),
				taccount.getCsubsistema(), taccount.getCgrupoproducto(),
				taccount.getCproducto(),
				ApplicationDates.getDefaultExpiryTimestamp());
		Tproduct tproduct = (Tproduct) Helper.getSession().get(
				Tproduct.class, tproductKey);

		Field fieldDescripcionProducto = new Field("TPRODUCTO+DESCRIPCION",
				tproduct.getDescripcion());
		Field fieldMoneda = new Field("CMONEDA", taccount.getCmoneda());

		TcurrencyKey tcurrencyKey = new TcurrencyKey();
		tcurrencyKey.setCidioma(detail.getLanguage());
		tcurrencyKey.setCmoneda(taccount.getCmoneda());
		tcurrencyKey.setFhasta(ApplicationDates.getDefaultExpiryTimestamp());
		Tcurrency tcurrency = (Tcurrency) Helper.getSession().get(
				Tcurrency.class, tcurrencyKey);

		Field fieldDescripcionMoneda = new Field("TMONEDAS+DESCRIPCION",
				tcurrency.getDescripcion());
		Field fieldNivelSeguridad = new Field("NIVELSEGURIDAD",
				taccount.getNivelseguridad());
		Field fieldUsuarioOficialCuenta = new Field("CUSUARIO_OFICIALCUENTA",
				taccount.getCusuario_oficialcuenta());

		// The officer's name takes two lookups: the user row gives a person code, and that person
		// row gives the legal name.
		TuserKey tuserKey = new TuserKey(
				taccount.getCusuario_oficialcuenta(),
				ApplicationDates.getDefaultExpiryTimestamp());
		Tuser tuser = (Tuser) Helper.getSession().get(Tuser.class,
				tuserKey);

		TpersonKey tpersonKey = new TpersonKey(tuser.getCpersona(),
				ApplicationDates.getDefaultExpiryTimestamp());
		Tperson tperson = (Tperson) Helper.getSession().get(
				Tperson.class, tpersonKey);

		Field fieldNombreOficialCuenta = new Field(
				"VOFICIALESCUENTA+NOMBRELEGAL_OFICIALCUENTA",
				tperson.getNombrelegal());
		Field fieldNombreCuenta = new Field("NOMBRECUENTA",
				taccount.getNombrecuenta());
		Field fieldUsuarioIngreso = new Field("CUSUARIO_INGRESO", null);
		Field fieldUsuarioModificacion = new Field("CUSUARIO_MODIFICACION",
				null);

		// FAPERTURA is filled from the term account's fvencimiento value.
		Field fieldFapertura = new Field("FAPERTURA", ttermaccount.getFvencimiento());

		Field fieldTipoSegmento = new Field("CTIPOSEGMENTO",
				taccount.getCtiposegmento());
		Field fieldTipoBanca = new Field("CTIPOBANCA", taccount.getCtipobanca());
		Field fieldPersonaCompania = new Field("CPERSONA_COMPANIA",
				taccount.getPk().getCpersona_compania());
		Field fieldAgrupacionContable = new Field("CAGRUPACIONCONTABLE",
				taccount.getCagrupacioncontable());
		Field fieldClasificacionContable = new Field(
				"CCLASIFICACIONCONTABLE",
				taccount.getCclasificacioncontable());
		Field fieldPersonaCliente = new Field("CPERSONA_CLIENTE",
				taccount.getCpersona_cliente());

		// Status "001" and SECUENCIA 1 are fixed values, not taken from the account.
		Field fieldEstatusSolicitud = new Field("CESTATUSSOLICITUD", "001");
		Field fieldFhasta = new Field("FHASTA", null);
		Field fieldVersionControl = new Field("VERSIONCONTROL", null);
		Field fieldSecuencia = new Field("SECUENCIA", (Integer) 1);

		// The fields are added in the order they were built.
		recordFormulario.addField(fieldCondicionOperativa);
		recordFormulario.addField(fieldSolicitud);
		recordFormulario.addField(fieldDestinoFondos);
		recordFormulario.addField(fieldSubsistema);
		recordFormulario.addField(fieldGrupoProducto);
		recordFormulario.addField(fieldDescripcionGrupo);
		recordFormulario.addField(fieldProducto);
		recordFormulario.addField(fieldDescripcionProducto);
		recordFormulario.addField(fieldMoneda);
		recordFormulario.addField(fieldDescripcionMoneda);
		recordFormulario.addField(fieldNivelSeguridad);
		recordFormulario.addField(fieldUsuarioOficialCuenta);
		recordFormulario.addField(fieldNombreOficialCuenta);
		recordFormulario.addField(fieldNombreCuenta);
		recordFormulario.addField(fieldUsuarioIngreso);
		recordFormulario.addField(fieldUsuarioModificacion);
		recordFormulario.addField(fieldFapertura);
		recordFormulario.addField(fieldTipoSegmento);
		recordFormulario.addField(fieldTipoBanca);
		recordFormulario.addField(fieldPersonaCompania);
		recordFormulario.addField(fieldAgrupacionContable);
		recordFormulario.addField(fieldClasificacionContable);
		recordFormulario.addField(fieldPersonaCliente);
		recordFormulario.addField(fieldEstatusSolicitud);
		recordFormulario.addField(fieldFhasta);
		recordFormulario.addField(fieldVersionControl);
		recordFormulario.addField(fieldSecuencia);

		// Adding the table to the detail is what makes the record visible to the caller through
		// the returned detail.
		table.addRecord(recordFormulario);
		detail.addTable(table);
	}

	private void filldata() throws Exception {
		TermVerifyControlField verify = new TermVerifyControlField();
		// CCUENTA is checked for presence before its value is read and converted with toString.
		verify.existField(detail, "CCUENTA");
		String vCuenta = detail.findFieldByName("CCUENTA").getValue()
				.toString();
		// The account key combines the account number, the default expiry timestamp and the
		// detail's company.
		TaccountKey taccountKey = new TaccountKey(vCuenta,
				ApplicationDates.getDefaultExpiryTimestamp(),
				detail.getCompany());
		taccount = (Taccount) Helper.getSession().get(
				Taccount.class, taccountKey);

		// DPL025 is raised when no current account row matches the key.
		if (taccount == null) {
			throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA",
					new Object[] {});
		}
		// The term account is looked up with the company and account number taken from the loaded
		// account's key.
		ttermaccount = TermHelper.getInstance().getTermAccount(
				taccount.getPk().getCpersona_compania(),
				taccount.getPk().getCcuenta());

		if (ttermaccount == null) {
			throw new TorravioException("DPL022",
					"NO EXISTEN DATOS DE TITULARES Y COTITULARES", new Object[] {});
		}
	}

	/**
	 * Returns true exactly when TermHelper returns a non-null rescheduled solicitude for the
	 * loaded account.
	 */
	private Boolean vExistTrescheduledsolicitude() throws Exception {
		Boolean exist = false;

		Trescheduledsolicitude trescheduledsolicitude = TermHelper
				.getInstance().getTrescheduledsolicitude(taccount);

		if (trescheduledsolicitude == null)
			exist = false;
		else {
			exist = true;
		}
		return exist;
	}

	/**
	 * The reverse path returns the detail unchanged.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {

		return pDetail;
	}

}
