/*
 * Decides whether a tax applies to an account and, when it does, prices the amount through a
 * Tariff for the PAYMENTAX transaction event of the account's subsystem. executeNormal loads the
 * account and that event, then verifyParameters fills shared instance state: the term, the holder
 * person and several company switches read from system parameters. The holder's juridical record
 * is read next, and the person, account, term, obligation and entity-type checks combine into one
 * yes or no. A yes sends a retargeted clone of the request to calculateTax; a no returns zero. The
 * checks read fields that verifyParameters sets, so they only hold meaning after it has run in the
 * same executeNormal call.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.term.TtermaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical;
import com.torravio.hb.persistence.person.juri.Tenterprisetypeid;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.query.QueryCommand;
import com.torravio.term.batch.helper.ProcessTypes;
import com.torravio.term.common.TermHelper;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * Per-call results live in instance fields that each executeNormal overwrites. A switch whose
 * parameter row is missing keeps the value an earlier call on the same instance left.
 */
public class CalculateTax extends QueryCommand {
	private static final long serialVersionUID = 1L;
	/**
	 * Entity-type codes from the "term" properties that verifyPerson compares with the holder's
	 * enterprise type. When isCodigoTipoCliente is "1", the type is first translated through
	 * Tenterprisetypeid.
	 */
	private String financiera_publica = null;
	private String isCodigoTipoCliente = null;
	private String financiera_privada = null;
	/**
	 * Holder chosen in verifyParameters from the account's TIT or PRI person links.
	 */
	private Integer cpersona;
	/**
	 * Company switches read from system parameters; each becomes true only when its numeric value
	 * equals Constant.BD_ONE_INTEGER.
	 */
	private Boolean validateloan = Boolean.FALSE;
	private Boolean validateaccount = Boolean.FALSE;
	private Boolean validateperson = Boolean.FALSE;
	private Boolean validateterm = Boolean.FALSE;
	private Boolean validateobligations = Boolean.FALSE;
	private Boolean validateinterface= Boolean.FALSE;
	/**
	 * Term compared with daysTerm in verifyTerm. It is set from the view-account or term-account
	 * record, and for transactions 3010, 3011 and 9765 it is replaced by the days elapsed since
	 * opening.
	 */
	private Integer plazo;
	private Taccount taccount;
	/**
	 * Day threshold from VALIDATEDAYSTERM; it stays null when the parameter is missing, which
	 * makes verifyTerm return false.
	 */
	private Integer daysTerm;
	private Tperson tperson;
	private BigDecimal tax = Constant.BD_ZERO;
	private TermHelper termHelper=new TermHelper();
	private Titemdefinition titemdef;
	/**
	 * Tariff built by the most recent calculateTax, exposed through getRate.
	 */
	private Tariff rate;
	private Tsubsystemtransactionevent event;
	/**
	 * Current juridical record of the holder, or null when none exists; read by verifyPerson.
	 */
	private Tbasicinformationjuridical lTbasicinformationjuridical = null;

	/**
	 * Both queries select the current person links of an account. getCperson appends
	 * CONDITION_ACCOUNT to this one to keep only TIT and PRI relations, while getAllCperson uses
	 * the next one as it stands.
	 */
	private static final String HQL_TPERSONACCOUNT = " from com.torravio.hb.persistence.acco.person.Tpersonaccount t "
			+ "where t.pk.cpersona_compania = :compania and " + "t.pk.ccuenta = :ccuenta and t.pk.fhasta = :fhasta ";
	private static final String HQL_TPERSONALLACCOUNT = " from com.torravio.hb.persistence.acco.person.Tpersonaccount t "
			+ "where t.pk.cpersona_compania = :compania and " + "t.pk.ccuenta = :ccuenta and t.pk.fhasta = :fhasta";

	private static final String HQL_TPERSONJUR = " from com.torravio.hb.persistence.person.juri.Tbasicinformationjuridical tbi "
			+ "where tbi.pk.cpersona = :cpersona and tbi.pk.fhasta = :fhasta";

	private static final String CONDITION_ACCOUNT = " and t.crelacionproducto in ('TIT', 'PRI')";

