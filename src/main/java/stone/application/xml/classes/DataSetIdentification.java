/*
 * Names a data set by name, category, version and creation time; the capitalised fields keep those
 * names as elements.
 */
package stone.application.xml.classes;

import stone.application.xml.enums.DataSetCategoryCodeEnum;

public class DataSetIdentification {

    public String name;
    public DataSetCategoryCodeEnum Type;
    public String Version;
    public String creationDateTime;
}
