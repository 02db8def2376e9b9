// Stand-in for the platform: reads a settings file <name>.properties from the classpath.
package com.torravio.common.properties;

import java.util.HashMap;
import java.util.Map;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class PropertiesHandler {

    private static final Map<String, Configuration> CONFIGS = new HashMap<String, Configuration>();
    private final Configuration config;

    public PropertiesHandler(String pName) throws ConfigurationException {
        config = getConfig(pName);
    }

    /** The settings of <name>.properties, read once; a value is taken whole (commas do not split it). */
    public static synchronized Configuration getConfig(String pName) throws ConfigurationException {
        Configuration c = CONFIGS.get(pName);
        if (c == null) {
            PropertiesConfiguration p = new PropertiesConfiguration();
            p.setDelimiterParsingDisabled(true);
            p.load(pName + ".properties");
            CONFIGS.put(pName, p);
            c = p;
        }
        return c;
    }

    public String getStringValue(String pKey) {
        return config.getString(pKey);
    }
}
