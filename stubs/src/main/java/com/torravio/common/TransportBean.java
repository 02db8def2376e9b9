// Stand-in for the platform: the common type of the beans the platform carries and stores.
package com.torravio.common;

import java.io.Serializable;

public interface TransportBean extends Serializable {
}
