/*
 * Fills the DETALLE table with the opening date and interest totals of a single account. execute
 * reads the account number from CCUENTA, then runs a native query and adds one record per returned
 * row. Only account rows valid at the default expiry timestamp match. The account is kept in a
 * field, so getClientInfo must run before process, and cleanup of the thread-local runs in a
 * finally block.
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
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Obtiene los datos de una cuenta
 */
public class InvestmentClientPositionByAccount extends QueryCommand {
    
    /**
     * Account number taken from the CCUENTA field; process binds it as :account.
     */
    private String account;
    
    /**
     * ipagado sums interest only over installments with a payment date, while ivencimiento sums
     * interest over all of the account's installments. coalesce turns an account without
     * installments into 0 instead of null. For example, installments with interest 10 (paid) and
     * 15 (unpaid) give ipagado 10 and ivencimiento 25.
     */
    private static final String SQL_ACCOUNTS="select\n" +
		  "z.fapertura,\n" +
      "(select coalesce(sum(a.interes),0) from tcuentacuotas a where a.ccuenta=z.ccuenta and\n" +
      "a.cpersona_compania=z.cpersona_compania and\n" +
      "a.fpago is not null and\n" +
      "a.fhasta=:vFecha)ipagado,\n" +
      "(select coalesce(sum(a.interes),0) from tcuentacuotas a where a.ccuenta=z.ccuenta and\n" +
      "a.cpersona_compania=z.cpersona_compania and\n" +
      "a.fhasta=:vFecha)ivencimiento\n" +
		  "from tcuenta z where\n" +
      "z.ccuenta=:account and\n" +
		  "z.fhasta=:vFecha";

    /**
     * Ejecuta la consulta
     *
     * @param pDetail detalle
     *
     * @return Detail
     *
     * @throws Exception
     */
    @Override
    public Detail execute(Detail pDetail) throws Exception {
          new ThreadLocalManager();

          try{
              ThreadLocalManager.fillThreadLocal();

              this.getClientInfo(pDetail);
              this.process(pDetail);
          }finally{
              ThreadLocalManager.cleanThreadLocal();
          }
          
          return pDetail;
    }
    
    
    /**
     * Obtiene el numero de la cuenta
     * @param pDetail
     * @throws Exception
     */
    
    private void getClientInfo(Detail pDetail)throws Exception {
       Field fclient= pDetail.findFieldByName("CCUENTA");
       // Converted to String to match the setString binding of :account.
       this.account=(String)BeanManager.convertObject(fclient.getValue(),String.class);
    }
    
    private void process(Detail pDetail)throws Exception {
    
       SQLQuery sql=Helper.createSQLQuery(SQL_ACCOUNTS);
       sql.setString("account", this.account);
       sql.setTimestamp("vFecha",ApplicationDates.getDefaultExpiryTimestamp());

       List<Object[]>list=sql.list();

       // One record is added per matching account row; if no row matches the account at the expiry
       // timestamp, the table gets nothing.
       Table table=pDetail.findTableByAlias("DETALLE");

       for(Object[] objects:list){
           this.processByAccount(table,objects);
       }
    }
    
    /**
     * Positions 0 to 2 follow the query's select list: opening date as String, then paid and total
     * interest as BigDecimal.
     */
    private void processByAccount(Table table,Object[] pObjects)throws Exception{
	    Record record=new Record();

	    Field fapertura=new Field("FAPERTURA",(String)BeanManager.convertObject(pObjects[0],String.class));
      record.addField(fapertura);

	    Field fipagado=new Field("IPAGADO",(BigDecimal)BeanManager.convertObject(pObjects[1],BigDecimal.class));
      record.addField(fipagado);

	    Field fivencimiento=new Field("IVENCIMIENTO",(BigDecimal)BeanManager.convertObject(pObjects[2],BigDecimal.class));
	    record.addField(fivencimiento);      

	    table.addRecord(record);
    }
   
   
   
}
