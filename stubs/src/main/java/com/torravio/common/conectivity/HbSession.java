// Stand-in for the platform: the Hibernate session factory on the bank's database (H2 in Oracle mode here).
package com.torravio.common.conectivity;

import com.torravio.hb.persistence.PersistentBean;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.persistence.Entity;
import org.h2.tools.RunScript;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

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
