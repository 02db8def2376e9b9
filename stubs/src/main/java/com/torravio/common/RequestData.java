// Stand-in for the platform: the detail of the request being processed on this thread.
package com.torravio.common;

import com.torravio.dto.management.Detail;

public final class RequestData {

    private static final ThreadLocal<Detail> DETAIL = new ThreadLocal<Detail>();

    private RequestData() {
    }

    public static Detail getDetail() {
        return DETAIL.get();
    }

    /** Makes the detail the thread's current request. */
    public static void setSession(Detail pDetail) {
        DETAIL.set(pDetail);
    }
}
