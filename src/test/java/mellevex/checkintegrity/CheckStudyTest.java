package mellevex.checkintegrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Properties;

import mellevex.imsession.TestEnv;

import org.junit.Test;

/** The integrity check takes its study, mode, repair flag and -C name=value overrides from its command line;
 *  the overrides reach the check (runCommand) as one Properties text, quotes dropped, a malformed one left out. */
public class CheckStudyTest
{
    @Test
    public void commandLineGivesTheStudyModeRepairAndOverrides() throws Exception
    {
        TestEnv.init();
        Properties args = new Properties();
        assertTrue(new CheckStudy().parseArguments(new String[] { "-s", "1.2.3", "-r", "-F", "-C", "maxAge = \"5\"", "-C", "broken" }, args));
        assertEquals("1.2.3", args.getProperty("study"));
        assertEquals("true", args.getProperty("recover"));
        assertEquals("full", args.getProperty("mode"));
        Properties overrides = new Properties();
        overrides.load(new StringReader(args.getProperty("customConfigs")));
        assertEquals("5", overrides.getProperty("maxAge"));
        assertEquals(1, overrides.size());

        assertFalse("an unknown option", new CheckStudy().parseArguments(new String[] { "-s", "1.2.3", "-q" }, new Properties()));
    }
}
