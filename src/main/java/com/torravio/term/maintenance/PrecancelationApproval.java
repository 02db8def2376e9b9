/*
 * Handles the approval step of a term account precancellation request, choosing by the ESTATUS
 * field of the incoming Detail whether to approve, deny or keep the request under maintenance.
 * executeNormal loads the account, its term record and the request fields into instance state, and
 * then operation dispatches on the status. Approval versions the active request, turns off the
 * renewal flags and runs the precancellation with the amounts taken from the approval detail rows.
 * Denial expires the request, its details and the pending disbursement records, and maintenance
 * updates the request in place; both set the account condition back to NORMAL. executeReverse
 * restores the previous versions of the account, the term account and the request, then reverses
 * the cancellation.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.acco.disbursement.helper.DisbursementHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import com.torravio.hb.persistence.acco.term.Taccountapprovaltransaction;
import com.torravio.hb.persistence.acco.term.Taccountapprovaltransactionid;
import com.torravio.hb.persistence.acco.term.TaccountapprovaltransactionidKey;
import com.torravio.hb.persistence.acco.term.Tapprovaldetailstransaction;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.term.acco.OperativeConditionsTypes;
import com.torravio.term.acco.SolicitudeStatusTypes;
import com.torravio.term.common.ProcessCancelations;
import com.torravio.term.common.TermHelper;
import com.torravio.term.validate.TermVerifyControlField;

import java.math.BigDecimal;
import java.util.List;

/**
 * The Class PrecancelationApproval.
 */
public class PrecancelationApproval extends MaintenanceCommand {

	private static final long serialVersionUID =1L;
	
	/** The detail. */
	private Detail detail;
    
    /** The taccount. */
    private Taccount taccount;
    
    /** The v status. */
    private String vStatus;
    
    /** The v observation. */
    private String vObservation;
    
    /** The ttermaccount. */
    private Ttermaccount ttermaccount;
    
    /** The Charge. */
    private BigDecimal charge = Constant.BD_ZERO;
    
    /** The penalty. */
    private BigDecimal penalty = Constant.BD_ZERO;
    
    /** The discountinterest. */
    private BigDecimal discountinterest = Constant.BD_ZERO;
    
    /** The valorbien. */
    private BigDecimal valorbien = Constant.BD_ZERO;
    
    /**
     * Rate taken from the detail row whose base field is TASA; it stays zero when no such row has
     * a value, and it is passed to processPrecancelation like charge, penalty, discountinterest
     * and valorbien.
     */
    private BigDecimal tasa = Constant.BD_ZERO;
    
    /** The ltapprovaldetailstransaction. */
    private List<Tapprovaldetailstransaction> ltapprovaldetailstransaction;
    
    /** The Constant HQL_REGISTER. */
    private static final String HQL_REGISTER ="from com.torravio.hb.persistence.acco.term.Taccountapprovaltransaction T WHERE T.pk.ccuenta=:vAccount AND T.pk.cpersona_compania=:vCompany AND T.pk.fhasta =:vFecha ";
    
    /** The Constant HQL_REGISTER_DETAIL. */
    private static final String HQL_REGISTER_DETAIL="from com.torravio.hb.persistence.acco.term.Tapprovaldetailstransaction T WHERE T.pk.ccuenta = :vAccount AND T.pk.cpersona_compania = :vCompany AND T.pk.fhasta = :vFecha ";

    /** The Constant HQL_FINDRECORD. */
    private static final String HQL_FINDRECORD = "from com.torravio.hb.persistence.acco.Taccountfordisbursement T " +
                                                 "WHERE T.pk.ccuenta=:vAccount AND T.pk.cpersona_compania =:vCompany " +
                                                 "AND T.pk.fhasta =:vFecha AND T.eventocancelacion =:evento ";

    /** The Constant HQL_APROV_TRANDETAIL. */
    private static final String HQL_APROV_TRANDETAIL = "from com.torravio.hb.persistence.acco.term.Tapprovaldetailstransaction t WHERE t.pk.ccuenta =:account " +
                                                       "AND t.pk.fingreso = :entrydate AND t.pk.cpersona_compania = :company " +
                                                       "AND t.pk.csubsistema_transaccion = :subsystem AND t.pk.ctransaccion = :transaction " +
                                                       "AND t.pk.versiontransaccion = :version AND t.pk.fhasta = :dateto ";

