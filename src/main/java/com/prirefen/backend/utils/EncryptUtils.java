/*
 * Gives the MD5 of the string's UTF-8 bytes as 32 lowercase hex characters.
 */
package com.prirefen.backend.utils;

import org.apache.commons.codec.digest.DigestUtils;

public class EncryptUtils {

    public static String md5(String str) {
        return DigestUtils.md5Hex(str);
    }
}
