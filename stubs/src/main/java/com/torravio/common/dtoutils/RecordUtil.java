// Stand-in for the platform: turns a persistence bean into a detail record and a record back into the bean of its table.
package com.torravio.common.dtoutils;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.hb.persistence.PersistentKey;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.Table;
import javax.persistence.metamodel.EntityType;

public class RecordUtil {

    private Record record;
    private Object bean;

    /** The record of the bean: one field per property, the key's parts as plain fields. */
    public RecordUtil(Object pBean) throws Exception {
        bean = pBean;
        record = new Record();
        toRecord(pBean);
    }

    /** The bean of the entity mapped to the table, from the record's fields; "TABLE.NAME" beats "NAME". */
    public RecordUtil(Record pRecord, String pTable) throws Exception {
        record = pRecord;
        bean = toBean(entity(pTable), pTable);
    }

    public Record getRecord() {
        return record;
    }

    public Object getBean() {
        return bean;
    }

    private void toRecord(Object pBean) throws Exception {
        for (java.lang.reflect.Field f : properties(pBean.getClass())) {
            Object value = f.get(pBean);
            if (value instanceof PersistentKey) {
                toRecord(value);
            } else if (!PersistentKey.class.isAssignableFrom(f.getType())) {
                record.addField(new Field(f.getName().toUpperCase(), value));
            }
        }
    }

    private Object toBean(Class<?> pType, String pTable) throws Exception {
        Object result = pType.newInstance();
        for (java.lang.reflect.Field f : properties(pType)) {
            if (PersistentKey.class.isAssignableFrom(f.getType())) {
                f.set(result, toBean(f.getType(), pTable));
                continue;
            }
            Field field = record.findFieldByName(pTable + "." + f.getName());
            if (field == null || field.getValue() == null) {
                field = record.findFieldByName(f.getName());
            }
            if (field != null) {
                f.set(result, BeanManager.convertObject(field.getValue(), f.getType()));
            }
        }
        return result;
    }

    private static List<java.lang.reflect.Field> properties(Class<?> pType) {
        List<java.lang.reflect.Field> list = new ArrayList<java.lang.reflect.Field>();
        for (java.lang.reflect.Field f : pType.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Class<?> entity(String pTable) {
        for (EntityType<?> e : Helper.getSession().getSessionFactory().getMetamodel().getEntities()) {
            Table table = e.getJavaType().getAnnotation(Table.class);
            if (table != null && table.name().equalsIgnoreCase(pTable)) {
                return e.getJavaType();
            }
        }
        throw new IllegalArgumentException("no entity for table " + pTable);
    }
}
