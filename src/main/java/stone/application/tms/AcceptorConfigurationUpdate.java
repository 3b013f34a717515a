/*
 * XStream mapping of a terminal manager message: the request fills statusReportData, the answer is
 * read through data, then acceptorConfiguration, then dataSet. XStream leaves a field null when
 * its element is absent, so each level of that path needs a null check before the next is read.
 */
package stone.application.tms;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.List;

import stone.application.tms.subclass.DataSet;
import stone.application.tms.subclass.StatusReportData;

/**
 * Sent with statusReportData to ask for tables; the terminal manager answers in data with the
 * acceptor configuration's data sets.
 */
@XStreamAlias("AcceptorConfigurationUpdate")
public class AcceptorConfigurationUpdate {

    /**
     * Written and read as an attribute of the root element, not as a child element.
     */
    @XStreamAsAttribute
    public String xmlns;

    private StatusReportData statusReportData;

    private Data data;

    public StatusReportData getStatusReportData() {
        return statusReportData;
    }

    public void setStatusReportData(StatusReportData statusReportData) {
        this.statusReportData = statusReportData;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Only the answer carries this; a request leaves it null.
     */
    public static class Data {

        public AcceptorConfiguration acceptorConfiguration;

        public AcceptorConfiguration getAcceptorConfiguration() {
            return acceptorConfiguration;
        }
    }

    /**
     * Holds the data sets of the answer in the order they appear in the XML.
     */
    public static class AcceptorConfiguration {

        public List<DataSet> dataSet;

        public List<DataSet> getDataSet() {
            return dataSet;
        }
    }
}
