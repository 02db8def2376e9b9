/*
 * Lists term accounts of subsystem '05', excluding status codes '001' and '005', with the holder's
 * identification and name, the term amount and the status description, and loads the requested
 * page into table VCUENTASPLAZOFIJO. getFinalQuery appends one filter for each criterion it can
 * read, and fills a map with the values of the string filters. getData binds that map together
 * with the company and expiry timestamp, applies paging, and returns a scroll that ScrollToPage
 * copies into the table.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ObtainAccountsData extends QueryCommand {

    private static final long serialVersionUID = 1L;
    /**
     * All four tables are joined on the same fhasta, which is bound to the default expiry
     * timestamp, so only current rows take part; the company is applied to the account and the
     * term record.
     */
    private static final String SQL_ACCOUNTS =  "select tc.ccuenta, tc.cmoneda, tp.identificacion, tp.nombrelegal, tcp.monto, tec.descripcion " 
                                                + "from tcuenta tc, tpersona tp, tcuentaplazo tcp, TESTATUSCUENTA tec " 
		                                        + "where tc.cpersona_cliente = tp.cpersona " 
		                                        + "and tc.fhasta = tp.fhasta " 
		                                        + "and tc.ccuenta = tcp.ccuenta " 
		                                        + "and tc.fhasta = tcp.fhasta " 
		                                        + "and tc.cpersona_compania = tcp.cpersona_compania " 
		                                        + "and  tc.csubsistema = tec.csubsistema " 
		                                        + "and tc.cestatuscuenta = tec.cestatuscuenta " 
		                                        + "and tc.fhasta = tec.fhasta " 
		                                        + "and tc.fhasta = :fhasta " 
		                                        + "and tp.fhasta = :fhasta " 
		                                        + "and tcp.fhasta = :fhasta " 
		                                        + "and tec.fhasta = :fhasta " 
                                                + "and tc.cpersona_compania = :company " 
		                                        + "and tcp.cpersona_compania = :company " 
                                                + "and tc.csubsistema = '05' " 
                                                + "and tc.cestatuscuenta not in ('001','005') ";
   
    @Override
    public Detail execute(Detail pDetail) throws Exception {
        // Se obtiene la tabla de entrada
        Table table = pDetail.findTableByName("VCUENTASPLAZOFIJO");

        // Columns map positionally to the six select items, so tp.identificacion lands in
        // CUENTAANTERIOR and tp.nombrelegal in NOMBRECUENTA.
        String[] columns = { "CCUENTA", "CMONEDA", "CUENTAANTERIOR", "NOMBRECUENTA", "MONTO", "DESCRIPCIONESTATUSCUENTA" };
        
        ScrollableResults scroll = getData(table,pDetail.getCompany());
        
        new ScrollToPage(scroll,table,columns);
        
        return pDetail;

    }
    
    /**
     * getFinalQuery fills the parameters map as a side effect, so it must run before the binding
     * loop; every placeholder it appended then has a value in the map.
     */
    private ScrollableResults getData(Table table,Integer company) throws Exception {
        Integer pageNumber = table.getPageNumber();
        Integer requestRecords = table.getRequestedRecords();

        Map<String, String> parameters = new HashMap<String, String>();
        String query = getFinalQuery(table, parameters);
        
        SQLQuery sql = Helper.createSQLQuery(query);
        sql.setInteger("company", company);
        sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        // Criterios enviados como parametros de la consulta
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            sql.setString(parameter.getKey(), parameter.getValue());
        }
        sql.setReadOnly(true);
        
        // Skips the rows of earlier pages: page 3 with 20 records per page starts at row 40, and
        // page 1 starts at the beginning.
        if (pageNumber > 1) {
            sql.setFirstResult((pageNumber - 1) * requestRecords);
        }

        // Fetches one row more than the page size, so a page of 20 asks for up to 21 rows.
        sql.setMaxResults(table.getRequestedRecords() + 1);
                
        return sql.scroll();
    }
    
    /**
     * Each criterion is read in its own try block. A missing criterion or a null value throws
     * inside its block, and that filter is then left out without affecting the others.
     */
    private String getFinalQuery(Table table, Map<String, String> parameters) {
    	String query = SQL_ACCOUNTS;
    	
    	 try {
             // Se recupera el criterio ccuenta
             String account =  table.findCriterionByName("CCUENTA").getValue().toString();
             
             query += " and  tc.ccuenta like :account";
             parameters.put("account", account);
         } catch (Exception e) {
             // No se envió el código de la cuenta.
         }
    	 
    	 try {
             // Se recupera el criterio cmoneda
             String currency =  table.findCriterionByName("CMONEDA").getValue().toString();
             
             query += " and  tc.cmoneda like :currency";
             parameters.put("currency", currency);
         } catch (Exception e) {
             // No se envió la moneda.
         }
    	 
    	 // Despite its name, the CUENTAANTERIOR criterion filters on the holder's identification.
    	 try {
             // Se recupera el criterio CUENTAANTERIOR
             String identification =  table.findCriterionByName("CUENTAANTERIOR").getValue().toString();
             
             query += " and  tp.identificacion like :identification";
             parameters.put("identification", identification);
         } catch (Exception e) {
             // No se envió el identificacion cliente.
         }
    	 
    	 // The NOMBRECUENTA criterion filters on the holder's legal name, tp.nombrelegal, not on
    	 // an account name column.
    	 try {
             // Se recupera el criterio nombre cuenta
             String name =  table.findCriterionByName("NOMBRECUENTA").getValue().toString();
             
             query += " and  tp.nombrelegal like :name";
             parameters.put("name", name);
         } catch (Exception e) {
             // No se envió el nombre cuenta.
         }
    	 
    	 try {
             // Se recupera el criterio monto
    		 BigDecimal amount = (BigDecimal) BeanManager.convertObject(table.findCriterionByName("MONTO").getValue(), BigDecimal.class);
             
    		 // The amount is written into the SQL text rather than bound, so 1500.00 yields " and
    		 // tcp.monto = 1500.00", and it adds no entry to the parameters map.
    		 if (amount != null) {
                query += " and  tcp.monto = " +  amount;
    		 }
         } catch (Exception e) {
             // No se envió el monto.
         }
    	 
    	 try {
             // Se recupera el criterio descripcion estatus cuenta
             String description =  table.findCriterionByName("DESCRIPCIONESTATUSCUENTA").getValue().toString();
             
             query += " and  tec.descripcion like :description";
             parameters.put("description", description);
         } catch (Exception e) {
             // No se envió la descripcion del estatus de la cuenta.
         }
    	 
    	 return query;
    }

 }
