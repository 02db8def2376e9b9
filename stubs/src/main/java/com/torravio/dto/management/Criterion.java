// Stand-in for the platform: a query criterion (name = value) of a detail table.
package com.torravio.dto.management;

import java.io.Serializable;

public class Criterion implements Serializable, Cloneable {

    private String name;
    private Object value;

    public Criterion(String name, Object value) {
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
}
