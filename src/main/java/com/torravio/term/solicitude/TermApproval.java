/*
 * Turns an approved term-deposit solicitude into its account records, using the current database
 * time throughout. process reads the solicitude with the approval's internal sequence and copies
 * its terms into a new term account. It then requires the product's precancellation setting, saves
 * the account and creates its signers. Last it calls generateRateCategories and generateCharges,
 * which copy the solicitude's rate categories and charges onto the account. Both private methods
 * read the solicitude rows through the internalSequence field, so they depend on process having
 * set it first.
 */
package com.torravio.term.solicitude;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Tcategoriesratesaccount;
import com.torravio.hb.persistence.acco.TcategoriesratesaccountKey;
import com.torravio.hb.persistence.acco.Tliquidationaccount;
import com.torravio.hb.persistence.acco.TliquidationaccountKey;
import com.torravio.hb.persistence.acco.term.Tproductcatchmentterm;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.term.TtermaccountKey;
import com.torravio.hb.persistence.soli.Tcategoryratesolicitude;
import com.torravio.hb.persistence.soli.Tsolicitudeliquidation;
import com.torravio.hb.persistence.soli.term.Ttermsolicitude;
import com.torravio.hb.persistence.soli.term.TtermsolicitudeKey;
import com.torravio.solicitude.common.AbstractApproval;
import com.torravio.solicitude.common.AbstractProductApproval;
import com.torravio.solicitude.common.ApprovalSigners;
import com.torravio.solicitude.helper.SolicitudeHelper;
import com.torravio.term.common.TermHelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class TermApproval extends AbstractProductApproval {
	
	public TermApproval(){
	}
	
	protected static final Logger LOG = TorravioLogger.getLogger();
	
	/**
	 * Solicitude sequence shared by the signer generation and both helper lookups; process
	 * overwrites it from the approval before any of them runs.
	 */
	private Integer internalSequence;
	
	/**
	 * The value stored here does not survive a call to process, which replaces it with the
	 * approval's own sequence.
	 */
	public TermApproval(Integer pInternalSequence){
		this.internalSequence=pInternalSequence;
	}
	
	@Override
    public void process(AbstractApproval pAbstractApproval) throws Exception {
		
		// Set before anything else, so that ApprovalSigners and the category and charge queries
		// all see the sequence of the solicitude being approved.
		internalSequence = pAbstractApproval.getInternalSequence();
		LOG.info("Entra a generateTermAccount");
        // The key carries the default expiry timestamp, so the row read is the one stored with
        // that expiry for this solicitude number, sequence and company.
        TtermsolicitudeKey termsolicitudekey= new TtermsolicitudeKey(
                                                                     pAbstractApproval.getSolicitudeNumber(),
                                                                     pAbstractApproval.getInternalSequence(),
                                                                     pAbstractApproval.getCompany(),
                                                                     ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP
                                                                     );
		Ttermsolicitude termsolicitude = (Ttermsolicitude) Helper.getSession().get(Ttermsolicitude.class, termsolicitudekey);

        // Built with the same default expiry timestamp; its company part is reused below for the
        // product configuration lookup.
        TtermaccountKey termaccountkey =  new TtermaccountKey(
                                                              pAbstractApproval.getAccountnumber(), 
                                                              ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                                                              pAbstractApproval.getCompany());
        // A solicitude with no renewal number opens the account with renewal number 0.
        Integer numerorenovacion=0;
        if(termsolicitude.getNumerorenovacion()!=null)
        	numerorenovacion=termsolicitude.getNumerorenovacion();
		// The opening timestamp comes from the database clock, while amount and term are taken
		// unchanged from the solicitude.
		Ttermaccount termaccount =  new Ttermaccount(termaccountkey,numerorenovacion,
                ApplicationDates.getDBTimestamp(),
                termsolicitude.getMonto(), 
                termsolicitude.getPlazo());
       
		termaccount.setCbasecalculo(termsolicitude.getCbasecalculo());
		termaccount.setCfrecuencia_capital(termsolicitude.getCfrecuencia_capital());
		termaccount.setCfrecuencia_interes(termsolicitude.getCfrecuencia_interes());
		termaccount.setCfrecuencia_reajuste(termsolicitude.getCfrecuencia_reajuste());
		termaccount.setCtipocuota(termsolicitude.getCtipocuota());
		termaccount.setDepositocheques(termsolicitude.getDepositocheques());
		termaccount.setDiadepago(termsolicitude.getDiadepago());
		termaccount.setDocumentonegociable(termsolicitude.getDocumentonegociable());
		termaccount.setFvencimiento(termsolicitude.getFvencimiento());
		termaccount.setMantienetasa(termsolicitude.getMantienetasa());
		termaccount.setMontocheques(termsolicitude.getMontocheques());
		termaccount.setMontodebito(termsolicitude.getMontodebito());
		termaccount.setMontoefectivo(termsolicitude.getMontoefectivo());
		termaccount.setMontotransferencias(termsolicitude.getMontotransferencias());
		termaccount.setNumerocuoasinteres(termsolicitude.getNumerocuoasinteres());
		termaccount.setNumerocuotascapital(termsolicitude.getNumerocuotascapital());
		termaccount.setRenovacionautomatica(termsolicitude.getRenovacionautomatica());
		termaccount.setTasaefectiva(termsolicitude.getTasaefectiva());
		termaccount.setTasareajustable(termsolicitude.getTasareajustable());
		termaccount.setTasavariable(termsolicitude.getTasavariable());
		termaccount.setRenovaintereses(termsolicitude.getRenovaintereses());
		termaccount.setMontoinicial(termsolicitude.getMontoinicial());
		termaccount.setTasaanticipada(termsolicitude.getTasaanticipada());
		termaccount.setMontotarifado(termsolicitude.getMontotarifado());
		termaccount.setFusion(termsolicitude.getFusion());
		termaccount.setPermitefusion(termsolicitude.getFusion());
		// The next readjustment date is set only when the readjustable flag is exactly "1" and a
		// readjustment frequency is present; otherwise it is left unset.
		if(termsolicitude.getTasareajustable()!=null && termsolicitude.getTasareajustable().compareTo("1")==0
				&& termsolicitude.getCfrecuencia_reajuste()!=null){
			   // The frequency code is resolved to its configured number of days, and that count
			   // drives the date shift below.
			   int dias = FinancialHelper.getInstance().getTfrecuencyid(termsolicitude.getCfrecuencia_reajuste()).getNumerodias();
	            
			   // A separate Dates object on the database date, so shifting it does not alter the
			   // account's opening timestamp.
			   Dates openingdate = new Dates(ApplicationDates.getDBDate());
	           openingdate.addMonthBased(dias);
	            
	           termaccount.setFproximoreajuste(openingdate.getDate());
		}
		termaccount.setMantienetasa(termsolicitude.getMantienetasa());
		//Inicio Factibilidad Pre-Cancelaciones
		Tproductcatchmentterm tproductcatchmentterm = TermHelper.getInstance().getTproductcatchmentterm(
				termaccountkey.getCpersona_compania(), 
				pAbstractApproval.getTaccount().getCsubsistema(), 
				pAbstractApproval.getTaccount().getCgrupoproducto(), 
				pAbstractApproval.getTaccount().getCproducto());
		
		// A missing configuration row and a row without a precancellation flag both raise DPL075,
		// with product group and product as message parameters, before the account is saved.
		if(tproductcatchmentterm==null) throw new TorravioException("DPL075", "REGISTRAR SI PERMITE O NO PRECANCELACION EL GRUPO PRODUCTO {0} Y PRODUCTO {1}", new Object[]{ pAbstractApproval.getTaccount().getCgrupoproducto(), pAbstractApproval.getTaccount().getCproducto() });
		
		if(tproductcatchmentterm.getPermiteprecancelacion()==null) throw new TorravioException("DPL075", "REGISTRAR SI PERMITE O NO PRECANCELACION EL GRUPO PRODUCTO {0} Y PRODUCTO {1}", new Object[]{ pAbstractApproval.getTaccount().getCgrupoproducto(), pAbstractApproval.getTaccount().getCproducto() });
		
		if(tproductcatchmentterm.getPermiteprecancelacion()!=null) termaccount.setPermiteprecancelacion(tproductcatchmentterm.getPermiteprecancelacion());
		//Fin Factibilidad Pre-Cancelaciones
        Helper.saveOrUpdate(termaccount);
        // SE GENERAN LOS FIRMANTES
        ApprovalSigners signers = new ApprovalSigners(this.internalSequence);
        signers.generateSignersAccount(pAbstractApproval);
	
        // SE GENERAN CATEGORIAS
        generateRateCategories(pAbstractApproval);
        // The request is converted once here; its message id is stamped onto every charge row
        // written by generateCharges.
        FinancialRequest financialRequest = pAbstractApproval.getRequest().toFinancialRequest();
        generateCharges(pAbstractApproval,financialRequest);
    }
    

	/**
	 * Copies each rate category of the solicitude onto the new account; an empty result writes
	 * nothing.
	 */
	private void generateRateCategories (AbstractApproval pAbstractApproval) throws Exception {
    
        List<Tcategoryratesolicitude> categoryRatesSolicitude = new ArrayList<Tcategoryratesolicitude>(); 
    	categoryRatesSolicitude = SolicitudeHelper.getInstance().getCategoryRatesSolicitude(pAbstractApproval.getCompany(), pAbstractApproval.getSolicitudeNumber(), this.internalSequence);
    	
        for (Tcategoryratesolicitude obj: categoryRatesSolicitude) {
        	// The account key combines the account number with the solicitude's capital and
        	// balance categories, company, reference rate and currency, under the default expiry
        	// timestamp.
        	TcategoriesratesaccountKey categoriesRatesAccountKey = new TcategoriesratesaccountKey(pAbstractApproval.getAccountnumber(), obj.getPk().getCategoria_capital(), obj.getPk().getCgrupobalance_capital(), obj.getPk().getCategoria(), obj.getPk().getCgrupobalance(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, obj.getPk().getCpersona_compania(), obj.getCtasareferencial(), obj.getCmoneda());
        	// Every row gets the same kind of database timestamp as its start, plus the base rate,
        	// mathematical relation, margin and final rate from the solicitude.
        	Tcategoriesratesaccount categoriesRatesAccount = new Tcategoriesratesaccount(categoriesRatesAccountKey, ApplicationDates.getDBTimestamp(),obj.getTasabase(), obj.getRelacionmatematica(), obj.getMargen(), obj.getTasa());
        	categoriesRatesAccount.setMargenminimo(obj.getMargenminimo());
			categoriesRatesAccount.setMargenmaximo(obj.getMargenmaximo());	        	
        	Helper.saveOrUpdate(categoriesRatesAccount);
        }
        
    }
	
	
	/**
	 * Moves the solicitude's pending charges onto the account and marks each source charge as
	 * liquidated with the accounting date and message id.
	 */
	private void generateCharges (AbstractApproval pAbstractApproval,FinancialRequest pfinancialRequest) throws Exception {
		    
		List<Tsolicitudeliquidation> solicitudeLiquidations = new ArrayList<Tsolicitudeliquidation>();
		solicitudeLiquidations = SolicitudeHelper.getInstance().getSolicitudeLiquidation(pAbstractApproval.getCompany(), pAbstractApproval.getSolicitudeNumber(), this.internalSequence);
		
		// Taken once, so every account charge and every updated solicitude charge in one run
		// shares the same start and effective date.
		Timestamp fdesde= ApplicationDates.getDBTimestamp();
		
		// A null list means there are no charges; an empty list also leaves the loop without
		// writing anything.
		if ((solicitudeLiquidations != null)){ // si existen cargos por liquidar...
			List<Tliquidationaccount> liquidationAccounts = new ArrayList<Tliquidationaccount>();
			
			for(Tsolicitudeliquidation solicitudeLiquidation : solicitudeLiquidations){
					 // Each account charge is keyed by account number, default expiry, company and
					 // the solicitude's liquidation sequence, so the sequences carry over
					 // unchanged.
					 TliquidationaccountKey liquidationAccountKey = new TliquidationaccountKey (pAbstractApproval.getAccountnumber(),FormatDates.getDefaultExpiryTimestamp(),
							 									  solicitudeLiquidation.getPk().getCpersona_compania(), solicitudeLiquidation.getPk().getSliquidacion());
					 Tliquidationaccount liquidationAccount = new Tliquidationaccount (liquidationAccountKey,fdesde);
					 
					 liquidationAccount.setCaja(solicitudeLiquidation.getCaja());
					 liquidationAccount.setCmoneda(solicitudeLiquidation.getCmoneda());
					 liquidationAccount.setCsubsistema(solicitudeLiquidation.getCsubsistema());
					 liquidationAccount.setCtransaccion(solicitudeLiquidation.getCtransaccion());
					 liquidationAccount.setCuota(solicitudeLiquidation.getCuota());
					 liquidationAccount.setDebito(solicitudeLiquidation.getDebito());					 
					 liquidationAccount.setDescuento(solicitudeLiquidation.getDebito());
					 liquidationAccount.setDistribuyecuota(solicitudeLiquidation.getDistribuyecuota());
					 liquidationAccount.setIncremento(solicitudeLiquidation.getIncremento());
					 liquidationAccount.setPorcentajeaplicado(solicitudeLiquidation.getPorcentajeaplicado());
					 liquidationAccount.setPorcentajetarifario(solicitudeLiquidation.getPorcentajetarifario());
					 liquidationAccount.setRubro(solicitudeLiquidation.getRubro());
					 liquidationAccount.setTasataaplicada(solicitudeLiquidation.getTasataaplicada());
					 liquidationAccount.setTasatarifario(solicitudeLiquidation.getTasatarifario());
					 liquidationAccount.setTransferencia(solicitudeLiquidation.getTransferencia());
					 liquidationAccount.setValoraplicado(solicitudeLiquidation.getValoraplicado());
					 liquidationAccount.setValortarifario(solicitudeLiquidation.getValortarifario());
					 liquidationAccount.setVersiontransaccion(solicitudeLiquidation.getVersiontransaccion());
					 liquidationAccount.setDisminuyeentrega(solicitudeLiquidation.getDisminuyeentrega());
					 liquidationAccount.setFefectiva(fdesde);
					 liquidationAccount.setNumeromensaje(pfinancialRequest.getMessageId());
					 // This second call sets the discount value that is kept, replacing the one
					 // assigned earlier from the debit field.
					 liquidationAccount.setDescuento(solicitudeLiquidation.getDescuento());
					 liquidationAccount.setNegociable(solicitudeLiquidation.getNegociable());
					 
					 liquidationAccounts.add(liquidationAccount);
					 // The source charge is stamped with the accounting date, message id and the
					 // shared timestamp before both rows are saved in the same iteration.
					 solicitudeLiquidation.setFliquidacion(pAbstractApproval.getAccountingDate());
                     solicitudeLiquidation.setNumeromensaje(pfinancialRequest.getMessageId());
 					 solicitudeLiquidation.setFefectiva(fdesde);
                     Helper.saveOrUpdate(solicitudeLiquidation);					 
					 Helper.saveOrUpdate(liquidationAccount);					 
			}
		
		}
	}

}
