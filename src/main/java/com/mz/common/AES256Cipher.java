/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using MASTERPASSWORD as
 * key text and IV as the initialization vector. AES_Encode appends an end marker, encrypts,
 * Base64-encodes and URL-encodes the result. AES_Decode undoes those steps in reverse order. Both
 * public methods go through aesEncryptCbc or aesDecryptCbc, which fit the key to 32 bytes and the
 * IV to 16 bytes and return null on any failure. The static len field holds the byte length of the
 * last ciphertext made by AES_Encode.
 */
package com.mz.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES256Cipher {
    public static String IV = "YOUR_IV_16_CHARS"; // IV(Initialization vector  값길이 16) 필요
    /**
     * Byte length of the last ciphertext from AES_Encode, reset to 0 at the start of each call; it
     * is static, so every caller shares it.
     */
    public static int len=0;
	public static final String MASTERPASSWORD = "YOUR_MASTER_PASSWORD";
    
    public static String AES_Encode(String str) throws java.io.UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        len = 0;
        // The "&end=" suffix becomes part of the plaintext, and AES_Decode returns it as well.
        // Example: "a=1" is encrypted as "a=1&end=", which is 8 bytes, and PKCS5 pads it to one
        // 16-byte block.
        byte[] encrypted = aesEncryptCbc(MASTERPASSWORD, str+"&end=", IV);
        len = encrypted.length;
        // Flag 0 is Base64.DEFAULT, which inserts line breaks, so they are stripped to leave one
        // line; a 16-byte block becomes 24 characters ending in "==".
        String b64Data = android.util.Base64.encodeToString(encrypted,0).replace("\n", "");
        // URL-encoding turns '+', '/' and '=' into percent escapes, so the text can sit in a query
        // string.
        String UrlEncodeData = URLEncoder.encode(b64Data,"UTF-8");
        return UrlEncodeData;
    }
    
	public static String AES_Decode(String str) throws java.io.UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// getBytes uses the platform charset, which matches here because Base64 text is plain
		// ASCII.
		byte[] urldecodeEnc  = URLDecoder.decode(str,"UTF-8").getBytes();
        byte[] crypted = android.util.Base64.decode(urldecodeEnc,0);
        return new String(aesDecryptCbc(MASTERPASSWORD, crypted, IV),"UTF-8");
    }
    
    /*
    * 암호화
    * @param key			키
    * @param cleartext      암호화 text
    * @param iv             16자리 길이의 이니셜 벡터 또는 null
    */
    public static byte[] aesEncryptCbc(String key, String cleartext, String iv) {
        // Returns the raw ciphertext, or null if any step throws, so callers must handle a null
        // result.
        try {
            // Arrays.copyOf pads a shorter key with zero bytes or cuts a longer one, so the key is
            // always 32 bytes and AES-256 is used; for example, a 20-byte key text gets 12
            // trailing zeros.
            byte[] keyData = Arrays.copyOf(key.getBytes("utf-8"), 32); // 32 key for AES-256
            byte[] cleartextData = cleartext.getBytes("utf-8");
            if (iv != null) {
                byte[] ivData = Arrays.copyOf(iv.getBytes("utf-8"), 16); // 16 IV
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec ivspec = new IvParameterSpec(ivData);
                c.init(Cipher.ENCRYPT_MODE
                    , new SecretKeySpec(keyData, "AES")
                    , ivspec);
                return c.doFinal(cleartextData);  //byte[] 1차 암호화
            } else {
                // using NO IV
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // With no IV given, CBC encryption lets the provider pick a random IV, and this
                // method does not return it.
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyData,"AES"));
                return c.doFinal(cleartextData);  //byte[] 1차 암호화
            }
        } catch(Exception e) {
            // Stack traces print only when MzLog.ISLOG is on; otherwise the null result is the
            // only sign of failure.
            if (MzLog.ISLOG) e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 복호화
     *
     * @param key         키
     * @param cleartext      복호화 text
     * @param iv             16자리 길이의 이니셜 벡터 또는 null
     */
    private static byte[] aesDecryptCbc(String key, byte[] cleartext, String iv) {
        
        try {
            // The key and IV are fitted exactly as in aesEncryptCbc, so the same inputs give the
            // same 32-byte key and 16-byte IV on both sides.
            byte[] keyData = Arrays.copyOf(key.getBytes("utf-8"), 32); // 32 for AES-256
            if(iv != null) {
                byte[] ivData = Arrays.copyOf(iv.getBytes("utf-8"), 16); // 16 IV
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec ivspec = new IvParameterSpec(ivData);
                c.init(Cipher.DECRYPT_MODE
                    , new SecretKeySpec(keyData, "AES")
                       , ivspec);
                // doFinal checks and strips the PKCS5 padding. A wrong key or IV, or damaged
                // input, usually throws BadPaddingException, and the catch turns that into null.
                return c.doFinal(cleartext);
            } else {
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyData,"AES"));
                return c.doFinal(cleartext);
            }
        } catch (Exception e) {
            if (MzLog.ISLOG) e.printStackTrace();
            return null;
        }
        
    }
    
}
