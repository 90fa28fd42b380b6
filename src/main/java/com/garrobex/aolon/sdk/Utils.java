/*
 * Static helpers for hashing strings to lowercase hex, making random strings, reading the carrier
 * name and connection type through an Activity's application context, and rewriting URLs toward a
 * server named by a system property. Two static fields are filled on first use and then reused by
 * every later caller.
 */
package com.garrobex.aolon.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Utils {
	/**
	 * Created lazily by getFreewheelCachebuster and shared by all later calls.
	 */
	private static Random cacheBuster;

	/**
	 * Once set, getMobileCarrierName returns this value and no longer reads the activity.
	 */
	private static String mobileCarrierName;

	/**
	 * ISO-8859-1 maps each char to one byte, so text.length() is the byte count. Returns 40 hex
	 * chars, or null if SHA-1 is unavailable.
	 */
	public static String SHA1(String text) {

		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			try {
				digest.update(text.getBytes("iso-8859-1"), 0,
						text.length());
			} catch (UnsupportedEncodingException e) {
				Log.e("Utis SHA1", "Cannot get android id hash", e);
			}
			byte[] sha1hash = digest.digest();
			return convertToHex(sha1hash);
		} catch (NoSuchAlgorithmException e) {
			Log.e("Utis SHA1", "No algorithm: ", e);
		}
		return null;
	}

	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			// The mask drops sign extension: byte -81 becomes the int 0xFFFFFFAF, and >>> 4 then &
			// 0x0F gives 10 ('a'). The low nibble 15 ('f') follows, giving "af".
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
						: (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}
	
	public static String getFreewheelCachebuster() {
		if (cacheBuster == null) {
			cacheBuster = new Random();
		}
		
		// nextInt covers the full int range, so the string may start with '-'.
		return Integer.toString(cacheBuster.nextInt());
	}
	
	public static String getMobileCarrierName(Activity activity) {
		if (mobileCarrierName != null) {
			return mobileCarrierName;
		}
		
		if (activity == null) {
			return null;
		}
		
		TelephonyManager tManager = (TelephonyManager) activity.getApplicationContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		mobileCarrierName = tManager.getNetworkOperatorName();
		
		// Only null is replaced; an empty operator name is cached as it is.
		if (mobileCarrierName == null) {
			mobileCarrierName = "nocarrier";
		}
		
		return mobileCarrierName;
	}
	
	public static String getTypeOfDataNetwork(Activity activity) {
		if (activity == null) {
			return null;
		}
		String result = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Any connected type other than Wi-Fi is reported as "cell"; no active or connecting
		// network gives "u".
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				result = "wifi";
			}
			else {
				result = "cell";
			}
		}
		else {
			result = "u";
		}
		return result;
	}

	/**
	 * Generates a random digit string of 15 digits.
	 */
	public static String generateRandom15DigitString() {
		Random rnd = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 15; i++) {
			// Adds '0' to 0..9 to get one digit char, so leading zeros are kept.
			sb.append((char) (rnd.nextInt(10) + '0'));
		}
		return sb.toString();
	}

	/**
	 * Calculates the md5 sum of a String.
	 */
	public static final String md5(final String s) {
	    final String MD5 = "MD5";
	    try {
	        MessageDigest digest = MessageDigest
	                .getInstance(MD5);
	        // Bytes come from the platform default charset. Each byte is masked to 0..255 and
	        // padded to two chars, so the result is 32 chars, or "" if MD5 is unavailable.
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        StringBuilder hexString = new StringBuilder();
	        for (byte aMessageDigest : messageDigest) {
	            String h = Integer.toHexString(0xFF & aMessageDigest);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}

	/**
	 * Points a production URL at the server that the system property "aolon.server" names (the
	 * stand-in server on this machine, for tests and the start command): "https://api.5min.com/x"
	 * becomes "<server>/api.5min.com/x". Without the property the URL is returned unchanged.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("aolon.server");
		// A null url or one without "://" comes back unchanged. The +3 skips "://".
		int hostStart = (url != null) ? url.indexOf("://") : -1;
		if (TextUtils.isEmpty(server) || hostStart < 0) {
			return url;
		}
		// A single slash is inserted, so a server value ending in '/' yields two.
		return server + "/" + url.substring(hostStart + 3);
	}
}
