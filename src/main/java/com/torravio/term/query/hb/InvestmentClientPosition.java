/*
 * Lists a client's investment accounts into the detail's INVERSIONES table. execute reads the
 * client code from the CPERSONA field, then runs one native SQL query that returns one row per
 * account, and turns each row into a record. The client code is kept in a field, so getClientInfo
 * must run before process. The thread-local fill and clean calls wrap both steps, and the clean
 * call sits in a finally block so it runs even when the query fails.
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

public class InvestmentClientPosition extends QueryCommand {
    
    /**
     * Client code read from CPERSONA by getClientInfo; process binds it as the :client parameter.
     */
    private Integer client;
    
    /**
     * Returns, in this column order, product description, currency, account, amount, effective
     * rate, term, maturity date and status description; processByAccount reads them by position 0
     * to 7, so reordering columns here means changing those indexes. Every fhasta filter uses the
     * same :vFecha, so only rows valid at the default expiry timestamp are joined. Accounts must
     * belong to subsystem '05', have status '002' or '003', and be linked to the client through
     * tcuentaspersona. Results are sorted by description.
     */
    private static final String SQL_ACCOUNTS="select distinct\n"+
		  "(select a.descripcion from tproducto a where\n" +
		  "a.csubsistema=z.csubsistema and\n" +
	    "a.cgrupoproducto=z.cgrupoproducto and\n" +
		  "a.cproducto=z.cproducto and\n" +
		  "a.cpersona_compania=z.cpersona_compania and\n" +
		  "a.fhasta=:vFecha)descripcion,\n" +
		  "z.cmoneda,\n" +
		  "z.ccuenta,\n" +
		  " ( select b.monto from tcuentaplazo b where b.ccuenta=z.ccuenta and\n" +
		  "b.cpersona_compania=z.cpersona_compania and\n" +
		  "b.fhasta=:vFecha)monto,\n" +
		  "(select b.tasaefectiva from tcuentaplazo b where b.ccuenta=z.ccuenta and\n" +
		  "b.cpersona_compania=z.cpersona_compania and\n" +
		  "b.fhasta=:vFecha)tasa,\n" +
		  " ( select b.plazo from tcuentaplazo b where b.ccuenta=z.ccuenta and\n" +
		  "b.cpersona_compania=z.cpersona_compania and\n" +
		  "b.fhasta=:vFecha)plazo,\n" +
		  "(select b.fvencimiento from tcuentaplazo b where b.ccuenta=z.ccuenta and\n" +
		  "b.cpersona_compania=z.cpersona_compania and\n" +
		  "b.fhasta=:vFecha)fvencimiento ,\n"+
      "(select e.descripcion from testatuscuenta e where\n"+
      "z.csubsistema=e.csubsistema and\n"+
      "z.cestatuscuenta=e.cestatuscuenta and\n"+
      "e.fhasta=:vFecha) estatus\n"+
		  "from tcuenta z where\n" +
      "z.ccuenta in (select pp.ccuenta from tcuentaspersona pp where\n" +
            " pp.cpersona = z.cpersona_cliente\n"+
            " and pp.cpersona_compania = z.cpersona_compania\n"+
            " and pp.ccuenta = z.ccuenta\n"+
            " and fhasta = :vFecha\n"+
            " and pp.cpersona = :client) and\n"+
		  "z.cestatuscuenta in('002','003') and\n" +
		  "z.csubsistema='05' and\n" +
		  "z.fhasta=:vFecha order by descripcion";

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
          // The thread-local setup and cleanup surround both steps; getClientInfo must come first
          // because process reads the client code it stores.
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
     * Obtiene el codigo del cliente
     * @param pDetail
     * @throws Exception
     */
    
    private void getClientInfo(Detail pDetail)throws Exception {
       Field fclient= pDetail.findFieldByName("CPERSONA");
       // The field value is converted to Integer because setInteger binds it as an integer
       // parameter.
       this.client=(Integer)BeanManager.convertObject(fclient.getValue(),Integer.class);
    }
    
    private void process(Detail pDetail)throws Exception {
    
       SQLQuery sql=Helper.getSession().createSQLQuery(SQL_ACCOUNTS);
       sql.setInteger("client", this.client);
       // :vFecha is bound once and applies to each fhasta comparison in the query.
       sql.setTimestamp("vFecha",ApplicationDates.getDefaultExpiryTimestamp());

       List<Object[]>list=sql.list();

       // Records are appended to whatever the INVERSIONES table already holds; an empty result
       // adds nothing.
       Table table=pDetail.findTableByAlias("INVERSIONES");

       for(Object[] objects:list){
           this.processByAccount(table,objects);
       }

       
    }
    
    /**
     * Builds one record from one result row, in the query's column order. Amount and rate are
     * converted to BigDecimal. Term and maturity date are converted to String.
     */
    private void processByAccount(Table table,Object[] pObjects)throws Exception{
	    Record record=new Record();

	    Field fdescription=new Field("DESCRIPCION",(String)BeanManager.convertObject(pObjects[0],String.class));
	    record.addField(fdescription);

	    Field fmoneda=new Field("MONEDA",(String)BeanManager.convertObject(pObjects[1],String.class));
	    record.addField(fmoneda);

	    Field fcuenta=new Field("CUENTA",(String)BeanManager.convertObject(pObjects[2],String.class));
	    record.addField(fcuenta);

	    Field fmonto=new Field("MONTO",(BigDecimal)BeanManager.convertObject(pObjects[3],BigDecimal.class));
	    record.addField(fmonto);

	    Field ftasa=new Field("TASA",(BigDecimal)BeanManager.convertObject(pObjects[4],BigDecimal.class));
      record.addField(ftasa);

      Field fplazo=new Field("PLAZO",(String)BeanManager.convertObject(pObjects[5],String.class));
      record.addField(fplazo);

      Field fvencimiento=new Field("FVENCIMIENTO",(String)BeanManager.convertObject(pObjects[6],String.class));
      record.addField(fvencimiento);
      
      Field fstatus=new Field("ESTATUS",(String)BeanManager.convertObject(pObjects[7],String.class));
      record.addField(fstatus);

	    table.addRecord(record);
    }
    
   
}
