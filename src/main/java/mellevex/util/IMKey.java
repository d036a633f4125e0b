/*
 * Loads a native library once, when the class is initialized, and exposes two native string
 * functions. genKey and the study variants build keys through createIMKey. The check methods
 * regenerate the key and compare it with equals.
 */
package mellevex.util;

import mellevex.imsession.IMEnvBase;

import java.util.Base64;

public class IMKey {
    static {
        // The path is built from the UTILS_HOME environment value. A load failure aborts class
        // initialization, so no method here can be used.
        System.load(IMEnvBase.getEnv("UTILS_HOME") + "/lib/libMD5Native.so");
    }

    // native functions
    public static native String createMD5(String input);

    public static native String createIMKey(String input);

    // generate keys
    public static String genKey(String data) {
        return createIMKey(data);
    }

    public static boolean checkKey(String data, String key) {
        // key must be non-null, because equals is called on it.
        return key.equals(genKey(data));
    }

    public static String genStudyKey(String study, String session) {
        return genKey(study + session);
    }

    /**
     * Study and session are joined with no separator, so ("ab", "c") and ("a", "bc") produce the
     * same key.
     */
    public static boolean checkStudyKey(String study, String session, String key) {
        return checkKey(study + session, key);
    }

    public static Base64.Encoder m_base64Encoder = Base64.getEncoder();

    public static void main(String[] args) {
        if (args.length < 1) {
            System.out.println("paramters: <msg_to_encode>");
            System.exit(-1);
        }
        System.out.println(createMD5(args[0]));
        System.out.println(genKey(args[0]));
    }
}
