// Stand-in for the platform: the current Hibernate session and its persistence operations.
package com.torravio.common;

import com.torravio.common.conectivity.HbSession;
import com.torravio.hb.persistence.PersistentBean;
import java.io.Serializable;
import java.lang.reflect.Field;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.resource.transaction.spi.TransactionStatus;

public final class Helper {

    /** Each thread (the request, a report thread) works on its own session. */
    private static final ThreadLocal<Session> SESSION = new ThreadLocal<Session>();

    private Helper() {
    }

    /** The session of the running request; one is opened (with its transaction) when there is none. */
    public static Session getSession() {
        Session session = SESSION.get();
        if (session == null || !session.isOpen()) {
            try {
                session = HbSession.getInstance().openSession();
                SESSION.set(session);
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            session.beginTransaction();
        }
        return session;
    }

    public static void setSession(Session pSession) {
        SESSION.set(pSession);
    }

    public static SQLQuery createSQLQuery(String sql) {
        return getSession().createSQLQuery(sql);
    }

    public static Object getBean(Class<?> type, Serializable pk) {
        return getSession().get(type, pk);
    }

    /** For a key the caller holds as an Object. */
    public static Object getBean(Class<?> type, Object pk) {
        return getBean(type, (Serializable) pk);
    }

    public static void save(Object bean) {
        getSession().save(bean);
    }

    public static void update(Object bean) {
        try {
            getSession().update(bean);
        } catch (NonUniqueObjectException e) {
            getSession().merge(bean);
        }
    }

    /** Updates the current row and saves its history copy (a clone keyed with an earlier FHASTA). */
    public static void update(Object bean, Object history) {
        update(bean);
        save(history);
    }

    public static void saveOrUpdate(Object bean) {
        try {
            getSession().saveOrUpdate(bean);
        } catch (NonUniqueObjectException e) {
            getSession().merge(bean);
        }
    }

    public static void delete(Object bean) {
        Session s = getSession();
        s.delete(s.contains(bean) ? bean : s.merge(bean));
    }

    /**
     * Closes a history row: the row as the bean holds it is kept with FHASTA set to now, and the
     * current row (FHASTA 2999-12-31) is removed, so a new current row may take its key.
     */
    public static void expire(Object bean) throws Exception {
        Session s = getSession();
        PersistentBean copy = (PersistentBean) ((PersistentBean) bean).cloneMe();
        Object key = s.getIdentifier(s.contains(bean) ? bean : s.merge(bean));
        Object current = s.get(bean.getClass(), (Serializable) key);
        s.delete(current);
        s.flush();
        s.evict(current);
        Object holder = copy;
        Field fhasta = findField(copy.getClass(), "fhasta");
        if (fhasta == null) {
            holder = findValue(copy, "pk");
            fhasta = findField(holder.getClass(), "fhasta");
        }
        fhasta.set(holder, ApplicationDates.getDBTimestamp());
        s.save(copy);
        s.flush();
    }

    public static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Object findValue(Object bean, String name) throws IllegalAccessException {
        return findField(bean.getClass(), name).get(bean);
    }

    public static void flushTransaction() {
        getSession().flush();
    }

    public static void beginTransaction() {
        Transaction t = getSession().getTransaction();
        if (!t.isActive()) {
            t.begin();
        }
    }

    /**
     * Commits the work done so far on the connection; the session goes on in its transaction with
     * its open cursors, as commands that commit midway through a scroll need.
     */
    public static void commitTransaction() {
        Session s = getSession();
        if (s.getTransaction().isActive()) {
            s.flush();
            s.doWork(c -> c.commit());
        }
    }

    public static void rollbackTransaction() {
        Session session = SESSION.get();
        if (session != null && session.isOpen() && session.getTransaction().isActive()) {
            session.getTransaction().rollback();
        }
    }

    public static boolean isCommitted() {
        Session session = SESSION.get();
        return session != null && session.getTransaction().getStatus() == TransactionStatus.COMMITTED;
    }

    public static boolean isRolledBack() {
        Session session = SESSION.get();
        return session != null && session.getTransaction().getStatus() == TransactionStatus.ROLLED_BACK;
    }

    public static void closeSession() {
        Session session = SESSION.get();
        if (session != null && session.isOpen()) {
            session.close();
        }
        SESSION.remove();
    }

    /** The platform keeps an auxiliary session for some reads; the stand-in has only one session. */
    public static void closeAuxiliarSession() {
    }
}
