/*
 * Works out a maturity date by adding a number of years, taken from a company system parameter
 * chosen by getParameter, to the detail's accounting date. It writes the date and the term lengths
 * as a single row of the EXPIRATION table. The finalDate field is set by execute and then shifted
 * and read by fillExpirationResult, so the two must run in that order. Without the parameter row
 * or its numeric value nothing is written.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.processor.query.QueryCommand;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalculateExpirationTermByParam extends QueryCommand{

    private Dates finalDate;
    
    public Detail execute(Detail pDetail) throws Exception {
        TsystemparametercompanyKey pk = new TsystemparametercompanyKey(pDetail.getCompany(), getParameter(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Dates initialDate = new Dates(pDetail.getAccountingDate());
        finalDate = new Dates(pDetail.getAccountingDate());
        Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, pk);
        if (tsystemparametercompany!=null && tsystemparametercompany.getValornumerico()!=null){
            finalDate.addField(Calendar.YEAR, tsystemparametercompany.getValornumerico().intValue());
            // The day count is taken before any weekend shift, so DIASPLAZOREAL holds the
            // unshifted term and DIASPLAZO adds the shift on top.
            Integer days = finalDate.substract(initialDate);
            // Si el vencimiento cae en fin de semana se recorre al lunes
            int offset = (finalDate.getField(Calendar.DAY_OF_WEEK))==Calendar.SATURDAY?2: finalDate.getField(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY?1:0;
            fillExpirationResult(pDetail , tsystemparametercompany.getValornumerico().intValue(), days, offset);
        }
        return pDetail;
    }

    private void fillExpirationResult(Detail pDetail, Integer years, Integer days, Integer offset) throws Exception {
        Table table = pDetail.findTableByName("EXPIRATION");
        if (table != null){
            // Earlier rows are dropped, so whenever the table exists it ends with exactly one
            // result row.
            table.clearRecords();
            Record record = new Record();
            finalDate.addField(Calendar.DAY_OF_YEAR, offset);
            // The date goes out as dd-MM-yyyy text, not as a date value.
            record.addField(new Field("FVENCIMIENTO", new SimpleDateFormat("dd-MM-yyyy").format(finalDate.getDate())));
            record.addField(new Field("ANIOSPLAZO", years));
            record.addField(new Field("DIASPLAZOREAL", days));
            record.addField(new Field("DIASPLAZO", days+offset));
            table.addRecord(record);
        }
    }
}
