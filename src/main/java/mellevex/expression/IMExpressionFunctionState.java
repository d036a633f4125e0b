package mellevex.expression;

import mellevex.layout.datasource.EntryLayoutFactory;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * 
 * Helper class for state related functions. Contains some common methods.
 */
public abstract class IMExpressionFunctionState extends IMExpressionFunction {
    /** Tables to search in, in their order */
    private static final List<String> LOGTABLES; 
    static {
        // Search order is the archive tables as listed by the factory, followed by SchedulerLog
        // last.
        Vector<String> logViews = new Vector<String>();
        logViews.addAll(EntryLayoutFactory.LOG_ARCHIVE_TABLES);
        logViews.add("SchedulerLog");
        LOGTABLES = Collections.unmodifiableList(logViews);
    }

    /** Tables to search in, in reverse order */
    private static final List<String> LOGTABLESREVERSE;
    static {
        // Reverse copy so that the max (latest) search starts from SchedulerLog.
        Vector<String> logViewsRev = new Vector<String>(LOGTABLES);
        Collections.reverse(logViewsRev);
        LOGTABLESREVERSE = Collections.unmodifiableList(logViewsRev);
    }

    public IMExpressionFunctionState() {
    }
    
    /**
     * Generates SQL sub-query part, which gets the last/first log entry concerning a list
     * of view tables.
     * @param isMax - true if the last state must be returned.
     * @param statRelation - the comparison operator used between the field 'LOGSTATE' and par0Sql.
     * @param par0Sql - the SQL to be compared with the field 'LOGSTATE'
     * @return - the SQL sub-query expression generated.
     */
    protected String generateInnerStatQuery(boolean isMax, String statRelation, String par0Sql) {

        // Builds nested IFNULLs so the first table in the order that yields a non-null date/time
        // wins. With tables A, B, C the output is ifnull( (A), ifnull( (B), (C) ) ).
        List<String> views = isMax ? IMExpressionFunctionState.LOGTABLESREVERSE : IMExpressionFunctionState.LOGTABLES;
        // Date and time are concatenated, so min and max compare them as text; this only orders
        // correctly if both columns have a fixed width.
        String selectPart = "select "+ (isMax ? "max" : "min") + "( concat(LOGEVENTDATE,LOGEVENTTIME)) from ";
        StringBuilder dtValue = new StringBuilder(1024);
        for(int i = 0; i < views.size() - 1; i++) {
            String view = views.get(i);
            dtValue.append("ifnull( ( " + selectPart + view + " where LOGSTATE" + statRelation + par0Sql + " && " + view + ".STYIUID=Dcstudy.STYIUID ), ");
        }
        // Last view
        String view = views.get(views.size() - 1);
        // The innermost query has no IFNULL, so the result is NULL when no table matches.
        dtValue.append("( " + selectPart + view + " where LOGSTATE" + statRelation + par0Sql + " && " + view + ".STYIUID=Dcstudy.STYIUID )");
        // Trailer
        for(int i = 0; i < views.size() - 1; i++) {
            // One closing parenthesis for each IFNULL opened in the first loop.
            dtValue.append(" )");
        }
        return dtValue.toString();
    }
}