    /* (non-Javadoc)
     * @see com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com.torravio.dto.management.Detail)
     */
    public Detail executeNormal(Detail pDetail) throws Exception {
        // Each call overwrites the instance state with the values for this request, so the fields
        // hold only the latest Detail.
        this.detail = pDetail;
        // filldata must run first because operation and its helpers read taccount, ttermaccount,
        // vStatus and vObservation, which it sets.
        this.filldata();
	    this.operation();
	    // Runs only if operation returned without throwing, so a rejected status leaves the table
	    // unchanged.
	    manageTable();
        return pDetail;
    }
    
    /**
     * Sets the table "TCONSULTAREPORTEPARAMETROS" as readonly
     */
    private void manageTable(){
        // A missing table is skipped rather than treated as an error.
        Table table = detail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        if(table!=null){
            table.setReadonly(true);
        }
    }
    
    /**
     * Call precancelation.
     *
     * @throws Exception the exception
     */
    private void callPrecancelation() throws Exception{
        // The accounting date comes from the company and origin branch of the Detail, and its
        // fcontable is used as the processing date.
        Taccountingdatebranch vFecha = FinancialHelper.getInstance().getAccountingdate(this.detail.getCompany(),
                                                                                       this.detail.getOriginBranch()                                                                                              
                                                                                       );       
        // Must run before the request is built, because the charge, penalty, discount, item value
        // and rate fields are passed to processPrecancelation right after.
        fillPrecancelationValues();
        FinancialRequest financialRequest=(FinancialRequest)detail.toFinancialRequest();
        ProcessCancelations precancelationApprovalProcess=new ProcessCancelations();
        // The fourth argument is always a zero BigDecimal, and the Detail is passed in as well as
        // the FinancialRequest built from it.
        precancelationApprovalProcess.processPrecancelation(this.taccount, financialRequest,
                                                            vFecha.getFcontable(), new BigDecimal(0),
                                                            this.charge, this.penalty, this.discountinterest, this.valorbien,this.tasa, this.detail);
        // The movement sequence is read from the FinancialRequest after processing and copied into
        // a SECUENCIA field, which is created if the Detail lacks it.
        this.detail.findFieldByNameCreate("SECUENCIA").setValue(financialRequest.getSequencemovement());
    }
    
    /**
     * Fill the nuevovalor on Precancelations with Tapproveldetails the nuevovalor
     * @throws Exception the exception
     */
    private void fillPrecancelationValues() throws Exception{
        // Reads the list loaded by generateNewTaccountapprovaltransaction. processAproved calls
        // that method first, and it throws when the list is null or empty, so the list here always
        // has rows. Rows with a null nuevovalor are skipped. If two rows share a base field, the
        // later one wins. A base field matching none of the five names is ignored, and its amount
        // keeps its previous value, which is zero on a new instance.
        for (Tapprovaldetailstransaction obj:this.ltapprovaldetailstransaction){
            if (obj.getNuevovalor()!=null){
                if (obj.getPk().getCampobase().compareTo("CARGO") == 0 )
                    this.charge = new BigDecimal(obj.getNuevovalor());
                if (obj.getPk().getCampobase().compareTo("MULTA") == 0)
                    this.penalty = new BigDecimal(obj.getNuevovalor());
                if (obj.getPk().getCampobase().compareTo("DESCUENTOINTERES") == 0)
                    this.discountinterest = new BigDecimal(obj.getNuevovalor());
                if (obj.getPk().getCampobase().compareTo("VALORBIEN") == 0)
                    this.valorbien = new BigDecimal(obj.getNuevovalor());
                if (obj.getPk().getCampobase().compareTo("TASA") == 0)
                    this.tasa = new BigDecimal(obj.getNuevovalor());
            }
        }       
    }
    
