/*
 * Posts disbursement-account movements and reverses them. processNormal records the detail's
 * transaction and subsystem. process then walks the TCUENTADESEMBOLSO table of the request-wide
 * detail. For each record it loads the disbursement row whose fhasta is the default expiry
 * timestamp, adds a debit item for its amount, stamps the row with the request's message id and
 * passes it to Helper.expire, and it runs a FinancialTransaction when any item was added.
 * processReverse, for each sub-account written by the reversed message, deletes that message's row
 * and saves a copy of the prior version with fhasta reset to the default expiry timestamp and the
 * version raised by one.
 */
package com.torravio.term.maintenance;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountdisbursement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 *procesa la creacion de una tranferencia
 */
public class DisbursementAccountCash   {
    /**
     * Written by processNormal on every call; being static, the values are shared by all instances
     * of the class.
     */
    private static String vTransaccion = "",vSubsistema ="";
    /**
     * Matches the row whose fhasta is the default expiry timestamp by account, company, sequence
     * and sub-account; fillData reads the result with getObject as a single row.
     */
    private static final String HQL_ACCOUNTSEARCH = "FROM com.torravio.hb.persistence.acco.Taccountdisbursement T"
            + " WHERE T.pk.ccuenta = :vCuenta"
            + " AND T.pk.fhasta = :vFecha"
            + " AND T.pk.cpersona_compania = :vCompania"
            + " AND T.pk.scuentadesembolso = :vsecuencia"
            + " AND T.subcuenta = :vSubCuenta";

    /**
     * Lists each sub-account once (GROUP BY) that has rows for the given account and message
     * number with fhasta at or before the bound timestamp; processReverse loops over this list.
     */
    public static final String HQL_SUBACCOUNTMESSAGE = "SELECT T.subcuenta FROM com.torravio.hb.persistence.acco.Taccountdisbursement T "
            + "WHERE T.pk.ccuenta=:ccuenta "
            + "AND T.numeromensaje = :vnumeromensaje "
            + "AND T.pk.fhasta <= :vtimestamp "
            + "GROUP BY T.subcuenta";
    
    /**
     * For one account, message and sub-account, selects the row whose versioncontrol equals the
     * lowest version among that message's rows with fhasta at or before the bound timestamp.
     */
    public static final String HQL_ACCOUNTMESSAGE = "FROM com.torravio.hb.persistence.acco.Taccountdisbursement T "
            + "WHERE T.numeromensaje = :vnumeromensaje  AND T.subcuenta=:subcuenta "
            + "AND T.pk.ccuenta=:ccuenta "
            + "AND T.versioncontrol=(select min(T.versioncontrol) from "
            + "com.torravio.hb.persistence.acco.Taccountdisbursement T where T.pk.ccuenta=:ccuenta"
            + " and T.pk.fhasta <= :vtimestamp and T.numeromensaje=:vnumeromensaje and T.subcuenta=:subcuenta) " ;
    
    /**
     * The :version-1 expression subtracts one from the bound value, so binding version 5 selects
     * the row with versioncontrol 4 for the same event date, company, sequence and sub-account.
     */
    public static final String HQL_ACCOUNTMESSAGEPREVIOUS = "FROM com.torravio.hb.persistence.acco.Taccountdisbursement T "
        + "WHERE T.pk.ccuenta = :ccuenta " 
        + " and T.pk.fevento = :fevento" 
        + " and T.pk.cpersona_compania =:compania" 
        + " and T.pk.scuentadesembolso =:secuencia" 
        + " and T.subcuenta=:subcuenta" 
        + " and T.versioncontrol =:version-1";
    
    /**
     * Prior-version lookup without a sub-account filter; the caller passes the already-decremented
     * version, and rows come sorted by fhasta newest first so the first element has the latest
     * fhasta.
     */
    public static final String HQL_ACCOUNTBEFORE = "FROM  com.torravio.hb.persistence.acco.Taccountdisbursement  T "
        + "WHERE T.pk.ccuenta = :vCuenta"
        + " AND T.pk.fevento = :vFechaevento"
        + " AND T.pk.cpersona_compania = :vCompania"
        + " AND T.pk.scuentadesembolso = :vSecuencia"
        + " AND T.versioncontrol = :vVersionAnterior"
        + " ORDER BY T.pk.fhasta DESC ";
    
