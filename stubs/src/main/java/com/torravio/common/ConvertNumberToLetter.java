// Stand-in for the platform: spells a whole amount out in Spanish words, in capitals.
package com.torravio.common;

public class ConvertNumberToLetter {

    private static final String[] UNITS = {"", "UNO", "DOS", "TRES", "CUATRO", "CINCO", "SEIS", "SIETE", "OCHO",
        "NUEVE", "DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE", "DIECISEIS", "DIECISIETE", "DIECIOCHO",
        "DIECINUEVE", "VEINTE", "VEINTIUNO", "VEINTIDOS", "VEINTITRES", "VEINTICUATRO", "VEINTICINCO",
        "VEINTISEIS", "VEINTISIETE", "VEINTIOCHO", "VEINTINUEVE"};

    private static final String[] TENS = {"", "", "", "TREINTA", "CUARENTA", "CINCUENTA", "SESENTA", "SETENTA",
        "OCHENTA", "NOVENTA"};

    private static final String[] HUNDREDS = {"", "CIENTO", "DOSCIENTOS", "TRESCIENTOS", "CUATROCIENTOS",
        "QUINIENTOS", "SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS", "NOVECIENTOS"};

    /** Spells out the whole number in the text: "1500" gives "MIL QUINIENTOS", "21000" "VEINTIUN MIL". */
    public String toLetters(String number) {
        long n = Long.parseLong(number.trim());
        return n == 0 ? "CERO" : spell(n);
    }

    private String spell(long n) {
        if (n >= 1000000L) {
            long m = n / 1000000L;
            return join(m == 1 ? "UN MILLON" : shorten(spell(m)) + " MILLONES", spell(n % 1000000L));
        }
        if (n >= 1000L) {
            long t = n / 1000L;
            return join(t == 1 ? "MIL" : shorten(spell(t)) + " MIL", spell(n % 1000L));
        }
        int r = (int) n % 100;
        String tens = r < 30 ? UNITS[r] : TENS[r / 10] + (r % 10 == 0 ? "" : " Y " + UNITS[r % 10]);
        return n == 100 ? "CIEN" : join(HUNDREDS[(int) n / 100], tens);
    }

    /** "UNO" becomes "UN" before MIL and MILLONES. */
    private static String shorten(String words) {
        return words.endsWith("UNO") ? words.substring(0, words.length() - 1) : words;
    }

    private static String join(String a, String b) {
        return a.isEmpty() ? b : b.isEmpty() ? a : a + " " + b;
    }
}
