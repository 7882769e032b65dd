/*
 * Builds a notification from a JSON payload. The constructor reads the scalar fields with
 * defaults, maps the nested sender, user, post and comment objects to their types with Gson, and
 * parses the creation timestamp. After that, the getters and setters expose and replace each
 * field. A null payload leaves every field at its declared starting value.
 */
package com.vallanex.models;

import com.google.gson.Gson;

import dtos.post.TComment;
import dtos.post.TPostDetail;
import dtos.user.TUser;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Notification implements Serializable {

	private TUser user = null;
	private TUser sender = null;
	private TPostDetail post = null;
	/**
	 * action is never read from the payload; it stays "" unless setAction is called.
	 */
	private String action = "";
	private String uuid = "";
	private boolean seen = false;
	private Date creationDate = null;
	private String targetUrl;
	private String eventType;
	private TComment comment;


	public Notification(JSONObject jsonObj) {

		if (jsonObj != null) {
			Gson gson = new Gson();
			// The pattern needs a date, a space, time to seconds and a fraction after a dot. A
			// missing creationDate gives "", which fails to parse, so the exception is printed and
			// creationDate stays null.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

			// Like the entity fields below, a payload without a "sender" object leaves sender null.
			if (jsonObj.optJSONObject("sender") != null) {
				this.sender = gson.fromJson(jsonObj.optJSONObject("sender").toString(), TUser.class);
			}

			try {
				this.creationDate = sdf.parse(jsonObj.optString("creationDate", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.targetUrl = jsonObj.optString("targetUrl", "");
			// Missing keys fall back to "" (false for seen), so after a non-null payload these
			// fields are not null.
			this.uuid = jsonObj.optString("uuid", "");
			this.eventType = jsonObj.optString("eventType", "");
			this.seen = jsonObj.optBoolean("seen", false);


			// The JSON key entityUser fills the user field, while the separate sender key filled
			// sender above.
			if (jsonObj.optJSONObject("entityUser") != null) {
				this.user = gson.fromJson(jsonObj.optJSONObject("entityUser").toString(), TUser.class);
			}

			if (jsonObj.optJSONObject("entityPost") != null) {
				this.post = gson.fromJson(jsonObj.optJSONObject("entityPost").toString(), TPostDetail.class);
			}

			if (jsonObj.optJSONObject("entityComment") != null) {
				this.comment = gson.fromJson(jsonObj.optJSONObject("entityComment").toString(), TComment.class);
			}
		}
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public TComment getComment() {
		return comment;
	}

	public void setComment(TComment comment) {
		this.comment = comment;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public TUser getUser() {
		return user;
	}

	public void setUser(TUser user) {
		this.user = user;
	}

	public TUser getSender() {
		return sender;
	}

	public void setSender(TUser sender) {
		this.sender = sender;
	}

	public TPostDetail getPost() {
		return post;
	}

	public void setPost(TPostDetail post) {
		this.post = post;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
}