	/**
	 * Transaction and subsystem are also kept in static fields; process builds the request from
	 * the detail's own values.
	 */
	public void processNormal(Detail pDetail) throws Exception {
		vTransaccion = pDetail.getTransaction();
		vSubsistema = pDetail.getSubsystem();
		process(pDetail);
	}

	/**
	 * Tables are read from RequestData.getDetail(), the request-wide detail, while the base
	 * request, subsystem and transaction come from pDetail; each matching table gets its own
	 * request and its own FinancialTransaction.
	 */
	private void process(Detail pDetail) throws Exception {
		List<Record> lRegistro;
		FinancialRequest pFinancialRequest;
		Taccountdisbursement taccountdisbursement;
		boolean existsTable = false;
		
		for (Table tabla : RequestData.getDetail().getTables()) {
			// Exact name match; if no table matches, the loop finishes and FIN080 is thrown below.
			if (tabla.getName().compareTo("TCUENTADESEMBOLSO") == 0) {
			    existsTable = true;
			    
			    lRegistro = (List<Record>) tabla.getRecords();
			    
			    pFinancialRequest = pDetail.toFinancialRequest();
			    // Items carried over from the detail are dropped, so the request holds only the
			    // items this loop adds.
			    pFinancialRequest.cleanItems();
			    pFinancialRequest.setSubsystem(pDetail.getSubsystem());
			    pFinancialRequest.setTransaction(pDetail.getTransaction());
			    
			    for (Record record : lRegistro) {
			        // fillData throws when the account or its disbursement row is missing, which
			        // stops the whole table before any transaction runs.
			        taccountdisbursement = fillData(record);
                    addItems(pFinancialRequest, taccountdisbursement);
                    // The row is tagged with the message id of the request that carries its
                    // movement; processReverse later finds rows by this number.
                    taccountdisbursement.setNumeromensaje(pFinancialRequest.getMessageId());
                    Helper.expire(taccountdisbursement);
                }
			    
			    // An empty table adds no items, so no transaction is run for it; the new
			    // FinancialTransaction object is not kept, only its constructor is called.
			    if (!pFinancialRequest.getItems().isEmpty()) {
			        new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
			                TransactionBalance.getBalanceData());

			    }
			}
		}
		
