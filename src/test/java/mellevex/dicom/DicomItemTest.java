/*
 * Exercises DicomItem's two readers and its lookups. A text dump goes in line by line through a
 * BufferedReader, and a JSON object parsed with Gson goes through readJson. Both fill the element
 * store that the tests then query by group and element number, by private block, and by tag path
 * strings that step into sequence items. Each test builds its own DicomItem with the true flag, so
 * nothing is shared between tests.
 */
package mellevex.dicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

import com.google.gson.JsonParser;

/** How a DICOM dataset is read (text dump and DICOM JSON) and how tag paths find its values. */
public class DicomItemTest
{
    @Test
    public void textDumpIsReadByItsFixedColumns() throws Exception
    {
        // The dump mixes a repeated tag, a line with no tag, a PN line reading Empty Value, a
        // value with an escaped line break and an indented line; each is checked below.
        String dump = String.join("\n",
            "(0008,0060) CS MR",
            "not a tag line",
            "(0010,0010) PN Empty Value",
            "(0008,1030) LO first\\nsecond",
            "(0008,0060) CS CT",
            "  (0020,000d) UI 1.2.840.1");
        DicomItem ds = new DicomItem(true);
        assertTrue("a dataset ends with the stream", ds.read(new BufferedReader(new StringReader(dump))));
        // (0008,0060) appears twice, MR first and CT later, and the lookup answers MR, so a later
        // line does not overwrite an earlier one.
        assertEquals("the first of two equal tags stays", "MR", ds.getElementValue(0x0008, 0x0060));
        assertEquals("", ds.getElementValue(0x0010, 0x0010));
        // The two characters backslash and n in the dump come back as a real line break.
        assertEquals("first\nsecond", ds.getElementValue(0x0008, 0x1030));
        // The leading spaces do not stop the line from being read, and the lower-case hex digit
        // still resolves to element 0x000d.
        assertEquals("1.2.840.1", ds.getElementValue(0x0020, 0x000d));
        assertEquals("UI", ds.getElement(0x0020, 0x000d).getVR());
        // A tag absent from the dump gives null, or the given default when the three-argument form
        // is used.
        assertNull(ds.getElementValue(0x0010, 0x0020));
        assertEquals("none", ds.getElementValue(0x0010, 0x0020, "none"));
    }

    @Test
    public void privateElementsAreFoundThroughTheirCreatorBlock() throws Exception
    {
        String dump = "(f215,0011) LO PB group A\n(f215,11a5) LO private value\n(f215,10a5) LO other block";
        DicomItem ds = new DicomItem(true);
        ds.read(new BufferedReader(new StringReader(dump)));
        // Offset 0xa5 in PB_GROUP finds the 11a5 line, not 10a5. The creator line at element 0011
        // places its elements in block 0x11xx, following the DICOM private block rule.
        assertEquals("private value", ds.getElementValue(DicomItem.PB_GROUP, 0xa5));
    }

    /**
     * Reads DICOM JSON text into a dataset with the same flag the dump tests use.
     */
    private static DicomItem json(String text)
    {
        DicomItem ds = new DicomItem(true);
        ds.readJson(JsonParser.parseString(text).getAsJsonObject());
        return ds;
    }

    @Test
    public void dicomJsonValuesBecomeDicomStrings()
    {
        // Covers several value shapes of the DICOM JSON model: a person name object, a list of
        // strings and a number. It also has an entry with no Value array at all.
        DicomItem ds = json("{\"00100010\":{\"vr\":\"PN\",\"Value\":[{\"Alphabetic\":\"Doe^John\"}]},"
            + "\"00080008\":{\"vr\":\"CS\",\"Value\":[\"ORIGINAL\",\"PRIMARY\"]},"
            + "\"00280010\":{\"vr\":\"US\",\"Value\":[512]},"
            + "\"00081030\":{\"vr\":\"LO\"}}");
        assertEquals("Doe^John", ds.getElementValue(0x0010, 0x0010));
        // Several values are joined with one backslash, the DICOM value separator, giving
        // ORIGINAL, backslash, PRIMARY.
        assertEquals("ORIGINAL\\PRIMARY", ds.getElementValue(0x0008, 0x0008));
        assertEquals("512", ds.getElementValue(0x0028, 0x0010));
        assertNull("an element without a value is left out", ds.getElement(0x0008, 0x1030));
    }

    @Test
    public void tagPathsWalkIntoSequenceItems()
    {
        // Two top-level elements, plus the sequence (0040,A043) with two items, each holding a
        // code value (0008,0100) and a coding scheme (0008,0102).
        DicomItem ds = json("{\"00080060\":{\"vr\":\"CS\",\"Value\":[\"MR\"]},"
            + "\"00100010\":{\"vr\":\"PN\",\"Value\":[{\"Alphabetic\":\"Doe^John\"}]},"
            + "\"0040A043\":{\"vr\":\"SQ\",\"Value\":["
            + "{\"00080100\":{\"vr\":\"SH\",\"Value\":[\"C1\"]},\"00080102\":{\"vr\":\"SH\",\"Value\":[\"DCM\"]}},"
            + "{\"00080100\":{\"vr\":\"SH\",\"Value\":[\"C2\"]},\"00080102\":{\"vr\":\"SH\",\"Value\":[\"SRT\"]}}]}}");
        assertEquals("MR", ds.getValueForTagPath("(0008,0060)"));
        // Tags joined with an underscore inside one pair of brackets give their values joined by
        // an underscore: MR and Doe^John give MR_Doe^John.
        assertEquals("MR_Doe^John", ds.getValueForTagPath("(0008,0060_0010,0010)"));
        assertEquals("C1", ds.getValueForTagPath("(0040,a043)[0].(0008,0100)"));
        // Index -1 counts from the end and picks the second and last item. Index 2, past the two
        // items, gives null rather than an exception.
        assertEquals("C2", ds.getValueForTagPath("(0040,a043)[-1].(0008,0100)"));
        assertNull(ds.getValueForTagPath("(0040,a043)[2].(0008,0100)"));
        // The == selector picks the item whose (0008,0102) equals SRT, here the second one, so its
        // code C2 is returned.
        assertEquals("C2", ds.getValueForTagPath("(0040,a043)[==((0008,0102),'SRT')].(0008,0100)"));
        assertEquals("first item with a value", "C1", ds.getValueForTagPath("(0040,a043).(0008,0100)"));
        // The search enters the first sequence item before the second, so it finds DCM and not
        // SRT.
        assertEquals("depth first", "DCM", ds.getElementValueRecursively(0x0008, 0x0102));
        try {
            ds.getValueForTagPath("(0040,a043)");
            // AssertionError is not a RuntimeException, so the catch below cannot swallow it, and
            // reaching this line fails the test.
            throw new AssertionError("a path may not end with a sequence");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("sequence"));
        }
    }
}
