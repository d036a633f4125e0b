/*
 * Derives short keys from strings by hashing, and checks a given key against a freshly derived
 * one.
 */
package mellevex.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class IMKey
{
	public static Base64.Encoder m_base64Encoder = Base64.getEncoder();
	
    public static String genKey(String data)
    {
        try
        {
            // The 16-byte MD5 digest encodes to 24 Base64 characters, and characters 3 to 10 of
            // them form the key.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data.getBytes());

        	// MD5 digest encoded in base 64, only 8 chars from the middle are used
        	return m_base64Encoder.encodeToString(md.digest()).substring(3, 11);
        }
        catch (NoSuchAlgorithmException e)
        {
			// This should never happen.
			return String.valueOf(data.hashCode());
        }
    }
    
    public static boolean checkKey(String data, String key)
    {
    	return key.equals(genKey(data));
    }

    /**
     * Study and session are joined without a separator, so ("ab","c") and ("a","bc") give the same
     * key.
     */
    public static String genStudyKey(String study, String session)
    {
    	return genKey(study + session);
    }

    public static boolean checkStudyKey(String study, String session, String key)
    {
    	return checkKey(study + session, key);
    }
}