		if (!existsTable) {
		    throw new TorravioException("FIN080", "DETALLE DE DESEMBOLSO NO LOCALIZADO.");
		}
	}

	/**
	 * Resolves a record to its stored disbursement row in two steps: the account must exist at the
	 * default expiry timestamp for the record's company, then the disbursement row is matched by
	 * account, company, sequence and sub-account; either miss raises FIN046 naming the account.
	 */
	private Taccountdisbursement fillData(Record pRecord) throws Exception {
	    
	    String vCuenta = (String)BeanManager.convertObject(pRecord.findFieldByName("CCUENTA").getValue(),String.class);
        Integer  vCompany = (Integer) BeanManager.convertObject(pRecord.findFieldByName("CPERSONA_COMPANIA").getValue(),Integer.class);
        
        TaccountKey taccountKey = new TaccountKey(vCuenta,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,vCompany);
        Taccount taccount = (Taccount)Helper.getSession().get(Taccount.class,taccountKey);
        if (taccount == null) {
            throw new TorravioException("FIN046", "LA CUENTA DESEMBOLSO {0} NO LOCALIZADA.",vCuenta);
        }
        Integer vSecuencia = (Integer) BeanManager.convertObject(pRecord.findFieldByName("SCUENTADESEMBOLSO").getValue(),Integer.class);
        Integer vSubCuenta = (Integer) BeanManager.convertObject(pRecord.findFieldByName("SUBCUENTA").getValue(),Integer.class);
	    
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_ACCOUNTSEARCH);
        // Account and company are bound from the loaded Taccount key rather than from the record's
        // own values.
        utilHB.setString("vCuenta",taccount.getPk().getCcuenta());
        utilHB.setTimestamp("vFecha",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setInteger("vCompania",taccount.getPk().getCpersona_compania());
        utilHB.setInteger("vsecuencia",vSecuencia);
        utilHB.setInteger("vSubCuenta",vSubCuenta);
        
        Taccountdisbursement taccountdisbursement = (Taccountdisbursement) utilHB.getObject();
        
        if (taccountdisbursement == null) {
            throw new TorravioException("FIN046", "LA CUENTA DESEMBOLSO {0} NO LOCALIZADA.",vCuenta);
        }
        
        return taccountdisbursement;
	}

	/**
	 * Adds to the request one debit item for the row's full amount and currency on sub-account
	 * Constant.BD_SUBACCOUNT of the row's account and company, flagged as repeating.
	 */
	private void addItems(FinancialRequest pFinancialRequest, Taccountdisbursement taccountdisbursement) throws Exception {
	    
	    String vCuenta = taccountdisbursement.getPk().getCcuenta();
	    Integer vCompany = taccountdisbursement.getPk().getCpersona_compania();
	    String vMoneda = taccountdisbursement.getCmoneda();
	    BigDecimal vMonto = taccountdisbursement.getMonto();

		ItemRequest itemdeb = new ItemRequest(1, vCompany, vCuenta, Constant.BD_SUBACCOUNT,  vMonto, vMoneda);
		itemdeb.setRepeating(true);
		itemdeb.setDebitcredit("D");
		pFinancialRequest.addItem(itemdeb);
		
		ItemRequest itemcre = new ItemRequest(1, vCompany, vCuenta, Constant.BD_SUBACCOUNT, vMonto, vMoneda);
		itemcre.setDebitcredit("C");
		itemcre.setRepeating(true);
	}
    /**
     * Reverses by the detail's reversed message id and its CCUENTA field. Example: if the
     * message's row for a sub-account is version 3, version 2 is loaded, cloned, given version 3
     * and the default expiry fhasta, and saved after the version-3 row is deleted.
     */
    public void processReverse(Detail pDetail) throws Exception {

          // The message id is turned into a string because the queries bind numeromensaje with
          // setString.
          String vMensaje = pDetail.getMessageidreverse().toString();

          List<Integer> listSubaccountdisbursement = fillSubaccounts(vMensaje, 
                                        pDetail.findFieldByName("CCUENTA").getStringValue());
                     
          for (Integer subaccountdisbursement : listSubaccountdisbursement) {
                          
                          Taccountdisbursement taccountdisbursement= fillAccount( vMensaje, 
                                        pDetail.findFieldByName("CCUENTA").getStringValue(),
                                        subaccountdisbursement
                                        );
                          // Throws FIN047 when there is no version below the message's row, before
                          // anything for that sub-account is deleted.
                          Taccountdisbursement taccountdisbursementPrevious = fillAccountPrevious(taccountdisbursement);
                          Taccountdisbursement PreviuosAccountDisbursementClone = (Taccountdisbursement) taccountdisbursementPrevious
                                        .cloneMe();
                          PreviuosAccountDisbursementClone.getPk().setFhasta(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                          // The new version is the previous version plus one, which equals the
                          // version of the row being deleted.
                          PreviuosAccountDisbursementClone.setVersioncontrol(taccountdisbursementPrevious.getVersioncontrol()+1);
                          
                          // Delete runs before save on the same session, so the reopened copy
                          // replaces the reversed row.
                          Helper.getSession().delete(taccountdisbursement);
                          Helper.getSession().save(PreviuosAccountDisbursementClone);
                          
          }
                     
          
    }
    
    /**
     * Binds the message as a string and the default expiry timestamp as the upper fhasta bound;
     * FIN047 is raised only for a null list, while an empty list is returned and processReverse
     * then does nothing.
     */
    public List<Integer> fillSubaccounts(String pMessage,String pCuenta)  throws Exception {

                     UtilHB utilHB = new UtilHB();
                     utilHB.setSentence(HQL_SUBACCOUNTMESSAGE);
                     
                     utilHB.setString("ccuenta", pCuenta);
                     utilHB.setString("vnumeromensaje", pMessage);
                     utilHB.setTimestamp("vtimestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                     List<Integer> tsubaccountdisbursement = (ArrayList<Integer>) utilHB.getList();
                    
                     if (tsubaccountdisbursement == null) {
                                     throw new TorravioException("FIN047", "CUENTA DESEMBOLSO {0} NO LOCALIZADA.");
                     }
                     
                     return tsubaccountdisbursement;
    }
    
    /**
     * Returns the lowest-version row that the message produced for this account and sub-account,
     * or raises FIN047 when none is found.
     */
    public Taccountdisbursement fillAccount(String pMessage,String pCuenta, Integer subaccountdisbursement )  throws Exception {
        
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_ACCOUNTMESSAGE);
        utilHB.setString("vnumeromensaje", pMessage);
        utilHB.setString("ccuenta", pCuenta);
        utilHB.setInteger("subcuenta", subaccountdisbursement);
        utilHB.setTimestamp("vtimestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Taccountdisbursement taccountdisbursementVigente = (Taccountdisbursement) utilHB.getObject();
       
        if (taccountdisbursementVigente == null) {
            throw new TorravioException("FIN047", "CUENTA DESEMBOLSO {0} NO LOCALIZADA.");
        }
        
        return taccountdisbursementVigente;
    }
    
    
    /**
     * Binds the row's own version and lets the query subtract one. Example: a row at
     * versioncontrol 3 fetches version 2 with the same event date, company, sequence and
     * sub-account; FIN047 when none matches.
     */
    public Taccountdisbursement fillAccountPrevious( Taccountdisbursement taccountdisbursement) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_ACCOUNTMESSAGEPREVIOUS);
        
        utilHB.setString("ccuenta", taccountdisbursement.getPk().getCcuenta());
        utilHB.setDate("fevento", taccountdisbursement.getPk().getFevento());
        utilHB.setInteger("compania", taccountdisbursement.getPk().getCpersona_compania());
        utilHB.setInteger("secuencia", taccountdisbursement.getPk().getScuentadesembolso());
        utilHB.setInteger("subcuenta", taccountdisbursement.getSubcuenta());
        utilHB.setInteger("version", taccountdisbursement.getVersioncontrol());
        
        Taccountdisbursement taccountdisbursementPrevious = (Taccountdisbursement) utilHB.getObject();
        
        if (taccountdisbursementPrevious == null) {
            throw new TorravioException("FIN047", "CUENTA DESEMBOLSO {0} NO LOCALIZADA.");
        }
        
        return taccountdisbursementPrevious;
    }
        
    /**
     * Looks up the same prior version as fillAccountPrevious but without matching the sub-account,
     * and returns null instead of throwing when no row matches; FIN047 is raised only for a null
     * list.
     */
    public Taccountdisbursement fillAccountBefore( Taccountdisbursement taccountdisbursement) throws Exception {
    	Integer versionAnterior=0;
    	Taccountdisbursement taccountdisbursementreturn=null;
    	
		// Decremented here because HQL_ACCOUNTBEFORE binds the version as given; versioncontrol 1
		// searches for version 0.
		versionAnterior=taccountdisbursement.getVersioncontrol()-1;
		
    	UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_ACCOUNTBEFORE);
        
        utilHB.setString("vCuenta", taccountdisbursement.getPk().getCcuenta());
        utilHB.setDate("vFechaevento", taccountdisbursement.getPk().getFevento());
        utilHB.setInteger("vCompania", taccountdisbursement.getPk().getCpersona_compania());
        utilHB.setInteger("vSecuencia", taccountdisbursement.getPk().getScuentadesembolso());
        utilHB.setInteger("vVersionAnterior", versionAnterior);
        
        @SuppressWarnings("unchecked")
		List<Taccountdisbursement> litTaccountdisbursementBefore = (ArrayList<Taccountdisbursement>) utilHB.getList(false);
        
        if (litTaccountdisbursementBefore == null) {
            throw new TorravioException("FIN047", "CUENTA DESEMBOLSO {0} NO LOCALIZADA.");
        }
        
        Iterator<Taccountdisbursement> iterator = litTaccountdisbursementBefore.iterator();
        // Only the first row is used; with several matches, the ORDER BY picks the one with the
        // latest fhasta.
        if (iterator.hasNext()){
        	Taccountdisbursement taccountdisbursementbefore=(Taccountdisbursement)iterator.next();
        	taccountdisbursementreturn=taccountdisbursementbefore;
        }
        
        return taccountdisbursementreturn;
    }
  
}
