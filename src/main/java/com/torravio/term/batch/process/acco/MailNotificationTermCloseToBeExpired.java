/*
 * Tells a term account's client that the term is close to expiring, running only when the matching
 * process is in the process map. execute loads the account and hands it to process, which looks up
 * the client's first mobile phone among current person data and, if one exists, sends a fixed SMS
 * text. Without a phone, llenarCamposControl formats a template from the Messages properties with
 * the accounting date, the term's maturity date and the account number, then mails it to the
 * client's first address of type CE. When neither a phone nor an address exists, the call ends
 * with a TorravioException naming the account and the client.
 */
package com.torravio.term.batch.process.acco;

import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.MailMessage;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.term.Ttermaccount;
import com.torravio.hb.persistence.acco.term.TtermaccountKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.term.batch.helper.ProcessTypes;
import com.torravio.uci.sms.ComunicationToCellPhone;

import java.sql.Date;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class MailNotificationTermCloseToBeExpired implements ProcessorAccountBatchCommand{

    /**
     * Yields at most one number: the subquery picks the lowest telephone sequence among the
     * client's current rows of the given type, and the outer query matches only that row.
     */
    private static final String HQL_TELEFONOS ="select tel.numerotelefono from com.torravio.hb.persistence.person.Ttelephoneperson tel " +
                                               "where tel.pk.cpersona=:cpersona " +
                                                "and tel.pk.fhasta=:fhasta " +
                                                "and ctipotelefono=:tipo " +
                                                "and tel.pk.stelefono=(select min(tel.pk.stelefono) from com.torravio.hb.persistence.person.Ttelephoneperson tel " +
                                                                        "where tel.pk.cpersona=:cpersona " +
                                                                        "and tel.pk.fhasta=:fhasta " +
                                                                        "and ctipotelefono=:tipo)";
    
    /**
     * Same pattern for addresses: only the lowest address number among the client's current rows
     * of the given type is returned.
     */
    private static final String HQL_EMAIL ="select dir.direccion from com.torravio.hb.persistence.person.Taddressperson dir " +
                                                "where dir.pk.fhasta=:fhasta " +
                                                "and dir.ctipodireccion=:tipo "+
                                                "and dir.pk.cpersona=:cpersona " +
                                                "and dir.pk.numerodireccion=(select min(dir.pk.numerodireccion) from com.torravio.hb.persistence.person.Taddressperson dir " +
                                                                            "where dir.pk.fhasta=:fhasta " +
                                                                            "and dir.ctipodireccion=:tipo " +
                                                                            "and dir.pk.cpersona=:cpersona)";
    @Override
    public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception 
    {
         final BatchActionBean action = mProcess.get(ProcessTypes.TERM_NEXT_TO_BE_EXPIRED.getProcess());
         // A missing entry means this run does not include the notification, so nothing is sent
         // for the account.
         if (action == null){
             return;
         }
         ((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.TERM_NEXT_TO_BE_EXPIRED.getProcess());
         final BatchRequest br = ((Detail) pGeneralRequest).getBatchrequest();
         final Taccount taccount = TransactionHelper.getTransactionData().getAccount(br.getCompany(),br.getAccount());
         process(pGeneralRequest,taccount);
    }

    @Override
    public void execute(GeneralRequest pGeneralRequest, String account) throws Exception {
        
    }
    private void process(GeneralRequest pGeneralRequest, Taccount taccount) throws Exception 
    {
         Integer cia =  pGeneralRequest.getCompany();
         Date fcontable = pGeneralRequest.getAccountingDate();
         String ccuenta = taccount.getPk().getCcuenta();
         TorravioLogger.getLogger().debug ("CUENTA****" + ccuenta );
         Integer cpersona = taccount.getCpersona_cliente();
         @SuppressWarnings("rawtypes")
        UtilHB util = new UtilHB(HQL_TELEFONOS);
         // Binding the default expiry date limits the lookup to current records.
         util.setDate("fhasta",ApplicationDates.getDefaultExpiryDate());
         util.setInteger("cpersona",cpersona);
         util.setString ("tipo" , "CEL");
         util.setReadonly(true);
         String numerocelular= (String) util.getObject();
         TorravioLogger.getLogger().debug ("NUMEROCELULAR****" + numerocelular);
         
         // Mail is only the fallback: when a phone number exists, no mail is sent.
         if(numerocelular==null)
         {
             llenarCamposControl(cia,ccuenta,fcontable,cpersona);
         }
         else
         {
             Map<String,String> m;
             m= new HashMap<String, String>();
             // The SMS text is fixed and carries no account number or dates, unlike the mail
             // message.
             String mensaje="Estimado Cliente su póliza esta pronta de Cancelarse por favor acérquese a la oficina más cercana o comuníquese con nosotros, para realizar los trámites pertinentes."
                      +" Financiera Ejemplo";
             String numcel = (String) BeanManager.convertObject(numerocelular, String.class);
             // The map holds a single entry keyed by the number, so one message goes to one
             // recipient.
             m.put(numcel, mensaje);
             ComunicationToCellPhone cm=new ComunicationToCellPhone("");
             try
             {
                 cm.sendMessages(m);
             }
             finally
             {
                 // Closing in finally releases the connection even when sending throws.
                 cm.closeConnection();
             }
         }
         
    }
    private void llenarCamposControl(Integer cia, String ccuenta, Date fcontable, Integer cpersona) throws Exception 
    {
         PropertiesHandler msn = new PropertiesHandler("Messages");
         // The arguments passed below fill {0} with the accounting date, {1} with the maturity
         // date and {2} with the account number. MessageFormat ignores any of them the template
         // does not reference.
         String mensaje = msn.getStringValue("austro.term.expireTerm");
         TorravioLogger.getLogger().debug ("MENSAJE DEL PROPERTIES: "+mensaje );
         
         // The term account is read at its current record, keyed by account, default expiry
         // timestamp and company, to get its maturity date.
         TtermaccountKey cuentakey = new TtermaccountKey(ccuenta,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,cia);
         Ttermaccount cuentaplazo = (Ttermaccount)Helper.getBean(Ttermaccount.class,cuentakey);
         // Both dates are printed in dd-MM-yyyy form before being placed into the template.
         mensaje = MessageFormat.format(mensaje, new SimpleDateFormat("dd-MM-yyyy").format(fcontable),
                                        new SimpleDateFormat("dd-MM-yyyy").format(cuentaplazo.getFvencimiento()),
                                        ccuenta);
         @SuppressWarnings("rawtypes")
        UtilHB util = new UtilHB(HQL_EMAIL);
         util.setDate("fhasta",ApplicationDates.getDefaultExpiryDate());
         util.setInteger("cpersona",cpersona);
         util.setString ("tipo" , "CE");
         util.setReadonly(true);
         String email=(String) util.getObject();
         
         if(email!=null)
         {
            TorravioLogger.getLogger().debug ("EMAIL****" + email);
            // The address is lowercased and trimmed before it is used as the recipient.
            MailMessage mailmessage = new MailMessage("Comunicado de Vencimiento de su Póliza Financiera Ejemplo",mensaje, email.toLowerCase().trim());
            mailmessage.send();
         }
         else
         {
             // The person is loaded only to put the identification and legal name into the error
             // text.
             TpersonKey personkey = new TpersonKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
             Tperson person = (Tperson)Helper.getBean(Tperson.class,personkey);
             // Throwing leaves the account with no notification and carries the account,
             // identification and legal name as message arguments.
             throw new TorravioException("GEN666", "LA CUENTA {0} QUE CORRESPONDE AL CLIENTE {1}-{2} NO TIENE NI CELULAR NI MAIL REGISTRADO", new Object[]
                   {ccuenta,person.getIdentificacion(),person.getNombrelegal()} );
         }
         
    }

}
