// Stand-in for the platform: the header of a request (company, user, dates, transaction, branch, message).
package com.torravio.dto;

import java.io.Serializable;
import java.sql.Date;

public class GeneralRequest implements Serializable, Cloneable {

    private Integer company;
    private String user;
    private Date accountingDate;
    private String subsystem;
    private String transaction;
    private String version;
    private Integer originBranch;
    private Integer originOffice;
    private String messageId;
    private String messageidreverse;
    private String channel;
    private String language;

    public Integer getCompany() {
        return company;
    }

    public void setCompany(Integer company) {
        this.company = company;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Date getAccountingDate() {
        return accountingDate;
    }

    public Date getAccountingdate() {
        return accountingDate;
    }

    public void setAccountingDate(Date accountingDate) {
        this.accountingDate = accountingDate;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(String subsystem) {
        this.subsystem = subsystem;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getOriginBranch() {
        return originBranch;
    }

    public Integer getOriginbranch() {
        return originBranch;
    }

    public void setOriginBranch(Integer originBranch) {
        this.originBranch = originBranch;
    }

    public Integer getOriginOffice() {
        return originOffice;
    }

    public void setOriginOffice(Integer originOffice) {
        this.originOffice = originOffice;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageid() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageidreverse() {
        return messageidreverse;
    }

    public void setMessageidreverse(String messageidreverse) {
        this.messageidreverse = messageidreverse;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
