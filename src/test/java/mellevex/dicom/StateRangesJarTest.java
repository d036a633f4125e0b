/*
 * Builds a jar holding the default stateranges.xml and its schema, copied from the class path. It
 * then loads StateRanges through a new class loader that lists that jar first. The loader's parent
 * is the platform loader, so the application classes, TestEnv included, are defined again inside
 * it with fresh static state. TestEnv.init and the constructor are therefore called by reflection,
 * because classes from this loader are not the ones the test was compiled against.
 */
package mellevex.dicom;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** StateRanges reads its default ranges and their schema from the classpath, also when they stand in a jar. */
public class StateRangesJarTest
{
    /**
     * A per-test folder that holds the built jar and is removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void defaultRangesLoadFromAJar() throws Exception
    {
        File jar = tmp.newFile("resources.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (String name : new String[] { "stateranges.xml", "stateranges.xsd" }) {
                // Entry names keep the package path, so the class finds them as config/ next to
                // mellevex/dicom, just as StateRanges.class.getResourceAsStream does above.
                out.putNextEntry(new JarEntry("mellevex/dicom/config/" + name));
                try (InputStream in = StateRanges.class.getResourceAsStream("config/" + name)) {
                    in.transferTo(out);
                }
            }
        }
        // The jar first, then the tests' class path: StateRanges and the environment load anew in this loader.
        List<URL> urls = new ArrayList<>();
        urls.add(jar.toURI().toURL());
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(path).toURI().toURL());
        }
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            // The jar comes before the class path folders, which hold the same resource, so a jar
            // protocol shows the copy in the jar is the one served.
            assertEquals("jar", loader.getResource("mellevex/dicom/config/stateranges.xml").getProtocol());
            loader.loadClass("mellevex.imsession.TestEnv").getMethod("init").invoke(null);
            Class<?> ranges = loader.loadClass(StateRanges.class.getName());
            // The Session parameter type must come from the new loader too; null is passed for the
            // session.
            Object ep = ranges.getConstructor(loader.loadClass("com.calretro.pacs.services.usermanager.client.Session"), String.class)
                .newInstance(null, StateRanges.EPRANGE_NAME);
            // 11 is the same count StateRangesTest expects when the default file is read straight
            // from the class path.
            assertEquals(11, ((Object[]) ranges.getMethod("getAllRanges").invoke(ep)).length);
        }
    }
}
