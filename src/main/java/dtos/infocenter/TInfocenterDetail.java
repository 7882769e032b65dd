/*
 * Read-only detail record built on the pharma contact card; every field comes from the parser and
 * is returned as stored.
 */
package dtos.infocenter;

import java.io.Serializable;
import java.util.List;

/**
 * Full info center (also the "infocenter" of a post card): the pharma contact card plus the
 * desktop banner, the settings JSON string (read with InfocenterSetting), downloads, events and
 * the actions allowed on its posts (flags such as "share" and "comment").
 */
public class TInfocenterDetail extends TInfoCenterWithPharmaContact implements Serializable {

    private String id;
    private String bannerUrl;
    /**
     * Stored as unparsed text; the class keeps no parsed copy.
     */
    private String settings;
    private List<TInfocenterDL> downloads;
    private List<TInfocenterEvent> events;
    /**
     * Null when the response has no flags, so a membership test such as contains("share") must
     * check for null first; the two lists above behave the same way.
     */
    private List<String> flags;

    public String getId() {
        return id;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getSettings() {
        return settings;
    }

    public List<TInfocenterDL> getDownloads() {
        return downloads;
    }

    public List<TInfocenterEvent> getEvents() {
        return events;
    }

    public List<String> getFlags() {
        return flags;
    }
}
