// Stand-in for the platform: a processor the platform loads by name and runs on a detail.
package com.torravio.processor;

import com.torravio.dto.management.Detail;

public abstract class AbstractProcessor {

    public abstract Detail execute(Detail pDetail) throws Exception;
}
