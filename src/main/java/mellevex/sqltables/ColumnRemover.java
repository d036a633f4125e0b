package mellevex.sqltables;

import mellevex.sqltables.hooks.DefaultColumnRemover;

/**
 * A class to check whether fields may be deleted. Implement this to customize your removal actions.
 */
public abstract class ColumnRemover
{
    /** Defines whether the field removal is mandatory, optional or postponed */
    public enum RemoveMode
    {
        /**
         * Each mode maps to the change type that the table update uses; a postponed removal yields
         * NONE, so no change is made.
         */
        MANDATORY(TableUpdator.ChangeType.REGULAR),
        OPTIONAL(TableUpdator.ChangeType.OPTIONAL),
        POSTPONED(TableUpdator.ChangeType.NONE);

        TableUpdator.ChangeType m_changeType;

        RemoveMode(TableUpdator.ChangeType changeType)
        {

            m_changeType = changeType;
        }

        public TableUpdator.ChangeType getChangeType()
        {

            return m_changeType;
        }
    }

    /**
     * Tells if the supplied field may be removed.
     * @param tablename the name of the table
     * @param fieldname the field
     * @return mandatory, optional or postponed.
     */ 
    public static RemoveMode isFieldDeletable(String tablename, String fieldname)
    {
        return getFieldRemover(tablename, fieldname).checkField(tablename, fieldname);
    }


    /**
     * Tells if the supplied field may be removed.
     * @param tablename the name of the table
     * @param fieldname the field
     * @return mandatory, optional or postponed.
     */ 
    public abstract RemoveMode checkField(String tablename, String fieldname);

    public static ColumnRemover getFieldRemover(String table, String column)
    {
        // Both branches end up with the default remover; the check on the names has no effect.
        if ("".equalsIgnoreCase(table) && "".equalsIgnoreCase(column))
            ;
        return new DefaultColumnRemover();
    }
}   // class ColumnRemover
