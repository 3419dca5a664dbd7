package com.prirefen.credit.xyltobacco.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class XYLMd5 {
    public static String sign(TreeMap<String, String> treeMap, String md5key) {
        String signStr = "";
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            signStr = signStr + entry.getKey() + "=" + entry.getValue() + "&";
        }
        String realSign = md5(signStr + "key=" + md5key, "UTF-8");
        return realSign;
    }


    public static String md5(String content, String charset) {
        try {
            byte[] result = MessageDigest.getInstance("MD5").digest(content.getBytes(charset));
            StringBuilder strBuilder = new StringBuilder(result.length * 2);
            for (byte b : result) {
                String s = Integer.toHexString(b & 0xff);
                if (1 == s.length()) {
                    strBuilder.append('0');
                }
                strBuilder.append(s);
            }
            String sign = strBuilder.toString();
            return sign;
        } catch (Exception ex) {
            throw new java.lang.SecurityException("Sign error", ex);
        }
    }
}
