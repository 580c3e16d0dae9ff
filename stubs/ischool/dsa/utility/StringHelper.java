// Stand-in of the host server's library.
package ischool.dsa.utility;

public class StringHelper {

	public static boolean isNullOrWhiteSpace(String value) {
		return value == null || value.isBlank();
	}
}
