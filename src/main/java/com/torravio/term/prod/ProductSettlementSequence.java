/*
 * Assigns settlement sequence numbers to the rows of the TPRODUCTOLIQUIDACION table in a Detail
 * whose SLIQUIDACION is blank. For each such row it builds a key from subsystem, product group and
 * product, reads the highest stored sequence for that key the first time the key appears, and
 * counts up from there. Rows that already carry a number are left untouched and do not move the
 * count. The reverse path returns the detail unchanged.
 */
package com.torravio.term.prod;

import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.HashMap;
import java.util.Map;

public class ProductSettlementSequence extends MaintenanceCommand {

    /**
     * Returns the highest stored sequence for one subsystem, product group and product, always
     * limited to company 2; with no matching rows the aggregate yields null.
     */
    public static String HQL_PRODUCTOLIQUIDACION = "SELECT max(t.pk.sliquidacion) FROM com.torravio.hb.persistence.soli.Tproductliquidation t WHERE t.pk.csubsistema= :subsistema AND t.pk.cgrupoproducto= :grupo AND t.pk.cproducto= :producto AND t.pk.cpersona_compania= 2 ";

    boolean indi = true;
    
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tabla = pDetail.findTableByName("TPRODUCTOLIQUIDACION");
        if (tabla != null) {
            // Local to the call, so every execution queries the database again for each product it
            // meets.
            Map<String, Integer> numeros = new HashMap<String, Integer>();
            for (Record rec : tabla.getRecords()) {
                if (rec.findFieldByName("SLIQUIDACION").getStringValue() == null ||
                    rec.findFieldByName("SLIQUIDACION").getStringValue().compareTo("")==0) {
                    Field subsistema = rec.findFieldByName("CSUBSISTEMA");
                    Field grupo = rec.findFieldByName("CGRUPOPRODUCTO");
                    Field producto = rec.findFieldByName("CPRODUCTO");
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    // Values become text by concatenation, so a null field value is sent as the
                    // text null.
                    parameters.put("subsistema", subsistema.getValue() + "");
                    parameters.put("grupo", grupo.getValue() + "");
                    parameters.put("producto", producto.getValue() + "");
                    // The maximum is read once per product. After that, numbering goes
                    // on locally. For example, if the stored max is 4, two blank records get 5 and
                    // 6.
                    String clave = subsistema.getValue() + "|" + grupo.getValue() + "|" + producto.getValue();
                    Integer numero = numeros.get(clave);
                    if (numero == null) {
                        // Starting at zero makes the first number 1 when nothing is stored for the
                        // product.
                        numero = 0;
                        UtilHB utilHB = new UtilHB();
                        utilHB.setSentence(HQL_PRODUCTOLIQUIDACION);
                        utilHB.setParametersValue(parameters);
                        utilHB.setReadonly(true);
                        Object secuencia = utilHB.getObject();
                        if (secuencia != null) {
                            numero=(Integer)secuencia;
                            indi=false;
                        }
                    }
                    numero++;
                    numeros.put(clave, numero);
                    rec.findFieldByName("SLIQUIDACION").setValue(numero);
                }
            }
        }
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
