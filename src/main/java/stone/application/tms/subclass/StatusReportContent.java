/*
 * Body of a status report: the POI's identification and the data sets it carries.
 */
package stone.application.tms.subclass;

import java.util.List;

import stone.application.xml.classes.PoiIdentification;

public class StatusReportContent {

    public PoiIdentification POIIdentification;
    public List<DataSet> dataSet;
}
