// Stand-in for the platform: a batch queue step, which puts the accounts of a process into TCUENTASBATCHPROCESAR.
package com.torravio.batch.helper;

import com.torravio.dto.batch.BatchRequest;

public interface TemporalBatchCommand {

    /** Queues the accounts the process works on this run. */
    void execute(BatchRequest pBatchRequest) throws Exception;

    /** An action of the step outside the queueing; the start does not call it. */
    String executeAction(BatchRequest pBatchRequest) throws Exception;
}
