/*
 * Adds the detail-page fields of a webinar on top of TWebinar, so one instance also carries the
 * inherited branding, speakers, status and fixed flags. All fields are mutable and filled through
 * setters, staying null until set.
 */
package dtos.webinar;

import dtos.infocenter.TInfocenterDL;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TWebinarDetail  extends TWebinar implements Serializable {

    private String tickerMessage;
    /**
     * Boxed Long, so an unset account is null and unboxing it into a long throws
     * NullPointerException.
     */
    private Long account;
    private String startDate;
    private String teaserUrl;
    /**
     * Declared as ArrayList: the setter accepts only an ArrayList, while the getter hands the same
     * instance back typed as List.
     */
    private ArrayList<TInfocenterDL> downloads;
    private String settings;
    /**
     * Boxed Integer; null means no count was set, which is different from zero invites.
     */
    private Integer inviteCount;
    /**
     * The accessors are getWebinarManager and setWebinarManager, so bean-based mapping sees a
     * property named webinarManager, not isWebinarManager.
     */
    private Boolean isWebinarManager;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getTickerMessage() {
        return tickerMessage;
    }

    public void setTickerMessage(String tickerMessage) {
        this.tickerMessage = tickerMessage;
    }

    public String getTeaserUrl() {
        return teaserUrl;
    }

    public void setTeaserUrl(String teaserUrl) {
        this.teaserUrl = teaserUrl;
    }

    public List<TInfocenterDL> getDownloads() {
        return downloads;
    }

    public void setDownloads(ArrayList<TInfocenterDL> downloads) {
        this.downloads = downloads;
    }

    public Integer getInviteCount() {
        return inviteCount;
    }

    public void setInviteCount(Integer inviteCount) {
        this.inviteCount = inviteCount;
    }

    public Boolean getWebinarManager() {
        return isWebinarManager;
    }

    public void setWebinarManager(Boolean webinarManager) {
        isWebinarManager = webinarManager;
    }

    public Long getAccount() {
        return account;
    }

    public void setAccount(Long account) {
        this.account = account;
    }

    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }
}
