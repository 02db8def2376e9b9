// Stand-in for the platform: a term-module class the platform calls by name with an account's amounts.
package com.torravio.fin.helper;

import com.torravio.dto.financial.FinancialRequest;
import java.math.BigDecimal;

public interface CallClassTerm {

    void process(String pAccount, Integer pCompany, FinancialRequest pFinancialRequest, BigDecimal pCapital,
            BigDecimal pInterest) throws Exception;
}
