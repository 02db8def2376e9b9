// Stand-in for the platform: one record (row) of a detail table, a list of fields.
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Record implements Serializable, Cloneable {

    private int number;
    private List<Field> fields = new ArrayList<Field>();

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public List<Field> getFields() {
        return fields;
    }

    /** Adds the field; a field of the same name is replaced. */
    public void addField(Field field) {
        add(fields, field);
    }

    public Field findFieldByName(String name) {
        return find(fields, name);
    }

    public Field findFieldByNameCreate(String name) {
        return findCreate(fields, name);
    }

    /** Adds the field to the list; a field of the same name (in any case) is replaced. */
    static void add(List<Field> fields, Field field) {
        Field old = find(fields, field.getName());
        if (old != null) {
            fields.set(fields.indexOf(old), field);
        } else {
            fields.add(field);
        }
    }

    static Field find(List<Field> fields, String name) {
        for (Field f : fields) {
            if (f.getName().equalsIgnoreCase(name)) {
                return f;
            }
        }
        return null;
    }

    static Field findCreate(List<Field> fields, String name) {
        Field f = find(fields, name);
        if (f == null) {
            f = new Field(name, null);
            fields.add(f);
        }
        return f;
    }

    public Object getValue(String name) {
        Field f = findFieldByName(name);
        return f == null ? null : f.getValue();
    }

    public Record cloneMe() throws CloneNotSupportedException {
        Record r = (Record) super.clone();
        r.fields = new ArrayList<Field>();
        for (Field f : fields) {
            r.fields.add(f.cloneMe());
        }
        return r;
    }
}
