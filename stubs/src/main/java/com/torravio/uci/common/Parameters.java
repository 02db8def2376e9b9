// Stand-in for the platform: the settings files of the report module.
package com.torravio.uci.common;

import com.torravio.common.properties.PropertiesHandler;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;

public final class Parameters {

    private Parameters() {
    }

    /** The settings file <name>.properties; a missing file is an error of the installation. */
    public static Configuration getConfig(String pName) {
        try {
            return PropertiesHandler.getConfig(pName);
        } catch (ConfigurationException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
