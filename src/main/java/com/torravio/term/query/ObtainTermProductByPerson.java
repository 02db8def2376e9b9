/*
 * Fills the TPRODUCTOSCLIENTE table page with the person's active fixed-term accounts in normal
 * operative condition, using the slots the table still has free on the requested page. execute
 * keeps paging counters in the detail between calls: COUNTTERMRECORDS for term rows already
 * counted, LASTCOUNTTERM for rows added by the last call, and LASTPAGE for the page of the last
 * call. obtainTotalRecords turns these counters into an offset, and obtainProducts fetches one
 * page from that offset. addTermProduct then appends a record per account with its cash balance,
 * maturity date and product description, and updates the counters.
 */
package com.torravio.term.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.term.Vfixedtermaccount;
import com.torravio.hb.persistence.prod.Tproduct;
import com.torravio.hb.persistence.prod.TproductKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.acco.AccountBalances;
import com.torravio.term.acco.BalanceTypes;
import com.torravio.term.acco.OperativeConditionsTypes;
import com.torravio.term.acco.AccountStatusTypes;
import com.torravio.view.maintenance.blocked.helper.ProvidenceHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

public class ObtainTermProductByPerson extends QueryCommand {

    private static final String HQL_TERMPRODUCT = "from com.torravio.hb.persistence.acco.term.Vfixedtermaccount vterm "
            + "where vterm.pk.cpersona_compania=:vcompany and vterm.pk.cpersona=:vcpersona "
            + "and vterm.ccondicionoperativa=:vcondicionoperativa and vterm.cestatuscuenta=:vestatus ";

    @Override
    public Detail execute(Detail detail) throws Exception {
        // Without CODIGOPERSONA nothing is queried and the detail is returned unchanged.
        Integer cperson = detail.findFieldByNameCreate("CODIGOPERSONA").getIntegerValue();
        if (cperson != null) {
            Table tproducts = detail.findTableByName("TPRODUCTOSCLIENTE");
            Integer recordsTerm = detail.findFieldByNameCreate("COUNTTERMRECORDS").getIntegerValue();
            Integer lastcountterm = detail.findFieldByNameCreate("LASTCOUNTTERM").getIntegerValue();
            Integer lastPage = detail.findFieldByNameCreate("LASTPAGE").getIntegerValue();
            // Missing counters, as on a first call, count as zero.
            recordsTerm = recordsTerm == null ? 0 : recordsTerm;
            lastcountterm = lastcountterm == null ? 0 : lastcountterm;
            lastPage = lastPage == null ? 0 : lastPage;
            Integer actualPage = tproducts.getPageNumber();
            // Free slots are the requested records minus those already in the table; for example,
            // 10 requested with 6 present leaves 4.
            Integer totalrecords = obtainTotalRecords(lastPage, actualPage, recordsTerm, lastcountterm,
                    tproducts.getRequestedRecords().intValue() - tproducts.getRecordCount());
            // LASTPAGE and COUNTTERMRECORDS are overwritten before the query, and addTermProduct
            // later adds the new rows on top of this offset.
            detail.findFieldByNameCreate("LASTPAGE").setValue(actualPage);
            detail.findFieldByNameCreate("COUNTTERMRECORDS").setValue(totalrecords);
            process(detail, cperson, detail.getCompany(), tproducts, detail.getLanguage(), totalrecords);
        }
        return detail;
    }

    /**
     * Moving to a later page keeps the running count as the offset. Otherwise the rows of the last
     * call are taken back, along with the free slots when the count reaches them. With count 15,
     * last call 5 and 5 free slots, the offset is 15 - 5 - 5 = 5; with count 3, last call 3 and 5
     * free slots, it is 0. A count below the last call's rows gives 0.
     */
    private Integer obtainTotalRecords(Integer lastPage, Integer actualPage, Integer recordsTerm, Integer lastcountterm,
            Integer rocordByPage) {
        Integer total = 0;
        if (actualPage > lastPage) {
            total = recordsTerm;
        } else {
            if ((recordsTerm - lastcountterm) >= 0) {
                total = recordsTerm >= rocordByPage ? (recordsTerm - rocordByPage) - lastcountterm : recordsTerm
                        - lastcountterm;
            } else {
                total = 0;
            }
        }
        return total;
    }

    private void process(Detail detail, Integer cperson, Integer company, Table tproducts, String idioma,
            Integer recordsTerm) throws Exception {
        Integer recordsByPage = tproducts.getRequestedRecords().intValue() - tproducts.getRecordCount();
        List<Vfixedtermaccount> ttermproducts = obtainProducts(cperson, company, tproducts, recordsTerm, recordsByPage);
        // A fetch shorter than the free slots sets the flag to "0". With zero free slots the size
        // is never below 0, so the flag is "1".
        tproducts.setHasMorePages(ttermproducts.size() < recordsByPage ? "0" : "1");
        // Rows are added only when slots are free, so the one-row fetch made for zero slots is
        // discarded.
        if (!ttermproducts.isEmpty() && recordsByPage > 0) {
            addTermProduct(detail, ttermproducts, tproducts, company, idioma, recordsTerm, detail.getAccountingDate());
        }
    }

