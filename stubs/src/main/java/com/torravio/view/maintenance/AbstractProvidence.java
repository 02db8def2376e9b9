// Stand-in for the platform: a product's hook into the release of a court order (providence) on one account.
package com.torravio.view.maintenance;

import com.torravio.dto.management.Detail;
import java.math.BigDecimal;

public interface AbstractProvidence {

    /** Releases pAmount of the order (providence number, official letter) held on the account. */
    void execute(Detail pDetail, BigDecimal pAmount, String pProvidence, String pOfficialLetter, String pAccount,
            Integer pCompany) throws Exception;
}
