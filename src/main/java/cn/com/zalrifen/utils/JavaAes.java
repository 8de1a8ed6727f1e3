package cn.com.zalrifen.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES(ECB) 加密, 输出小写十六进制; 同样的输入总是得到同样的结果
 */
public class JavaAes {

    private static final byte[] KEY = "ZalrifenUtilsAes".getBytes(StandardCharsets.UTF_8);

    public static String encryptPassword(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return MD5.toHex(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
