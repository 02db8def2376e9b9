// Stand-in for the platform: a command the report processor calls before and after rendering a report.
package com.torravio.processor.report;

import com.torravio.dto.management.Detail;

public abstract class ReportCommand {

    /** The text parameter configured for the command. */
    private String parameter;

    public abstract Detail preReport(Detail pDetail) throws Exception;

    public abstract Detail postReport(Detail pDetail) throws Exception;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String pParameter) {
        this.parameter = pParameter;
    }
}
