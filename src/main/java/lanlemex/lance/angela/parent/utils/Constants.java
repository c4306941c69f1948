/*
 * Holds the API key and secret key as static constants.
 */
package lanlemex.lance.angela.parent.utils;

public class Constants {
	
	// 设置apikey和secretkey
	public static final String API_KEY = "YOUR_API_KEY"; 
	public static final String SECRET_KEY = "YOUR_SECRET_KEY"; 

}
