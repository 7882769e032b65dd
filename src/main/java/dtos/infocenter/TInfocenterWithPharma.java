/*
 * Extends TinfocenterCard with the pharma company's name, location and URL, and with its contact
 * person's name, designation, description and URL. All seven fields are strings with getters only,
 * and nothing in this class sets them. TInfoCenterWithPharmaContact builds on this class with
 * further contact fields.
 */
package dtos.infocenter;

import java.io.Serializable;

public class TInfocenterWithPharma extends TinfocenterCard implements Serializable {
    private String pharmaName;
    private String pharmaLocation;
    private String pharmaContactName;
    private String pharmaContactDesignation;
    private String pharmaContactDescription;
    private String pharmaUrl;
    private String pharmaContactUrl;

    public String getPharmaName() {
        return pharmaName;
    }

    public String getPharmaLocation() {
        return pharmaLocation;
    }

    public String getPharmaContactName() {
        return pharmaContactName;
    }

    public String getPharmaContactDesignation() {
        return pharmaContactDesignation;
    }

    public String getPharmaContactDescription() {
        return pharmaContactDescription;
    }

    public String getPharmaUrl() {
        return pharmaUrl;
    }

    public String getPharmaContactUrl() {
        return pharmaContactUrl;
    }
}
