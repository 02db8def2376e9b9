/*
 * Fills in missing payment account numbers in a detail before it is stored. executeNormal loads
 * the account named in CCUENTA and numbers every TCUENTAPARAPAGOS record whose sequence is empty.
 * Numbering continues after the highest payment sequence stored for that account and company.
 * Reversal does nothing.
 */
package com.torravio.term.solicitude;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.validate.TermVerifyControlField;

import java.util.Iterator;

/**
 * Clase encargada de completar las cuentas para pagos cuando no existe  pago por look up
 */
public class UpdateAccountforPayment extends MaintenanceCommand {
	
	private Detail detail;
	private Taccount taccount;
	/**
	 * COALESCE yields 0 for an account with no payment rows, so the first assigned sequence is 1.
	 */
	private static String HQL_MaxSecuence="SELECT COALESCE(max(T.pk.scuentapago),0) FROM com.torravio.hb.persistence.acco.Taccountforpayment T WHERE T.pk.ccuenta=:vCuenta AND T.pk.cpersona_compania=:vCompania";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		this.detail = pDetail;
		this.filldata();
		this.completeQuotaDesembolso();
		return pDetail;
	}

	private void filldata() throws Exception
	{
		TermVerifyControlField verify = new TermVerifyControlField();
		verify.existField(this.detail, "CCUENTA");
		String vCuenta=this.detail.findFieldByName("CCUENTA").getValue().toString();
		TaccountKey taccountKey = new TaccountKey(vCuenta,ApplicationDates.getDefaultExpiryTimestamp(),this.detail.getCompany());
		// No error is raised here when the account is not found; the check waits until a record
		// actually needs filling.
		taccount = (Taccount)Helper.getSession().get(Taccount.class, taccountKey);
	}
	
	private void completeQuotaDesembolso() throws Exception {
		Integer vSecuencia=0;
		Table tabla;
		Iterator<Table> listTable = this.detail.getTables().iterator();
		while(listTable.hasNext())
		{
			tabla=listTable.next();
			if(tabla.getName().compareTo("TCUENTAPARAPAGOS")==0)
			{
				for(Record record: tabla.getRecords())
				{
					if(record.findFieldByName("SCUENTAPAGO").getValue()==null)
					{
						// A detail with no empty payment sequences therefore passes even if the
						// account does not exist.
						if(taccount==null)
							throw new TorravioException("DPL025","CUENTA NO LOCALIZADA", new Object[0]);
						// Only the first empty record queries the stored maximum; the rest
						// increment in memory. Example: maximum 2 and three empty records give 3,
						// 4 and 5.
						if(vSecuencia.intValue()==0)
							vSecuencia=getSecuence();
						record.findFieldByName("SCUENTAPAGO").setValue(++vSecuencia);
						record.findFieldByName("CCUENTA").setValue(taccount.getPk().getCcuenta());
					}
				}
			}
		 }
	}

	private Integer getSecuence() throws Exception {
		Integer secuence=0;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_MaxSecuence);
		utilHB.setString("vCuenta", taccount.getPk().getCcuenta());
		utilHB.setInteger("vCompania", taccount.getPk().getCpersona_compania());
		secuence=(Integer) utilHB.getObject();
		return secuence;
	}
	

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
