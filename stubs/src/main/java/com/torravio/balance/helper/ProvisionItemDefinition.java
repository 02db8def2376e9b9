// Stand-in for the platform: a rule, loaded by class name, that gives the item definition paired with a balance.
package com.torravio.balance.helper;

import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.trans.Titemdefinition;

public interface ProvisionItemDefinition {

    Titemdefinition execute(Tbalance pBalance) throws Exception;
}
