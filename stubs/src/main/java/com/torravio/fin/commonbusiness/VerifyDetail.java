// Stand-in for the platform: checks of the control fields a request must carry.
package com.torravio.fin.commonbusiness;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

public class VerifyDetail {

    private final Detail detail;

    public VerifyDetail(Detail pDetail) {
        detail = pDetail;
    }

    /** The field must be in the request with a value. */
    public void existControlField(String pName) throws Exception {
        Field field = detail.findFieldByName(pName);
        if (field == null || field.getValue() == null) {
            throw new TorravioException("GEN005", "CAMPO DE CONTROL {0} NO ENVIADO", new Object[] { pName });
        }
    }
}
