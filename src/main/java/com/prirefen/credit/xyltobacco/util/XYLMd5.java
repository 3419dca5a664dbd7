/*
 * Signs XYL requests by joining the map's entries as key=value& in sorted key order, appending
 * key= and the secret, and taking the lowercase hex MD5 of that text.
 */
package com.prirefen.credit.xyltobacco.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class XYLMd5 {
    public static String sign(TreeMap<String, String> treeMap, String md5key) {
        String signStr = "";
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            // Example: {appId=A, method=M} with secret K is hashed as "appId=A&method=M&key=K".
            signStr = signStr + entry.getKey() + "=" + entry.getValue() + "&";
        }
        return md5(signStr + "key=" + md5key, "UTF-8");
    }


    public static String md5(String content, String charset) {
        try {
            byte[] result = MessageDigest.getInstance("MD5").digest(content.getBytes(charset));
            StringBuilder strBuilder = new StringBuilder(result.length * 2);
            for (byte b : result) {
                // Masking with 0xff gives 0 to 255, and single-digit results get a leading zero so
                // each byte yields two characters.
                String s = Integer.toHexString(b & 0xff);
                if (1 == s.length()) {
                    strBuilder.append('0');
                }
                strBuilder.append(s);
            }
            return strBuilder.toString();
        } catch (Exception ex) {
            // An unsupported charset name or a missing MD5 algorithm is thrown as
            // SecurityException.
            throw new SecurityException("Sign error", ex);
        }
    }
}
