// Stand-in for the platform: the default charges of a solicitude, from its product's liquidation settings and the tariff.
package com.torravio.solicitude.common;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.soli.Tproductliquidation;
import com.torravio.hb.persistence.soli.Tsolicitudeliquidation;
import com.torravio.hb.persistence.soli.TsolicitudeliquidationKey;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ChargesDefault {

    private static final String HQL_SETTINGS = "from com.torravio.hb.persistence.soli.Tproductliquidation t"
        + " where t.pk.cpersona_compania = :company and t.pk.csubsistema = :subsystem"
        + " and t.pk.cgrupoproducto = :productgroup and t.pk.cproducto = :product and t.pk.fhasta = :fhasta"
        + " order by t.pk.sliquidacion";

    private final AbstractSolicitude solicitude;
    private final BigDecimal amount;

    public ChargesDefault(AbstractSolicitude pAbstractSolicitude, BigDecimal pAmount) {
        solicitude = pAbstractSolicitude;
        amount = pAmount;
    }

    /**
     * One charge per current liquidation setting of the product: the tariff of its transaction
     * item on the amount, for an account in the given status. FIN012 when an item has no tariff.
     */
    @SuppressWarnings("unchecked")
    public List<Tsolicitudeliquidation> complete(String pStatus) throws Exception {
        UtilHB utilHB = new UtilHB(HQL_SETTINGS);
        utilHB.setInteger("company", solicitude.getCompany());
        utilHB.setString("subsystem", solicitude.getSubsystem());
        utilHB.setString("productgroup", solicitude.getProductGroup());
        utilHB.setString("product", solicitude.getProduct());
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Tsolicitudeliquidation> charges = new ArrayList<Tsolicitudeliquidation>();
        for (Tproductliquidation setting : (List<Tproductliquidation>) utilHB.getList()) {
            Tariff tariff = new Tariff(solicitude.getCompany(), solicitude.getProductGroup(), solicitude.getProduct(),
                pStatus, solicitude.getCurrency(), setting.getPk().getCsubsistema(), setting.getCtransaccion(),
                setting.getVersiontransaccion(), setting.getRubro(), solicitude.getRequest().getChannel(), amount);
            BigDecimal value = tariff.calculate();
            TsolicitudeliquidationKey key = new TsolicitudeliquidationKey();
            key.setCsolicitud(solicitude.getSolicitudenumber());
            key.setSecuencia(solicitude.getTsolicitude().getPk().getSecuencia());
            key.setSliquidacion(setting.getPk().getSliquidacion());
            key.setCpersona_compania(solicitude.getCompany());
            key.setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tsolicitudeliquidation charge = new Tsolicitudeliquidation();
            charge.setPk(key);
            charge.setCsubsistema(setting.getPk().getCsubsistema());
            charge.setCtransaccion(setting.getCtransaccion());
            charge.setVersiontransaccion(setting.getVersiontransaccion());
            charge.setRubro(setting.getRubro());
            charge.setCmoneda(solicitude.getCurrency());
            charge.setValortarifario(value);
            charge.setValoraplicado(value);
            charge.setPorcentajetarifario(tariff.getAbstractTariff().getPorcentaje());
            charge.setPorcentajeaplicado(tariff.getAbstractTariff().getPorcentaje());
            charge.setCuota(setting.getCuota());
            charges.add(charge);
        }
        return charges;
    }
}
