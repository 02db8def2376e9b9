// Stand-in for the platform: the report module's hook, called before and after a report is rendered.
package com.torravio.reports;

import com.torravio.dto.management.Detail;

public interface ReportCommand {

    Detail preReport(Detail pDetail) throws Exception;

    Detail postReport(Detail pDetail) throws Exception;
}
