// Stand-in for the platform: the actions a court order (providence) takes on a customer's products.
package com.torravio.view.maintenance;

public enum ActionBlockedTypes {

    FUNDSRETENTION("RET");

    private String type;

    ActionBlockedTypes(String pType) {
        this.type = pType;
    }

    public String getType() throws Exception {
        return this.type;
    }
}
