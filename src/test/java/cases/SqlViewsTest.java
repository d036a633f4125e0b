package cases;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import mellevex.util.IMProperties;

import org.junit.Test;

/** SqlViews creates the views of Views.prp by level, then by name, so a view can select from one of a lower level;
 *  a generated view without a query selects from the table named before the underscore of its name. */
public class SqlViewsTest
{
    @Test
    public void viewsComeInLevelOrderAndAGeneratedViewDefaultsItsTable()
    {
        IMProperties props = new IMProperties();
        props.setProperty("query_b", "SELECT * FROM a");
        props.setProperty("level_b", "1");
        props.setProperty("query_a", "SELECT * FROM Dcstudy");
        props.setProperty("type_Dcstudy_short", "generated");
        props.setProperty("whereClause_Dcstudy_short", "STYDEL='no'");
        props.setProperty("level_Dcstudy_short", "2");

        TreeSet<ViewDesc> views = new TreeSet<>();
        for (String name : new String[] { "Dcstudy_short", "b", "a" }) {
            views.add(new ViewDesc(props, name));
        }
        List<String> order = new ArrayList<>();
        for (ViewDesc v : views) {
            order.add(v.m_sName);
        }
        assertEquals("[a, b, Dcstudy_short]", order.toString());
        ViewDesc generated = views.last();
        assertEquals("Dcstudy", generated.m_sQuery);
        assertEquals(" where STYDEL='no'", generated.m_sWhereClause);
    }
}
