/*
 * One component of the point of interaction in a status report: its type and the ids that name it.
 */
package stone.application.tms.subclass;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import stone.application.tms.enums.PoiComponentTypeCode;

@XStreamAlias("PoiComponent")
public class PoiComponent {

    public PoiComponentTypeCode Type;
    public PointOfInteractionComponentIdentification Identification;
}
