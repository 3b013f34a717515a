/*
 * Category of a data set: status report, merchant parameters or terminal parameters.
 */
package stone.application.xml.enums;

public enum DataSetCategoryCodeEnum {
    StatusReport,
    MerchantParameters,
    TerminalParameters
}
