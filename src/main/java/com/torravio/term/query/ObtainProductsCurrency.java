/*
 * Lists the currencies and bank types configured for one term product, filling two tables of the
 * request from a single HQL query. execute stores the request; process then reads the subsystem,
 * product group and product from the main table's criteria. Only when all three are given does it
 * clear both tables and fill one page of rows. Each query row yields a record with descriptions in
 * the tproductomoneda1 table and one with amount limits and the validity date in
 * TMONEDACAPTACIONESPLAZO, and a second query run decides the more-pages flag.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

public class ObtainProductsCurrency extends QueryCommand 
{

	 /**
	  * Set on each execute call and shared with process and completeDetail.
	  */
	 Detail pDetail;
	 Table table;                    
	 Table tableProducts;                    

	 /**
	  * Joins each term currency row with its product-currency row on all key parts, plus the
	  * currency and bank-type description rows, all at the same validity date, ordered by currency
	  * and then bank type. Columns by index: 0 group, 1 product, 2 subsystem, 3 company, 4 bank
	  * type, 5 currency, 6 minimum, 7 maximum, 8 validity date, 9 and 10 the two version controls,
	  * 11 and 12 the two descriptions.
	  */
	 private String HQL_TPRODUCTOMONEDA = 
	    "select tm.pk.cgrupoproducto"+
	     ", tm.pk.cproducto"+
	     ", tm.pk.csubsistema"+
	     ", tm.pk.cpersona_compania"+
	     ", tm.pk.ctipobanca"+
	     ", tm.pk.cmoneda"+
	     ", tm.montominimo"+
	     ", tm.montomaximo"+
	     ", tm.pk.fhasta, tm.versioncontrol, tp.versioncontrol, td.descripcion"+
	     ", tb.descripcion " +
		 " from com.torravio.hb.persistence.acco.term.Tcurrencycatchmentterm tm" +
		 ", com.torravio.hb.persistence.prod.Tproductcurrency tp" +
		 ", com.torravio.hb.persistence.gene.Tcurrency td" +
		 ", com.torravio.hb.persistence.gene.Tbanktype tb" +
		 " where tp.pk.cpersona_compania=tm.pk.cpersona_compania" +
		 " and tp.pk.csubsistema=tm.pk.csubsistema" +
		 " and tp.pk.cgrupoproducto=tm.pk.cgrupoproducto" + 
		 " and tp.pk.cproducto=tm.pk.cproducto" +
		 " and tp.pk.ctipobanca=tm.pk.ctipobanca" +
		 " and tp.pk.cmoneda=tm.pk.cmoneda" +
		 " and tm.pk.fhasta= :vfhasta" +
		 " and tm.pk.cproducto= :vproducto " +
		 " and tp.pk.cgrupoproducto=:vgproducto" +
		 " and tm.pk.csubsistema=:vsubsistema" +
		 " and tm.pk.cpersona_compania=:vcompania" +
		 " and td.pk.fhasta= :vfhasta" +
		 " and td.pk.cmoneda=tm.pk.cmoneda" +
		 " and tb.pk.fhasta= :vfhasta" +
		 " and tb.pk.ctipobanca=tm.pk.ctipobanca" +
		 " order by tm.pk.cmoneda,tm.pk.ctipobanca ";


	@Override
	public Detail execute(Detail pdetail) throws Exception 
	{
		 this.pDetail = pdetail;
		 this.process(); 
		 return  this.pDetail;       
	}


    private void process() throws Exception
    {   	 
    	     this.table = this.pDetail.findTableByName("TMONEDACAPTACIONESPLAZO");
    	     this.tableProducts=pDetail.findTableByAlias("tproductomoneda1");
    	     
    	     // Paging comes from the main table and is applied to both query runs.
    	     Integer page = this.table.getPageNumber();
    	     Integer recordperpage = this.table.getRequestedRecords();
    	     
    	     UtilHB utilHB = new UtilHB();

             String Csubsistema = null;
             String CgrupoProducto=null;
             String Cproducto=null;
             
             // Criteria are read only when the table has at least one. Each of the three names
             // must then exist, since its value is read directly.
             if (this.table.getCriteria().size()>= 1)
             {
         		Csubsistema = this.criterionValue("CSUBSISTEMA");
           		CgrupoProducto = this.criterionValue("CGRUPOPRODUCTO");
           		Cproducto = this.criterionValue("CPRODUCTO");
             }
             
        	
             // The query runs only when all three values pass these checks; otherwise the tables
             // keep their records and the flag is set to "0".
             if(Csubsistema!="" && Csubsistema!=null && CgrupoProducto!="" && CgrupoProducto!=null && Cproducto!="" && Cproducto!=null)
             {  

                 utilHB.setSentence(HQL_TPRODUCTOMONEDA);
        	     utilHB.setDate("vfhasta",ApplicationDates.getDefaultExpiryDate());
			 	 utilHB.setInteger("vcompania", this.pDetail.getCompany());
			 	 utilHB.setString("vsubsistema", Csubsistema);
			 	 utilHB.setString("vproducto", Cproducto);
			 	 utilHB.setString("vgproducto", CgrupoProducto);

			 	 // Both tables are emptied before refilling, so only this page's rows remain.
			 	 this.table.clearRecords();
				 this.tableProducts.clearRecords();
				 utilHB.setReadonly(true);
					utilHB.setPage(page);
					utilHB.setRecordperpage(recordperpage);
					 List<Object[]> listprint = utilHB.getList(false);
					 for (Object[] objects : listprint)
					 { 
						   completeDetail(objects);
					 }
             }

             else
             {
                 this.table.setHasMorePages("0");
                 return;
             }

             // Reruns the query asking for one record more than the page size; more rows than the
             // page size set HasMorePages to "1", otherwise "0".
             utilHB.setRecordperpage(recordperpage.intValue()+1);
             List<Object[]> recnextpage = utilHB.getList(false);
             Integer tamanio = recnextpage.size();   
             if(tamanio>recordperpage)
     		 	this.table.setHasMorePages("1");
             else 
                 this.table.setHasMorePages("0");
    }
    
	/**
	 * Returns the criterion's value as text, or null when the value is null.
	 */
	private String criterionValue(String name) throws Exception
	{
		Object value = this.table.findCriterionByName(name).getValue();
		return value == null ? null : value.toString();
	}

	/**
	 * Converts one query row into two records using the query's column indexes. The products-table
	 * record takes version control index 10 and both descriptions; the main-table record takes
	 * index 9, the two amounts and the validity date.
	 */
	private void completeDetail(Object[] datos) throws Exception 
	{    	
		Record record = new Record();
		Field Campo ;

		
		Campo = new Field("CSUBSISTEMA", (String)BeanManager.convertObject(datos[2], String.class));
		record.addField(Campo);
		
		Campo = new Field("CPERSONA_COMPANIA", (String)BeanManager.convertObject(datos[3], String.class));
		record.addField(Campo);
		
		Campo = new Field("CPRODUCTO", (String)BeanManager.convertObject(datos[1], String.class));
		record.addField(Campo);
		
		Campo = new Field("CGRUPOPRODUCTO", (String)BeanManager.convertObject(datos[0], String.class));
		record.addField(Campo);
		
		Campo = new Field("CMONEDA", (String)BeanManager.convertObject(datos[5], String.class));
		record.addField(Campo);

		Campo = new Field("TMONEDAS+DESCRIPCION", (String)BeanManager.convertObject(datos[11], String.class));
		record.addField(Campo);

		Campo = new Field("CTIPOBANCA", (String)BeanManager.convertObject(datos[4], String.class));
		record.addField(Campo);
		
		Campo = new Field("TTIPOSBANCA+DESCRIPCION", (String)BeanManager.convertObject(datos[12], String.class));
		record.addField(Campo);
		
		Campo = new Field("VERSIONCONTROL", (String)BeanManager.convertObject(datos[10], String.class));
		record.addField(Campo);
		
		this.tableProducts.addRecord(record);

		 record = new Record();

		Campo = new Field("CSUBSISTEMA", (String)BeanManager.convertObject(datos[2], String.class));
		record.addField(Campo);
		
		Campo = new Field("CPERSONA_COMPANIA", (String)BeanManager.convertObject(datos[3], String.class));
		record.addField(Campo);
		
		Campo = new Field("CPRODUCTO", (String)BeanManager.convertObject(datos[1], String.class));
		record.addField(Campo);
		
		Campo = new Field("CGRUPOPRODUCTO", (String)BeanManager.convertObject(datos[0], String.class));
		record.addField(Campo);
		
		Campo = new Field("CMONEDA", (String)BeanManager.convertObject(datos[5], String.class));
		record.addField(Campo);
		
		Campo = new Field("CTIPOBANCA", (String)BeanManager.convertObject(datos[4], String.class));
		record.addField(Campo);
		
		Campo = new Field("MONTOMINIMO", (BigDecimal)BeanManager.convertObject(datos[6], BigDecimal.class));
		record.addField(Campo);
		
		Campo = new Field("MONTOMAXIMO", (BigDecimal)BeanManager.convertObject(datos[7], BigDecimal.class));
		record.addField(Campo);
		
		Campo = new Field("VERSIONCONTROL", (String)BeanManager.convertObject(datos[9], String.class));
		record.addField(Campo);
		
		Campo = new Field("FHASTA", (Date)BeanManager.convertObject(datos[8], Date.class));
		record.addField(Campo);

		this.table.addRecord(record);    
	}

}
