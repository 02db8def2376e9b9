/*
 * Implements the account batch command interface with both entry points, per-account and
 * process-map, left empty, so running it in a batch performs no work.
 */
package com.torravio.term.batch.process.acco;

import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.BatchActionBean;
import com.torravio.dto.GeneralRequest;

import java.util.Map;

public class ExpireUnathorizedTransactions implements ProcessorAccountBatchCommand {

		@Override
		public void execute(GeneralRequest pGeneralRequest, String account) throws Exception {
				
		}

		@Override
		public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception {
				
		}
}
