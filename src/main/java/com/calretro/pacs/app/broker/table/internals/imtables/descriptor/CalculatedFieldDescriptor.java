/*
 * Builds the descriptor of a calculated column by reading an expression file whose path comes from
 * the colid. The file is compiled to an SQL expression, and the expression's result type sets the
 * value representation and database type. Colids must start with x or p; the second character is
 * decoded into the list type that selects the LayoutDescriptor, which supplies the layout
 * subdirectory and the table name. p colids can fall back to a second directory and take their UI
 * name from fieldNames.rec. isUpToDate compares the file's current modification time with the one
 * taken at construction, and isCorrect reports whether compilation succeeded.
 */
package com.calretro.pacs.app.broker.table.internals.imtables.descriptor;

import com.calretro.pacs.app.broker.table.internals.imtables.ConfigFileResultImpl;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.expression.IMExpression;
import mellevex.expression.IMExpressionContextLayout;
import mellevex.expression.IMExpressionEvaluator;
import mellevex.imsession.IMEnvBase;
import mellevex.layout.datasource.LayoutDescriptor;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class CalculatedFieldDescriptor extends FieldDescriptor {

    /**
     * Modification time of the expression file at construction, compared by isUpToDate.
     */
    private final long m_ltimeStamp;

    private final String m_confFileName;
    public final IMExpression m_expression;
    public final String m_sexpr;
    public final Set<String> m_dependingColids;
    public final LayoutDescriptor m_layoutDescriptor;

    public boolean isUpToDate() {
        long ltimeStamp = new File(m_confFileName).lastModified();
        return ltimeStamp == m_ltimeStamp;
    }

    public CalculatedFieldDescriptor(Session session, String colid) {
        super(colid);

        IMExpression expression = null;
        if (!colid.startsWith("x") && !colid.startsWith("p"))
            throw new RuntimeException("Not a calculated colid: " + colid);

        String encType = "" + colid.charAt(1);
        int listType = FieldPointer.maxRadDecode(encType).charAt(0);
        m_layoutDescriptor = LayoutDescriptor.getLD4ListType(listType);

        if (m_layoutDescriptor == null) {
            throw new RuntimeException("m_layoutDescriptor is null, listType: " + listType + " colid: " + colid);
        }

        String fname = ConfigFileResultImpl.getCalculatedFieldsDir() + "/" + m_layoutDescriptor.m_slayoutType + "/" + colid + ".exp";
        // A p colid whose file is missing from the calculated-fields directory is looked up under
        // the EP directory, with the same layout subdirectory and file name.
        if (colid.startsWith("p")) {
            if (!(new File(fname)).exists())
                fname = ConfigFileResultImpl.getEPCalculatedFieldsDir() + "/" + m_layoutDescriptor.m_slayoutType + "/" + colid + ".exp";

            IMProperties fieldNames = new IMProperties();
            fieldNames.recRead(IMEnvBase.getEnv("CASES_HOME") + "/cfg/calculated_fields/fieldNames.rec");

            m_uiname = fieldNames.getProperty(colid, "");
        } else {
            // Calculated fields of x type have no UINAME
            m_uiname = colid;
        }

        m_confFileName = fname;
        m_ltimeStamp = new File(m_confFileName).lastModified();

        m_sexpr = Helper.readTextFile(m_confFileName);
        IMExpressionEvaluator eval = new IMExpressionEvaluator();
        IMExpressionContextLayout context = new IMExpressionContextLayout(m_layoutDescriptor.m_slayoutType);

        // The finally assigns the final fields on both paths. A compile error therefore still
        // yields a descriptor, with a null expression that isCorrect reports as false, while vr,
        // dbtype and dbname stay unset.
        try {
            expression = eval.getExpressionSQL(session, m_sexpr, context);
        } catch (IMException e) {
            Helper.INFOLOG(Helper.toString(e));
            return;
        } finally {
            m_tableNames = new HashSet<>();
            m_expression = expression;
            m_dependingColids = context.m_colids;
        }

        // number, interval, boolean and size are stored as INT; string and datetime as CHAR. Any
        // other type throws, leaving no descriptor.
        String type = m_expression.getType();
        if ("number".equals(type)) {
            m_vr = "xn";
            m_dbtype = "INT";
        } else if ("string".equals(type)) {
            m_vr = "xs";
            m_dbtype = "CHAR";
        } else if ("datetime".equals(type)) {
            m_vr = "xd";
            m_dbtype = "CHAR";
        } else if ("interval".equals(type)) {
            m_vr = "xi";
            m_dbtype = "INT";
        } else if ("boolean".equals(type)) {
            m_vr = "xb";
            m_dbtype = "INT";
        } else if ("size".equals(type)) {
            m_vr = "xz";
            m_dbtype = "INT";
        } else {
            throw new RuntimeException("Invalid expression type: " + type);
        }

        m_defsort = "";
        m_tableNames.add(m_layoutDescriptor.m_stable);
        // The database name is the prefixed upper-cased colid, so xab becomes CALC_XAB.
        m_dbname = "CALC_" + colid.toUpperCase();
    }

    public boolean isCorrect() {
        return m_expression != null;
    }

    public String toString() {
        return "(dbName=\"" + m_dbname + "\", uiName=\"" + m_uiname + "\")";
    }
}
