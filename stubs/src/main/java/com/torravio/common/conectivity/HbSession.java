// Stand-in for the platform: the Hibernate session factory on the bank's database (H2 in Oracle mode here).
package com.torravio.common.conectivity;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.PersistentBean;
import java.io.File;
import java.io.Serializable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import javax.persistence.Entity;
import org.h2.tools.RunScript;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.event.service.spi.EventListenerRegistry;
import org.hibernate.event.spi.EventType;
import org.hibernate.event.spi.PreInsertEvent;
import org.hibernate.event.spi.PreInsertEventListener;
import org.hibernate.event.spi.PreUpdateEvent;
import org.hibernate.event.spi.PreUpdateEventListener;
import org.hibernate.persister.entity.EntityPersister;

public final class HbSession {

    /** JDBC URL of the database; the setting db.url (a system property) names another one. */
    public static final String DEFAULT_URL = "jdbc:h2:./termdb;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH";
    private static HbSession instance;
    private final SessionFactory factory;

    private HbSession(String url) throws Exception {
        Configuration cfg = new Configuration();
        cfg.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
        cfg.setProperty("hibernate.connection.url", url);
        cfg.setProperty("hibernate.connection.username", "sa");
        cfg.setProperty("hibernate.dialect", H2OracleModeDialect.class.getName());
        cfg.setProperty("hibernate.hbm2ddl.auto", "update");
        cfg.setProperty("hibernate.connection.autocommit", "false");
        cfg.setProperty("hibernate.session_factory.statement_inspector", OracleDateArithmetic.class.getName());
        cfg.setProperty("hibernate.query.sql.jdbc_style_params_base", "true"); // the platform binds native "?" from 0
        for (Class<?> c : entities()) {
            cfg.addAnnotatedClass(c);
        }
        // Tables and views that only native SQL touches, and tables whose column order native SQL needs
        InputStream schema = HbSession.class.getResourceAsStream("/schema.sql");
        if (schema != null) {
            try (Connection c = DriverManager.getConnection(url, "sa", "")) {
                RunScript.execute(c, new InputStreamReader(schema, StandardCharsets.UTF_8));
            }
        }
        factory = cfg.buildSessionFactory();
        HistoryVersions history = new HistoryVersions();
        EventListenerRegistry listeners = ((SessionFactoryImplementor) factory).getServiceRegistry()
            .getService(EventListenerRegistry.class);
        listeners.appendListeners(EventType.PRE_INSERT, history);
        listeners.appendListeners(EventType.PRE_UPDATE, history);
    }

    /**
     * The bank database's versioning of current rows: when a current row (FHASTA 2999-12-31) of a table whose
     * key holds FHASTA and that has VERSIONCONTROL is updated, the row as it stood is kept as a history row
     * (FHASTA = the moment of the change) and the current row's VERSIONCONTROL goes up by one (a null version
     * counts as 0). A row whose history the module wrote itself in the session (a copy saved with an earlier
     * FHASTA) gets no second one.
     */
    private static final class HistoryVersions implements PreUpdateEventListener, PreInsertEventListener {

        /** Per session, the rows (class and key but FHASTA and FPARTICION) given a history row by the module. */
        private final Map<Object, Set<List<Object>>> written = new WeakHashMap<Object, Set<List<Object>>>();

        @Override
        public synchronized boolean onPreInsert(PreInsertEvent event) {
            java.lang.reflect.Field fhasta = fhasta(event.getPersister(), event.getId());
            try {
                if (fhasta != null && !ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP.equals(fhasta.get(event.getId()))) {
                    Set<List<Object>> rows = written.get(event.getSession());
                    if (rows == null) {
                        written.put(event.getSession(), rows = new HashSet<List<Object>>());
                    }
                    rows.add(row(event.getEntity(), event.getId()));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            return false;
        }

        @Override
        public synchronized boolean onPreUpdate(PreUpdateEvent event) {
            EntityPersister persister = event.getPersister();
            int version = versioned(persister);
            java.lang.reflect.Field fhasta = fhasta(persister, event.getId());
            try {
                Set<List<Object>> rows = written.get(event.getSession());
                if (fhasta == null || !ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP.equals(fhasta.get(event.getId()))
                    || rows != null && rows.contains(row(event.getEntity(), event.getId()))) {
                    return false;
                }
                Object[] stood = persister.getDatabaseSnapshot(event.getId(), event.getSession());
                if (stood == null) {
                    return false;
                }
                Integer before = stood[version] == null ? 0 : ((Number) stood[version]).intValue();
                stood[version] = before;
                PersistentBean history = (PersistentBean) ((PersistentBean) event.getEntity()).cloneMe();
                Serializable key = (Serializable) ((PersistentBean) event.getId()).cloneMe();
                fhasta.set(key, ApplicationDates.getDBTimestamp());
                persister.setPropertyValues(history, stood);
                persister.insert(key, stood, history, event.getSession());
                event.getState()[version] = before + 1;
                persister.setPropertyValue(event.getEntity(), version, before + 1);
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            return false;
        }

        private static int versioned(EntityPersister persister) {
            return Arrays.asList(persister.getPropertyNames()).indexOf("versioncontrol");
        }

        /** The FHASTA field of the key of a versioned entity (one with VERSIONCONTROL), or null. */
        private static java.lang.reflect.Field fhasta(EntityPersister persister, Object key) {
            return versioned(persister) < 0 ? null : Helper.findField(key.getClass(), "fhasta");
        }

        private static List<Object> row(Object entity, Object key) throws IllegalAccessException {
            List<Object> row = new ArrayList<Object>();
            row.add(entity.getClass());
            for (java.lang.reflect.Field f : key.getClass().getDeclaredFields()) {
                if (!f.getName().equals("fhasta") && !f.getName().equals("fparticion")) {
                    f.setAccessible(true);
                    row.add(f.get(key));
                }
            }
            return row;
        }
    }

    public static synchronized HbSession getInstance() throws Exception {
        if (instance == null) {
            instance = new HbSession(System.getProperty("db.url", DEFAULT_URL));
        }
        return instance;
    }

    /** Drops the factory, so the next getInstance opens the database named by db.url anew. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.factory.close();
            instance = null;
        }
    }

    public Session openSession() {
        return factory.openSession();
    }

    public Session getSession() {
        return com.torravio.common.Helper.getSession();
    }

    /** The annotated entity classes under com.torravio.hb.persistence (class folders). */
    private static List<Class<?>> entities() throws Exception {
        String base = PersistentBean.class.getPackage().getName().replace('.', '/');
        List<String> names = new ArrayList<String>();
        Enumeration<URL> roots = HbSession.class.getClassLoader().getResources(base);
        while (roots.hasMoreElements()) {
            collect(new File(URLDecoder.decode(roots.nextElement().getPath(), "UTF-8")), base, names);
        }
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (String n : names) {
            Class<?> c = Class.forName(n.substring(0, n.length() - 6).replace('/', '.'));
            if (c.isAnnotationPresent(Entity.class)) {
                classes.add(c);
            }
        }
        return classes;
    }

    private static void collect(File dir, String path, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, path + "/" + f.getName(), names);
            } else if (f.getName().endsWith(".class")) {
                names.add(path + "/" + f.getName());
            }
        }
    }
}
