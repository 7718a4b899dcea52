package com.selvilio.todaysracing.domain;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A row of the news list: a feed group ("news-feed": { "id", "title", "defaultImgUrl" }), an item
 * of a group ("news-detatil": { "title", "timestamp", "description" (HTML), "imageUrl" }) or an
 * ad. An item's "imageUrl" is a URL or an empty array, which reads as "[]" and means "use the
 * group's default image". The layout resource tells the kinds apart.
 */
public class News implements Serializable {

	private static final long serialVersionUID = -5520364218853962157L;

	private static final String NEWS_FEED = "news-feed";

	private String id;
	private String title;
	private String timestamp;
	private String description;
	private String imageUrl;
	private String defaultImgUrl;
	private int resouce;
	/** Not kept when the list is serialized: ad rows are rebuilt by the list screen. */
	private transient AdData adData;

	public News() {

	}

	public News(JSONObject json, String type) {
		this.title = json.optString("title");
		if (NEWS_FEED.equals(type)) {
			this.id = json.optString("id");
			this.defaultImgUrl = json.optString("defaultImgUrl");
		} else {
			this.timestamp = json.optString("timestamp");
			this.description = json.optString("description");
			this.imageUrl = json.optString("imageUrl", "[]");
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDefaultImgUrl() {
		return defaultImgUrl;
	}

	public void setDefaultImgUrl(String defaultImgUrl) {
		this.defaultImgUrl = defaultImgUrl;
	}

	public int getResouce() {
		return resouce;
	}

	public void setResouce(int resouce) {
		this.resouce = resouce;
	}

	public AdData getAdData() {
		return adData;
	}

	public void setAdData(AdData adData) {
		this.adData = adData;
	}
}
