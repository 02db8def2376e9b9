// Stand-in for the platform: a request/response detail (header, fields and tables).
package com.torravio.dto.management;

import com.torravio.dto.GeneralRequest;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import java.util.ArrayList;
import java.util.List;

public class Detail extends GeneralRequest {

    private List<Field> fields = new ArrayList<Field>();
    private List<Table> tables = new ArrayList<Table>();
    private GeneralResponse response = new GeneralResponse();
    private BatchRequest batchrequest;

    public List<Field> getFields() {
        return fields;
    }

    public List<Table> getTables() {
        return tables;
    }

    /** Adds the field; a field of the same name is replaced. */
    public void addField(Field field) {
        Record.add(fields, field);
    }

    public Field findFieldByName(String name) {
        return Record.find(fields, name);
    }

    public Field findFieldByNameCreate(String name) {
        return Record.findCreate(fields, name);
    }

    public void addTable(Table table) {
        tables.add(table);
    }

    public void addTable(Table table, int position) {
        tables.add(position, table);
    }

    public Table findTableByName(String name) {
        for (Table t : tables) {
            if (t.getName().equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }

    public Table findTableByAlias(String alias) {
        for (Table t : tables) {
            if (t.getAlias().equalsIgnoreCase(alias)) {
                return t;
            }
        }
        return null;
    }

    public void removeTable(String alias) {
        tables.remove(findTableByAlias(alias));
    }

    public BatchRequest getBatchrequest() {
        return batchrequest;
    }

    public void setBatchrequest(BatchRequest batchrequest) {
        this.batchrequest = batchrequest;
    }

    public GeneralResponse getResponse() {
        return response;
    }

    public void setResponse(GeneralResponse response) {
        this.response = response;
    }

    /** A request to the accounting engine with this detail's header and no items. */
    public FinancialRequest toFinancialRequest() {
        FinancialRequest request = new FinancialRequest();
        request.setCompany(getCompany());
        request.setUser(getUser());
        request.setAccountingDate(getAccountingDate());
        request.setSubsystem(getSubsystem());
        request.setTransaction(getTransaction());
        request.setVersion(getVersion());
        request.setOriginBranch(getOriginBranch());
        request.setOriginOffice(getOriginOffice());
        request.setMessageId(getMessageId());
        request.setMessageidreverse(getMessageidreverse());
        request.setChannel(getChannel());
        request.setLanguage(getLanguage());
        return request;
    }

    public Detail cloneMe() throws CloneNotSupportedException {
        Detail d = (Detail) super.clone();
        d.fields = new ArrayList<Field>();
        for (Field f : fields) {
            d.fields.add(f.cloneMe());
        }
        d.tables = new ArrayList<Table>();
        for (Table t : tables) {
            d.tables.add(t.cloneMe());
        }
        return d;
    }
}
