/*
 * Content type of the security trailer, with PlainData as its one constant.
 */
package stone.application.xml.enums;

public enum ContentTypeEnum {
    PlainData
}
