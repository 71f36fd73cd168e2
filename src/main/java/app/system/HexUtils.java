package app.system;

import app.support.Logger;

public class HexUtils {

	public static final Logger log = Logger.create(Logger.xorDecode(""));

	private static final String HEX_CHAR = "0123456789ABCDEF";

	public static byte hexCharToByte(char c) {
		byte b;
		if (c >= '0' && c <= '9') {
			b = (byte) (c - '0');
		} else if (c >= 'a' && c <= 'f') {
			b = (byte) (c - 'a' + 10);
		} else if (c >= 'A' && c <= 'F') {
			b = (byte) (c - 'A' + 10);
		} else {
			throw new NumberFormatException("Wrong hex number: " + c);
		}
		return b;
	}

	/**
	 * Transform a hex string to a byte array. A non-hex character makes it
	 * throw a NumberFormatException.
	 */
	public static byte[] hexToBytes(String str) {
		int len = str.length() / 2;
		byte[] bytes = new byte[len];
		int offset1, offset2;

		for (int i = 0; i < len; i++) {
			offset1 = i * 2;
			offset2 = offset1 + 1;
			char c1 = str.charAt(offset1);
			char c2 = str.charAt(offset2);
			try {
				byte b1 = hexCharToByte(c1);
				byte b2 = hexCharToByte(c2);
				bytes[i] = (byte) (b1 * 16 + b2);
			} catch (Exception e) {
				log.warn("hexToByte str:" + str);
				throw e;
			}
		}

		return bytes;
	}

	/**
	 * Transform a byte array to a hex string. 80 -> 50
	 */
	public static String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder s = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// combine the Hex String's digit, high 4 bits and low 4 bits,
			// then output
			// the combined from string builder's char.
			s.append(HEX_CHAR.charAt((b >> 4) & 0xF));
			s.append(HEX_CHAR.charAt(b & 0xF));
		}
		return s.toString();
	}

}
