/*
 * Records the renewal target of an account from the first row of the TCUENTASRENOVACION table: a
 * non-blank new CCUENTA_RENOVAR is saved as a Trenewaccount row, and when the field's old value
 * differs from the new one, the row for that old target is expired. The table is then removed from
 * the detail so later processing does not see it. The reverse path does nothing.
 */
package com.torravio.term.solicitude;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Trenewaccount;
import com.torravio.hb.persistence.acco.TrenewaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

public class RenewalPrecanceledTerm extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		Table tablaRenovaciones = detail.findTableByName("TCUENTASRENOVACION");
		if (tablaRenovaciones != null) {
			Record rec0 = tablaRenovaciones.findRecordByNumber(0);
			if (rec0 != null) {
				Helper.flushTransaction();
				String ccuenta=(String) rec0.findFieldByName("CCUENTA").getValue();
				String ccuenta_renovar_nue = (String) rec0.findFieldByName("CCUENTA_RENOVAR").getValue();
				// Example: old value A and new value B saves B and expires A; old A and new A
				// saves A and expires nothing; a blank new value saves nothing but still expires a
				// differing old one.
				if(ccuenta_renovar_nue.trim().length()>0){
					BigDecimal montoaRenovar = (BigDecimal) BeanManager.convertObject(rec0.findFieldByName("MONTOARENOVAR").getValue(),BigDecimal.class);
					TrenewaccountKey pk_nue = new TrenewaccountKey(ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, detail.getCompany(), ccuenta_renovar_nue);
					Trenewaccount renew_nue = new Trenewaccount(pk_nue, ApplicationDates.getDBTimestamp(), montoaRenovar);
					Helper.save(renew_nue);
				}
				String ccuenta_renovar_ant = (String) rec0.findFieldByName("CCUENTA_RENOVAR").getOldValue();
				if(ccuenta_renovar_ant != null && ccuenta_renovar_ant.compareTo(ccuenta_renovar_nue)!=0){
					TrenewaccountKey pk_ant = new TrenewaccountKey(ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, detail.getCompany(), ccuenta_renovar_ant);
					Trenewaccount renew_ant = (Trenewaccount) Helper.getBean(Trenewaccount.class,pk_ant);
					if(renew_ant != null){
						Helper.expire(renew_ant);
					}
				}
				// Only reached when record 0 exists; otherwise the table stays in the detail.
				detail.removeTable(tablaRenovaciones.getAlias());
			}
		}
		return detail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
