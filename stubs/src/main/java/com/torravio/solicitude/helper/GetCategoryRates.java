// Stand-in for the platform: the rate categories a product defines (TPRODUCTRATECATEGORY).
package com.torravio.solicitude.helper;

import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.prod.Tproductratecategory;
import java.util.List;

public class GetCategoryRates {

    private static final String HQL = "from com.torravio.hb.persistence.prod.Tproductratecategory t "
        + "where t.pk.csubsistema = :subsystem and t.pk.cgrupoproducto = :productgroup and t.pk.cproducto = :product "
        + "and t.pk.ctipobanca = :banking and t.pk.cmoneda = :currency and t.pk.cpersona_compania = :company ";
    private final UtilHB utilHB = new UtilHB();

    /** The product to read; a category, when given, narrows the list to it. */
    public void setParametros(String pSubsystem, String pProductGroup, String pProduct, String pBankingType,
            String pCurrency, Integer pCompany, String pCategory) {
        utilHB.setSentence(HQL + (pCategory == null ? "" : "and t.pk.categoria = :category ") + "order by t.pk.categoria");
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("productgroup", pProductGroup);
        utilHB.setString("product", pProduct);
        utilHB.setString("banking", pBankingType);
        utilHB.setString("currency", pCurrency);
        utilHB.setInteger("company", pCompany);
        if (pCategory != null) {
            utilHB.setString("category", pCategory);
        }
    }

    @SuppressWarnings("unchecked")
    public List<Tproductratecategory> getCategory() throws Exception {
        return utilHB.getList();
    }
}
