/*
 * Encrypts and decrypts UTF-8 text with DESede and carries the ciphertext as Base64. Each call
 * builds a new Cipher from a key looked up at that moment, so a changed system property takes
 * effect on the next call. Any failure, including a missing or too short key, is rethrown as a
 * RuntimeException that wraps the cause.
 */
package com.zenronix.framework.osgi.commons.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES(DESede)加解密, 密文为Base64文本.
 * 密钥取自系统属性 zenronix.3des.key, 未设置时取环境变量 ZENRONIX_3DES_KEY;
 * 其UTF-8字节的前24个字节为密钥, 不足24字节时报错.
 */
public final class ThreeDesUtils {

	public static final String KEY_PROPERTY = "zenronix.3des.key";

	public static final String KEY_ENV = "ZENRONIX_3DES_KEY";

	private static final String ALGORITHM = "DESede";

	private ThreeDesUtils() {
	}

	/**
	 * 加密
	 * @param src 明文
	 * @return Base64 密文
	 */
	public static String encryptMode(String src) {
		try {
			byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(src.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(bytes);
		} catch (Exception e) {
			throw new RuntimeException("3DES encrypt failured.", e);
		}
	}

	/**
	 * 解密
	 * @param src Base64 密文
	 * @return 明文
	 */
	public static String decryptMode(String src) {
		try {
			// trim drops surrounding whitespace, such as a trailing newline, which the Base64
			// decoder would otherwise reject.
			byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(src.trim()));
			return new String(bytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException("3DES decrypt failured.", e);
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		// The system property wins over the environment variable. The key is read again on every
		// call and never cached.
		String key = System.getProperty(KEY_PROPERTY);
		if (key == null) {
			key = System.getenv(KEY_ENV);
		}
		if (key == null) {
			throw new IllegalStateException("3DES key not set: system property " + KEY_PROPERTY
					+ " or environment " + KEY_ENV + ".");
		}
		// DESedeKeySpec takes the first 24 bytes and throws InvalidKeyException when fewer are
		// given. The callers wrap that exception.
		DESedeKeySpec spec = new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec));
		return cipher;
	}
}
