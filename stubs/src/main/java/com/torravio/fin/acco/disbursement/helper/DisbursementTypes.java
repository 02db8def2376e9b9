// Stand-in for the platform: the forms of disbursement (CFORMADESEMBOLSO).
package com.torravio.fin.acco.disbursement.helper;

public enum DisbursementTypes {
    /** Cash. */
    EFE,
    /** Cheque. */
    CHE,
    /** Credit to an account of the bank. */
    CRE,
    /** Credit to an account at another bank. */
    NOS
}
