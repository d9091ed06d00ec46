/*
 * Static helpers shared by the activities: a connectivity check that returns a one-character
 * state, the installed version code with a fixed fallback, a blocking image download, and
 * constants for response fields and notification registration.
 */
package fr.fenvara.leveldown;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {
	
	public static final String URL_REGIST_NOTIFS = "registAndroidDevice";
	
	public static final int VERSION = 6;
	
	public static final String RESPONSE = "response";
	public static final String STATUT = "statut";
	public static final String SUCCESS = "success";

	public static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	//Gestion d'une connexion wifi + 3g
	public static String getDataType(Context mContext)
	{
		// Returns "w" for Wi-Fi, "g" for a mobile network and "0" otherwise. A connected network
		// of any other type also stays "0", which callers treat as offline.
		String state = "0";
	    ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // check wifi and 3g
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) 
	    {
	        if(cm.getActiveNetworkInfo().getTypeName().equalsIgnoreCase("mobile")) { state = "g"; }
	        if(cm.getActiveNetworkInfo().getTypeName().equalsIgnoreCase("wifi")) { state = "w"; }
	    } 
	    else 
	    {
	    	state = "0";
	    }
	    return state;
	}
	
	/**
	 * Falls back to VERSION whenever the package lookup throws.
	 */
	public static int getVersion(Context mContext) {
		PackageInfo pInfo;
		try {
			pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			return pInfo.versionCode;
		} catch (Exception e) {
			return VERSION;
		}
	}


	//Gestion du téléchargement d'une image
	public static Bitmap getBitmapFromURL(String src) {
	    // Runs the request on the calling thread, so it must not be called from the main thread.
	    // It returns null on any I/O failure, and decodeStream gives null for data it cannot
	    // decode.
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url
	                .openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        return myBitmap;
	    } catch (IOException e) {
	        return null;
	    }
	}
}
