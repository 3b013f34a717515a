/*
 * Party types for the POI's type and issuer: the originating POI or the terminal manager.
 */
package stone.application.xml.enums;

public enum PartyTypeCodeEnum {
    OriginatingPOI,
    TerminalManager
}
