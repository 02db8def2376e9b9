// Stand-in for the platform: base of the persistence entities (cloning for history rows).
package com.torravio.hb.persistence;

import com.torravio.common.TransportBean;
import java.io.Serializable;
import java.lang.reflect.Field;

public abstract class PersistentBean implements Serializable, Cloneable, TransportBean {

    /** Copies the bean; its key is copied too, so the copy can be re-keyed alone. */
    public Object cloneMe() throws CloneNotSupportedException {
        Object copy = super.clone();
        for (Class<?> c = getClass(); c != PersistentBean.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (PersistentBean.class.isAssignableFrom(f.getType())) {
                    try {
                        f.setAccessible(true);
                        Object v = f.get(this);
                        f.set(copy, v == null ? null : ((PersistentBean) v).cloneMe());
                    } catch (IllegalAccessException e) {
                        throw new CloneNotSupportedException(e.getMessage());
                    }
                }
            }
        }
        return copy;
    }
}
