/*
 * A data set's content as XStream maps it; which fields are filled depends on the message. With no
 * alias given, field names are the element names, so DataSetRequired and PoiComponent keep their
 * capitals and renaming any field changes the XML.
 */
package stone.application.tms.subclass;

import java.util.List;

import stone.application.xml.classes.AidTable;
import stone.application.xml.classes.CapkTable;

/**
 * A data set's content: in a request the data set required and the components; in an answer the
 * merchant parameters or the terminal parameters.
 */
public class Content {

    public DataSetRequired DataSetRequired;
    /**
     * One entry per PoiComponent element; null when none are present.
     */
    public List<PoiComponent> PoiComponent;
    public MerchantParameters merchantParameters;
    public TerminalParameters terminalParameters;

    public MerchantParameters getMerchantParameters() {
        return merchantParameters;
    }

    public TerminalParameters getTerminalParameters() {
        return terminalParameters;
    }

    /**
     * Merchant details: address, sale affiliation key, identification code and company name, all
     * as text.
     */
    public static class MerchantParameters {

        public Address address;
        public String saleAffiliationKey;
        public String identificationCode;
        public String companyName;
    }

    public static class Address {

        public String District;
        public String Street;
        public String Neighborhood;
    }

    /**
     * The AID and CAPK tables the terminal receives; either one is null when its element is
     * absent.
     */
    public static class TerminalParameters {

        public AidTable aidTable;
        public CapkTable capkTable;

        public AidTable getAidTable() {
            return aidTable;
        }

        public CapkTable getCapkTable() {
            return capkTable;
        }
    }
}
