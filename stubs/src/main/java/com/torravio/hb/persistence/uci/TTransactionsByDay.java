// Stand-in for the platform: the messages processed in the day, by message id (table TTRANSACTIONSBYDAY).
package com.torravio.hb.persistence.uci;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import com.torravio.hb.persistence.PersistentBean;

@Entity
@Table(name = "TTRANSACTIONSBYDAY")
public class TTransactionsByDay extends PersistentBean {
    @Id
    private String pk;

    public TTransactionsByDay() {
    }

    public String getPk() { return pk; }
    public void setPk(String pk) { this.pk = pk; }
}
