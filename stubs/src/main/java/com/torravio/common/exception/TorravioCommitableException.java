// Stand-in for the platform: a business error after which the work done is still committed.
package com.torravio.common.exception;

public class TorravioCommitableException extends TorravioException {

    public TorravioCommitableException(String code, String message, Object... params) {
        super(code, message, params);
    }
}
