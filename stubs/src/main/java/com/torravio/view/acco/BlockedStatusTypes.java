// Stand-in for the platform: the status codes of a funds block or retention.
package com.torravio.view.acco;

public enum BlockedStatusTypes {

    INGRESADA("ING"),
    LEVANTAMIENTO_TOTAL("LEV"),
    LEVANTAMIENTO_PARCIAL("PAR"),
    REVERSADO("REV");

    private String type;

    BlockedStatusTypes(String pType) {
        this.type = pType;
    }

    public String getType() throws Exception {
        return this.type;
    }
}
