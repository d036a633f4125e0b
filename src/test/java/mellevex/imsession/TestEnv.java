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
}
