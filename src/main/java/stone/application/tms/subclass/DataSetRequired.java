/*
 * Names, by its identification, a data set the terminal asks for.
 */
package stone.application.tms.subclass;

import stone.application.xml.classes.DataSetIdentification;

public class DataSetRequired {

    public DataSetIdentification Identification;
}
