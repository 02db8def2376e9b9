/*
 * Overwrites the balance of the debit source account of each direct-debit payment instruction
 * linked to an account, using the instruction's amount. executeNormal reads CCUENTA from the
 * detail and loads that account's payment instructions for the company. For each instruction whose
 * payment type is DEB, it loads the debit account, then finds its balance row by a key built from
 * that account's branch, office, currency and company. Each balance found is saved and flushed at
 * once. A missing balance, or a null or empty instruction list, stops processing with error
 * SOL016. Reversal changes nothing.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.PaymentTypes;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.TbalanceKey;
import com.torravio.hb.persistence.soli.Tsolicitudeforpayment;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.solicitude.helper.SolicitudeHelper;

import java.util.List;

public class CreateBalancesView extends MaintenanceCommand {

    public Detail executeNormal(Detail detail) throws Exception {

        String ccuenta = (String) BeanManager.convertObject(detail.findFieldByNameCreate("CCUENTA").getValue(),
                String.class);
        TorravioLogger.getLogger().info("+++ cuenta : " + ccuenta + "--");
        List<Tsolicitudeforpayment> lTaccountForpayment = SolicitudeHelper.getInstance().getForPaymentSolicitude(
                detail.getCompany(), ccuenta, false);
        if (lTaccountForpayment != null && !lTaccountForpayment.isEmpty()) {
            for (Tsolicitudeforpayment tSolicitudeforpayment : lTaccountForpayment) {
                // Only debit-type instructions are handled; others are skipped, so a non-empty
                // list with no DEB entry ends without error and without changes.
                if (tSolicitudeforpayment.getCformapago().compareTo(PaymentTypes.DEB.name()) == 0) {
                    // VE EL ORIGEN DE LOS FONDOS
                    TorravioLogger.getLogger().info("+++ cuenta : " + ccuenta + "--"
                            + tSolicitudeforpayment.getCcuenta_debito());
                    // The debit account is read at the default expiry timestamp; its branch,
                    // office, currency and company feed the balance key below.
                    TaccountKey taccountKey = new TaccountKey(tSolicitudeforpayment.getCcuenta_debito(),
                            ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, detail.getCompany());
                    Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
                    // The key mixes the debit account's own values with fixed literals, so only
                    // the balance row matching those literals is looked up.
                    TbalanceKey tbalanceKey = new TbalanceKey(tSolicitudeforpayment.getCcuenta_debito(),
                            ApplicationDates.DEFAULT_EXPIRY_DATE, "299912", "DEPVEF", 0, 0, "2",
                            taccount.getCsucursal(), taccount.getCoficina(), taccount.getCmoneda(),
                            taccount.getPk().getCpersona_compania());
                    Tbalance tbalance = (Tbalance) Helper.getBean(Tbalance.class, tbalanceKey);
                    if (tbalance != null) {
                        TorravioLogger.getLogger().info(
                                "+++ cuenta : " + ccuenta + "--" + tSolicitudeforpayment.getCcuenta_debito() + "--"
                                        + tbalance.getSaldomonedacuenta());
                        // Both the account-currency and the official-currency balance receive the
                        // same amount; no conversion is applied between them.
                        tbalance.setSaldomonedacuenta(tSolicitudeforpayment.getMonto());
                        tbalance.setSaldomonedaoficial(tSolicitudeforpayment.getMonto());

                        Helper.saveOrUpdate(tbalance);
                        // Flushing inside the loop sends each balance to the database before the
                        // next instruction is handled, rather than once after all of them.
                        Helper.flushTransaction();
                    }
                    else
                        throw new TorravioException("SOL016", "NINGUN ORIGEN DE FONDO PARA LA CUENTA {0}",
                                new Object[] { tSolicitudeforpayment.getCcuenta_debito() });
                }
            }
        }
        else
            throw new TorravioException("SOL016", "NINGUN ORIGEN DE FONDO PARA LA CUENTA {0}",
                    new Object[] { ccuenta });
        // The detail comes back unchanged; the work lies only in the balance rows written above.
        return detail;
    }

    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
