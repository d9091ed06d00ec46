/*
 * Read-only record of one hero: each field is private and exposed only through a getter, with no
 * setters.
 */
package fr.fenvara.leveldown.heros;

public class Heros {
	/**
	 * Endpoint name, in the same form as News.LINK_API, which is passed to
	 * LevelDownRestClient.get.
	 */
	public static final String LINK_API = "getHeros";

	private int avatar;
	private int id;
	private String image;
	private int level;
	private String rankName;
	private String slug;
	private String username;
	private int xp;

	public int getAvatar() {
		return avatar;
	}
	
	public int getId() {
		return id;
	}
	
	public String getImage() {
		return image;
	}
	
	public int getLevel() {
		return level;
	}
	
	public String getRankName() {
		return rankName;
	}
	
	public String getSlug() {
		return slug;
	}
	
	public String getUsername() {
		return username;
	}
	
	public int getXp() {
		return xp;
	}
}
