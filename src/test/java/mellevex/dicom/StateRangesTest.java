/*
 * Checks StateRanges against the shipped defaults and against a custom file. The first test reads
 * the bundled configuration by range name: study, HL7, DICOM and an unknown name. The second
 * passes its own XmlParser, built from a temporary stateranges.xml and the shipped schema. Ranges
 * are looked up by name and asked for their bounds, whether a value matches, and the number they
 * assign.
 */
package mellevex.dicom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calretro.pacs.common.libs.xml.XmlParser;

import mellevex.imsession.TestEnv;

/** The state ranges of studies and reports, read from stateranges.xml. */
public class StateRangesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void env() throws Exception
    {
        TestEnv.init();
    }

    @Test
    public void defaultStudyStatesRunFromOrderedToFinal()
    {
        // The session is null, and the range name chooses which elements of the file are read.
        StateRanges ep = new StateRanges(null, StateRanges.EPRANGE_NAME);
        assertEquals(11, ep.getAllRanges().length);
        assertEquals(-80, ep.getMinimumOfStateRanges());
        assertEquals(100, ep.getMaximumOfStateRanges());
        StateRanges.Range fin = ep.getRange("#IMTYPEST_FINAL");
        assertTrue(fin.isMatching(100));
        assertFalse(fin.isMatching(99));
        // The array holds min, max and the assigned number: VIEWED spans 20 to 49 and assigns 20.
        assertArrayEquals("a range assigns its min", new int[] { 20, 49, 20 },
            ep.getRange("#IMTYPEST_VIEWED").getRangeAndAssignNumber());

        StateRanges hl7 = new StateRanges(null, StateRanges.HL7RANGE_NAME);
        assertEquals(4, hl7.getAllRanges().length);
        assertEquals(50, hl7.getMinimumOfStateRanges());
        // A name with no entries gives null, not an empty array, and that includes a name the file
        // does not know.
        assertNull("no dicom ranges by default", new StateRanges(null, StateRanges.DICOMRANGE_NAME).getAllRanges());
        assertNull(new StateRanges(null, "studyrange").getAllRanges());
    }

    @Test
    public void customRangesKeepLocalizedNamesAndAssignValues() throws Exception
    {
        File xml = tmp.newFile("stateranges.xml");
        // Three ranges cover the assign forms: max, a number wrapped in spaces, and text that is
        // no number. The first range also carries two localized names.
        Files.write(xml.toPath(), ("<stateranges>"
            + "<eprange min='5' max='9' assign='max'><statusname locale='en'>New</statusname>"
            + "<statusname locale='de'>Neu</statusname></eprange>"
            + "<eprange min='-3' max='4' assign=' 2 '><statusname>Seen</statusname></eprange>"
            + "<eprange min='10' max='20' assign='soon' statFirstHighBoundary='true'><statusname>Later</statusname></eprange>"
            + "</stateranges>").getBytes("UTF-8"));
        String xsd = new File(StateRanges.class.getClassLoader()
            .getResource("mellevex/dicom/config/stateranges.xsd").toURI()).getPath();
        StateRanges sr = new StateRanges(null, StateRanges.EPRANGE_NAME, new XmlParser(xml.getPath(), xsd));

        // Min and max are taken over all ranges whatever their order in the file: -3 from Seen and
        // 20 from Later.
        assertEquals(-3, sr.getMinimumOfStateRanges());
        assertEquals(20, sr.getMaximumOfStateRanges());
        // A range whose name has a locale is looked up as locale%name, here en%New.
        StateRanges.Range neu = sr.getRange("en%New");
        assertEquals("Neu", neu.getRangeName("de"));
        assertNull("two names give no single name", neu.getRangeName());
        // assign='max' puts the range's max, 9, in third place.
        assertArrayEquals(new int[] { 5, 9, 9 }, neu.getRangeAndAssignNumber());
        // The assign text ' 2 ' is trimmed and read as 2.
        assertArrayEquals(new int[] { -3, 4, 2 }, sr.getRange("Seen").getRangeAndAssignNumber());
        StateRanges.Range later = sr.getRange("Later");
        assertTrue(later.isUnknownAssignValue());
        assertEquals("soon", later.getAssignNumberAsString());
        // When the assign text is no number, the array holds only the two bounds, and the raw text
        // stays available as a string.
        assertArrayEquals(new int[] { 10, 20 }, later.getRangeAndAssignNumber());
        assertTrue(later.isStatFirstHighBoundary());
    }
}
