/*
 * Handles a request to pre-cancel a term account. It loads the account named in CCUENTA and
 * rejects it when the term account is missing or matures on the branch's current accounting date.
 * It then numbers new disbursement rows, records an approval-transaction row and switches the
 * account's operative condition to the pre-cancellation request status. executeNormal runs these
 * steps in a fixed order, and filldata must run first because it sets the taccount field that
 * every later step reads. The detail field holds the request for the whole call, and
 * executeReverse returns it unchanged.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.TransportBean;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.term.Taccountapprovaltransactionid;
import com.torravio.hb.persistence.acco.term.TaccountapprovaltransactionidKey;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.OperativeConditionsTypes;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Iterator;

public class PrecancelationSolicitud extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Request being processed, set at the start of executeNormal and read by every private step.
	 */
	private Detail detail;
	/**
	 * Current version of the account, loaded by filldata; it stays null until filldata succeeds.
	 */
	private Taccount taccount;
	
	/**
	 * Returns the highest disbursement sequence for the account and company, or 0 through COALESCE
	 * when there are no rows, so numbering can start at 1.
	 */
	private static String hQLMaxSecuence = "SELECT COALESCE(max(T.pk.scuentadesembolso),0) " + 
		" FROM com.torravio.hb.persistence.acco.Taccountfordisbursement T " + " WHERE T.pk.ccuenta=:vCuenta " + 
		" AND T.pk.cpersona_compania=:vCompania";

	public Detail executeNormal(Detail pDetail) throws Exception{
		this.detail = pDetail;
		// Must come first: it validates the account and fills taccount, and the steps below
		// dereference that field.
		this.filldata();
		this.completeQuotaDesembolso();
		this.generateAccountApprovalTransactionId();
		this.changueConditionOperative();
		this.clearAuxiliarTables();
		return pDetail;
	}
	
	/**
	 * Marks the report-parameters table read-only. Any exception is caught and ignored, including
	 * the one thrown when the table is absent and findTableByName returns null, so this step
	 * cannot stop the pre-cancellation.
	 */
	private void clearAuxiliarTables() {
		Table tablaAux = null;
        try {
            tablaAux = detail.findTableByName("TCONSULTAREPORTEPARAMETROS");
            tablaAux.setReadonly(true);
        } catch (Exception e) {
        }
	}

	private void filldata() throws Exception {		
		TermVerifyControlField verify = new TermVerifyControlField();
		verify.existField(this.detail, "CCUENTA");
		String vCuenta = this.detail.findFieldByName("CCUENTA").getValue().toString();
		// The default expiry timestamp in the key selects the open, current version of the account
		// row.
		TaccountKey taccountKey = new TaccountKey(vCuenta, ApplicationDates.getDefaultExpiryTimestamp(), this.detail.getCompany());
		taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
		if(this.taccount == null) {
			throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA", new Object[0]);
		}
		Ttermaccount ttermaccount = new Ttermaccount();
		ttermaccount = TermHelper.getInstance().getTermAccount(this.taccount.getPk().getCpersona_compania(), this.taccount.getPk().getCcuenta());
		if (ttermaccount == null) {
			throw new TorravioException("DPL022", "CUENTA PLAZO NO LOCALIZADA", new Object[0]);
		} else {
			Taccountingdatebranch vFecha = FinancialHelper.getInstance().getAccountingdate(this.detail.getCompany(),this.detail.getOriginbranch());
			// Only a maturity date exactly equal to the accounting date is rejected with DPL058,
			// and that date is shown as dd-MM-yyyy in the message; any other maturity passes this
			// check.
			if(ttermaccount.getFvencimiento().compareTo(vFecha.getFcontable()) == 0){
				SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");
				String fechaFormateada = formato.format(ttermaccount.getFvencimiento());
				throw new TorravioException("DPL058","LA PRECANCELACION DE LA CUENTA SE DEBE REALIZAR ANTES DE LA FECHA DE VENCIMIENTO {0}",new Object[]{fechaFormateada});
			}

		}
	
	}
	
	/**
	 * Numbers only the TCUENTAPARADESEMBOLSO rows whose SCUENTADESEMBOLSO is null and stamps them
	 * with the account number; rows that already have a sequence are left as they are. For
	 * example, if the stored maximum is 4, the first new row calls secuence(0), which queries and
	 * returns 4, and the pre-increment stores 5; the next row calls secuence(5) and gets 6 without
	 * querying again.
	 */
	private void completeQuotaDesembolso() throws Exception {
		Integer vSecuencia = 0;
		Iterator<Table> listTable = detail.getTables().iterator();
		while(listTable.hasNext()) {
			Table tabla = listTable.next();
			if(tabla.getName().compareTo("TCUENTAPARADESEMBOLSO") == 0) {
				for(Record record:tabla.getRecords()) {
					if(record.findFieldByName("SCUENTADESEMBOLSO").getValue() == null) {
						vSecuencia = this.secuence(vSecuencia);
						record.findFieldByName("SCUENTADESEMBOLSO").setValue(++vSecuencia);
						record.findFieldByName("CCUENTA").setValue(this.taccount.getPk().getCcuenta());
					}
				}
			}
		}
	}
	
	/**
	 * Returns the running counter and queries the database only while the counter is still 0.
	 */
	private Integer secuence(Integer secuence) throws Exception {
		if(secuence == 0)
			return this.getSecuence();
		else
			return secuence;		
	}
	
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
	/**
	 * When TCUENTAAPROBACIONTRANSACCION is present, builds a key from the account, the FINGRESO
	 * date, the company and the request's subsystem, transaction and version. If several records
	 * exist, the FINGRESO of the last one is used. A row is saved only when none exists for that
	 * key, so repeating the call with the same data writes nothing more.
	 */
	private void generateAccountApprovalTransactionId() throws Exception
    {
        Timestamp date = null;
        Taccountapprovaltransactionid taccountapprovaltransactionid;
        TaccountapprovaltransactionidKey taccountapprovaltransactionidKey;
        Field campo;
        Table table = this.detail.findTableByName("TCUENTAAPROBACIONTRANSACCION");
        if (table != null)
        {
            for (Record record : table.getRecords())
            {
                campo = record.findFieldByName("FINGRESO");
                date = (Timestamp) BeanManager.convertObject(campo.getValue(), Timestamp.class);
            }

            taccountapprovaltransactionidKey = new TaccountapprovaltransactionidKey(this.taccount.getPk().getCcuenta(), 
                    date, this.taccount.getPk().getCpersona_compania(),  this.detail.getSubsystem(), this.detail.getTransaction(), 
                    this.detail.getVersion());
            taccountapprovaltransactionid =
                    (Taccountapprovaltransactionid) Helper.getSession().get(Taccountapprovaltransactionid.class, taccountapprovaltransactionidKey);
            if (taccountapprovaltransactionid == null)
            {
                taccountapprovaltransactionid = new Taccountapprovaltransactionid(taccountapprovaltransactionidKey);
                Helper.saveOrUpdate((TransportBean)BeanManager.convertObject(taccountapprovaltransactionid, TransportBean.class));
            }
        }
    }
	
	private Integer getSecuence() throws Exception {
		Integer secuence = 0;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hQLMaxSecuence);
		utilHB.setString("vCuenta", this.taccount.getPk().getCcuenta());
		utilHB.setInteger("vCompania",this.taccount.getPk().getCpersona_compania());
		// COALESCE makes the query return 0 rather than null for an account with no disbursement
		// rows.
		secuence = (Integer) utilHB.getObject();

		return secuence;
	}
	
	/**
	 * When the account carries no message number, a copy of the row gets fhasta set to the current
	 * database timestamp. The live row gets the new condition, the message id and a fresh fdesde
	 * taken after the flush, and Helper.update receives both rows. When a message number is
	 * already present, only the condition changes and the row is updated in place.
	 */
	private void changueConditionOperative() throws Exception {
	    if(taccount.getNumeromensaje() == null){
	    	Taccount taccounttmp = (Taccount) taccount.cloneMe();
	    	taccounttmp.getPk().setFhasta(ApplicationDates.getDBTimestamp());
	        this.taccount.setCcondicionoperativa(OperativeConditionsTypes.SOLICITUDE_PRECANCELATION.getStatus());
	        taccount.setNumeromensaje(detail.getMessageId());
    		Helper.flushTransaction();
    		taccount.setFdesde(ApplicationDates.getDBTimestamp());
	    	Helper.update(taccount, taccounttmp);
	    }
	    else {
	    	this.taccount.setCcondicionoperativa(OperativeConditionsTypes.SOLICITUDE_PRECANCELATION.getStatus());
	    	Helper.update(taccount);
	    }
	}

}
