/*
 * Makes sure a product company row and a product currency row exist for the product named by the
 * detail's subsystem, group, product, banking type and currency. executeNormal looks up both by
 * key. When both exist, they are saved back as loaded and flushed. Otherwise, only the missing
 * ones are created holding just their keys, then flushed. The currency key is the company key plus
 * CMONEDA.
 */
package com.torravio.term.maintenance;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.prod.Tproductcompany;
import com.torravio.hb.persistence.prod.TproductcompanyKey;
import com.torravio.hb.persistence.prod.Tproductcurrency;
import com.torravio.hb.persistence.prod.TproductcurrencyKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class CreateTproductcurrency extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    @Override
    public Detail executeNormal(Detail pdetail) throws Exception {

        // All five fields are read with findFieldByName, so the detail must carry each of them.
        String Subsistema = pdetail.findFieldByName("CSUBSISTEMA").getStringValue();
        String cgrupo = pdetail.findFieldByName("CGRUPOPRODUCTO").getStringValue();
        String cproducto = pdetail.findFieldByName("CPRODUCTO").getStringValue();
        String cmoneda = pdetail.findFieldByName("CMONEDA").getStringValue();
        String ctipobanca = pdetail.findFieldByName("CTIPOBANCA").getStringValue();

        TproductcurrencyKey keycurrency = new TproductcurrencyKey(pdetail.getCompany(), Subsistema, cgrupo, cproducto,
                ctipobanca, cmoneda);

        Tproductcurrency tproductcurrency = (Tproductcurrency) Helper.getBean(Tproductcurrency.class, keycurrency);

        TproductcompanyKey keyproduct = new TproductcompanyKey(pdetail.getCompany(), Subsistema, cgrupo, cproducto,
                ctipobanca);

        Tproductcompany tproductcompany = (Tproductcompany) Helper.getBean(Tproductcompany.class, keyproduct);

        // Example: company row found but currency row missing takes the else branch, and only the
        // new currency row is saved.
        if (tproductcurrency != null && tproductcompany != null) {

            Helper.saveOrUpdate(tproductcurrency);
            Helper.saveOrUpdate(tproductcompany);
            Helper.flushTransaction();

        } else {
            // Otherwise each missing record is built fresh, carrying only its key.
            Tproductcurrency tproductcurrency1 = new Tproductcurrency();
            // Both fresh objects are built even when only one is missing; the checks below decide
            // which are saved.
            Tproductcompany tproductcompany1 = new Tproductcompany();

            tproductcurrency1.setPk(keycurrency);
            tproductcompany1.setPk(keyproduct);

            // The company row is saved before the currency row when both are missing.
            if (tproductcompany == null) {
                Helper.saveOrUpdate(tproductcompany1);
            }
            if (tproductcurrency == null) {
                Helper.saveOrUpdate(tproductcurrency1);
            }

            // A single flush covers whichever of the two rows were saved.
            Helper.flushTransaction();
        }
        return pdetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // Reversal writes nothing and returns the detail as given.
        return pDetail;
    }

}
