package Core;

/**
 * Encodes the SMS score token: each byte XORed with the key (repeated), then written as base64
 * text. decrypt does not decode: it hands back the bytes it is given.
 */
public final class Cipher {
	private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private final byte[] key;

	public Cipher() {
		this(new byte[0]);
	}

	public Cipher(byte[] key) {
		this.key = key;
	}

	public final byte[] decrypt(byte[] data) {
		return data;
	}

	public final byte[] encrypt(byte[] data) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < data.length; i += 3) {
			int group = 0;
			for (int j = i; j < i + 3; j++) {
				int b = 0;
				if (j < data.length) {
					b = (this.key.length > 0 ? data[j] ^ this.key[j % this.key.length] : data[j]) & 0xFF;
				}
				group = (group << 8) | b;
			}
			// n bytes give n + 1 characters, padded with '=' to four.
			for (int j = 0; j < 4; j++) {
				out.append(i + j <= data.length ? BASE64.charAt((group >> (18 - 6 * j)) & 63) : '=');
			}
		}
		return out.toString().getBytes();
	}
}
