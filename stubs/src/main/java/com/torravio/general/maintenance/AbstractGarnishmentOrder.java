// Stand-in for the platform: a product's hook into a garnishment order, which takes the amount from one account.
package com.torravio.general.maintenance;

import com.torravio.dto.management.Detail;
import java.math.BigDecimal;

public interface AbstractGarnishmentOrder {

    /** Takes pAmount from the account for the order (providence number, official letter) under the concept. */
    void execute(Detail pDetail, BigDecimal pAmount, String pProvidence, String pOfficialLetter, String pAccount,
            Integer pCompany, String pConcept) throws Exception;
}