    /**
     * Appends one record per account, then sets COUNTTERMRECORDS to the offset plus the rows added
     * and LASTCOUNTTERM to the rows added; for example, offset 5 and 4 accounts give 9 and 4.
     */
    private void addTermProduct(Detail detail, List<Vfixedtermaccount> ttermproducts, Table tproducts, Integer company,
            String idioma, Integer recordsTerm, java.sql.Date fcontable) throws Exception {

        for (Vfixedtermaccount vtermaccount : ttermproducts) {
            Record rproduct = new Record();
            rproduct.findFieldByNameCreate("CGRUPOPRODUCTO").setValue(vtermaccount.getCgrupoproducto());
            rproduct.findFieldByNameCreate("CSUBSISTEMA").setValue(vtermaccount.getPk().getCsubsistema());
            rproduct.findFieldByNameCreate("CPRODUCTO").setValue(vtermaccount.getCproducto());
            rproduct.findFieldByNameCreate("CCUENTA").setValue(vtermaccount.getPk().getCcuenta());
            AccountHelper ach = new AccountHelper();
            Taccount taccount = ach.getAccount(company, vtermaccount.getPk().getCcuenta());
            // Fresh transaction and balance data are installed through the static setters before
            // AccountBalances is built for the accounting date, and both are cleaned at the end of
            // each pass.
            TransactionData transactionData = new TransactionData();
            BalanceData balanceData = new BalanceData();
            TransactionHelper.setTransactionData(transactionData);
            TransactionBalance.setBalanceData(balanceData);
            AccountBalances acb = new AccountBalances(taccount, fcontable);
            // The cash balance is read from the capital quota subaccount for the EFE_TERM
            // category.
            Integer pSubAcount = ProvidenceHelper.getInstance().getCapitalQuota(vtermaccount.getPk().getCcuenta(), company,
                    BalanceTypes.EFE_TERM.getCategory());
            BigDecimal efectivo = acb.getSpecificbalance(BalanceTypes.EFE_TERM.getCategory(), pSubAcount);
            rproduct.findFieldByNameCreate("SEFECTIVO").setValue(efectivo);
            rproduct.findFieldByNameCreate("FVENCIMIENTO").setValue(vtermaccount.getFvencimiento());
            TproductKey tpkey = new TproductKey(idioma, company, vtermaccount.getPk().getCsubsistema(),
                    vtermaccount.getCgrupoproducto(), vtermaccount.getCproducto(),
                    ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            // The description is looked up in the request language for the product's subsystem,
            // group and product.
            Tproduct tproduct = (Tproduct) Helper.getBean(Tproduct.class, tpkey);
            rproduct.findFieldByNameCreate("DPRODUCTO").setValue(tproduct.getDescripcion());
            tproducts.addRecord(rproduct);
            balanceData.clean();
            transactionData.clean();
        }
        detail.findFieldByNameCreate("COUNTTERMRECORDS").setValue(recordsTerm + ttermproducts.size());
        detail.findFieldByNameCreate("LASTCOUNTTERM").setValue(ttermproducts.size());
    }

    @SuppressWarnings("unchecked")
    private List<Vfixedtermaccount> obtainProducts(Integer cperson, Integer company, Table tproducts, Integer recordsTerm,
            Integer recordsByPage) throws Exception {
        // Zero free slots becomes 1, so the page size set below is never 0.
        recordsByPage = recordsByPage == 0 ? 1 : recordsByPage;
        // The page number derives from the offset and the table's full page size using integer
        // division; for example, offset 12 with 10 requested records gives page 2.
        Integer page = 1 + recordsTerm / tproducts.getRequestedRecords().intValue();
        UtilHB utilhb = new UtilHB();
        utilhb.setPage(page);
        // Page size is the free slots, e.g. 5 free slots gives 5.
        utilhb.setRecordperpage(recordsByPage);
        utilhb.setSentence(HQL_TERMPRODUCT);
        utilhb.setInteger("vcpersona", cperson);
        utilhb.setInteger("vcompany", company);
        // Only accounts in normal operative condition with active status are listed.
        utilhb.setString("vcondicionoperativa", OperativeConditionsTypes.NORMAL.getStatus());
        utilhb.setString("vestatus", AccountStatusTypes.ACTIVE.getStatus());
        return utilhb.getList(false);
    }

}
