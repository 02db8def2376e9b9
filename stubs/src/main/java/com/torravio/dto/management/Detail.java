// Stand-in for the platform: a request/response detail (header, fields and tables).
package com.torravio.dto.management;

import com.torravio.common.BeanManager;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Detail extends GeneralRequest {

    private List<Field> fields = new ArrayList<Field>();
    private List<Table> tables = new ArrayList<Table>();
    private GeneralResponse response = new GeneralResponse();
    private BatchRequest batchrequest;
    private FinancialRequest financialRequest;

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

    /**
     * The detail's own request to the accounting engine: built with this detail's header at the first call and
     * answered after; its exchange items are those of the financial FINANCIERO table as the detail holds it now.
     */
    public FinancialRequest toFinancialRequest() {
        if (financialRequest == null) {
            financialRequest = new FinancialRequest();
            financialRequest.setCompany(getCompany());
            financialRequest.setUser(getUser());
            financialRequest.setAccountingDate(getAccountingDate());
            financialRequest.setSubsystem(getSubsystem());
            financialRequest.setTransaction(getTransaction());
            financialRequest.setVersion(getVersion());
            financialRequest.setOriginBranch(getOriginBranch());
            financialRequest.setOriginOffice(getOriginOffice());
            financialRequest.setMessageId(getMessageId());
            financialRequest.setMessageidreverse(getMessageidreverse());
            financialRequest.setChannel(getChannel());
            financialRequest.setLanguage(getLanguage());
        }
        financialRequest.getExchangeitems().clear();
        Table table = findTableByName("FINANCIERO");
        if (table != null && table.isFinancial()) {
            for (Record r : table.getRecords()) {
                financialRequest.getExchangeitems().add(new ItemRequest(
                    BeanManager.convertObject(r.getValue("CODIGO"), Integer.class),
                    BeanManager.convertObject(r.getValue("COMPANIA"), Integer.class),
                    BeanManager.convertObject(r.getValue("CUENTA"), String.class),
                    BeanManager.convertObject(r.getValue("SUBCUENTA"), Integer.class),
                    BeanManager.convertObject(r.getValue("VALOR"), BigDecimal.class),
                    BeanManager.convertObject(r.getValue("MONEDACUENTA"), String.class)));
            }
        }
        return financialRequest;
    }

    public Detail cloneMe() throws CloneNotSupportedException {
        Detail d = (Detail) super.clone();
        d.financialRequest = financialRequest == null ? null : financialRequest.cloneMe();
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
