// Stand-in for the platform: a product's hook into the solicitude process, which completes the product's part of a request.
package com.torravio.solicitude.common;

public abstract class AbstractProductSolicitude {

    /** Called when a solicitude of the product is entered or changed. */
    public abstract void process(AbstractSolicitude pAbstractSolicitude) throws Exception;
}
