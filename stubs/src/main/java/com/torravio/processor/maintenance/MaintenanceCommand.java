// Stand-in for the platform: a maintenance command, called on a request and on its reversal.
package com.torravio.processor.maintenance;

import com.torravio.dto.management.Detail;

public abstract class MaintenanceCommand {

    /** The text parameter configured for the command (the start reads it from -Dcommand.parameter). */
    private String parameter;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String pParameter) {
        this.parameter = pParameter;
    }

    public abstract Detail executeNormal(Detail pDetail) throws Exception;

    public abstract Detail executeReverse(Detail pDetail) throws Exception;
}
