/*
 * Marks as paid, on the date in FULTIMOPAGO, every quota of an account up to and including the one
 * due on that date. executeNormal loads the account's current quota rows for the request's
 * company. It finds the subaccount of the quota whose due date equals the payment date. It then
 * stamps fpago on each quota with that subaccount or a lower one and saves it.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.loan.Tquotasaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.List;

public class UpdateTquotasRobot extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;
        
    
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        
                String ccuenta = pDetail.findFieldByNameCreate("CCUENTA").getStringValue();
                // Stays at Constant.BD_ZERO_INTEGER when no quota falls due on the payment date,
                // so only quotas numbered at or below it are updated.
                Integer subcuenta = Constant.BD_ZERO_INTEGER;
                Date fultimo_pago = pDetail.findFieldByNameCreate("FULTIMOPAGO").getRealDateValue();
                
                // Filters on the account number, the request's company and current rows only.
                final String HQL_QUOTAS = "from com.torravio.hb.persistence.acco.loan.Tquotasaccount where ccuenta = :ccuenta and cpersona_compania = :company and fhasta = :expire ";
                UtilHB util = new UtilHB();
                util.setSentence(HQL_QUOTAS);
                util.setString("ccuenta", ccuenta);
                util.setInteger("company", pDetail.getCompany());
                util.setTimestamp("expire", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                List<Tquotasaccount> tquotasaccount = util.getList();
                
                // Subcuenta de la cuota que vence en la fecha del ultimo pago
                for(Tquotasaccount tcuentacuotas:tquotasaccount){
                    // When several quotas match, the last one in the list wins. For example, with
                    // quotas 1 to 5 and quota 3 due on the date, subcuenta becomes 3.
                    if(fultimo_pago.equals(tcuentacuotas.getFvencimiento())){
                        subcuenta = tcuentacuotas.getPk().getSubcuenta();
                    }
                }
                
                // Marca como pagadas todas las cuotas hasta esa subcuenta
                for(Tquotasaccount tcuentacuotas:tquotasaccount){
                    // Continuing the example, quotas 1, 2 and 3 get fpago set and are saved, while
                    // 4 and 5 are left unchanged.
                    if(tcuentacuotas.getPk().getSubcuenta()<=subcuenta){
                        tcuentacuotas.setFpago(fultimo_pago);
                        Helper.saveOrUpdate(tcuentacuotas);
                    }     
                }
                
        return pDetail;
    }
    
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return null;
    }


}
