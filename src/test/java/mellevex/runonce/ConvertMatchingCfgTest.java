/*
 * Runs ConvertMatchingCfg twice on a temporary matching.cfg and flag path. The first pass rewrites
 * the field list and creates the flag file. The second pass finds the flag and leaves a newly
 * written file untouched.
 */
package mellevex.runonce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mellevex.imsession.TestEnv;

import org.junit.Test;

/** A run-once fix renames the obsolete fields once, leaves its flag, and touches nothing when the flag is there. */
public class ConvertMatchingCfgTest
{
    @Test
    public void convertsOnceThenTheFlagStopsIt() throws Exception
    {
        TestEnv.init();
        File dir = Files.createTempDirectory("matching").toFile();
        File cfg = new File(dir, "matching.cfg");
        File flag = new File(dir, "convertMatchingCfg");
        Files.write(cfg.toPath(), "PATID,THEDATE,,PBDATETIME\n".getBytes(StandardCharsets.ISO_8859_1));

        ConvertMatchingCfg.checkAndConvert(cfg.getPath(), flag.getPath());
        // THEDATE becomes THEDATETIME, PBDATETIME becomes PBDATE, and the empty field between them
        // is removed.
        assertEquals("PATID,THEDATETIME,PBDATE\n", new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.ISO_8859_1));
        assertTrue(flag.exists());

        // Without the flag THEDATE would be renamed again, so an unchanged file shows that the
        // flag was checked.
        Files.write(cfg.toPath(), "THEDATE\n".getBytes(StandardCharsets.ISO_8859_1));
        ConvertMatchingCfg.checkAndConvert(cfg.getPath(), flag.getPath());
        assertEquals("THEDATE\n", new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.ISO_8859_1));
    }
}