    /**
     * Change the value of Renovaautomatica and Renovaintereses to zero
     * @throws Exception the exception
     */
    private void changueFieldRenovation() throws Exception{
        // Automatic renewal and interest renewal are both set to "0" so the term account does not
        // renew once it is precancelled.
        this.ttermaccount.setRenovacionautomatica("0");
        this.ttermaccount.setRenovaintereses("0");
        // Stamps the term account with the current message id; executeReverse later restores the
        // message id from the previous version.
        this.ttermaccount.setNumeromensaje(detail.getMessageId());
        Helper.update(this.ttermaccount);
    }
    
    /**
     * Execute maintenance action
     * @throws Exception the exception
     */
    private void executeMantenence() throws Exception{
        // Throws DPL023 when the account has no active request.
        Taccountapprovaltransaction taccountapprovaltransaction=getObjectTaccountapprovaltransaction();        
        taccountapprovaltransaction.setCestatussolicitud(this.vStatus);
        // A null observation leaves the stored observations unchanged.
        if (this.vObservation!=null)
            taccountapprovaltransaction.setObservaciones(this.vObservation);
        // Under maintenance the same row is updated in place, unlike approval, which expires the
        // row and saves a new version.
        Helper.saveOrUpdate(taccountapprovaltransaction);
    }
    
    /**
     * Execute negate action
     * @throws Exception the exception
     */
    private void executeNegate() throws Exception{
        Taccountapprovaltransaction taccountapprovaltransaction=getObjectTaccountapprovaltransaction();        
        taccountapprovaltransaction.setCestatussolicitud(this.vStatus);
        if (this.vObservation!=null)
            taccountapprovaltransaction.setObservaciones(this.vObservation);
        // The request row is expired, not deleted, and the new status and observation are set
        // first so the expired record keeps them.
        Helper.expire(taccountapprovaltransaction);
        // Fetches every active detail row for the account and company, without filtering on the
        // transaction key fields that getTapprovaldetailstransaction uses.
        List<Tapprovaldetailstransaction> list= getTapprovaldetailstransacion();
        
        for(Tapprovaldetailstransaction tapproval:list){
            Helper.expire(tapproval);
        }
        
        DisbursementHelper dh=new DisbursementHelper();
        // The pending disbursement records come from DisbursementHelper, keyed by the company and
        // account of the loaded Taccount.
        List<Taccountfordisbursement> listForDesbursement=dh.getForDisburmentAccountPrecancelation(this.taccount.getPk().getCpersona_compania(),this.taccount.getPk().getCcuenta());
        
        for (Taccountfordisbursement disbursement:listForDesbursement)
        {
        	Helper.expire(disbursement);
        }
    }
    
    /**
     * Gets the tapprovaldetailstransacion.
     *
     * @return the tapprovaldetailstransacion
     */
    private List<Tapprovaldetailstransaction> getTapprovaldetailstransacion(){
        
        // Matches on account, company and the default expiry timestamp, so only active detail rows
        // are returned.
        UtilHB utilHB=new UtilHB(HQL_REGISTER_DETAIL);
        utilHB.setString("vAccount", this.taccount.getPk().getCcuenta());
        utilHB.setInteger("vCompany", this.taccount.getPk().getCpersona_compania());
        utilHB.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return utilHB.getList(false); 
    }
    
