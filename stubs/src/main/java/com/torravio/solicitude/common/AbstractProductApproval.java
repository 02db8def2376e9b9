// Stand-in for the platform: a product's hook into the approval of a solicitude, and into work on one account.
package com.torravio.solicitude.common;

import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;

public abstract class AbstractProductApproval {

    /** Called when a solicitude of the product is approved. */
    public abstract void process(AbstractApproval pAbstractApproval) throws Exception;

    /** Called for one account of the product with the request; products that need it override it. */
    public void processAcount(Taccount pTaccount, Detail pDetail) throws Exception {
    }
}
