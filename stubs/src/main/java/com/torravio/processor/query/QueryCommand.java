// Stand-in for the platform: a query command.
package com.torravio.processor.query;

import com.torravio.dto.management.Detail;
import com.torravio.processor.AbstractProcessor;

public abstract class QueryCommand extends AbstractProcessor {

    public abstract Detail execute(Detail pDetail) throws Exception;

    /** The parameter the transaction's setup gives the command; the start takes it from -Dcommand.parameter. */
    public String getParameter() {
        return System.getProperty("command.parameter");
    }
}