    /*  (non-Javadoc)
     * @see com.torravio.processor.maintenance.MaintenanceCommand#executeReverse(com.torravio.dto.management.Detail)
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
    	// The clone carries the TERM subsystem and transaction "3011" so that only the lookup of
    	// the original account uses them; pDetail keeps its own values for the later calls.
    	Detail pDetailClone=pDetail.cloneMe();
    	pDetailClone.setSubsystem(SubsystemTypes.TERM.getCode());
    	pDetailClone.setTransaction("3011");
    	    	
    	// A null result means no account is found for the reversal, and the method ends with
    	// DPL061.
    	Taccount taccount=TermHelper.getInstance().getReverseAccountOriginal(pDetailClone);
    	if (taccount!=null){
    		this.taccount = taccount;
    		// The operative condition, account status and message id are copied from the previous
    		// version of the account, which undoes the condition change made by approval or
    		// denial.
    		Taccount taccountPrevious=TermHelper.getInstance().getReverseAccountPrevious(taccount);
    		taccount.setCcondicionoperativa(taccountPrevious.getCcondicionoperativa());
    		taccount.setCestatuscuenta(taccountPrevious.getCestatuscuenta());
    		taccount.setNumeromensaje(taccountPrevious.getNumeromensaje());
            Helper.saveOrUpdate(taccount);
    		
    		// The term account is looked up with the original pDetail, not the clone, and its
    		// renewal flags and message id are restored from its previous version.
    		Ttermaccount ttermaccount=TermHelper.getInstance().getReverseAccountTermOriginal(pDetail);
    		Ttermaccount ttermaccountPrevius=TermHelper.getInstance().getReverseAccounttermPrevious(ttermaccount);
    		ttermaccount.setRenovacionautomatica(ttermaccountPrevius.getRenovacionautomatica());
    		ttermaccount.setRenovaintereses(ttermaccountPrevius.getRenovaintereses());
    		ttermaccount.setNumeromensaje(ttermaccountPrevius.getNumeromensaje());
    		Helper.saveOrUpdate(ttermaccount);
    		
    		// The approval request is reverted before ProcessCancelations.reverse runs; a missing
    		// active request throws DPL023 and stops the reversal at this point.
    		reverseTaccountapprovaltransaction(taccount);
    		
    		ProcessCancelations processCancelations=new ProcessCancelations();
    		// The reversal is tied to the message being reversed through getMessageidreverse, not
    		// to the message id of the current Detail.
    		processCancelations.reverse(taccount, taccountPrevious,pDetail.getMessageidreverse());
    		return pDetail;
    		
    	}
    	else{
    		throw new TorravioException("DPL061","CUENTA PLAZO NO LOCALIZADA PARA LA EJECUCION DEL REVERSO");
    	}
    }
    
    /**
     * Filldata.
     *
     * @throws Exception the exception
     */
    private void filldata() throws Exception{
    	// Checks that all four fields exist before any of them is read; CAMPOBASE is checked here
    	// but is not read by this class.
    	TermVerifyControlField verify = new TermVerifyControlField() ;
    	verify.existField(detail, "CCUENTA");
    	verify.existField(detail, "ESTATUS");
    	verify.existField(detail, "OBSERVACION");
    	verify.existField(detail, "CAMPOBASE");
        String vCuenta = this.detail.findFieldByName("CCUENTA").getValue().toString();
        this.vStatus = this.detail.findFieldByName("ESTATUS").getValue().toString();
        // BeanManager converts the observation to a String; when the result is null, vObservation
        // is left as it is.
        String obs= (String)BeanManager.convertObject(this.detail.findFieldByName("OBSERVACION").getValue(), String.class);
        if (obs!=null){
            this.vObservation=obs;
        }
        // The key pairs the account with the default expiry timestamp and the company, which
        // selects the current version of the account.
        TaccountKey taccountKey=new TaccountKey(vCuenta,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,this.detail.getCompany());
    	// Session.get returns null when no row matches, and the next check turns that into DPL025.
    	this.taccount = (Taccount)Helper.getSession().get(Taccount.class,taccountKey);
    	if (this.taccount==null){
    	    throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA");
    	}
        // The term account is looked up by the company and account of the loaded Taccount, not
        // directly from the Detail fields.
        this.ttermaccount=TermHelper.getInstance().getTermAccount(this.taccount.getPk().getCpersona_compania(),this.taccount.getPk().getCcuenta()); 
    	if (this.ttermaccount==null){
    	    throw new TorravioException("DPL022", "CUENTA PLAZO NO LOCALIZADA");
    	}    	  
    }
    
