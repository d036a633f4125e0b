package mellevex.imsession;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test helper: IMEnvBase reads $HOME/etc/setenv.prp once, when it is first used; this gives it one in a temporary
 * home (with empty CONF, VAR and DICOM_VAR folders) and puts user.home back afterwards.
 */
public final class TestEnv
{
    private static boolean done;

    public static synchronized void init() throws IOException
    {
        if (done) {
            return;
        }
        File home = Files.createTempDirectory("pacs-test-home").toFile();
        home.deleteOnExit();
        StringBuilder prp = new StringBuilder();
        for (String dir : new String[] { "CONF", "VAR", "DICOM_VAR", "TMP", "LOG" }) {
            File f = new File(home, dir.toLowerCase());
            f.mkdirs();
            prp.append(dir).append('=').append(f.getPath()).append('\n');
        }
        // the native libraries' homes: <home>/native/lib is the build's target/native
        File natives = new File(home, "native");
        natives.mkdirs();
        Files.createSymbolicLink(new File(natives, "lib").toPath(), new File("target/native").getAbsoluteFile().toPath());
        for (String key : new String[] { "UTILS_HOME", "TASKD_HOME", "REPOSITORYHANDLER_HOME", "DCVIEWER_HOME" }) {
            prp.append(key).append('=').append(natives.getPath()).append('\n');
        }
        prp.append("LOG_FACILITY=local3\n");
        new File(home, "etc").mkdirs();
        Files.write(new File(home, "etc/setenv.prp").toPath(), prp.toString().getBytes("ISO-8859-1"));
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        try {
            IMEnvBase.getEnv("CONF");
        } finally {
            System.setProperty("user.home", userHome);
        }
        done = true;
    }

    /** Sets a key of the environment that the code reads (a test's own folder, table or database). */
    public static void put(String key, String value) throws IOException
    {
        init();
        IMEnvBase.ENV.setProperty(key, value);
    }
}
