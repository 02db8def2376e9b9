// Stand-in for the platform: a named value of a request/response detail or record.
package com.torravio.dto.management;

import com.torravio.common.BeanManager;
import java.io.Serializable;
import java.math.BigDecimal;

public class Field implements Serializable, Cloneable {

    private String name;
    private Object value;
    private String datatype;
    private Object oldValue;

    public Field(String name) {
        this.name = name;
    }

    public Field(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** Sets the value as it is, of its own type. */
    public void setRealValue(Object value) {
        this.value = value;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public void setOldValue(Object oldValue) {
        this.oldValue = oldValue;
    }

    public BigDecimal getBigDecimalValue() {
        return (BigDecimal) BeanManager.convertObject(value, BigDecimal.class);
    }

    public Integer getIntegerValue() {
        return (Integer) BeanManager.convertObject(value, Integer.class);
    }

    /** Called where no checked exception may come out, so the text is made here. */
    public String getStringValue() {
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value == null ? null : value.toString();
    }

    /** A Boolean as it is; a text is true when it is "1" or "true". Null is false. */
    public Boolean getBooleanValue() {
        return value instanceof Boolean ? (Boolean) value : Boolean.valueOf("1".equals(getStringValue()) || "true".equalsIgnoreCase(getStringValue()));
    }

    public Long getLongValue() {
        return (Long) BeanManager.convertObject(value, Long.class);
    }

    public java.sql.Date getRealDateValue() throws Exception {
        return (java.sql.Date) BeanManager.convertObject(value, java.sql.Date.class);
    }

    public Field cloneMe() throws CloneNotSupportedException {
        return (Field) super.clone();
    }

    /** The value as text (VerifyLockedAndPawned reads the account number this way). */
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