	/**
	 * Returns the tax for pAmount on account pcuenta, or zero when an exemption applies. Example:
	 * take a natural person with no person or account exemption, a transaction other than 3010,
	 * 3011 or 9765, VALIDATETERM on, a term of 180 and a VALIDATEDAYSTERM of 360. That person is
	 * taxed through calculateTax.
	 */
	public BigDecimal executeNormal(FinancialRequest pFinancialRequest, String pcuenta,BigDecimal pAmount)
			throws Exception {
		
		// Read before the checks because verifyPerson compares enterprise types against these
		// codes.
		Configuration properties = PropertiesHandler.getConfig("term");
		this.financiera_publica =properties.getString("financial_public");
		this.financiera_privada =properties.getString("financial_private");
		this.isCodigoTipoCliente=properties.getString("isCodigoTipoCliente");
		String ccuenta = pcuenta;
		Integer compania = pFinancialRequest.getCompany();
		TaccountKey keyAccount;
		// DEFAULT_EXPIRY_TIMESTAMP selects the current version of a record; every lookup below
		// uses the same key pattern.
		keyAccount = new TaccountKey(ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, compania);
		taccount = (Taccount) Helper.getBean(Taccount.class, keyAccount);
		// The subsystem's PAYMENTAX event supplies the subsystem, transaction, version and item
		// that calculateTax prices with.
		event=FinancialHelper.getInstance().getTsubsystemtransactionevent(this.taccount.getCsubsistema(), ProcessTypes.PAYMENTAX.getProcess(), this.taccount.getPk().getCpersona_compania());
		// Must run before the juridical query, which reads the tperson set here.
		verifyParameters(ccuenta, compania,pFinancialRequest,taccount.getCsubsistema());
		UtilHB utilHB = new UtilHB(HQL_TPERSONJUR);
		utilHB.setInteger("cpersona", tperson.getPk().getCpersona());
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		// May be null; verifyPerson then skips its entity-type rules.
		this.lTbasicinformationjuridical = (Tbasicinformationjuridical) utilHB.getObject();
		Boolean isTax=true;

		// A person exemption (VALIDATEPERSON on) or an account exemption (VALIDATEACCOUNT on) ends
		// in zero tax. Otherwise natural persons (NAT) are taxed when the term check or the
		// obligations check passes, and the obligations check runs only if the term check fails.
		// Every other person type is decided by verifyPerson.
		if (!verifyPersona() && !verifyAccount(validateaccount)) {
			if (this.tperson.getCtipopersona().compareTo("NAT") == 0)
				 isTax=(verifyTerm(validateterm,pFinancialRequest) || verifyObligations(validateobligations,ccuenta, compania));
			else 	
			isTax=(verifyPerson(pFinancialRequest));
		}else{
		 isTax=false;
		}
		if (isTax){
			return calculateTax(pFinancialRequest, pAmount);
		}else{
			return BigDecimal.ZERO;
		}
	}

	/**
	 * verifica si la persona esta ecenta del impuesto
	 */
	private boolean verifyPersona() {
		// A null flag counts as not exempt; only the exact value "1" exempts.
		return validateperson && this.tperson.getExoneradoimpuesto() != null
				&& this.tperson.getExoneradoimpuesto().compareTo("1") == 0;
	}

