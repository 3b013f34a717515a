package stone.application.xml.enums;

/**
 * None for a single payment; instalments without interest are financed by the merchant, with
 * interest by the card issuer.
 */
public enum InstalmentTypeEnum {
    None,
    MerchantFinanced,
    IssuerFinanced
}
