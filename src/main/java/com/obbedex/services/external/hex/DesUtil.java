/*
 * Encrypts and decrypts strings with DES through the JCE Cipher, passing ciphertext around as hex
 * text via ByteUtils. The static methods take the key as an argument, and the instance methods use
 * the shared key in defaultKey. Failures are logged and returned as an empty string, never thrown.
 */
package com.obbedex.services.external.hex;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {

    /**
     * Key shared by every instance method; it must be 8 characters or decryptDes does nothing.
     */
    private static String defaultKey = "CHANGEME";

    public DesUtil() {
        this(defaultKey);
    }

    public DesUtil(String secretStr) {
    }

    /**
     * 对 DES加密过的字符串进行解密
     *
     * @param desSecret DES加密的密文
     * @param secretKey DES加密的密钥
     * @return 解密之后真实的字段内容
     */
    public static String decryptDes(String desSecret, String secretKey) throws UnsupportedEncodingException {
        byte[] bytesRrs = ByteUtils.hexToBytes(desSecret); // 将hex String转化成bytes
        String DES = "DES";
        // Decryption runs only for an 8-character key and non-empty decoded bytes; otherwise
        // control falls through to the empty result.
        if (secretKey != null && secretKey.length() == 8 && bytesRrs != null && bytesRrs.length > 0) {
            try {
                // The bare "DES" name leaves mode and padding to the provider default, so
                // encryptDes must use the same name for the two sides to agree.
                Cipher cipher = Cipher.getInstance(DES);
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey.getBytes(), DES));//通过密钥和算法创建解密密码器
                // Plain text is decoded with the platform default charset, the same one encryptDes
                // uses to encode it.
                return new String(cipher.doFinal(bytesRrs));
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException
                    | IllegalBlockSizeException e) {
                Logger.log(e);
            }
        }
        // Empty string covers both rejected input and a failed decryption.
        return "";
    }

    /**
     * 对字符串进行DES加密
     *
     * @param secretKey 加密密钥
     * @param secretStr 需要加密的字符串
     * @return des加密之后的密文
     */
    public static String encryptDes(String secretKey, String secretStr) {
        String resultStr = "";
        try {
            Cipher cipher = Cipher.getInstance("DES");
            byte[] keyBytes = secretKey.getBytes();
            // Here the key is checked by byte count, e.g. 8 ASCII characters give 8 bytes.
            if (keyBytes != null && keyBytes.length == 8) {
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
                byte[] passwordBytes = secretStr.getBytes();
                if (passwordBytes != null && passwordBytes.length > 0) {
                    // Each ciphertext byte becomes two hex characters, so one 8-byte block gives
                    // 16 characters.
                    resultStr = ByteUtils.bytesToHex(cipher.doFinal(passwordBytes));
                } else {
                    Logger.log("des", "desEncode: 请输入要加密内容");
                }
            } else {
                Logger.log("des", "desEncode: 请输入8位密码");
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException e) {
            Logger.log(e);
        }
        // Stays empty when the key or input is rejected or the cipher fails.
        return resultStr;
    }

    /**
     * Instance methods just forward to the static ones with defaultKey.
     */
    public String decryptWithDefaultKey(String string) throws UnsupportedEncodingException {
        return decryptDes(string, defaultKey);
    }

    public String encryptWithDefaultKey(String string) {
        return encryptDes(defaultKey, string);
    }
}
