// Stand-in for the platform: the forms of payment that fund a solicitude.
package com.torravio.fin.helper;

public enum PaymentTypes {
    DEB
}
