// Stand-in for the platform: an action (process) configured for a batch run; the steps run only when theirs is present.
package com.torravio.common;

public class BatchActionBean {

    private final String process;

    public BatchActionBean(String pProcess) {
        this.process = pProcess;
    }

    public String getProcess() {
        return process;
    }
}
