/*
 * Decodes standard Base64 text; input outside that alphabet makes the decoder throw
 * IllegalArgumentException.
 */
package org.caltevel.common.utils.encode;

import java.util.Base64;

public class Base64Util {
	public static byte[] decode(String str) {
		return Base64.getDecoder().decode(str);
	}
}
