// Stand-in for the platform: one item (line) of a request to the accounting engine.
package com.torravio.dto.financial;

import java.math.BigDecimal;
import java.sql.Date;

public class ItemRequest implements Cloneable {

    private final Integer item;
    private final Integer company;
    private final String account;
    private final Integer subaccount;
    private final BigDecimal amount;
    private final String currency;
    private String accountstatus;
    private String concept;
    private String debitcredit;
    private Date expirationdate;
    private String termcode;
    private String accrualTo;
    private BigDecimal reducedCapital;
    private boolean expirecategory;
    private boolean repeating;
    private boolean roundbalance;
    private boolean updateDailyProvisionToZero;

    public ItemRequest(Integer pItem, Integer pCompany, String pAccount, Integer pSubaccount, BigDecimal pAmount,
            String pCurrency) {
        item = pItem;
        company = pCompany;
        account = pAccount;
        subaccount = pSubaccount;
        amount = pAmount;
        currency = pCurrency;
    }

    public ItemRequest cloneMe() throws CloneNotSupportedException {
        return (ItemRequest) super.clone();
    }

    public Integer getItem() {
        return item;
    }

    public Integer getCompany() {
        return company;
    }

    public String getAccount() {
        return account;
    }

    public Integer getSubaccount() {
        return subaccount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getConcept() {
        return concept;
    }

    public String getDebitcredit() {
        return debitcredit;
    }

    public void setAccountstatus(String accountstatus) {
        this.accountstatus = accountstatus;
    }

    public void setConcept(String concept) {
        this.concept = concept;
    }

    public void setDebitcredit(String debitcredit) {
        this.debitcredit = debitcredit;
    }

    public void setExpirationdate(Date expirationdate) {
        this.expirationdate = expirationdate;
    }

    public void setTermcode(String termcode) {
        this.termcode = termcode;
    }

    public void setAccrualTo(String accrualTo) {
        this.accrualTo = accrualTo;
    }

    public void setReducedCapital(BigDecimal reducedCapital) {
        this.reducedCapital = reducedCapital;
    }

    public void setExpirecategory(boolean expirecategory) {
        this.expirecategory = expirecategory;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public void setRoundbalance(boolean roundbalance) {
        this.roundbalance = roundbalance;
    }

    public void setUpdateDailyProvisionToZero(boolean updateDailyProvisionToZero) {
        this.updateDailyProvisionToZero = updateDailyProvisionToZero;
    }
}
