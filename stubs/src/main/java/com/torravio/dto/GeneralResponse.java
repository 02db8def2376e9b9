// Stand-in for the platform: the response of a request (code and user message).
package com.torravio.dto;

import java.io.Serializable;

public class GeneralResponse implements Serializable {

    private String code = "0";
    private String userMessage;

    public GeneralResponse() {
    }

    public GeneralResponse(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }
}
