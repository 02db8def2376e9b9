// Stand-in for the platform: a table of a detail, with its criteria, records and paging.
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Table implements Serializable, Cloneable {

    private String name;
    private String alias;
    private List<Record> records = new ArrayList<Record>();
    private List<Criterion> criteria = new ArrayList<Criterion>();
    private Integer pageNumber = 1;
    private Integer requestedRecords = 10;
    private String hasMorePages = "0";
    private boolean readonly;
    /** The FINANCIERO table, which carries the transaction's financial items, is financial until marked otherwise. */
    private boolean financial;

    public Table(String name, String alias) {
        this.name = name;
        this.alias = alias;
        this.financial = "FINANCIERO".equalsIgnoreCase(name);
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public List<Record> getRecords() {
        return records;
    }

    public List<Criterion> getCriteria() {
        return criteria;
    }

    public void addRecord(Record record) {
        record.setNumber(records.size());
        records.add(record);
    }

    public void clearRecords() {
        records.clear();
    }

    public int getRecordCount() {
        return records.size();
    }

    public Record findRecordByNumber(int number) {
        for (Record r : records) {
            if (r.getNumber() == number) {
                return r;
            }
        }
        return null;
    }

    public Criterion findCriterionByName(String name) {
        for (Criterion c : criteria) {
            if (c.getName().equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getRequestedRecords() {
        return requestedRecords;
    }

    public void setRequestedRecords(Integer requestedRecords) {
        this.requestedRecords = requestedRecords;
    }

    public String getHasMorePages() {
        return hasMorePages;
    }

    public void setHasMorePages(String hasMorePages) {
        this.hasMorePages = hasMorePages;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isFinancial() {
        return financial;
    }

    public void setFinancial(boolean financial) {
        this.financial = financial;
    }

    public Table cloneMe() throws CloneNotSupportedException {
        Table t = (Table) super.clone();
        t.records = new ArrayList<Record>();
        for (Record r : records) {
            t.records.add(r.cloneMe());
        }
        t.criteria = new ArrayList<Criterion>(criteria);
        return t;
    }
}
