/*
 * Keeps the logged-in user as one JSON string under a single key in a private preferences file,
 * and reparses that string on every read. regist writes the object with the password added, and
 * logout writes the "NULL" marker instead. Each getter returns null, or 0 for getItem, when the
 * stored text is the marker, fails to parse or lacks the field.
 */
package fr.fenvara.leveldown;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	private SharedPreferences sp;
	private static final String USER_SP = "userPrefRegist";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String ITEM = "item";
	private static final String AVATAR = "avatar";
	private static final String ID = "id";
	public static final String LINK_LOGIN_API = "connexion";
	public static final String DEFAULT_PP = "http://site.example/dist/images/default_avatar.jpg";
	private static final String DEFAULT = "NULL";

	public User(Context context) {
		sp = context.getSharedPreferences(LevelDown.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Any s other than the marker must be JSON object text; invalid text leaves the stored value
	 * unchanged.
	 */
	public void regist(String s, String password) {
		try {
			if(s.equals(DEFAULT))
				sp.edit().putString(USER_SP, s).apply();
			else
				sp.edit().putString(USER_SP, new JSONObject(s).accumulate(PASSWORD, password).toString()).apply();
		} catch (JSONException e) {
			return;
		}
	}

	/**
	 * The marker, or any stored text that is not a JSON object, fails to parse and leaves the
	 * result false.
	 */
	public boolean isLogged() {
		boolean is = false;
		try {
			JSONObject test = new JSONObject(sp.getString(USER_SP, DEFAULT));
			if(!test.toString().equals(DEFAULT))
				is = true;
		} catch (JSONException e) {
		}
		return is;
	}

	public String getId() {
		String id = null;
		try {
			JSONObject test = new JSONObject(sp.getString(USER_SP, DEFAULT));
			id = test.getString(ID);
		} catch (JSONException e) {
		}
		return id;
	}

	public String getUsername() {
		String username = null;
		try {
			JSONObject test = new JSONObject(sp.getString(USER_SP, DEFAULT));
			username = test.getString(USERNAME);
		} catch (JSONException e) {
		}
		return username;
	}

	public String getAvatarUrl() {
		String url = null;
		try {
			url = (getAvatar() == "null") ? DEFAULT_PP : "http://site.example/dist/avatars/"+new JSONObject(sp.getString(USER_SP, DEFAULT)).getString(ID)+"_big.png";
		} catch (JSONException e) {
		}
		return url;
	}

	public String getAvatar() {
		String avatar = null;
		try {
			JSONObject test = new JSONObject(sp.getString(USER_SP, DEFAULT));
			avatar = test.getString(AVATAR);
		} catch (JSONException e) {
		}
		return avatar;
	}
	
	/**
	 * Reads the field named "item" plus the number, so getItem(2) reads "item2", and parses it as
	 * an int; a missing or non-numeric value gives 0.
	 */
	public int getItem(int nbr) {
		int item = 0;
		try {
			JSONObject test = new JSONObject(sp.getString(USER_SP, DEFAULT));
			item = Integer.parseInt(test.getString(ITEM+nbr));
		} catch (Exception e) {
		}
		return item;
	}

	public String getPassword() {
		String password = null;
		try {
			JSONObject test = new JSONObject(sp.getString(USER_SP, DEFAULT));
			password = test.getString(PASSWORD);
		} catch (JSONException e) {
		}
		return password;
	}

	public void logout() {
		regist(DEFAULT, "");
	}

	public void setPassword(String password) {
		try {
			JSONObject test = new JSONObject(sp.getString(USER_SP, DEFAULT));
			// accumulate would turn an existing password into an array of the old and new values,
			// so the old one is removed first. When logged out the parse fails and nothing is
			// written.
			test.remove(PASSWORD);      
			regist(test.toString(), password);
		} catch (JSONException e) {
		}
	}
}
