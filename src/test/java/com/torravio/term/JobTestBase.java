package com.torravio.term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.Start;
import java.io.InputStreamReader;
import java.io.StringReader;
import org.junit.BeforeClass;

/**
 * Runs jobs through the start's own path on an in-memory database, one per test class, seeded
 * from seed.sql.
 */
public abstract class JobTestBase {

    private static int databases;

    @BeforeClass
    public static void openDatabase() throws Exception {
        HbSession.reset();
        // The module's TermHelper (a singleton) caches product rows: a new database must not see the last one's.
        java.lang.reflect.Field cache = com.torravio.term.common.TermHelper.class.getDeclaredField("cache");
        cache.setAccessible(true);
        cache.set(null, null);
        System.setProperty("db.url", "jdbc:h2:mem:test" + (++databases) + ";MODE=Oracle;DB_CLOSE_DELAY=-1;DEFAULT_NULL_ORDERING=HIGH");
        Start.load(new InputStreamReader(JobTestBase.class.getResourceAsStream("/seed.sql"), "UTF-8"));
    }

    /** Runs SQL on the test database and commits it. */
    protected static void sql(String script) throws Exception {
        Start.load(new StringReader(script));
    }

    /** Runs the command on a request written as the start reads it. */
    protected static Detail run(Class<?> command, String request) throws Exception {
        return Start.run(command.getName(), Start.readRequest(new StringReader(request)), false);
    }

    protected static Detail reverse(Class<?> command, String request) throws Exception {
        return Start.run(command.getName(), Start.readRequest(new StringReader(request)), true);
    }

    /** One value read back from the database. */
    protected static Object value(String query) {
        try {
            return Helper.getSession().createSQLQuery(query).uniqueResult();
        } finally {
            Helper.closeSession();
        }
    }

    /** Runs the command and checks that it refuses the request with the code. */
    protected static void fails(String code, Class<?> command, String request) throws Exception {
        try {
            run(command, request);
            fail("expected " + code);
        } catch (TorravioException e) {
            assertEquals(code, e.getCode());
        }
    }

    /** The code the command refuses the request with, or "none". */
    protected static String error(Class<?> command, String request) throws Exception {
        try {
            run(command, request);
            return "none";
        } catch (TorravioException e) {
            return e.getCode();
        }
    }

    protected static Object cell(Detail detail, String alias, int record, String field) {
        Table table = detail.findTableByAlias(alias);
        Record r = table.getRecords().get(record);
        return r.findFieldByName(field).getValue();
    }
}
