// Stand-in for the platform: a batch account step, run for each queued account of a batch run.
package com.torravio.batch.helper;

import com.torravio.common.BatchActionBean;
import com.torravio.dto.GeneralRequest;
import java.util.Map;

public interface ProcessorAccountBatchCommand {

    /** Works the account of the request's batch request; the map holds the run's actions by process name. */
    void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception;

    /** The step for one named account outside a batch run; the start does not call it. */
    void execute(GeneralRequest pGeneralRequest, String account) throws Exception;
}
