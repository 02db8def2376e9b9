/*
 * Prints a withholding voucher for one account and subaccount and gives it the next serial from
 * its billing point. preReport loads the current holdback voucher record and issues it only if it
 * was never issued or was voided; otherwise it raises an error. It then stamps the serial and
 * voucher number and advances the billing point's counter, all inside the transaction it opened.
 * When the company's FACTURACION_ELECTR parameter is "1", fillElectronicRetentionTable also writes
 * an electronic retention header and one tax line. That method calls getElectronicAccessKey last,
 * because the key is built from header fields set earlier.
 */
package com.torravio.term.print;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.general.ParameterHelper;
import com.torravio.general.maintenance.ElectronicVoucherSequenceGenerator;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.hb.persistence.acco.loan.TquotasaccountKey;
import com.torravio.hb.persistence.acco.view.Taccountholdbackvoucher;
import com.torravio.hb.persistence.acco.view.TaccountholdbackvoucherKey;
import com.torravio.hb.persistence.gene.Trangebillingpoints;
import com.torravio.hb.persistence.gene.TrangebillingpointsKey;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.trans.Feretention;
import com.torravio.hb.persistence.trans.Feretentiontaxes;
import com.torravio.hb.persistence.trans.FeretentiontaxesKey;
import com.torravio.processor.report.ReportCommand;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class PrintRetention extends ReportCommand {

	private static final long serialVersionUID = 1L;

    /**
     * Sequence family passed to ElectronicVoucherSequenceGenerator; the value it returns becomes
     * the header key and is reused in the tax-line key.
     */
    private static final String DOCUMENT_CODE = "07";

    private static final int ISSUE_TYPE_NORMAL = 1;

    /**
     * Billing document type whose electronic emission point is forced to "002" instead of the
     * billing point's own code.
     */
    private static final String FINANCIAL_PROFIT_VOUCHER_DOCTYPE = "40";

    private static final String WITHHOLDING_STATEMENT_DOCTYPE = "07";

    private static final String SEND_STATUS_PENDING = "P";
    
    /**
     * Returns the address text of the company's current address rows (fhasta equal to the default
     * expiry) whose address number belongs to a branch office with the given establishment code.
     */
    private static final String HQL_DIRECCIONESTABLECIMIENTO = 
		        "select direccion from Taddressperson tpd " + 
		        " where tpd.pk.fhasta = :fhasta and tpd.pk.cpersona = :cia" +             
		        " and ( tpd.pk.numerodireccion ) in (select  tbo.numerodireccion" +
		                                            " from Tbranchoffice tbo " +
		                                            " where tbo.numerodireccion is not null " + 
		                                            " and tbo.establecimiento in (:estab))" ;


	@Override
	public Detail preReport(Detail pDetail) throws Exception {

        String account = pDetail.findFieldByName("NUMEROCTA").getStringValue();
        Integer subaccount = pDetail.findFieldByName("R_SUBCUENTA").getIntegerValue();
        Integer cperson_client = pDetail.findFieldByName("F4PersonaCliente").getIntegerValue();

        // If account or subaccount is missing, no transaction is opened and the detail is returned
        // untouched.
        if (account != null && subaccount != null) {
            Helper.beginTransaction();

            // Keying with the default expiry timestamp selects the current version of the voucher
            // record for this client and company.
            TaccountholdbackvoucherKey key = new TaccountholdbackvoucherKey(account, subaccount,
                    cperson_client, pDetail.getCompany(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Taccountholdbackvoucher taccountholdbackvoucher = (Taccountholdbackvoucher) Helper
                    .getBean(Taccountholdbackvoucher.class, key);

            // Three outcomes: no record raises REP-025; a record never issued or marked voided
            // ("1") is issued now; any other record was already printed and raises REP-026.
            if (taccountholdbackvoucher == null) {
                throw new TorravioException("REP-025", "NO SE HA ENCONTRADO REGISTRO DE "
                        + "RETENCIONES PARA LA CUENTA {0} CUOTA {1}. ", new Object[] { account, subaccount });
            } else if (taccountholdbackvoucher.getFrealemision() == null
                    || taccountholdbackvoucher.getAnulada().compareTo("1") == 0) {

                // The billing point is looked up by company, the voucher's work point, the
                // request's origin branch and the voucher's billing document type.
                TrangebillingpointsKey pointsKey = new TrangebillingpointsKey(pDetail.getCompany(),
                        taccountholdbackvoucher.getCpuntotrabajo(), pDetail.getOriginBranch(),
                        taccountholdbackvoucher.getCtipodocumentofacturacion(),
                        ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                Trangebillingpoints trangebillingpoints = (Trangebillingpoints) Helper.getBean(Trangebillingpoints.class,
                        pointsKey);

                if (trangebillingpoints == null) {
                    throw new TorravioException("REP-027", "NO SE HA ENCONTRADO REGISTROS PARA LA "
                            + "TABLA TPUNTOSFACTURACIONSERIE PARA EL PUNTO DE TRABAJO {0}, TIPO DE DOCUMENTO {1}.",
                            new Object[] { taccountholdbackvoucher.getCpuntotrabajo(),
                                    taccountholdbackvoucher.getCtipodocumentofacturacion() });
                } else {
                	// Reissuing a voided voucher clears the void flag, void date and void user, so
                	// the record reads as active again.
                	if (taccountholdbackvoucher.getAnulada().compareTo("1") == 0){
                		taccountholdbackvoucher.setAnulada("0");
                		taccountholdbackvoucher.setFanulacion(null);
                		taccountholdbackvoucher.setCusuario_anulacion(null);
                	}
                	taccountholdbackvoucher.setFrealemision(pDetail.getAccountingDate());
                    taccountholdbackvoucher.setNumeroautorizacion(trangebillingpoints.getNumeroautorizacion());
                    // The current serial may equal the upper bound but not exceed it. With
                    // seriehasta 500, a serieactual of 500 is issued and 501 is rejected before
                    // anything is saved.
                    if (trangebillingpoints.getSerieactual().compareTo(trangebillingpoints.getSeriehasta()) > 0 ){
                    	throw new TorravioException("REP-027", "EL NÚMERO DE SERIE ACTUAL SOBREPASA EL MÁXIMO PERMITIDO PARA EL TALONARIO VIGENTE", new Object[] { });
                    }
                    taccountholdbackvoucher.setNumeroserie(trangebillingpoints.getSerieactual());

                    // The serial is zero-padded to nine digits, so 1234 becomes "000001234".
                    // leftPad never truncates, so longer values stay as they are.
                    String serial = String.valueOf(trangebillingpoints.getSerieactual());
                    serial = StringUtils.leftPad(serial, 9, "0");

                    // The voucher number is the work point, a dash and the padded serial, e.g.
                    // "001-000001234".
                    String voucherNumber = taccountholdbackvoucher.getCpuntotrabajo() + "-" + serial;
                    taccountholdbackvoucher.setNumerocomprobante(voucherNumber);

                    // The counter is advanced and saved in the same transaction, so the next print
                    // receives the following serial.
                    trangebillingpoints.setSerieactual(trangebillingpoints.getSerieactual() + 1L);

                    Helper.saveOrUpdate(taccountholdbackvoucher);
                    Helper.saveOrUpdate(trangebillingpoints);
                    
                    TsystemparametercompanyKey paramKey = new TsystemparametercompanyKey(
                            pDetail.getCompany(), "FACTURACION_ELECTR",
                            ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                    Tsystemparametercompany param = (Tsystemparametercompany) Helper.getBean(
                            Tsystemparametercompany.class, paramKey);

                    // A missing parameter, or any text other than "1", skips the electronic rows
                    // entirely.
                    if (param != null && "1".equals(param.getValortexto())) {
                        fillElectronicRetentionTable(pDetail, taccountholdbackvoucher, trangebillingpoints, serial);
                    }
                    // Pushes the voucher, billing point and any electronic rows to the database
                    // within the transaction opened at the start.
                    Helper.flushTransaction();
                }
            } else {
                throw new TorravioException("REP-026", "EL COMPROBANTE DE RETENCION PARA LA "
                        + "CUENTA {0} CUOTA {1} YA HA SIDO IMPRESO. ", new Object[] { account, subaccount });
            }
        }

		return pDetail;
	}
    
	@Override
	public Detail postReport(Detail pDetail) throws Exception {
		return pDetail;
	}


    private void fillElectronicRetentionTable(Detail detail, Taccountholdbackvoucher holdBean,
            Trangebillingpoints billingPointBean, String serie) throws Exception {
        // The environment comes from the command parameter and defaults to 1 when it is absent. A
        // non-numeric value makes parseInt throw.
        int ambiente = Integer.parseInt(StringUtils.defaultString(getParameter(), "1"));

        TpersonKey personKey = new TpersonKey(holdBean.getPk().getCpersona_compania(),
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tperson companyPerson = (Tperson) Helper.getBean(Tperson.class, personKey);
        
        
        Integer company = holdBean.getPk().getCpersona_compania();
        // The DIRMATRIZ text is stored as the headquarters address and also serves as the fallback
        // branch address.
        String direccionMatriz = ParameterHelper.getInstance().obtainParameterText("DIRMATRIZ", company);
        String branchAddress = null;
        
        Feretention retention = new Feretention();
        // One sequence value is drawn per electronic voucher, and it keys both the header and its
        // tax line.
        long maxSequence = ElectronicVoucherSequenceGenerator.getNextSequenceCode(DOCUMENT_CODE);

        retention.setPk(maxSequence);
        retention.setAmbiente(ambiente);
        retention.setTipoemision(ISSUE_TYPE_NORMAL);

        // The company's legal name fills both the business-name and trade-name fields.
        retention.setRazonsocial(companyPerson.getNombrelegal());
        retention.setNombrecomercial(companyPerson.getNombrelegal());
        retention.setRuc(companyPerson.getIdentificacion());
        retention.setCoddoc(WITHHOLDING_STATEMENT_DOCTYPE);
        retention.setEstatusenvio(SEND_STATUS_PENDING);
        retention.setEstatusenviocorreo(SEND_STATUS_PENDING);

        // The establishment code is zero-padded to three characters ("1" becomes "001"). This
        // padded form is the query parameter and the stored value.
        String estab = StringUtils.leftPad(billingPointBean.getEstablecimiento(), 3, "0");
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_DIRECCIONESTABLECIMIENTO);
        utilhb.setInteger("cia", company);
        utilhb.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilhb.setString("estab", estab);
        
        // The first matching address is used. If there is no row, or the first row is an empty
        // string, the DIRMATRIZ text is used instead.
        if(utilhb.getList(false).isEmpty() || ((String) utilhb.getList(false).get(0)).compareTo("")==0){
        	branchAddress = direccionMatriz;
        }else{
        	branchAddress = (String)utilhb.getList(false).get(0);
        }
        
		retention.setEstab(estab);

        // The padded work point is used only when the billing document type is neither "40" nor
        // "07".
        String ptoEmision = StringUtils.leftPad(billingPointBean.getPk().getCpuntotrabajo(), 3, "0");
        if (FINANCIAL_PROFIT_VOUCHER_DOCTYPE.equals(holdBean.getCtipodocumentofacturacion())) {
            retention.setPtoemi("002");
        } else if (WITHHOLDING_STATEMENT_DOCTYPE.equals(holdBean.getCtipodocumentofacturacion())) {
            retention.setPtoemi("003");
        } else {
            retention.setPtoemi(ptoEmision);
        }

        retention.setSecuencial(serie);
        retention.setDirmatriz(direccionMatriz);

        Date issueDate = null;
		// For the TERM subsystem, the issue date comes from the account's quota with
		// sub-subaccount 0. Every other subsystem uses the accounting date.
		if (SubsystemTypes.TERM.getCode().equals(detail.getSubsystem())) {
			TquotasaccountKey quotaKey = new TquotasaccountKey(
					holdBean.getPk().getCcuenta(), holdBean.getPk()
							.getSubcuenta(), 0, "299912",
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
					detail.getCompany());
			Tquotasaccount quota = (Tquotasaccount) Helper.getBean(
					Tquotasaccount.class, quotaKey);
			if (quota == null) {
				throw new TorravioException(
						"DPL124",
						"NO SE ENCONTRÓ FECHA DE EMISIÓN PARA LA RETENCIÓN. NO EXISTE LA CUOTA DE LA OPERACIÓN O LA FECHA DE VENCIMIENTO ES NULA PARA EL REGISTRO: CUENTA: {0}, SUBCUENTA {1}, SSUBCUENTA: 0.",
						new Object[] { quotaKey.getCcuenta(),
								quotaKey.getSubcuenta() });
			}
			// The payment date is preferred. When it is null, the due date is used.
			issueDate = new Date((quota.getFpago() == null ? quota
					.getFvencimiento() : quota.getFpago()).getTime());
		} else {
			issueDate = detail.getAccountingDate();
		}

        retention.setFechaemision(new java.sql.Date(issueDate.getTime()));
        retention.setDirestablecimiento(branchAddress);

		TsystemparametercompanyKey paramKey = new TsystemparametercompanyKey(
				detail.getCompany(), "CODCONTRIBESPECIAL",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tsystemparametercompany param = (Tsystemparametercompany) Helper.getBean(
				Tsystemparametercompany.class, paramKey);
		// A missing or blank CODCONTRIBESPECIAL aborts with DPL125 before the header is saved.
		if (param == null || StringUtils.isBlank(param.getValortexto())) {
			throw new TorravioException("DPL125",
					"PARÁMETRO DE SISTEMA PARA EL CONTRIBUYENTE ESPECIAL "
							+ "(CODCONTRIBESPECIAL) NO CONFIGURADO.",
					new Object[] {});
		}
		retention.setContribuyenteespecial(param.getValortexto());
		retention.setObligadocontabilidad("SI");

        // The withholding subject is the person in the holdback voucher's key, as distinct from
        // the company person loaded earlier.
        personKey = new TpersonKey(holdBean.getPk().getCpersona(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tperson holdPerson = (Tperson) Helper.getBean(Tperson.class, personKey);

        // Maps identification types to subject codes: CED to "05", RUC to "04", PAS and PSE to
        // "06", and anything else to "07".
        if ("CED".equals(holdPerson.getCtipoidentificacion())) {
            retention.setTipoidentificacionsujeto("05");
        } else if ("RUC".equals(holdPerson.getCtipoidentificacion())) {
            retention.setTipoidentificacionsujeto("04");
        } else if ("PAS".equals(holdPerson.getCtipoidentificacion())) {
            retention.setTipoidentificacionsujeto("06");
        } else if ("PSE".equals(holdPerson.getCtipoidentificacion())) {
            retention.setTipoidentificacionsujeto("06");
        } else {
            retention.setTipoidentificacionsujeto("07");
        }

        retention.setRazonsocialsujeto(holdPerson.getNombrelegal());
        retention.setIdentificacionsujeto(holdPerson.getIdentificacion());

        // The fiscal period is the issue date's month and four-digit year, separated by a slash.
        retention.setPeriodofiscal(new SimpleDateFormat("MM/yyyy").format(issueDate));

        // Must run after ruc, estab and ptoemi are set, because the key reads them from the
        // header.
        retention.setClaveacceso(getElectronicAccessKey(issueDate, retention, serie, ambiente));

        Helper.save(retention);

        // The tax line is keyed by the header's sequence value, a fixed "1" and the voucher's
        // withholding concept code.
        FeretentiontaxesKey retentionTaxesKey = new FeretentiontaxesKey(maxSequence, "1",
                holdBean.getCconceptoretencionfuente());

        Feretentiontaxes retentionTaxes = new Feretentiontaxes();
        retentionTaxes.setPk(retentionTaxesKey);

        // The interest value is the taxable base. The supporting document code is fixed at "12".
        retentionTaxes.setBaseimponible(holdBean.getValorinteres());
        retentionTaxes.setCoddocsustento("12");

        retentionTaxes.setFechaemisiondocsustento(retention.getFechaemision());

        // Normalises the account to exactly nine characters. Short accounts are zero-padded, and
        // longer ones keep their last nine, so "12345678901" becomes "345678901".
        String fragmentAccount = StringUtils.leftPad(holdBean.getPk().getCcuenta(), 9, "0");
        if (fragmentAccount.length() > 9) {
            fragmentAccount = fragmentAccount.substring(fragmentAccount.length() - 9);
        }

        // The supporting document number is establishment, emission point and account fragment,
        // e.g. "001" + "003" + "000012345".
        retentionTaxes.setNumdocsustento(StringUtils.leftPad(retention.getEstab(), 3, "0")
                + StringUtils.leftPad(retention.getPtoemi(), 3, "0") + fragmentAccount);

        retentionTaxes.setPorcentajeretener(holdBean.getPorcentajeretencion());
        retentionTaxes.setValorretenido(holdBean.getValorretenido());

        Helper.save(retentionTaxes);
    }

    /**
     * Concatenates, in order: the issue date as ddMMyyyy, document type "07", the company RUC, the
     * environment, the padded establishment and emission point, the nine-digit serial, the serial
     * without its last character, and issue type "1". The initial capacity of 50 is only a buffer
     * size hint.
     */
    private String getElectronicAccessKey(Date issueDate, Feretention retentionData, String sequence, int ambiente) {
        StringBuilder accessKey = new StringBuilder(50);
        accessKey.append(new SimpleDateFormat("ddMMyyyy").format(issueDate));
        accessKey.append(WITHHOLDING_STATEMENT_DOCTYPE);
        accessKey.append(retentionData.getRuc());
        accessKey.append(Integer.toString(ambiente));
        accessKey.append(StringUtils.leftPad(retentionData.getEstab(), 3, "0")).append(
                StringUtils.leftPad(retentionData.getPtoemi(), 3, "0"));

        accessKey.append(StringUtils.leftPad(sequence, 9, "0"));
        // Drops only the last character of the already padded serial, so "000001234" contributes
        // "00000123".
        accessKey.append(sequence.substring(0, sequence.length() - 1));
        accessKey.append(Integer.toString(ISSUE_TYPE_NORMAL));

        return accessKey.toString();
    }
}
