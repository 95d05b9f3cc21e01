/*
 * Hashes text, encoded as UTF-8, with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.prinodex.shanghailuzheng.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <br>类描述:MD5摘要，返回小写十六进制
 */
public class MD5Util {

    private final MessageDigest digest;

    public MD5Util() throws NoSuchAlgorithmException {
        digest = MessageDigest.getInstance("MD5");
    }

    public String encode(String text) {
        byte[] bytes;
        try {
            bytes = digest.digest(text.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte such as -1 into 255, printed as ff, and %02x
            // pads a value like 10 to 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
