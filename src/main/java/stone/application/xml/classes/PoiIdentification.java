/*
 * Names the POI by type, issuer and identification; Type and Issuer take constants of the same
 * party enum.
 */
package stone.application.xml.classes;

import stone.application.xml.enums.PartyTypeCodeEnum;

public class PoiIdentification {

    public PartyTypeCodeEnum Type;
    public PartyTypeCodeEnum Issuer;
    public String Identification;
}
