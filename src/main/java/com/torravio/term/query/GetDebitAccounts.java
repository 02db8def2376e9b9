/*
 * Fills the VCUENTASPERSONAPRINCIPAL table with one page of accounts from the Vmainpersonaccount
 * view for a given request. execute calls getCuentasDeudoras, which reads the table's criteria and
 * loads the Tsolicitude to decide which relation codes to accept. It then builds the HQL from the
 * instance fields, binds every parameter and works out whether another page follows. execute
 * copies each returned row into a clone of the table's first record. verificar and armarLista
 * append clauses to hqlCUENTASDEUDORAS and fill parametrosFiltro, so they must run before the
 * query text is set and the map is bound. Each call appends to these instance fields instead of
 * rebuilding them.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.person.Vmainpersonaccount;
import com.torravio.hb.persistence.soli.Tsolicitude;
import com.torravio.hb.persistence.soli.TsolicitudeKey;
import com.torravio.processor.query.QueryCommand;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Consulta para las lista de cuentas deudoras
 * **/
public class GetDebitAccounts extends QueryCommand {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Base query over the view, limited by subsystem and currency; verificar appends the optional
	 * filter clauses to the end of this string.
	 */
	private String hqlCUENTASDEUDORAS = "from com.torravio.hb.persistence.acco.person.Vmainpersonaccount v " +
			"where v.pk.csubsistema=:csubsistema and v.cmoneda=:cmoneda ";

	/**
	 * Subquery fragment left open after tp.crelacionproducto; getCuentasDeudoras completes it with
	 * an in list and two closing parentheses, one for the list and one for the subquery.
	 */
	private String hqlVPERSONACCOUNT=" and cpersona in ( select tp.pk.cpersona FROM " +
			"com.torravio.hb.persistence.soli.Tpersonsolicitude tp "+
			" where tp.pk.csolicitud= :psolicitud and tp.pk.fhasta= :pfhasta "+
			" and tp.pk.cpersona_compania= :pcompania and tp.crelacionproducto ";

	/**
	 * Maps each parameter name to its value for the filters that verificar and armarLista add;
	 * insertion order is kept, and every entry is bound as a string after the fixed parameters.
	 */
	private Map<String, String> parametrosFiltro = new LinkedHashMap<String, String>();

	@Override
	public Detail execute(Detail pDetail) throws Exception {

		Table vcuentaspersona = pDetail.findTableByName("VCUENTASPERSONAPRINCIPAL");
		List<Vmainpersonaccount> vcuentasdeudoras = this.getCuentasDeudoras(vcuentaspersona, pDetail);

		int counter = 0;
		if (vcuentasdeudoras != null) {
			// The table's first record is the template for every output row, so when the query
			// returns rows the table must already hold a record with at least five fields.
			Iterator iterator = vcuentaspersona.getRecords().iterator();
			Record r = null;
			if (iterator.hasNext()) {
				r = (Record)iterator.next();
			}
			// Cleared only after the template is taken, so earlier rows are replaced, not added
			// to.
			vcuentaspersona.clearRecords();
			for (Vmainpersonaccount obj : vcuentasdeudoras) {
				Record record = r.cloneMe();
				// Rows are numbered from 0; template fields 0 to 4 receive, in order, account,
				// product description, currency, identification and legal name.
				record.setNumber(counter++);
				((Field)record.getFields().get(0)).setValue(obj.getPk().getCcuenta());
				((Field)record.getFields().get(1)).setValue(obj.getDescripcionproducto());
				((Field)record.getFields().get(2)).setValue(obj.getCmoneda());
				((Field)record.getFields().get(3)).setValue(obj.getIdentificacion());
				((Field)record.getFields().get(4)).setValue(obj.getNombrelegal());
				vcuentaspersona.addRecord(record);
			}
			return pDetail;
		}
		return pDetail;
	}

