// Stand-in for the platform: the batch settings (batch.properties).
package com.torravio.batch.helper;

import com.torravio.common.properties.PropertiesHandler;
import org.apache.commons.configuration.Configuration;

public final class BatchParameters {

    private BatchParameters() {
    }

    public static Configuration getConfig() throws Exception {
        return PropertiesHandler.getConfig("batch");
    }
}
