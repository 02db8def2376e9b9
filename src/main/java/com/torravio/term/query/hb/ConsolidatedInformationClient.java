/*
 * Builds one PLAZO table record for each of a client's term accounts of subsystem '05' with status
 * '002'. execute fills the thread-local context and reads CPERSONA, and SID when present, into
 * fields. It then runs SQL_BALANCES and turns each result row, together with its loaded Taccount,
 * into a record of display fields. The finally block clears the thread-local context even when a
 * step throws.
 */
package com.torravio.term.query.hb;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.fin.helper.TransactionData;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class ConsolidatedInformationClient extends QueryCommand {

    /**
     * Client number read from CPERSONA by fillClient, which must run before process binds it as
     * :client.
     */
    private Integer client;
    
    /**
     * Set only when the Detail has a SID field; otherwise it keeps any value the instance already
     * held.
     */
    private String sid;
    
    /**
     * Scalar subqueries fetch, for each account row, the product description, the client's
     * relation to the account, the amount, rate, maturity date, term and currency. :v_timestamp
     * and :vFecha are both bound to the default expiry timestamp. DISTINCT removes rows that match
     * across the whole select list.
     */
    private static final String SQL_BALANCES = "select distinct cpersona_compania,ccuenta, "+
        " (select descripcion from tgruposproducto g where g.csubsistema = c.csubsistema and g.cgrupoproducto = c.cgrupoproducto and g.fhasta = :v_timestamp) descripcionproducto, "+    
        " (select crelacionproducto from tcuentaspersona m where m.ccuenta = c.ccuenta and m.fhasta = :v_timestamp and m.cpersona=c.cpersona_cliente )relacionproducto, "+
        " (select monto from tcuentaplazo a where a.ccuenta = c.ccuenta and a.fhasta =:vFecha )monto, "+
        " (select tasa from tcuentacategoriastasas x where x.ccuenta = c.ccuenta and x.fhasta =:vFecha) tasa,"+
        " (select fvencimiento from tcuentaplazo a where a.ccuenta = c.ccuenta and a.fhasta =:vFecha )fvencimiento,"+
        " (select plazo from tcuentaplazo a where a.ccuenta = c.ccuenta and a.fhasta =:vFecha )plazo,"+
        " (select distinct cmoneda from tcuenta tc, tcuentaplazo tcp where tc.ccuenta=tcp.ccuenta and tc.ccuenta = c.ccuenta and tc.fhasta=:vFecha) cmoneda "+
        " from tcuenta c where cpersona_cliente = :client " + 
        " and fhasta = :v_timestamp " +
        " and cestatuscuenta = '002' and csubsistema = '05' ";

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        
        ThreadLocalManager thm = new ThreadLocalManager();
        
        try {
            
            thm = new ThreadLocalManager();
            ThreadLocalManager.fillThreadLocal();
            fillClient(pDetail);
            process(pDetail);
            
        } finally {
            ThreadLocalManager.cleanThreadLocal();
        }
        
        return pDetail;
        
    }
    
    /**
     * Clears PLAZO and binds the client and both timestamps. Each row then goes to
     * processByAccount, so records are appended in the order the database returns them.
     */
    private void process(Detail pDetail) throws Exception {
        
        Table table = pDetail.findTableByAlias("PLAZO");
        table.clearRecords();
        
        SQLQuery sql = Helper.getSession().createSQLQuery(SQL_BALANCES);
        sql.setInteger("client", client);
        sql.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        sql.setTimestamp("vFecha", ApplicationDates.getDefaultExpiryTimestamp());
        
        List<Object[]> list = sql.list();
        
        for (Object[] objects : list) {
            processByAccount(pDetail, objects);
        }
        
    }
    
    /**
     * Columns 0 and 1 hold the company and account and select the Taccount whose code later fills
     * PARAMETRO10.
     */
    private void processByAccount(Detail pDetail, Object[] pObject) throws Exception {
        
        Integer company = (Integer) BeanManager.convertObject(pObject[0], Integer.class);
        String account = (String) BeanManager.convertObject(pObject[1], String.class);
        
        TransactionData td = new TransactionData();
        
        Taccount taccount = td.getAccount(company, account);
        
        completeDetail(pDetail, taccount, pObject);
        
    }
    
    /**
     * Columns 2 to 8 fill PARAMETRO9, PARAMETRO11 to PARAMETRO13, PARAMETRO14, CPLAZO and CMONEDA.
     * PARAMETRO10 takes the account code from the loaded Taccount, not from the row. Amount and
     * rate are stored as strings. Fields are added in the order PARAMETRO9 to PARAMETRO13,
     * CMONEDA, CPLAZO, then PARAMETRO14.
     */
    private void completeDetail(Detail pDetail, Taccount pTaccount, Object[] pObject) throws Exception {
        
        Table table = pDetail.findTableByAlias("PLAZO");
        
        Record record = new Record();
        
        Field fproductdesc = new Field("PARAMETRO9", (String)BeanManager.convertObject(pObject[2], String.class));
        record.addField(fproductdesc);
        
        Field faccount = new Field("PARAMETRO10", pTaccount.getPk().getCcuenta());
        record.addField(faccount);
        
        Field frelacion = new Field("PARAMETRO11", (String)BeanManager.convertObject(pObject[3], String.class));
        record.addField(frelacion);
        
        Field fmonto = new Field("PARAMETRO12", (String)BeanManager.convertObject(pObject[4], String.class));
        record.addField(fmonto);
        
        Field ftasa = new Field("PARAMETRO13", (String)BeanManager.convertObject(pObject[5], String.class));
        record.addField(ftasa);
        
        // Reorders the maturity date from yyyy-mm-dd to dd-mm-yyyy
        String fecha = (String)BeanManager.convertObject(pObject[6], String.class);
        // A null date stays null. Otherwise the string needs at least ten characters: characters
        // 0-3, 5-6 and 8-9 become year, month and day, and anything past the tenth character is
        // dropped.
        if(fecha != null){
            String anio = fecha.substring(0, 4);
            String mes = fecha.substring(5, 7);
            String dia = fecha.substring(8, 10);
            fecha = dia + "-" + mes + "-" + anio;
        }
        
        Field ffvencimiento = new Field("PARAMETRO14", fecha);
        
        Field fterm = new Field("CPLAZO", BeanManager.convertObject(pObject[7], Integer.class));
        
        Field fcurrency = new Field("CMONEDA", BeanManager.convertObject(pObject[8], String.class));
        
        record.addField(fcurrency);
        record.addField(fterm);
        record.addField(ffvencimiento);
        
        table.addRecord(record);
        
    }
    
    /**
     * Converts CPERSONA to Integer for the :client bind; SID is optional.
     */
    private void fillClient(Detail pDetail) throws Exception {
        
        Field fclient = pDetail.findFieldByName("CPERSONA");
        this.client = (Integer) BeanManager.convertObject(fclient.getValue(), Integer.class);
        
        Field fsid = pDetail.findFieldByName("SID");
        if(fsid !=null){
            this.sid = (String)BeanManager.convertObject(fsid.getValue(), String.class);
        }
        
    }
   
}