	public List<Vmainpersonaccount> getCuentasDeudoras(Table vcuentaspersona, Detail pDetail) throws Exception {
		Long solicitud = (Long) BeanManager.convertObject(vcuentaspersona.findCriterionByName("TSOLICITUD+CSOLICITUD").getValue(), Long.class);
		String cmoneda = vcuentaspersona.findCriterionByName("TSOLICITUD+CMONEDA").getValue().toString();
		// The sequence goes through parseInt, so a non-numeric value throws NumberFormatException.
		int secuencia = Integer.parseInt(vcuentaspersona.findCriterionByName("TSOLICITUD+SECUENCIA").getValue().toString());
		String csubsistema = vcuentaspersona.findCriterionByName("CSUBSISTEMA").getValue().toString();
		Integer page = vcuentaspersona.getPageNumber();
		Integer recordperpage = vcuentaspersona.getRequestedRecords();
		UtilHB utilHB = new UtilHB();
		Criterion adicional1 = null;

		// campos and filtros are parallel arrays; the first five filters are complete like
		// clauses, while the last three end at the column name and are finished by verificar with
		// an in list or an equality.
		String[] campos = {"IDENTIFICACION", "CCUENTA", "NOMBRELEGAL", "CMONEDA", "DESCRIPCIONPRODUCTO", "CESTATUSCUENTA", "CPRODUCTO", "CGRUPOPRODUCTO"};
		String[] filtros = {
				" and v.identificacion like :oidentificacion ", " and v.pk.ccuenta like :occuenta ", " and v.nombrelegal like :onombrelegal ",
				" and v.cmoneda like :ocmoneda ", " and v.descripcionproducto like :pDescripcionproducto ",
				" and v.cestatuscuenta ", " and v.cproducto ", " and v.cgrupoproducto " };

		// Filter clauses are added only when the table carries more than four criteria.
		if (vcuentaspersona.getCriteria().size() > 4) {
			for (int i = 0; i < campos.length; i++) {
				adicional1 = vcuentaspersona.findCriterionByName(campos[i]);
				this.verificar(adicional1, campos[i], filtros[i]);
			}
		}
		Integer cia = pDetail.getCompany();
		TsolicitudeKey tsolicitudeKey = new TsolicitudeKey(solicitud,
				secuencia, ApplicationDates.getDefaultExpiryTimestamp(), cia);
		// The request is read at the default expiry timestamp with company and sequence; its
		// subsystem picks the relation codes below.
		Tsolicitude tsolicitude = (Tsolicitude) Helper.getSession().get(Tsolicitude.class, tsolicitudeKey);
		String subSistemaSolicitud = tsolicitude.getCsubsistema();

		// Subsystem "06" closes the subquery with in('DEU','COD')); any other value closes it with
		// in('CTI','TIT')).
		hqlVPERSONACCOUNT = hqlVPERSONACCOUNT+((subSistemaSolicitud.compareTo("06")==0)?"in('DEU','COD'))":"in('CTI','TIT'))");

		utilHB.setSentence(hqlCUENTASDEUDORAS +hqlVPERSONACCOUNT);
		utilHB.setString("cmoneda", cmoneda);
		utilHB.setLong("psolicitud", solicitud);
		utilHB.setString("csubsistema", csubsistema);
		utilHB.setTimestamp("pfhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setInteger("pcompania", cia);

		// These names line up with the first five entries of campos; the raw, untrimmed value is
		// bound, so any wildcard has to be part of the criterion itself.
		String[] criterio = {"oidentificacion", "occuenta", "onombrelegal", "ocmoneda", "pDescripcionproducto"};
		String resp = null;
		for (int i = 0; i < criterio.length; i++) {
			adicional1 = vcuentaspersona.findCriterionByName(campos[i]);
			resp = this.verificarCriterio(adicional1);
			// Only non-blank values are bound, the same test verificar uses before it adds a like
			// clause, which keeps query names and bindings in step.
			if (resp != null){
				utilHB.setString(criterio[i], resp);
			}
		}
		for (Map.Entry<String, String> parametro : this.parametrosFiltro.entrySet()) {
			utilHB.setString(parametro.getKey(), parametro.getValue());
		}
		utilHB.setReadonly(true);
		utilHB.setPage(page);
		utilHB.setRecordperpage(recordperpage);
		List<Vmainpersonaccount> listpersonaccount = utilHB.getList(false);
		// The page is re-read with one more record per page, and a larger count marks more pages;
		// with 10 per page, 11 rows set "1" and 10 or fewer set "0".
		utilHB.setRecordperpage(recordperpage + 1);
		// An empty page skips the second query and leaves the more-pages flag as it was.
		if (!listpersonaccount.isEmpty()) {
			Integer recnextpage = utilHB.getList().size();
			if (recnextpage > listpersonaccount.size())
				vcuentaspersona.setHasMorePages("1");
			else {
				vcuentaspersona.setHasMorePages("0");
			}
		}

		return listpersonaccount;
	}

	/**
	 * Null or blank criteria add nothing. Text fields get a like clause whose value is bound
	 * later. Status, product and product-group values get an in list when they start with "IN" or
	 * "NOT IN" followed by a space or '(' ("IN" case-sensitive), otherwise an equality on the
	 * parameter named field + "0", such as
	 * cestatuscuenta0.
	 */
	public void verificar(Criterion adicional1, String campo, String filtro) {
		if ((adicional1 != null)
				&& (adicional1.getValue() != null)
				&& (adicional1.getValue().toString().trim().compareTo("") != 0)) {
			if ((campo.compareTo("CESTATUSCUENTA") != 0)
					&& (campo.compareTo("CPRODUCTO") != 0)
					&& (campo.compareTo("CGRUPOPRODUCTO") != 0)) {
				hqlCUENTASDEUDORAS = (hqlCUENTASDEUDORAS + filtro);
			} else if (adicional1.getValue().toString().trim().matches("(?s)((?i:NOT)\\s+)?IN[\\s(].*")) {
				this.hqlCUENTASDEUDORAS = (this.hqlCUENTASDEUDORAS + filtro + this.armarLista(campo, adicional1.getValue().toString()));
			} else {
				// For CPRODUCTO with value 'X', this binds cproducto0 to X and appends " and
				// v.cproducto  = :cproducto0 ".
				String nombre = campo.toLowerCase() + "0";
				this.parametrosFiltro.put(nombre, this.quitarComillas(adicional1.getValue().toString()));
				this.hqlCUENTASDEUDORAS = (this.hqlCUENTASDEUDORAS + filtro + " = :" + nombre + " ");
			}
		}
	}

	private String armarLista(String campo, String valor) {
		// Example: CESTATUSCUENTA with "NOT IN ('001','002')" binds cestatuscuenta0=001 and
		// cestatuscuenta1=002 and returns " not in (:cestatuscuenta0, :cestatuscuenta1) ".
		int inicio = valor.indexOf('(');
		int fin = valor.lastIndexOf(')');
		// Without a '(' the operator is always in, even after a NOT prefix.
		String operador = (inicio > -1 && valor.substring(0, inicio).trim().toUpperCase().startsWith("NOT")) ? " not in (" : " in (";
		// Without a proper pair of parentheses, the list is the text after the first "IN": "IN 1,
		// 2" splits into " 1" and " 2", which quitarComillas later trims.
		String contenido = (inicio > -1 && fin > inicio) ? valor.substring(inicio + 1, fin) : valor.substring(valor.indexOf("IN") + 2);
		String[] elementos = contenido.split(",");
		StringBuilder lista = new StringBuilder(operador);
		for (int i = 0; i < elementos.length; i++) {
			String nombre = campo.toLowerCase() + i;
			this.parametrosFiltro.put(nombre, this.quitarComillas(elementos[i]));
			lista.append(i > 0 ? ", :" : ":").append(nombre);
		}
		return lista.append(") ").toString();
	}

	private String quitarComillas(String valor) {
		String texto = valor.trim();
		// Trims, then strips one pair of surrounding single quotes, so "'A'" becomes A while a
		// lone "'" is kept.
		if (texto.length() > 1 && texto.startsWith("'") && texto.endsWith("'")) {
			return texto.substring(1, texto.length() - 1);
		}
		return texto;
	}

	/**
	 * Returns the untrimmed value, or null when the criterion, its value or its trimmed text is
	 * empty.
	 */
	public String verificarCriterio(Criterion adicional1) {
		if ((adicional1 != null)
				&& (adicional1.getValue() != null)
				&& (adicional1.getValue().toString().trim().compareTo("") != 0)) {
			return adicional1.getValue().toString();
		}
		return null;
	}

}
