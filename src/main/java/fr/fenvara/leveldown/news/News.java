/*
 * One news item, decoded by Gson from a push payload, with fields named after the JSON keys. NOTIF
 * is its notification type code, and PLUS is the extra key under which the full list travels to
 * NewsActivity.
 */
package fr.fenvara.leveldown.news;

import java.io.Serializable;

public class News implements Serializable {
	public static final int NOTIF = 0;
	public static final String PLUS = "newsPlus";
	public static final String NAME = "news";
	public static final String LINK_API = "getNews";

	private int id;
	private String title;
	private String slug_news;
	private String slug_username;
	private String username;
	private String img_ext;
	private long created_at;
	private long updated_at;
	private String content;
	private int nb_comments;
	private int nb_views;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSlug() {
		return slug_news;
	}

	public String getContent() {
		return content;
	}

	public String getUser() {
		return username;
	}

	public String getSlugUser() {
		return slug_username;
	}
	
	public String getImgExt() {
		return img_ext;
	}
	
	public int getNbViews() {
		return nb_views;
	}

	public int getNbComments() {
		return nb_comments;
	}

	public long getCreatedAt() {
		// Timestamps arrive in seconds and are multiplied by 1000 to give milliseconds, e.g.
		// 1500000000 becomes 1500000000000.
		return created_at*1000;
	}
	
	public long getUpdatedAt() {
		return updated_at*1000;
	}

}
