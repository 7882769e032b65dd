/*
 * Mutable base bean for a webinar, carrying its branding, speaker list and status string, and
 * extended by TWebinarDetail.
 */
package dtos.webinar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TWebinar implements Serializable {
	
	/**
	 * Builds a new list on every call with the fixed entries "reply" and "comment"; no field backs
	 * it, so edits to the returned list are lost.
	 */
	public List<String> getFlags() {
		List<String> list = new ArrayList<>();
		list.add("reply"); 
		list.add("comment");
		return list;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

  private TBranding branding;
  private List<TSpeaker> speakers;
	 private String status;

	public TBranding getBranding() {
		return branding;
	}

	public void setBranding(TBranding branding) {
		this.branding = branding;
	}

	public List<TSpeaker> getSpeakers() {		
		return speakers;
	}

	public void setSpeakers(List<TSpeaker> speakers) {
		this.speakers = speakers;
	}
	
}
