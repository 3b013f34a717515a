/*
 * Provider, identification and serial number that name a POI component, all as text.
 */
package stone.application.tms.subclass;

public class PointOfInteractionComponentIdentification {

    public String ProviderIdentification;
    public String Identification;
    public String SerialNumber;
}
