/*
 * The AID table's rows as parsed; null when no rows are present.
 */
package stone.application.xml.classes;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

@XStreamAlias("AidTable")
public class AidTable {

    public List<Aid> aids;
}
