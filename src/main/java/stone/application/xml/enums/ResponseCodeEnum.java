/*
 * Gateway response codes, read by constant name, so renaming one changes which XML text parses.
 */
package stone.application.xml.enums;

public enum ResponseCodeEnum {
    Declined,
    Approved,
    PartialApproved,
    TechnicalError
}
