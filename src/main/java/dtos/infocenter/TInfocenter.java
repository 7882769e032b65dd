/*
 * Extends TBase's uuid and name with four read-only strings; the class never assigns them, so an
 * absent key stays null.
 */
package dtos.infocenter;

import dtos.TBase;

import java.io.Serializable;

/**
 * An info center: uuid and name from TBase, plus the short url uuid used in links and API paths,
 * its description and images. Filled by deserialization only.
 */
public class TInfocenter extends TBase implements Serializable {

    private String urlUuid;
    private String description;
    private String logoUrl;
    /**
     * The desktop banner is a separate field, bannerUrl, in TInfocenterDetail.
     */
    private String mobileBannerUrl;

    public String getUrlUuid() {
        return urlUuid;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getMobileBannerUrl() {
        return mobileBannerUrl;
    }
}
