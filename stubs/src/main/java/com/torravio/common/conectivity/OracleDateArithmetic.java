// Stand-in for the platform: the bank database's date arithmetic on H2. Oracle takes "date column - :days" (days
// before the date); H2 can't type a bare parameter there, so the parameter after a date column (named F...) is cast
// to a whole number of days before the statement is prepared.
package com.torravio.common.conectivity;

import java.util.regex.Pattern;
import org.hibernate.resource.jdbc.spi.StatementInspector;

public class OracleDateArithmetic implements StatementInspector {

    private static final Pattern DATE_MINUS_PARAMETER = Pattern.compile("(?i)(\\b\\w+\\.f\\w+\\s*-\\s*)\\?");

    @Override
    public String inspect(String sql) {
        return DATE_MINUS_PARAMETER.matcher(sql).replaceAll("$1cast(? as integer)");
    }
}
