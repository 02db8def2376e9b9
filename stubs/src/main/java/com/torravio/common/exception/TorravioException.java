// Stand-in for the platform: a business error with a code and a message whose {n} take the parameters.
package com.torravio.common.exception;

import java.text.MessageFormat;

public class TorravioException extends RuntimeException {

    private final String code;

    public TorravioException(String code, String message, Object... params) {
        super(params == null || params.length == 0 ? message : MessageFormat.format(message, params));
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
