package stone.application.tms;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import stone.application.tms.subclass.StatusReportData;

/**
 * Status report sent to the terminal manager to activate a stone code.
 */
@XStreamAlias("StatusReportRequest")
public class StatusReportRequest {

    public StatusReportData data;
}
