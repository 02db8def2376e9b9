/*
 * For each account in TCUENTADOCUMENTOS, reads DOCUMENTONEGOCIABLE on the term row at the default
 * expiry timestamp. When it reads 1 and any current payout row uses a form other than EFE, the
 * payout rows are replaced. The replacement first reads the grouped sums and the highest sequence,
 * then expires the current rows. It then inserts one EFE row per group at 100 percent, numbered
 * after that maximum, and finally clears both renewal columns of the term row. Other accounts are
 * left unchanged.
 */
package com.torravio.term.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccountfordisbursement;
import com.torravio.hb.persistence.acco.TaccountfordisbursementKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class DeliveryDepositQuery extends MaintenanceCommand {

    /**
     * Name of the bind parameter that every query uses for the account number.
     */
    private String ccuentaGeneral = "ccuenta";

    /**
     * DOCUMENTONEGOCIABLE of the term row whose FHASTA is the default expiry timestamp.
     */
    private static String sQLESTADO = " select DOCUMENTONEGOCIABLE " +
                                      " from TCUENTAPLAZO " +
                                      " where CCUENTA=:ccuenta " +
                                      " and FHASTA =:fhasta";

    /**
     * Sums amounts over the current rows of the account, one row per group.
     */
    private static String sQLCALCULA = " SELECT CPERSONA_COMPANIA,CMONEDA,EVENTOCANCELACION,CGRUPOBALANCE,CATEGORIA," +
                                       " sum(MONTO) as MONTO" +
                                       " FROM TCUENTAPARADESEMBOLSO" +
                                       " WHERE CCUENTA=:ccuenta" +
                                       " AND FHASTA = :fhasta" +
                                       " GROUP BY CPERSONA_COMPANIA,CMONEDA,EVENTOCANCELACION,CGRUPOBALANCE,CATEGORIA";

    /**
     * Sets RENOVACIONAUTOMATICA and RENOVAINTERESES to '0' on that same term row.
     */
    private static String sQLACTUALIZAPLAZO = " UPDATE TCUENTAPLAZO " +
                                              " SET RENOVACIONAUTOMATICA='0'," +
                                              " RENOVAINTERESES='0' " +
                                              " WHERE ccuenta=:ccuenta " +
                                              " AND FHASTA = :fhasta";

    /**
     * Highest sequence over all payout rows of the account. There is no FHASTA filter, so new
     * numbers continue after expired rows as well as current ones.
     */
    private static String sQLSECUENCIA = " select max (SCUENTADESEMBOLSO) from TCUENTAPARADESEMBOLSO where ccuenta=:ccuenta";

    
    /**
     * Expires every current payout row of the account by setting FHASTA to the database time.
     */
    private static String sQLCADUCA = " update TCUENTAPARADESEMBOLSO " +
                                      " set FHASTA= :fechactual " +
                                      " where CCUENTA = :ccuenta " +
                                      " and FHASTA = :fhasta ";
    
    /**
     * Payment forms of the account's payout rows at the default expiry timestamp.
     */
    private static String sQLDESEMBOLSO=" SELECT CFORMADESEMBOLSO FROM TCUENTAPARADESEMBOLSO where  CCUENTA=:ccuenta and " +
                                        " FHASTA = :fhasta ";
    
    public Detail executeNormal(Detail detail) throws Exception {
        int estado=0;
        String temporal="";
        String ccuenta="";
        int secuencia=0;
        boolean indicador=false;
        // The table is dereferenced at once, so the detail must contain TCUENTADOCUMENTOS.
        Table table2 = detail.findTableByName("TCUENTADOCUMENTOS");
        Taccountfordisbursement taccountfordisbursement= null;
        TaccountfordisbursementKey taccountfordisbursementKey= null;
        List lista=null;
        
        Iterator rec = table2.getRecords().iterator();
        while (rec.hasNext()) {
            Record r = (Record)rec.next();
            // Reset for each record so one account's forms cannot trigger another account's
            // replacement.
            indicador=false;
            ccuenta = (String) r.findFieldByName("CCUENTA").getValue();
            // Only 1 goes on; 0 also comes back when the account has no matching term row.
            estado=this.obtenerEstadoDoc(ccuenta);
            if(estado==1){
                List listaDesembolso= this.obtenerDesembolso(ccuenta);
                for(int i=0;i<listaDesembolso.size();i++){
                    temporal=(String) listaDesembolso.get(i);
                    // Any form other than EFE, ignoring case, is enough. A NULL form reads as the
                    // text null and so counts too.
                    if(temporal.equalsIgnoreCase("EFE")==false){
                        indicador=true;
                        break;
                    }
                }
                if(indicador==true){
                    // New rows get the default expiry timestamp as FHASTA and the database time as
                    // FDESDE.
                    Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();
                    Timestamp factual = ApplicationDates.getInstance().getDataBaseTimestamp();
                    // Only reached when at least one current payout row exists, so MAX has a value
                    // to parse.
                    secuencia=this.obtenerSecuencia(ccuenta);
                    
                    List listaRegistros= this.obtenerRegistrosCalculados(ccuenta);
                    this.caducaFormasPago(ccuenta);
                    
                    // Adds one new row per group. For example, with highest sequence 3 and two
                    // groups, the rows get 4 and 5.
                    for(int i=0;i<listaRegistros.size();i++){
                        taccountfordisbursementKey = new TaccountfordisbursementKey();
                        taccountfordisbursementKey.setCcuenta(ccuenta);
                        taccountfordisbursementKey.setFhasta(fhasta);
                        
                        secuencia++;
                        taccountfordisbursementKey.setScuentadesembolso(secuencia);

                        taccountfordisbursement = new Taccountfordisbursement();
                        lista = (ArrayList)listaRegistros.get(i);
                        // Columns come back as text: 0 company, 1 currency, 2 cancellation event,
                        // 3 balance group, 4 category, 5 sum.
                        taccountfordisbursementKey.setCpersona_compania(Integer.parseInt(lista.get(0).toString()));
                         
                        taccountfordisbursement.setCmoneda((String)lista.get(1));
                         
                        taccountfordisbursement.setEventocancelacion((String)lista.get(2));
                         
                        taccountfordisbursement.setCgrupobalance((String)lista.get(3));
                         
                        taccountfordisbursement.setCategoria((String)lista.get(4));
                        // A NULL sum, as when every MONTO in the group is NULL, stays null; any
                        // other value is converted from text to BigDecimal.
                        if (lista.get(5) != null) {
                            taccountfordisbursement.setMonto((BigDecimal)BeanManager.convertObject(lista.get(5),BigDecimal.class));
                        } else {
                            taccountfordisbursement.setMonto(null);
                        }
                        
                        // The replacement carries form EFE at 100 percent, with concept, credit
                        // account, beneficiary, subsystem and accounting fields cleared.
                        taccountfordisbursement.setVersioncontrol(0);
                        taccountfordisbursement.setCconcepto(null);
                        taccountfordisbursement.setFdesde(factual);
                        taccountfordisbursement.setCformadesembolso("EFE");
                        taccountfordisbursement.setPorcentaje(Constant.BD_ONE_HUNDRED);
                        taccountfordisbursement.setCcuenta_credito(null);
                        taccountfordisbursement.setCpersona_beneficiario(null);
                        taccountfordisbursement.setIdentificacionbeneficiario(null);
                        taccountfordisbursement.setNombrebeneficiario(null);
                        taccountfordisbursement.setCsubsistema_operacion(null);
                        taccountfordisbursement.setCodigocontable(null);
                        taccountfordisbursement.setCcuenta_auxiliar(null);
                        taccountfordisbursement.setPk(taccountfordisbursementKey);
                        Helper.save(taccountfordisbursement);

                    }
                    
                    // Runs only for replaced accounts, after all inserts are saved.
                    SQLQuery sql1 = Helper.getSession().createSQLQuery(sQLACTUALIZAPLAZO);
                    sql1.setString(this.ccuentaGeneral, ccuenta);
                    sql1.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
                    sql1.executeUpdate();
                }
                
             
            }
        }
        return detail;
    }
    
    /**
     * Metodo que obtiene la secuencia mayor que existe, del detalle de pago para una cuenta
     * 
     * @param ccuenta
     * @return
     * @throws HibernateException
     * @throws Exception 
     */
    
    public int obtenerSecuencia(String ccuenta) throws HibernateException, Exception {
        // Keeps the last row read. A NULL result would become the text null, which
        // Integer.parseInt rejects.
        int secuencia = 0;
        SQLQuery sql = Helper.getSession().createSQLQuery(this.sQLSECUENCIA);
        sql.setString(this.ccuentaGeneral, ccuenta);
        ScrollableResults sr = sql.scroll();
        while (sr.next()) {
            secuencia = Integer.parseInt(String.valueOf(sr.get(0)));
        }
        sr.close();
        return secuencia;
    }
    
    /**
     * Metodo que obtiene el estado del documento negociable para una
     * cuenta
     * 
     * @param ccuenta
     * @return
     * @throws HibernateException
     * @throws Exception 
     */
    
    public int obtenerEstadoDoc(String ccuenta) throws HibernateException, Exception {
        // Returns 0 when no term row matches; with several rows the last one read wins. A NULL
        // value becomes the text null, which Integer.parseInt rejects.
        int estado = 0;
        SQLQuery sql = Helper.getSession().createSQLQuery(this.sQLESTADO);
        sql.setString(this.ccuentaGeneral, ccuenta);
        sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        ScrollableResults sr = sql.scroll();
        while (sr.next()) {
            estado = Integer.parseInt(String.valueOf(sr.get(0)));
        }
        sr.close();
        return estado;
    }
    
    /**
     * Returns every form as text in query order; an empty list means the account has no payout
     * rows at that timestamp.
     */
    private List<Object> obtenerDesembolso(String ccuenta) throws HibernateException, Exception {
        List<Object> desembolso = null;
        SQLQuery sql = Helper.getSession().createSQLQuery(this.sQLDESEMBOLSO);
        sql.setString(this.ccuentaGeneral, ccuenta);
        sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        ScrollableResults sr = sql.scroll();
        desembolso = new ArrayList();
        while (sr.next()) {
            desembolso.add(String.valueOf(sr.get(0)));
        }
        sr.close();
        return desembolso;
    }
    
    /**
     * Metodo que devuelve una lista de registros de forma de pago que se actualizaran
     * 
     * @param ccuenta
     * @return
     * @throws HibernateException
     * @throws Exception 
     */
    
    public List<Object> obtenerRegistrosCalculados(String ccuenta) throws HibernateException, Exception {

        // Column 0 is always converted with String.valueOf, while columns 1 to 5 keep NULL as
        // null.
        List<Object> listaRegistros = null;

        SQLQuery sql = Helper.getSession().createSQLQuery(this.sQLCALCULA);
        sql.setString(this.ccuentaGeneral, ccuenta);
        sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        ScrollableResults sr = sql.scroll();

        listaRegistros = new ArrayList();

        while (sr.next()) {

            List<Object> lista = new ArrayList();

            lista.add(String.valueOf(sr.get(0)));
            lista.add(sr.get(1) == null ? null : String.valueOf(sr.get(1)));
            lista.add(sr.get(2) == null ? null : String.valueOf(sr.get(2)));
            lista.add(sr.get(3) == null ? null : String.valueOf(sr.get(3)));
            lista.add(sr.get(4) == null ? null : String.valueOf(sr.get(4)));
            lista.add(sr.get(5) == null ? null : String.valueOf(sr.get(5)));

            listaRegistros.add(lista);

        }
        sr.close();

        return listaRegistros;

    }
    
    /**
     * Metodo que caduca la informacion de forma de pago antes de insertar los registros calculados
     * 
     * @param ccuenta
     * @throws HibernateException
     * @throws Exception 
     */
    
    public void caducaFormasPago(String ccuenta) throws HibernateException, Exception {

        // Must run after the sums and the sequence are read, since it changes FHASTA on every
        // current row of the account.
        SQLQuery sql = Helper.getSession().createSQLQuery(this.sQLCADUCA);

        // This timestamp comes from a separate call from the one that sets FDESDE in
        // executeNormal, so the two values may differ.
        Timestamp factual = ApplicationDates.getInstance().getDataBaseTimestamp();
        sql.setTimestamp("fechactual", factual);
        sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        sql.setString(this.ccuentaGeneral, ccuenta);
        sql.executeUpdate();

    }
   
    
    
    /**
     * Reversal does nothing and returns null.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return null;
    }

}
