/*
 * Checks that a term solicitude named by the CSOLICITUD field may go on to liquidation. It returns
 * the Detail unchanged when the checks pass and throws a TorravioException when one fails. execute
 * loads the term solicitude into a field in filldata. verifydata then reads that field to find the
 * base solicitude, the product's liquidation settings and the solicitude's liquidation records, so
 * filldata must run first on each call.
 */
package com.torravio.term.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.soli.Tproductliquidation;
import com.torravio.hb.persistence.soli.Tsolicitude;
import com.torravio.hb.persistence.soli.Tsolicitudeliquidation;
import com.torravio.hb.persistence.soli.term.Ttermsolicitude;
import com.torravio.hb.persistence.soli.term.TtermsolicitudeKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.solicitude.helper.SolicitudeHelper;
import com.torravio.term.acco.TypesExoneration;
import com.torravio.term.validate.TermVerifyControlField;

import java.util.ArrayList;
import java.util.List;

public class VerifyTsolicitudeliquidation extends QueryCommand {

	/**
	 * Set by filldata and read by verifydata, so the instance carries the current call's term
	 * solicitude between the two steps.
	 */
	private Ttermsolicitude termsolicitude;

	/**
	 * Selects product liquidation rows for one company, subsystem, product group and product,
	 * limited to rows whose fhasta equals the timestamp bound to v_timestamp.
	 */
	private static String HQL_PRODUCT = "from com.torravio.hb.persistence.soli.Tproductliquidation prod " +
    " where prod.pk.cpersona_compania = :cia " + 
    " and prod.pk.csubsistema = :subsystem " +
    " and prod.pk.cgrupoproducto = :productgroup " +
    " and prod.pk.cproducto = :product " +
    " and prod.pk.fhasta = :v_timestamp ";
    
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		filldata(pDetail);
		verifydata();
		return pDetail;
	}
	
	/**
	 * Binds the solicitude's company, subsystem, product group and product, plus the application's
	 * default expiry timestamp, into HQL_PRODUCT and returns the matching rows. The result is cast
	 * to ArrayList, so the cast fails if getList returns any other List type.
	 */
	private List<Tproductliquidation> getTproductliquidation(Tsolicitude pTsolicitude) throws Exception{
        
        List<Tproductliquidation> listTproductliquidation = null;
        
        UtilHB utilHB = new UtilHB();
        
        utilHB.setSentence(HQL_PRODUCT);
        utilHB.setInteger("cia", pTsolicitude.getPk().getCpersona_compania());
        utilHB.setString("subsystem", pTsolicitude.getCsubsistema());
        utilHB.setString("productgroup", pTsolicitude.getCgrupoproducto());
        utilHB.setString("product", pTsolicitude.getCproducto());
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        
        listTproductliquidation = (ArrayList<Tproductliquidation>) utilHB.getList(false);
        return listTproductliquidation;
        
    }
	
	/**
	 * Finds the base solicitude by the company, solicitude number and sequence in the term
	 * solicitude key. A solicitude that is not exempt and whose product has liquidation settings
	 * must have liquidation records. Exempt solicitudes, and products with no settings, pass with
	 * no further query.
	 */
	private void verifydata() throws Exception{
        
        Tsolicitude solicitude = SolicitudeHelper.getInstance().getSolicitude(termsolicitude.getPk().getCpersona_compania(),
                termsolicitude.getPk().getCsolicitud(), 
                termsolicitude.getPk().getSecuencia());
        
        if(solicitude == null){
            throw new TorravioException("DPL027", "NUMERO DE SOLICITUD NO LOCALIZADA",
                    new Object[]{});
        }
        
        String vExonera = solicitude.getCindicadoroperacionexenta();
        
        // Only an indicator that differs from the EXONERATE type leads on to the liquidation
        // checks.
        if(vExonera.compareTo(TypesExoneration.EXONERATE.getType()) != 0){
            
            List <Tproductliquidation> listProductliquidation = getTproductliquidation(solicitude);
            
            // With no settings rows, nothing more is checked.
            if(listProductliquidation.size() > 0){
                
                List<Tsolicitudeliquidation> solicitudeLiquidations = new ArrayList<Tsolicitudeliquidation>();
                solicitudeLiquidations =
                    SolicitudeHelper.getInstance().getSolicitudeLiquidation(
                            termsolicitude.getPk().getCpersona_compania(), termsolicitude.getPk().getCsolicitud(), 1);
                
                // Only a null result raises DPL062, with the solicitude number as the single
                // message argument; any returned list, even an empty one, passes.
                if(solicitudeLiquidations == null){
                    throw new TorravioException("DPL062",
                                    "LA SOLICITUD {0} DEBE ENCONTRARSE EN LA TABLA DE LIQUIDACIONES", 
                                    new Object[] {String.valueOf(termsolicitude.getPk().getCsolicitud())});                    
                }
                
            }
        
        }
        
    }
    
	/**
	 * existField requires a CSOLICITUD field. Its value is converted to Long and used to load the
	 * Ttermsolicitude whose key is that number, the constant 1, the Detail's company and the
	 * default expiry timestamp. A missing row raises DPL029 naming the number.
	 */
	private void filldata(Detail pDetail) throws Exception {
		TermVerifyControlField verify = new TermVerifyControlField();

		verify.existField(pDetail, "CSOLICITUD");
		
		Long vSolicitud = (Long) BeanManager.convertObject(pDetail.findFieldByName("CSOLICITUD").getValue(), Long.class);
		TtermsolicitudeKey termsolicitudeKey = new TtermsolicitudeKey(vSolicitud, 1, pDetail.getCompany(),
				ApplicationDates.getDefaultExpiryTimestamp());
		this.termsolicitude = (Ttermsolicitude) Helper.getSession().get(Ttermsolicitude.class, termsolicitudeKey);
		if (this.termsolicitude == null)
			throw new TorravioException("DPL029", "SOLICITUD {0} NO LOCALIZADA.",
					new Object[] { vSolicitud });
	}

}
