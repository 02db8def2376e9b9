// Stand-in for the platform: Hibernate's H2 dialect with row limits written as OFFSET/FETCH, which
// H2 accepts in Oracle mode (it refuses LIMIT there).
package com.torravio.common.conectivity;

import org.hibernate.dialect.H2Dialect;
import org.hibernate.dialect.pagination.AbstractLimitHandler;
import org.hibernate.dialect.pagination.LimitHandler;
import org.hibernate.dialect.pagination.LimitHelper;
import org.hibernate.engine.spi.RowSelection;

public class H2OracleModeDialect extends H2Dialect {

    private static final LimitHandler LIMIT_HANDLER = new AbstractLimitHandler() {
        @Override
        public boolean supportsLimit() {
            return true;
        }

        @Override
        public String processSql(String sql, RowSelection selection) {
            return sql + (LimitHelper.hasFirstRow(selection) ? " offset ? rows fetch next ? rows only" : " fetch first ? rows only");
        }
    };

    /** Oracle gives every number of a native result (count(...) too) as NUMBER, read as BigDecimal. */
    public H2OracleModeDialect() {
        registerHibernateType(java.sql.Types.BIGINT, org.hibernate.type.StandardBasicTypes.BIG_DECIMAL.getName());
    }

    @Override
    public LimitHandler getLimitHandler() {
        return LIMIT_HANDLER;
    }
}
