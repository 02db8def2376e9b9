// Stand-in for the platform: the shared log4j logger.
package com.torravio.common.logger;

import org.apache.log4j.Logger;

public final class TorravioLogger {

    private TorravioLogger() {
    }

    public static Logger getLogger() {
        return Logger.getLogger("com.torravio");
    }
}
