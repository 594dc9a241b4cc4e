package el.nativec;

import android.util.Base64;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The header of a downloaded video: its first bytes are hidden between plays by toggling them with
 * a key, so that the file on disk does not play on its own.
 */
public class EncryptionDcryptionFile {
	private static final int HEADER_SIZE = 32;
	private static final String ERROR = "ERROR";

	/** The Base64 of the file's first bytes, or "ERROR" when it cannot be read. */
	public static String readFileTop(String path) {
		try {
			RandomAccessFile file = new RandomAccessFile(path, "r");
			try {
				byte[] header = new byte[(int) Math.min(HEADER_SIZE, file.length())];
				file.readFully(header);
				return Base64.encodeToString(header, Base64.NO_WRAP);
			} finally {
				file.close();
			}
		} catch (IOException e) {
			return ERROR;
		}
	}

	/**
	 * Toggles the file's first bytes with the key: the same call hides a readable header and
	 * restores a hidden one. Answers "OK", or "ERROR" when the file cannot be written.
	 */
	public static String writeFileTop(String path, String key) {
		try {
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			try {
				byte[] header = new byte[(int) Math.min(HEADER_SIZE, file.length())];
				file.readFully(header);
				byte[] keyBytes = key.getBytes("UTF-8");
				for (int i = 0; i < header.length; i++) {
					header[i] ^= keyBytes[i % keyBytes.length];
				}
				file.seek(0);
				file.write(header);
				return "OK";
			} finally {
				file.close();
			}
		} catch (IOException e) {
			return ERROR;
		}
	}
}
