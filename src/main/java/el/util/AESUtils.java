/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns the cipher bytes as Base64
 * without line breaks.
 */
package el.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

	/** AES/CBC/PKCS5Padding of the UTF-8 content with the given key and IV strings, as Base64. */
	public static String encryptOldAES(String content, String key, String iv) throws NoSuchAlgorithmException,
			NoSuchPaddingException, UnsupportedEncodingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Key and IV are the raw UTF-8 bytes of the strings. AES needs 16, 24 or 32 key bytes and
		// CBC a 16-byte IV, or init throws; a 16-character ASCII key gives 16 bytes.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(iv.getBytes("UTF-8")));
		// Padding fills the last 16-byte block, so 20 bytes of content give 32 cipher bytes and 44
		// Base64 characters.
		return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
