/*
 * Lists the two component type codes: merchant parameters and terminal.
 */
package stone.application.tms.enums;

public enum PoiComponentTypeCode {
    MerchantParameters,
    Terminal
}
