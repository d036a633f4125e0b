/*
 * Turns filter strings into SQL through IMFilterString. The helper parses a filter and asks for
 * the condition on column f with a given VR and multi-value flag. The cases cover exact
 * comparison, wildcards, prefix and substring search, OR-joined parts with negation, person names,
 * multi-valued fields and user property macros. Expected strings are Java literals, so each
 * doubled backslash is one backslash in the SQL.
 */
package mellevex.filters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.UserPropsInterface;

/** How a list's string filter becomes the SQL condition of the worklist query. */
public class IMFilterStringTest
{
    /**
     * Parses the filter and renders its condition on column f; the first argument of getSQLClause
     * is null in every case.
     */
    private static String sql(String filter, String vr, boolean multipleType) throws Exception
    {
        IMFilterString fs = new IMFilterString();
        fs.parseFilterString(filter);
        return fs.getSQLClause(null, vr, "f", multipleType);
    }

    @Test
    public void plainValuesAreComparedExactlyWithQuotesEscaped() throws Exception
    {
        // Without * or ? the value is compared with =, so _ and % stay literal and only the quote
        // is escaped.
        assertEquals(" AND ((f='O\\'Bri_en%'))", sql("O'Bri_en%", "LO", false));
        assertEquals("an escaped star is no wildcard", " AND ((f='a*b'))", sql("a\\*b", "LO", false));
    }

    @Test
    public void wildcardsBecomeLikePatternsWithLikeCharactersEscaped() throws Exception
    {
        assertEquals(" AND ((f LIKE 'a%b_c'))", sql("a*b?c", "LO", false));
        // In a LIKE pattern the literal _ and % get a backslash and the trailing * becomes %, so
        // x_y%* gives x\_y\%%.
        assertEquals(" AND ((f LIKE 'x\\_y\\%%'))", sql("x_y%*", "LO", false));
    }

    @Test
    public void searchModeGivesPrefixOrSubstringMatch() throws Exception
    {
        assertEquals(" AND ((f LIKE 'abc%'))", sql("^abc", "LO", false));
        // ^ anchors the start, giving abc%; ~ matches anywhere, giving %abc%; a leading ! turns
        // AND into AND NOT.
        assertEquals(" AND NOT ((f LIKE '%abc%'))", sql("!~abc", "LO", false));
    }

    @Test
    public void partsAreJoinedByOrAndNegationsKeepTheirScope() throws Exception
    {
        assertEquals(" AND ((f='a') OR (f!='b'))", sql("a;!b", "LO", false));
        // A ! on the first part negates the whole OR group, while a ! on a later part negates only
        // that part.
        assertEquals(" AND NOT ((f='a') OR (f='b'))", sql("!a;b", "LO", false));
        assertEquals("a filter not in use matches all", " AND 1=1", sql(null, "LO", false));
    }

    @Test
    public void personNamesMatchWithEmptyTrailingComponentsOrAreExcluded() throws Exception
    {
        // A name is matched with like on its prefix plus an rlike that allows only empty trailing
        // ^ components. The trailing ^ of Doe^John^ is not part of the prefix, and an excluded
        // name uses NOT on both tests.
        assertEquals(" AND (((f like 'Doe^John%' AND f rlike '^Doe\\\\^John\\\\^*$')))", sql("Doe^John^", "PN", false));
        assertEquals(" AND (((f like 'Doe%' AND f rlike '^Doe\\\\^*$')) OR ((f NOT like 'Roe%' AND f NOT rlike '^Roe\\\\^*$')))",
            sql("Doe;!Roe", "PN", false));
    }

    @Test
    public void multiValuedFieldsAlsoMatchOneOfTheirValues() throws Exception
    {
        // For a multi-valued field the value matches either the whole column or one
        // backslash-delimited value inside it.
        assertEquals(" AND ((f='CT' OR concat('\\\\', f,'\\\\') like concat('%\\\\\\\\', 'CT','\\\\\\\\%')))",
            sql("CT", "CS", true));
    }

    @Test
    public void userMacrosAreReplacedByEachOfTheUsersValues() throws Exception
    {
        IMFilterString fs = new IMFilterString();
        fs.parseFilterString("$$site$$-*");
        UserPropsInterface props = new UserPropsInterface() {
            public boolean isUserProp(String name) { return "site".equals(name); }
            public String[] getUserPropVals(String name) { return new String[] { "A", "B" }; }
        };
        IMFilterStringPart part = (IMFilterStringPart) fs.getFilterStringParts()[0];
        // Each value of the site property replaces the macro, giving one LIKE per value joined by
        // OR. Without properties the macro is replaced by nothing, leaving -%.
        assertEquals("f LIKE 'A-%' OR f LIKE 'B-%'", part.getSQLClause("LO", "f", false, props));
        assertEquals("f LIKE '-%'", part.getSQLClause("LO", "f", false, null));
    }
}
