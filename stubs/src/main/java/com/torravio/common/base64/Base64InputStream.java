// Stand-in for the platform: Base64 decoding of report contents (the JDK's Base64).
package com.torravio.common.base64;

import java.util.Base64;

public final class Base64InputStream {

    private Base64InputStream() {
    }

    public static byte[] decodificar(String pData) {
        return Base64.getMimeDecoder().decode(pData);
    }
}
