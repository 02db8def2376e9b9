/*
 * Produces the amount of a term account in words, plus number-formatting helpers. convertirLetras
 * runs a native SQL query for the account and takes the MONTO column of the last row as a string.
 * It splits that string at the dot and passes the integer part to ConvertNumberToLetter, then
 * appends the decimals as a fraction of 100. The result is also stored in the public field
 * numletras. formatearNumero and formatearNumero2 format BigDecimals for a locale. execute does no
 * query work.
 */
package com.torravio.term.query;

import com.torravio.common.BeanManager;
import com.torravio.common.ConvertNumberToLetter;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class NumberToLetters extends QueryCommand {
    /**
     * Starts numero at 0; the overloaded constructor sets it to the given value instead.
     */
    public NumberToLetters()
        {
            numero=0;
        }
            public NumberToLetters(int n)
            {
                    numero=n;
            }
            /**
             * This public field is not read by convertirLetras, whose local variable numero
             * shadows it.
             */
            public int numero;
                public String importeparcial;
                public String num;
            public String numletra;
            public String numletras;
            public String numletram;
            public String numletradm;
            public String numletracm;
            public String numletramm;
            public String numletradmm;
            /**
             * Native SQL with the named parameter :cuenta; both fhasta literals select the current
             * row of the account and of its term record. The third select item, at index 2, is
             * TP.MONTO, which convertirLetras reads.
             */
            private String sqlplazo = " SELECT TC.CCUENTA CCUENTA,  TC.NOMBRECUENTA NOMBRE,  TP.MONTO MONTO,  TC.FAPERTURA FAPERTURA ,  TP.FVENCIMIENTO FVENCIMIENTO,  TP.TASAEFECTIVA TASA,  TP.RENOVACIONAUTOMATICA RENOVACION,  TP.PLAZO PLAZO,TOF.NOMBRE AS AGENCIA,  CAST (TP.MONTO AS VARCHAR(15)) AS MONTOSTRING,  CAST (TP.MONTO AS INTEGER) AS MONTOINTEGER  FROM  TCUENTA TC,TCUENTAPLAZO TP,TOFICINAS TOF  WHERE  TC.CCUENTA = :cuenta   AND TC.CCUENTA=TP.CCUENTA      AND TC.FHASTA = TOF.FHASTA      AND TC.COFICINA = TOF.COFICINA  AND TC.FHASTA = '2999-12-31 00:00:00.0'  AND TP.FHASTA = '2999-12-31 00:00:00.0'";

        /**
         * Opens a scroll for the account, keeps the MONTO of the last row returned, and converts
         * it into words followed by " Y " and the decimal digits over 100.
         */
        public String convertirLetras( String cuenta)
            throws HibernateException,
                Exception {

            SQLQuery query = Helper.getSession()
                                       .createSQLQuery(sqlplazo);
            
            query.setString("cuenta",
                                              cuenta);

            ScrollableResults rSet = query.scroll();
            // If the query returns no row, this default is used and the result is the words for 1
            // followed by " Y 00/100".
            String numero = "1.00";

            try {
                // Each row overwrites numero, so when there are several rows, only the last one's
                // amount is converted.
                while (rSet.next()) {
                    Object[] record = rSet.get();
                    numero = (String) BeanManager.convertObject(record[2],
                            String.class);
                }
            } finally {
                // The scroll is closed in finally, so the cursor is released even when the
                // conversion of a row throws.
                rSet.close();
            }

            // Parte entera y parte decimal del monto
            String xx = numero.split("\\.")[0];
            // The string must contain a dot; without one, index 1 does not exist and an
            // ArrayIndexOutOfBoundsException is thrown.
            String yy = numero.split("\\.")[1];

            ConvertNumberToLetter cv=new ConvertNumberToLetter();
            // For example, "1500.25" gives xx "1500" and yy "25", so the result is the words for
            // 1500 followed by " Y 25/100".
            numletras = cv.toLetters(xx)+ " Y "+yy+"/100";
            return numletras;
        }  

        /**
         * Rounds half-up to nDecimales with setScale before formatting; subtracting zero leaves
         * the value unchanged. For example, 1234.567 with 2 decimals and Locale.US gives
         * "1,234.57".
         */
        public String formatearNumero(BigDecimal importe, int nDecimales,
        Locale locale) {
        return NumberFormat.getNumberInstance(locale).format(importe.subtract(new BigDecimal(0)).
        setScale(nDecimales, BigDecimal.ROUND_HALF_UP));
        }

        /**
         * Treats a null amount as 0 and a null locale as the JVM default. Setting both minimum and
         * maximum fraction digits fixes the number of decimals, so 1234.5 with 2 decimals,
         * Locale.US and no grouping gives "1234.50".
         */
        public String formatearNumero2(BigDecimal importe, int nDecimales,
                Locale locale,boolean agrupador) {
                if (importe == null) {
                        importe = new BigDecimal("0");
                }

                if (locale == null) {
                        locale = Locale.getDefault();
                }

                NumberFormat formateo=NumberFormat.getNumberInstance(locale);

				formateo.setGroupingUsed(agrupador);
                formateo.setMaximumFractionDigits(nDecimales);
                formateo.setMinimumFractionDigits(nDecimales);
                return formateo.format(importe);
        }
        
	/**
	 * Ignores its argument and returns null.
	 */
	@Override
	public Detail execute(Detail arg0) throws Exception {
		return null;
	}


  }