    /**
     * Generate the new Taccountapprovaltransaction.
     * The current request and its Taccountapprovaltransactionid are saved again
     * with the subsystem and transaction of the detail.
     * @throws Exception the exception
     */
    private void generateNewTaccountapprovaltransaction() throws Exception{
        // fcontable from this date becomes the approval date of both the expired request and its
        // new version.
        Taccountingdatebranch vFechaContable = FinancialHelper.getInstance().getAccountingdate(this.detail.getCompany(),
                                                                                               this.detail.getOriginBranch()                                                                                               
                                                                                               );
        Taccountapprovaltransaction taccountapprovaltransaction=getObjectTaccountapprovaltransaction();
        // The id key copies every primary key part of the active request except fhasta.
        TaccountapprovaltransactionidKey taccountapprovaltransactionidKey= new TaccountapprovaltransactionidKey(taccountapprovaltransaction.getPk().getCcuenta(),
                                                                                                                taccountapprovaltransaction.getPk().getFingreso(),
                                                                                                                taccountapprovaltransaction.getPk().getCpersona_compania(),
                                                                                                                taccountapprovaltransaction.getPk().getCsubsistema_transaccion(),
                                                                                                                taccountapprovaltransaction.getPk().getCtransaccion(),
                                                                                                                taccountapprovaltransaction.getPk().getVersiontransaccion()
                                                                                                                );

        Taccountapprovaltransactionid taccountapprovaltransactionid=(Taccountapprovaltransactionid)Helper.getSession().get(Taccountapprovaltransactionid.class,taccountapprovaltransactionidKey);        
        // The clone is taken before any change, so the new version starts from the request as it
        // was loaded.
        Taccountapprovaltransaction taccountapprovaltransactionClone=(Taccountapprovaltransaction)taccountapprovaltransaction.cloneMe();                                
        
        // fetch the approval details of the current request
        ltapprovaldetailstransaction= getTapprovaldetailstransaction(taccountapprovaltransaction);
                                                                                                       
        // The details are required because fillPrecancelationValues reads the amounts from them;
        // without any, the approval stops with DPL025 before anything is written.
        if (ltapprovaldetailstransaction!=null && !ltapprovaldetailstransaction.isEmpty()){                       
           taccountapprovaltransaction.setFaprobacion(vFechaContable.getFcontable());
           // The current version gets the approval date and is then expired, so it stays as
           // history.
           Helper.expire(taccountapprovaltransaction);

           // Writes the expiry to the database before the new rows are saved with the same account
           // and company.
           Helper.flushTransaction();
           // The loaded id record is saved again with its key changed to the subsystem and
           // transaction of this Detail.
           taccountapprovaltransactionid.getPk().setCsubsistema_transaccion(detail.getSubsystem());
           taccountapprovaltransactionid.getPk().setCtransaccion(detail.getTransaction());
           Helper.save(taccountapprovaltransactionid);
           // The new version of the request uses the subsystem and transaction of this Detail, the
           // new status, and the approving user, office and branch.
           taccountapprovaltransactionClone.getPk().setCsubsistema_transaccion(detail.getSubsystem());
           taccountapprovaltransactionClone.getPk().setCtransaccion(detail.getTransaction());
           taccountapprovaltransactionClone.setCestatussolicitud(this.vStatus);
           taccountapprovaltransactionClone.setFaprobacion(vFechaContable.getFcontable());
           taccountapprovaltransactionClone.setCusuario_aprobacion(detail.getUser());
           taccountapprovaltransactionClone.setCoficina_aprobacion(detail.getOriginOffice());
           taccountapprovaltransactionClone.setCsucursal_aprobacion(detail.getOriginBranch());           
           // A null observation keeps the observations copied from the expired request.
           if (this.vObservation!=null)
               taccountapprovaltransactionClone.setObservaciones(this.vObservation);
           Helper.save(taccountapprovaltransactionClone);                      
        }
        else {        
           throw new TorravioException("DPL025", "NO EXISTE DETALLE DE LE APROBACION PARA LA CUENTA {0}.",this.taccount.getPk().getCcuenta());         
        }                                                                
    }
    
