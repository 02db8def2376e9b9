// Stand-in for the platform: one accrual item of a provision, with the interest the product computed.
package com.torravio.balance.helper.provision;

import com.torravio.hb.persistence.fin.Tvaluedatebalance;
import com.torravio.hb.persistence.trans.Titemdefinition;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProvisionItem {

    private final Titemdefinition titemdefinition;
    private final List<Tvaluedatebalance> tvaluedatebalances = new ArrayList<Tvaluedatebalance>();
    private BigDecimal interest;
    private BigDecimal adjustment;
    private BigDecimal dailyRate;

    public ProvisionItem(Titemdefinition pTitemdefinition) {
        titemdefinition = pTitemdefinition;
    }

    public Titemdefinition getTitemdefinition() {
        return titemdefinition;
    }

    public void addTvaluedatebalance(Tvaluedatebalance pBalance) {
        tvaluedatebalances.add(pBalance);
    }

    public List<Tvaluedatebalance> getTvaluedatebalances() {
        return tvaluedatebalances;
    }

    public BigDecimal getInterest() {
        return interest;
    }

    public void setInterest(BigDecimal pInterest) {
        interest = pInterest;
    }

    public BigDecimal getAdjustment() {
        return adjustment;
    }

    public void setAdjustment(BigDecimal pAdjustment) {
        adjustment = pAdjustment;
    }

    public BigDecimal getDailyRate() {
        return dailyRate;
    }

    public void setDailyRate(BigDecimal pDailyRate) {
        dailyRate = pDailyRate;
    }
}
