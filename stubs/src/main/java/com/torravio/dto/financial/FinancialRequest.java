// Stand-in for the platform: a request to the accounting engine (the header plus the items to post).
package com.torravio.dto.financial;

import com.torravio.dto.GeneralRequest;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinancialRequest extends GeneralRequest {

    private List<ItemRequest> items = new ArrayList<ItemRequest>();
    private List<ItemRequest> exchangeitems = new ArrayList<ItemRequest>();
    private Map<String, Object> values = new HashMap<String, Object>();
    private String description;
    private Date processdate;
    private Date valuedate;
    private boolean calculateprovision = true;
    private boolean batch;
    private Integer sequencemovement;
    /** Set by the accounting engine once it has posted this request's items. */
    private boolean posted;
    private Integer clientperson;
    private String document;

    /** A copy with its own item list and values, so the copy can be changed alone. */
    public FinancialRequest cloneMe() throws CloneNotSupportedException {
        FinancialRequest copy = (FinancialRequest) super.clone();
        copy.items = new ArrayList<ItemRequest>();
        for (ItemRequest item : items) {
            copy.items.add(item.cloneMe());
        }
        copy.exchangeitems = new ArrayList<ItemRequest>(exchangeitems);
        copy.values = new HashMap<String, Object>(values);
        copy.posted = false;
        return copy;
    }

    public void addItem(ItemRequest item) {
        items.add(item);
    }

    public List<ItemRequest> getItems() {
        return items;
    }

    /** The items of the transaction's financial table (see Detail.toFinancialRequest). */
    public List<ItemRequest> getExchangeitems() {
        return exchangeitems;
    }

    public void cleanItems() {
        items.clear();
    }

    /** A named value handed to the engine; the running transaction data sees it too. */
    public void put(String name, Object value) {
        values.put(name, value);
        TransactionData data = TransactionHelper.getTransactionData();
        if (data != null) {
            data.put(name, value);
        }
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void setAccountingdate(Date date) {
        setAccountingDate(date);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getProcessdate() {
        return processdate;
    }

    public void setProcessdate(Date processdate) {
        this.processdate = processdate;
    }

    public Date getValuedate() {
        return valuedate;
    }

    public void setValuedate(Date valuedate) {
        this.valuedate = valuedate;
    }

    public boolean isCalculateprovision() {
        return calculateprovision;
    }

    public void setCalculateprovision(boolean calculateprovision) {
        this.calculateprovision = calculateprovision;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    public boolean isPosted() {
        return posted;
    }

    public void setPosted(boolean posted) {
        this.posted = posted;
    }

    public Integer getSequencemovement() {
        return sequencemovement;
    }

    public void setSequencemovement(Integer sequencemovement) {
        this.sequencemovement = sequencemovement;
    }

    public Integer getClientperson() {
        return clientperson;
    }

    public void setClientperson(Integer clientperson) {
        this.clientperson = clientperson;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }
}