    /**
     * Expire the current Taccountapprovaltransaction and save the previous one again
     * @throws Exception the exception
     */
    private void generateNewTaccountapprovaltransactionReverse(Taccountapprovaltransaction pTaccountapprovaltransaction,Taccountapprovaltransaction pTaccountapprovaltransactionPrevios) throws Exception{
    	// The current request is required; a null here means the reversal cannot restore the
    	// earlier request.
    	if (pTaccountapprovaltransaction==null){
        	throw new TorravioException("DPL023", "NO SE ENCUENTRA LA SOLICITUD DE PRECANCELACION PARA LA CUENTA {0}.",this.taccount.getPk().getCcuenta());     
        }
    	Helper.expire(pTaccountapprovaltransaction);
    	// Evicting the expired instance removes it from the session before the previous version is
    	// saved.
    	Helper.getSession().evict(pTaccountapprovaltransaction);
    	Taccountapprovaltransaction taccountapprovaltransactionClone=pTaccountapprovaltransactionPrevios;
    	// The previous version is saved as it was returned by TermHelper, without any changes.
    	Helper.save(taccountapprovaltransactionClone);                                                           
    }
    
    /**
     * Gets the object taccountapprovaltransaction.
     *
     * @return the object taccountapprovaltransaction
     * @throws Exception the exception
     */
    private Taccountapprovaltransaction getObjectTaccountapprovaltransaction() throws Exception{
        // The query matches on account, company and the default expiry timestamp, so it finds the
        // active request.
        UtilHB utilHB=new UtilHB();
        utilHB.setSentence(HQL_REGISTER);
        utilHB.setString("vAccount", this.taccount.getPk().getCcuenta());
        utilHB.setInteger("vCompany", this.taccount.getPk().getCpersona_compania());
        utilHB.setTimestamp("vFecha", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Taccountapprovaltransaction taccountapprovaltransaction=(Taccountapprovaltransaction)utilHB.getObject();
        // A null result becomes DPL023, so callers always get a non-null request.
        if (taccountapprovaltransaction==null){
            throw new TorravioException("DPL023", "NO SE ENCUENTRA LA SOLICITUD DE PRECANCELACION PARA LA CUENTA {0}.",this.taccount.getPk().getCcuenta());     
        }
                
        return taccountapprovaltransaction;
    }
    
    /**
     * Operation.
     *
     * @throws Exception the exception
     */
    private void operation() throws Exception{
        
        // ESTATUS must match the approved, negate or maintenance status exactly; any other value
        // throws DPL024 and nothing is written.
        if (this.vStatus.compareTo(SolicitudeStatusTypes.APROAPPROVED.getStatus())==0)
            processAproved();
        else if (this.vStatus.compareTo(SolicitudeStatusTypes.NEGATE.getStatus())==0)   
            processNegate();
        else if(this.vStatus.compareTo(SolicitudeStatusTypes.MANTENENCE.getStatus())==0)
            processMantenence();
        else
            throw new TorravioException("DPL024", "ESTATUS DE PRECANCELACION NO PERMITIDO");
    }
    
    /**
     * Process aproved. (Aprovar Pre-cancelation )
     *
     * @throws Exception the exception
     */
    private void processAproved() throws Exception{
        /*
         * Save the detail of precancelation service (fetch information from TapprovalDetailtransaction)
         * change Renovacion and renovaintereses to cero
         * Precancelation
         */
        this.generateNewTaccountapprovaltransaction();
        // Runs after generateNewTaccountapprovaltransaction, which loads the detail list and
        // throws when it is empty, so the renewal flags are only turned off when the approval can
        // proceed.
        this.changueFieldRenovation();
        // The precancellation runs last and uses the amounts loaded from the detail rows by the
        // first step.
        this.callPrecancelation();                
    }
    
    /**
     * Process mantence.
     *
     * @throws Exception the exception
     */
    private void processMantenence() throws Exception{
        /*
         * Update the request status, set the account back to normal
         * and expire the pending disbursement records
         */
        executeMantenence();
        // The condition is set to NORMAL in memory and written by the update after the
        // disbursement records are expired.
        this.taccount.setCcondicionoperativa(OperativeConditionsTypes.NORMAL.getStatus());
        // Only records for the cancellation event "P" are expired here; denial uses
        // DisbursementHelper instead.
        this.expireAccountfordisbursement();
    	Helper.update(this.taccount);
    }
    
    /**
     * Process negate.
     *
     * @throws Exception the exception
     */
    private void processNegate() throws Exception{
        /*
         * Expire the request and its details, set the account back to normal
         */
        executeNegate();
        // As with maintenance, denial returns the account condition to NORMAL after the request
        // data has been expired.
        this.taccount.setCcondicionoperativa(OperativeConditionsTypes.NORMAL.getStatus());
    	Helper.update(this.taccount);
    }
    
    /**
     * Expire the accountfordisbursement records of the precancelation event.
     * 
     * @throws Exception the exception
     */
    private void expireAccountfordisbursement() throws Exception{
        // The account number is read again from the CCUENTA field, and the company from the
        // Detail, not from the loaded Taccount.
        String vCuenta= this.detail.findFieldByName("CCUENTA").getValue().toString();
        Integer pCompany = this.detail.getCompany();
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_FINDRECORD);
        utilHB.setString("vAccount", vCuenta);
        utilHB.setInteger("vCompany", pCompany);
        utilHB.setTimestamp("vFecha",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP );
        // Limits the result to active disbursement records whose cancellation event is "P".
        utilHB.setString("evento", "P");
        // Each matching record is expired; with no matches the loop does nothing.
        List<Taccountfordisbursement> taccountfordisbursement=utilHB.getList(false);
        for(Taccountfordisbursement taccu:taccountfordisbursement)
            Helper.expire(taccu);
    }
    
