// Stand-in for the platform: the accounting engine's parameters, read from financial.properties.
package com.torravio.fin.helper;

import com.torravio.common.properties.PropertiesHandler;
import org.apache.commons.configuration.Configuration;

public class FinancialParameters {

    private static final FinancialParameters INSTANCE = new FinancialParameters();

    public static FinancialParameters getInstance() {
        return INSTANCE;
    }

    public static Configuration getConfig() throws Exception {
        return PropertiesHandler.getConfig("financial");
    }

    public boolean getBooleanValue(String pName) throws Exception {
        return getConfig().getBoolean(pName);
    }

    public String getValue(String pName) throws Exception {
        return getConfig().getString(pName);
    }
}
