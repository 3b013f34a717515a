/*
 * Security trailer, whose content type has PlainData as its one constant.
 */
package stone.application.xml.classes;

import stone.application.xml.enums.ContentTypeEnum;

public class SecurityTrailer {

    public ContentTypeEnum contentType;
}
