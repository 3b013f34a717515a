/*
 * One data set of a status report or configuration answer: its identification and its content.
 */
package stone.application.tms.subclass;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import stone.application.xml.classes.DataSetIdentification;

@XStreamAlias("DataSet")
public class DataSet {

    public DataSetIdentification Identification;
    public Content content;

    public Content getContent() {
        return content;
    }
}
