/*
 * Encrypts and decrypts text with an RSA public key given as Base64 X.509 bytes, under PKCS#1 v1.5
 * padding. Input longer than one RSA block is cut into blocks, each processed on its own, and the
 * results are concatenated. Encryption returns Base64. Decryption takes Base64 through the MIME
 * decoder, which tolerates line breaks, and returns UTF-8 text.
 */
package com.zenronix.framework.sso.config.oauth2.common.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA公钥加解密，数据按密钥长度分段处理，结果为Base64文本
 */
public class RSAUtils {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * 公钥加密，持有私钥的client才能解密
     */
    public static String encryptByPublicKeyStr(String data, String base64X509Key) throws GeneralSecurityException {
        RSAPublicKey key = publicKey(base64X509Key);
        // PKCS#1 v1.5 padding takes 11 bytes, so a plaintext block holds the modulus bytes minus
        // 11: a 2048-bit key gives 256 - 11 = 245.
        int blockSize = key.getModulus().bitLength() / 8 - 11;
        return Base64.getEncoder().encodeToString(doFinal(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8), blockSize));
    }

    /**
     * 公钥解密client用私钥加密的数据
     */
    public static String decryptByPublicKeyStr(String base64Data, String base64X509Key) throws GeneralSecurityException {
        RSAPublicKey key = publicKey(base64X509Key);
        // Each ciphertext block is exactly the modulus length, 256 bytes for a 2048-bit key, so
        // the input is cut at that size.
        int blockSize = key.getModulus().bitLength() / 8;
        return new String(doFinal(Cipher.DECRYPT_MODE, key, Base64.getMimeDecoder().decode(base64Data), blockSize), StandardCharsets.UTF_8);
    }

    private static RSAPublicKey publicKey(String base64X509Key) throws GeneralSecurityException {
        byte[] encoded = Base64.getMimeDecoder().decode(base64X509Key);
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    private static byte[] doFinal(int mode, RSAPublicKey key, byte[] data, int blockSize) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // One cipher is set up once; each doFinal call below is a separate RSA operation on one
        // block.
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty data runs no block and gives an empty result, and the last block may be shorter
        // than blockSize.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.writeBytes(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }

}
