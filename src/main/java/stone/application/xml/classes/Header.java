/*
 * Message header; DownloadTransfer is a Boolean so an absent flag stays null rather than false.
 */
package stone.application.xml.classes;

public class Header {

    public Boolean DownloadTransfer;
    public String FormatVersion;
    public String CreationDateTime;
}
