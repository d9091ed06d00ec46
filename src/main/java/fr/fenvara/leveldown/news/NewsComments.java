package fr.fenvara.leveldown.news;

import java.io.Serializable;

/**
 * A comment of a news. Field names mirror the API's JSON keys for Gson.
 */
public class NewsComments implements Serializable {

	private int avatar;
	private String image;
	private String username;
	private long date;
	private String message;

	public int getAvatar() {
		return avatar;
	}

	public String getImage() {
		return image;
	}

	public String getUsername() {
		return username;
	}

	public long getDate() {
		// The API sends seconds; this returns milliseconds.
		return date*1000;
	}

	public String getMessage() {
		return message;
	}
}
