/*
 * Status report with its header, security trailer and report content, as nested in both message
 * types.
 */
package stone.application.tms.subclass;

import stone.application.xml.classes.Header;
import stone.application.xml.classes.SecurityTrailer;

public class StatusReportData {

    public Header header;
    public SecurityTrailer securityTrailer;
    public StatusReportContent statusReport;
}
