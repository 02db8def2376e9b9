// Stand-in for the platform: runs an HQL sentence with named parameters and paging on the current session.
package com.torravio.common.hb;

import com.torravio.common.Helper;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.hibernate.Query;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class UtilHB {

    private String sentence;
    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
    private boolean readonly;
    private Integer page;
    private Integer recordperpage;

    public UtilHB() {
    }

    public UtilHB(String sentence) {
        this.sentence = sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public void setString(String name, String value) {
        parameters.put(name, value);
    }

    public void setInteger(String name, Integer value) {
        parameters.put(name, value);
    }

    public void setLong(String name, Long value) {
        parameters.put(name, value);
    }

    public void setBigDecimal(String name, BigDecimal value) {
        parameters.put(name, value);
    }

    public void setDate(String name, Date value) {
        parameters.put(name, value);
    }

    public void setTimestamp(String name, Date value) {
        parameters.put(name, value);
    }

    public void setParametersValue(Map<String, Object> values) {
        parameters.putAll(values);
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setRecordperpage(Integer recordperpage) {
        this.recordperpage = recordperpage;
    }

    private Query query() {
        Query q = Helper.getSession().createQuery(sentence);
        // Only the parameters the sentence names are bound; a value set for another name is ignored.
        java.util.Set<String> names = q.getParameterMetadata().getNamedParameterNames();
        for (Map.Entry<String, Object> p : parameters.entrySet()) {
            if (names.contains(p.getKey())) {
                q.setParameter(p.getKey(), p.getValue());
            }
        }
        q.setReadOnly(readonly);
        if (recordperpage != null) {
            q.setFirstResult(((page == null ? 1 : page) - 1) * recordperpage);
            q.setMaxResults(recordperpage);
        }
        return q;
    }

    @SuppressWarnings("rawtypes")
    public List getList() {
        return new ArrayList<Object>(query().list());
    }

    /** The flag asks the platform to keep the result in its cache; the stand-in keeps none. */
    @SuppressWarnings("rawtypes")
    public List getList(boolean cache) {
        return getList();
    }

    @SuppressWarnings("rawtypes")
    public List getResults() {
        return getList();
    }

    /** The entity of the class with the key, or null when there is none. */
    @Deprecated
    public Object getObjectByKey(Class<?> type, java.io.Serializable key) {
        return Helper.getSession().get(type, key);
    }

    /** The first result, or null when there is none. */
    public Object getObject() {
        List<?> list = query().setMaxResults(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public ScrollableResults getScroll() {
        return getScroll(ScrollMode.SCROLL_INSENSITIVE);
    }

    public ScrollableResults getScroll(ScrollMode mode) {
        return query().scroll(mode);
    }
}
