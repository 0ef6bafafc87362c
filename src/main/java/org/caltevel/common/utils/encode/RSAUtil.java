/*
 * Reads a key file as trimmed UTF-8 text and decrypts RSA data with a Base64-encoded private key
 * in PKCS#8 form.
 */
package org.caltevel.common.utils.encode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {
	/**
	 * 读取密钥文件内容
	 */
	public static String readTxt(String filePath) throws Exception {
		// Trimming drops a trailing newline, which the basic Base64 decoder would otherwise reject
		// when the key is decoded.
		return new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8).trim();
	}

	/**
	 * 用Base64编码的PKCS#8私钥解密
	 */
	public static byte[] decryptByPrivateKey(byte[] data, String privateKey) throws Exception {
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64Util.decode(privateKey));
		// With PKCS#1 padding, data must be a single RSA block, at most the key size in bytes.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(keySpec));
		return cipher.doFinal(data);
	}
}
