/*
 * Extends the pharma info-center card with a contact email and phone, a launch date, and the
 * info-center and insight URLs, all strings with getters only.
 */
package dtos.infocenter;

import java.io.Serializable;

public class TInfoCenterWithPharmaContact extends TInfocenterWithPharma implements Serializable {
    private String pharmaEmail;
    private String pharmaPhone;
    /**
     * The launch date is a plain string, and no date parsing happens here.
     */
    private String launchDate;
    private String infocenterUrl;
    private String infocenterInsightUrl;

    public String getPharmaEmail() {
        return pharmaEmail;
    }

    public String getPharmaPhone() {
        return pharmaPhone;
    }

    public String getLaunchDate() {
        return launchDate;
    }

    public String getInfocenterUrl() {
        return infocenterUrl;
    }

    public String getInfocenterInsightUrl() {
        return infocenterInsightUrl;
    }
}
