// Stand-in for the platform: the report renderer. It renders no layout: the report it hands back (field
// REPORTE, Base64) lists the request's name, type and R_ fields, one "NAME = VALUE" line each.
package com.torravio.processor.report;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ReportProcessor {

    public void executeReportExternal(Detail pDetail) {
        StringBuilder text = new StringBuilder();
        for (Field f : pDetail.getFields()) {
            if (!"REPORTE".equals(f.getName())) {
                text.append(f.getName()).append(" = ").append(f.getValue()).append('\n');
            }
        }
        pDetail.findFieldByNameCreate("REPORTE")
            .setValue(Base64.getEncoder().encodeToString(text.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