    /**
     * Reverse taccountapprovaltransaction.
     *
     * @param pTaccount the account
     * @throws Exception the exception
     */
    private void reverseTaccountapprovaltransaction(Taccount pTaccount)throws Exception{
    	Taccountapprovaltransaction taccountapprovaltransaction=TermHelper.getInstance().getTaccountapprovaltransaction(pTaccount);
    	// The previous request is only looked up when a current one exists; a null current request
    	// reaches the next call and throws DPL023 there.
    	Taccountapprovaltransaction taccountapprovaltransactionPrevios=taccountapprovaltransaction==null?null:TermHelper.getInstance().getTaccountapprovaltransactionPrevios(taccountapprovaltransaction);
        generateNewTaccountapprovaltransactionReverse(taccountapprovaltransaction,taccountapprovaltransactionPrevios);
    }
    
    
    /**
     * Gets the tapprovaldetailstransaction.
     *
     * @param pTaccountapprovaltransaction the taccountapprovaltransaction
     * @return the tapprovaldetailstransaction
     * @throws Exception the exception
     */
    private List<Tapprovaldetailstransaction> getTapprovaldetailstransaction(Taccountapprovaltransaction pTaccountapprovaltransaction)throws Exception{
        List<Tapprovaldetailstransaction> ldetailtransaction=null;
        UtilHB utilHB=new UtilHB();
        // The query binds all seven key parts of the given request version, so only details saved
        // under that version are returned.
        utilHB.setSentence(HQL_APROV_TRANDETAIL);
        utilHB.setString("account",this.taccount.getPk().getCcuenta());
        utilHB.setTimestamp("entrydate",pTaccountapprovaltransaction.getPk().getFingreso());
        utilHB.setInteger("company",this.taccount.getPk().getCpersona_compania());
        utilHB.setString("subsystem",pTaccountapprovaltransaction.getPk().getCsubsistema_transaccion());
        utilHB.setString("transaction",pTaccountapprovaltransaction.getPk().getCtransaccion());
        utilHB.setString("version",pTaccountapprovaltransaction.getPk().getVersiontransaccion());
        utilHB.setTimestamp("dateto",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // A TorravioException with code HB004 returns null instead of propagating. Any other code
        // is rethrown.
        try{
            // Unlike the other queries in this class, getList is called here with no argument.
            ldetailtransaction=utilHB.getList();
        }
        catch(TorravioException e){
            if (e.getCode().compareTo("HB004")==0)
                return ldetailtransaction;
            else
                throw e;
        }
        return ldetailtransaction;
    }
    
}
