/*
 * Wraps one DES key and turns strings into Base64 cipher text and back, reporting any failure as
 * null.
 */
package com.lorriza.util;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES layer of the game server's answers: Base64 text both ways.
 */
class DesEncrypter
{
	private SecretKey mKey;

	DesEncrypter(String key)
	{
		try {
			// DESKeySpec takes the first 8 bytes of the key and throws when there are fewer. That
			// failure is only logged and leaves mKey null, so every later encrypt or decrypt fails
			// and returns null.
			mKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		} catch (Exception e) {
			Log.e("DesEncrypter", "bad key: " + e);
		}
	}

	public String encrypt(String str)
	{
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, mKey);
			return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("DesEncrypter", "encrypt: " + e);
			return null;
		}
	}

	/**
	 * null when the text is not this key's.
	 */
	public String decrypt(String str)
	{
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, mKey);
			return new String(cipher.doFinal(Base64.decode(str, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			Log.e("DesEncrypter", "decrypt: " + e);
			return null;
		}
	}
}
