/*
 * One streamer channel as Gson decodes it from a push payload, with field names matching the JSON
 * keys. NOTIF is its notification type code and NAME the tag its notifications are posted under.
 */
package fr.fenvara.leveldown.lives;

import java.io.Serializable;

public class Lives implements Serializable {
	public static final int NOTIF = 1;
	public static final String NAME = "streams";
	public static final String LINK_API = "getStreamer";
	public static final String PREF_MINIATURE = "displayMiniatureStreams";

	private int id;
	private String title_menu;
	private String slug;
	private String id_live;
	private String id_rediff;
	private boolean live;
	private String id_user;
	private String avatar;

	public int getId() {
		return id;
	}
	
	public String getTitle() {
		return title_menu;
	}
	
	public String getIdLive() {
		return id_live;
	}
	
	public String getSlug() {
		return slug;
	}
	
	public String getIdRediff() {
		return id_rediff;
	}
	
	public boolean isLive() {
		return live;
	}
	
	public String getIdUser() {
		return id_user;
	}
	
	public String getAvatar() {
		// The web-tv slug gets a fixed image instead of its own avatar; slug must be non-null here
		// or the call throws.
		return (slug.equals("web-tv"))?"http://gamingportal.example/dist/images/webtv.png":avatar;
	}
}
