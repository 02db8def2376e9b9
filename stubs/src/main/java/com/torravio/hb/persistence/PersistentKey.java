// Stand-in for the platform: base of the composite keys (value equality over their fields).
package com.torravio.hb.persistence;

import java.lang.reflect.Field;
import java.util.Arrays;

public abstract class PersistentKey extends PersistentBean {

    private Object[] values() {
        Field[] fields = getClass().getDeclaredFields();
        Object[] values = new Object[fields.length];
        try {
            for (int i = 0; i < fields.length; i++) {
                fields[i].setAccessible(true);
                values[i] = fields[i].get(this);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Arrays.equals(values(), ((PersistentKey) o).values());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values());
    }
}