	/**
	 * The parameter hides the field of the same name; both callers pass that field.
	 */
	private Boolean verifyTerm(Boolean validateterm,FinancialRequest pFinancialRequest) throws Exception {
		// For these transactions the stored term is replaced by the days from opening to the
		// accounting date, counted on the term account's calculation base. For any other
		// transaction the term from verifyParameters is kept. The new value stays in plazo for any
		// later check.
		if (pFinancialRequest.getTransaction().equals("3011")
		|| pFinancialRequest.getTransaction().equals("3010")
		|| pFinancialRequest.getTransaction().equals("9765")){
            TtermaccountKey key = new TtermaccountKey(this.taccount.getPk().getCcuenta(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, this.taccount.getPk().getCpersona_compania());
            Ttermaccount ttermaccount =  (Ttermaccount) Helper.getBean(Ttermaccount.class, key);
            CalculationBase base = setCalculationBase(ttermaccount.getCbasecalculo());
            Dates date = new Dates(pFinancialRequest.getAccountingDate(), base);
            Dates fapertura = new Dates(taccount.getFapertura(), base);
            plazo= date.substract(fapertura);
		}
		
		// True only when VALIDATETERM is on, both values exist and the term is strictly shorter.
		// For example, 359 against 360 gives true and 360 against 360 gives false.
		return (validateterm && this.plazo != null && this.daysTerm != null && (this.plazo.intValue() < this.daysTerm.intValue()));
	}
	   
	
    /**
     * Any text not listed falls through to B365365, and a null base throws NullPointerException at
     * the first compareTo.
     */
    public CalculationBase setCalculationBase(String base) {
        if (base.compareTo("360/360")== 0) {	
        	return CalculationBase.B360360;
        }else if (base.compareTo("365/360")== 0){
        	return CalculationBase.B365360;
        }else if (base.compareTo("360/365")== 0){
        	return CalculationBase.B360365;
        }else{
        	return CalculationBase.B365365;
        }
    }
    
	/**
	 * verifica si la persona pertenece a una financiera publica o una ong
	 */
	private Boolean verifyPerson(FinancialRequest pFinancialRequest) throws Exception{
		// Starts true, so any type other than JUR, or a juridical person without a juridical
		// record, is taxed.
		Boolean exentpersonjur = true;
		if (this.tperson.getCtipopersona().equals("JUR")) {
			TorravioLogger.getLogger().info("Entra a exonera persona juridico");
			 exentpersonjur = true;
			String ctipoempresa = null;
			String sinfinesdelucro = null;
			String controlado = null;
			if (this.lTbasicinformationjuridical != null) {
				
				 ctipoempresa = this.lTbasicinformationjuridical.getCtipoempresa();
				TorravioLogger.getLogger().info("Entra a exonera persona juridico ctipoempresa" +ctipoempresa);
			     // Only when the configuration value is "1" is the stored type replaced by its
			     // client-type code, so the comparisons below then use that code.
			     if(isCodigoTipoCliente!= null&& ctipoempresa!= null &&  isCodigoTipoCliente.compareTo("1")==0)
			     {
			    	 Tenterprisetypeid tenterprisetypeid=(Tenterprisetypeid) Helper.getBean(Tenterprisetypeid.class, ctipoempresa);
			    	 ctipoempresa= tenterprisetypeid.getCodigotipocliente();
			     }
			     
				 sinfinesdelucro = this.lTbasicinformationjuridical.getSinfinesdelucro();
				 controlado = this.lTbasicinformationjuridical.getControlado();
				TorravioLogger.getLogger().info("Entra a exonera persona juridico" + ctipoempresa + "-"+ sinfinesdelucro + "-" + controlado);
				// Returns false, meaning no tax, for these cases in order: the non-profit flag is
				// "1"; the type equals the public financial code; the type is neither public nor
				// private financial and the term check fails. A private financial entity, or a
				// null type, reaches the final true.
				if (sinfinesdelucro != null && sinfinesdelucro.compareTo("1") == 0) {
					return false;
				}
				if (ctipoempresa != null&& ctipoempresa.compareTo(this.financiera_publica) == 0)
					return false;
				if (ctipoempresa != null 
							&& ctipoempresa.compareTo(this.financiera_privada) != 0
							&& ctipoempresa.compareTo(this.financiera_publica) != 0
							&& !verifyTerm(validateterm,pFinancialRequest))
					return false;
            }
        }
		return exentpersonjur;
	}

	/**
	 * valida si la cuenta tiene obligaciones con el banco
	 */
	private Boolean verifyObligations(Boolean validateobligations,String ccuenta, Integer compania) throws Exception {
		// Returns true when a linked person has overdraws according to the database function, or,
		// with VALIDATEOVERDRAW on, when TermHelper finds overdraw or loan accounts.
		Boolean hasObligations = false;
			Boolean overdrawsaccounts=false;
			Boolean loanaccounts=false;
			List<Tpersonaccount> lTpersonallaccount = null;
            // With INTERFAZHANDLETERM on, each person linked to the account, whatever the
            // relation, is checked through FOVERDRAWS. A result equal to Constant.BD_ONE_INTEGER
            // marks obligations and stops the loop.
            if (validateinterface){
            	lTpersonallaccount=getAllCperson(ccuenta, compania);
	    		for (Tpersonaccount tcuepers : lTpersonallaccount) {
	    			Integer CPERSONA = tcuepers.getPk().getCpersona();
					// Each check opens its own session and closes it in finally, even when the
					// query or the conversion throws.
					Session session = HbSession.getInstance().openSession();
					try {
					SQLQuery qry = session.createSQLQuery("select FOVERDRAWS (?) from dual");
					qry.setInteger(0, CPERSONA);
					Integer cadena= (Integer) BeanManager.convertObject(qry.uniqueResult(), Integer.class);
	    			hasObligations= cadena.equals(Constant.BD_ONE_INTEGER);
					} finally {
						session.close();
					}
	    			if(hasObligations)
	    				break;
	    		}
            	
            }
            // The TermHelper checks run only when VALIDATEOVERDRAW is on and the interface check
            // found nothing.
            if (validateobligations && !hasObligations){
				 overdrawsaccounts=termHelper.hasOverdraw(taccount);
				 loanaccounts=termHelper.hasLoanAccounts(taccount);
			    if (overdrawsaccounts || loanaccounts)
			    	hasObligations=true;
            }
		return hasObligations;
	}

	/**
	 * verifica si la cuenta esta exenta de impuesto
	 */
	private Boolean verifyAccount(Boolean validateAccount) throws Exception {
		// Same rule as verifyPersona, applied to the account: exempt only when VALIDATEACCOUNT is
		// on and the flag is exactly "1".
		return (validateAccount && this.taccount.getExoneradoimpuesto() != null
				&& this.taccount.getExoneradoimpuesto().compareTo("1") == 0);
	}

	/**
	 * Holders only: current links with relation TIT or PRI.
	 */
	private List<Tpersonaccount> getCperson(String ccuenta, Integer compania) throws Exception {
		UtilHB utilHB = new UtilHB(HQL_TPERSONACCOUNT + CONDITION_ACCOUNT);
		utilHB.setString("ccuenta", ccuenta);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setInteger("compania", compania);
		return utilHB.getList(false);
	}

	/**
	 * Every current link regardless of relation, used for the FOVERDRAWS check.
	 */
	private List<Tpersonaccount> getAllCperson(String ccuenta, Integer compania) throws Exception {
		UtilHB utilHB = new UtilHB(HQL_TPERSONALLACCOUNT);
		utilHB.setString("ccuenta", ccuenta);
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setInteger("compania", compania);
		return utilHB.getList(false);
	}
	
	/**
	 * Retargets a clone rather than pFinancialRequest. The clone's items are cleared and its
	 * subsystem, transaction and version are set from the event, and then the Tariff prices
	 * pAmount with the event's item.
	 */
	private BigDecimal calculateTax(FinancialRequest pFinancialRequest, BigDecimal pAmount) throws Exception {
	    FinancialRequest financialRequest = pFinancialRequest.cloneMe();
        financialRequest.cleanItems();
        financialRequest.setSubsystem(this.event.getCsubsistema_transaccion());
        financialRequest.setTransaction(this.event.getCtransaccion());
        financialRequest.setVersion(this.event.getVersiontransaccion());
        this.rate = new Tariff(taccount, financialRequest, this.event.getRubro(), pAmount);
        this.tax = rate.calculate();
        return this.tax;
	}

    /**
     * Null until calculateTax has run on this instance.
     */
    public Tariff getRate() {
		return this.rate;
	}
    
    public Titemdefinition getTitemdef() {
		return this.titemdef;
	}

	/**
	 * Fills plazo, cpersona, tperson and the switches. The subsystem code decides whether the term
	 * comes from the view-account record or the term-account record.
	 */
	private void verifyParameters(String ccuenta, Integer compania,FinancialRequest pFinancialRequest,String subsistema) throws Exception {
		if(subsistema.compareTo(SubsystemTypes.VIEW.getCode())==0){
			TviewaccountKey viewKey= new TviewaccountKey(ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, compania);
			Tviewaccount viewBean =(Tviewaccount) Helper.getBean(Tviewaccount.class, viewKey);
			this.plazo= viewBean.getPlazo();
		}else{
			TtermaccountKey KeyTermAccount = new TtermaccountKey(ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,compania);
			Ttermaccount termaccount = (Ttermaccount) Helper.getBean(Ttermaccount.class, KeyTermAccount);
			this.plazo = termaccount.getPlazo();
		}
		List<Tpersonaccount> lTpersonaccount = getCperson(ccuenta, compania);
		// When several TIT or PRI rows exist, the last one in list order becomes the holder; when
		// there are none, cpersona keeps its previous value.
		for (Tpersonaccount tcuentaspersona : lTpersonaccount) {
			if (tcuentaspersona.getCrelacionproducto().equals("TIT") || tcuentaspersona.getCrelacionproducto().equals("PRI"))
				this.cpersona = tcuentaspersona.getPk().getCpersona();
		}
			TpersonKey keyPerson = new TpersonKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			this.tperson = (Tperson) Helper.getBean(Tperson.class, keyPerson);
			// Each switch below is read the same way, and a missing parameter row leaves its field
			// unchanged. VALIDATEOVERDRAW drives validateobligations, and INTERFAZHANDLETERM
			// drives validateinterface.
			TsystemparametercompanyKey KeyLoan = new TsystemparametercompanyKey(pFinancialRequest.getCompany(),"VALIDATELOAN",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tsystemparametercompany loan = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, KeyLoan);
		if(loan!= null){
			Integer validate = loan.getValornumerico().intValue();
			this.validateloan = validate.compareTo(Constant.BD_ONE_INTEGER) == 0;
		}
			TsystemparametercompanyKey KeyAccount = new TsystemparametercompanyKey(pFinancialRequest.getCompany(),"VALIDATEACCOUNT",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tsystemparametercompany account = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, KeyAccount);
			if(account!= null){
			Integer validate = account.getValornumerico().intValue();
			this.validateaccount = validate.compareTo(Constant.BD_ONE_INTEGER) == 0;
			}
			TsystemparametercompanyKey KeyPerson = new TsystemparametercompanyKey(pFinancialRequest.getCompany(),"VALIDATEPERSON",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tsystemparametercompany person = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, KeyPerson);
			if(person!= null){
			Integer validate = person.getValornumerico().intValue();
			this.validateperson = validate.compareTo(Constant.BD_ONE_INTEGER) == 0;
			}
			TsystemparametercompanyKey KeyTerm = new TsystemparametercompanyKey(pFinancialRequest.getCompany(),"VALIDATETERM",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tsystemparametercompany term = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, KeyTerm);
			if(term!= null){
			Integer validate = term.getValornumerico().intValue();
			this.validateterm = validate.compareTo(Constant.BD_ONE_INTEGER) == 0;
			}
			TsystemparametercompanyKey KeyOverdraw = new TsystemparametercompanyKey(pFinancialRequest.getCompany(),"VALIDATEOVERDRAW",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tsystemparametercompany overdraw = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, KeyOverdraw);
			if(overdraw!= null){
			Integer validate = overdraw.getValornumerico().intValue();
			this.validateobligations = validate.compareTo(Constant.BD_ONE_INTEGER) == 0;
			}
			TsystemparametercompanyKey KeyDays = new TsystemparametercompanyKey(pFinancialRequest.getCompany(),"VALIDATEDAYSTERM",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tsystemparametercompany days = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, KeyDays);
			if(days!=  null){
			// Kept as a number rather than a switch: it is the day threshold for verifyTerm.
			this.daysTerm = days.getValornumerico().intValue();
			}
			TsystemparametercompanyKey Keyinterface = new TsystemparametercompanyKey(pFinancialRequest.getCompany(),"INTERFAZHANDLETERM",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tsystemparametercompany handleinterface = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, Keyinterface);
		if(handleinterface!= null){
			Integer validate = handleinterface.getValornumerico().intValue();
			this.validateinterface = validate.compareTo(Constant.BD_ONE_INTEGER) == 0;
		}
	}

	/**
	 * Returns the detail untouched; the tax logic runs only through executeNormal.
	 */
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		return pDetail;
	}

}
