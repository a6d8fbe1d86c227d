/*
 * Supplies a fixed username and password through two static getters.
 */
package jp.obtarel.dot;

public class Credentials {
	
	public static String getUsername() {
		return "USERNAME";
	}
	public static String getPassword() {
		return "PASSWORD";
	}
}
