/*
 * Encrypts and decrypts short strings with AES, using a key derived from a session id or other
 * string. genKey folds that string into a 32-byte key; encodeCBackPar encrypts UTF-8 text and
 * returns URL-safe Base64, and decodeCBackPar reverses this given the same string. Both return
 * null after reporting a cipher error.
 */
package mellevex.jsputil;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class JspToolbox {
	// KEYLENGTH is the length of an AES-256 key in bytes 
	private static final int KEYLENGTH = 32; // 256 bit AES

	private static SecretKeySpec genKey(String sessionId) {
		// Build a key for AES from the session ID:
		byte[] srcBytes =sessionId.getBytes();
		byte [] keyBytes=new byte[KEYLENGTH];
		Arrays.fill(keyBytes,(byte)0);
		// The loop runs max(32, length) times so every key byte and every source byte is used. A
		// 4-byte id is repeated 8 times across the key, while a 40-byte id wraps bytes 32–39 onto
		// key bytes 0–7. The id must be non-empty, since i%0 throws ArithmeticException.
		for (int i=0;i<Math.max(KEYLENGTH,srcBytes.length);i++){
			keyBytes[i%KEYLENGTH]^=srcBytes[i%srcBytes.length];
		}
		return new SecretKeySpec(keyBytes,"AES");  
	}
	    
	public static String encodeCBackPar(Session sess, String cBackUrl) {
		return encodeCBackPar(sess.getSessionId(),cBackUrl);
	}
		  
	public static String encodeCBackPar(String sessionId, String cBackUrl) {
		try {
			Cipher cipher     = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, genKey(sessionId));
			byte[] cipherText = cipher.doFinal(cBackUrl.getBytes(StandardCharsets.UTF_8));
		    // The URL-safe alphabet uses '-' and '_' instead of '+' and '/'.
		    return Base64.getUrlEncoder().encodeToString(cipherText);
		} catch (NoSuchAlgorithmException|NoSuchPaddingException|InvalidKeyException|
				 IllegalBlockSizeException|BadPaddingException e) {
		    Helper.defaultCatch(e);
		}
		return null;
	}
	    
	public static String decodeCBackPar(Session sess, String encVal) {
		return decodeCBackPar(sess.getSessionId(),encVal);
	}
	
	public static String decodeCBackPar(String sessionId, String encVal) {
		try {
		    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		    cipher.init(Cipher.DECRYPT_MODE, genKey(sessionId));
		    // Malformed Base64 throws IllegalArgumentException, which is not caught here. A key
		    // from a different id normally fails the padding check and ends in null.
		    byte[] cipherText = Base64.getUrlDecoder().decode(encVal);
		    byte[] decryptedPassword = cipher.doFinal(cipherText);
		    return new String(decryptedPassword,StandardCharsets.UTF_8 );
		} catch (NoSuchAlgorithmException|NoSuchPaddingException|InvalidKeyException|
				 IllegalBlockSizeException|BadPaddingException e) {
			Helper.defaultCatch(e);
		}
		return null;
	}
	    
	
	/**
	 * Round trip: decoding the encoded sample with the same id prints the original text.
	 */
	public static void main(String args[]){
		String sessionId="nyeh";
		String cBack="http://host.example/cases/reportview.jsp?cGr=1.2.392.200036.9116.920.6.1.1.1.1";
		String       enc=encodeCBackPar(sessionId,cBack);
		System.out.println("enc : "+enc);
		String dec=decodeCBackPar(sessionId, enc);
		System.out.println("dec : "+dec);
	}

}
