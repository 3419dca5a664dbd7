/*
 * Encrypts and decrypts strings with AES in CBC mode, zero-padding the plaintext itself and using
 * the key's first 16 bytes as the IV, with Base64 as the outer encoding. base64StrEncode runs
 * encode and encryptCBCNoPadding, then Base64; base64StrDecode reverses this through decode and
 * decryptCBCNoPadding and strips the zero padding. An MD5 helper returns uppercase hex, and main
 * round-trips a sample JSON string to time both directions.
 */
package com.prirefen.credit.xyltobacco.util;

import com.prirefen.backend.utils.OkHttpClientUtil;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AesUtil { 
	private static final Logger log = LoggerFactory.getLogger(AesUtil.class);
    
    private static final Charset CHARSET = Charset.forName("utf-8");
    private static final String ALGORITHM = "AES";

    /**
     * With NoPadding the cipher accepts only whole 16-byte blocks, which is why
     * encryptCBCNoPadding pads the input itself.
     */
    private static String AES_CBC_NO_PADDING = "AES/CBC/NoPadding";

    /**
     * Serves both as the required key length in characters for encryption and as the IV length
     * taken from the key bytes.
     */
    private static final byte keyStrSize=16;

    /** * 将base 64 code AES解密
     */
    public static String base64StrDecode(String secretStr,String inputStr) throws Exception {
        byte[] inputBytes=Base64.decodeBase64(inputStr);
        String outputStr=StringUtils.stripEnd(new String(decode(secretStr, inputBytes),CHARSET), "\0");
        if(log.isDebugEnabled()){
            log.debug("base64Decode > base64 decrypt length = {}", outputStr.length());
        }
        return outputStr;
    }

    /**
     * If encode returns null (wrong key length or a cipher failure), that null is passed on to
     * Base64.
     */
    public static String base64StrEncode(String secretStr,String inputStr) throws Exception {
        return Base64.encodeBase64String(encode(secretStr, inputStr));
    }

    private static byte[] decode(String secretStr, byte[] inputBytes) {
    	try {
    		byte[] secretKeyBytes=secretStr.getBytes(CHARSET);
            // The key bytes double as the IV, so the same key always yields the same IV.
            byte[] ivBytes=Arrays.copyOfRange(secretKeyBytes, 0, keyStrSize);
            return decryptCBCNoPadding(secretKeyBytes, ivBytes, inputBytes);
    	}catch(Exception e) {
    		log.error("AES decode error {}",e.getMessage());
    		throw new IllegalArgumentException("AES decode error", e);
    	}
    }

    /**
     * AES解密
     */
    private static byte[] decryptCBCNoPadding(byte[] secretKeyBytes, byte[] intVectorBytes, byte[] input) throws Exception {   
        IvParameterSpec ivParameterSpec = new IvParameterSpec(intVectorBytes);
        SecretKey secretKey = new SecretKeySpec(secretKeyBytes, ALGORITHM);
        Cipher cipher = Cipher.getInstance(AES_CBC_NO_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        return cipher.doFinal(input);
    }

    /**
     * AES 加密
     */
    private static byte[] encode(String secretStr,String inputStr) {
        int keyLength=secretStr.length();
        // The length is checked in characters, not bytes, and any key other than 16 characters
        // makes encryption return null.
        if(keyStrSize!=keyLength){
            return null;
        }
        byte[] secretKeyBytes=secretStr.getBytes(CHARSET);
        byte[] ivBytes=Arrays.copyOfRange(secretKeyBytes, 0, keyLength);
        byte[] inputBytes=inputStr.getBytes(CHARSET);
        return encryptCBCNoPadding(secretKeyBytes, ivBytes, inputBytes);
    }

    /**
     * AES CBC加密
     */
    private static byte[] encryptCBCNoPadding(byte[] secretKeyBytes, byte[] intVectorBytes, byte[] input) {   
        try {
            IvParameterSpec iv = new IvParameterSpec(intVectorBytes);
            SecretKey secretKey = new SecretKeySpec(secretKeyBytes, ALGORITHM);

            int inputLength=input.length;
            Cipher cipher = Cipher.getInstance(AES_CBC_NO_PADDING);
            int blockSize = cipher.getBlockSize();
            byte[] srcBytes;
            //数据填充
            if(0!=inputLength % blockSize){
                // Example: 37 input bytes give 37 % 16 = 5, so srcLength = 37 + 11 = 48, and the
                // new array's extra 11 bytes stay zero.
                int srcLength=inputLength+(blockSize - (inputLength % blockSize));
                srcBytes=new byte[srcLength];
                System.arraycopy(input, 0, srcBytes, 0, inputLength);          
            }else{
                // Input that is already block-aligned gets no padding, so any NUL bytes at its end
                // are removed by stripEnd on decryption.
                srcBytes=input;
            }

            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            return cipher.doFinal(srcBytes);
        } catch (Exception e) {
            log.error("encryptCBCNoPadding has error {}",e.getMessage());
            // Encryption failures are logged and reported as null rather than thrown.
            return null;
        }
    }

    /**
     * MD5摘要
     */
    public static String md5(String message) {
        // If the digest fails, the empty string is returned.
        String md5 ="";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageByte = message.getBytes("UTF-8");
            byte[] md5Byte = md.digest(messageByte);
            md5 = bytesToHex(md5Byte);
        } catch (Exception e) {
            log.error(String.format("md5 error %s",e.getMessage()));
        }
        return md5;
    }

    /**
     * 二进制转十六进制
     */
    protected static String bytesToHex(byte[] bytes) {
        StringBuffer hexStr=new StringBuffer();
        int num ;
        for (int i = 0; i < bytes.length; i++) {
            num=bytes[i];
            // Java bytes are signed, so adding 256 maps them to 0 to 255; for example, byte -1
            // becomes 255 and is written as "ff", while 10 becomes "0a".
            if (num<0) {
                num+=256;
            }
            if(num<16){
                hexStr.append("0");
            }
            hexStr.append(Integer.toHexString(num));
        }
        // Uppercase hex here differs from XYLMd5.md5, which returns lowercase.
        return hexStr.toString().toUpperCase();
    }
    
    /**
     * Encrypts the sample JSON, decrypts it again and prints the elapsed milliseconds for each
     * step.
     */
    public static void main(String[] args) throws Exception { 
    	String key = "YOUR_AES_KEY_16B";
        String input = "{\"channelId\":\"xyl_c1\",\"extraInfo\":\"guangzhou\",\"idCard\":\"000000200001010000\",\"mobileNo\":10000000000,\"platform\":\"ios\",\"unionId\":\"3452dgeg233dveh53452452\"}";
        long start = System.currentTimeMillis();
        System.out.println("加密开始："+start);		
		String encode = base64StrEncode(key, input);
		System.out.println("加密结束："+(System.currentTimeMillis() - start));
		System.out.println("encode:" + encode);
        
        long start2 = System.currentTimeMillis();
		System.out.println("解密开始："+start2);
		String decode = base64StrDecode(key, encode);
		System.out.println("解密结束："+(System.currentTimeMillis() - start2));
		System.out.println("decode:"+decode); 
		
		// Then posts a fixed string to a local order-data endpoint.
		OkHttpClientUtil.postObject("http://localhost:8081/api/xyl_tobacco/orderData?", "fewflwjflwjlfjwlf");
    } 
    

}
