package com.calretro.pacs.entities;

/**
 * Filter on the value of an entity field, with a relation and an optional function applied to the column.
 */
public class DVCLEntityFilter {
    /**
     * The value used in the filter or null for NULL values.
     */
    private final Object m_value;
    /**
     * Relation between the column and the value
     */
    private final FilterRelation m_relation;
    /**
     * function applied to given column. Can be null.
     */
    private final FilterFunction m_function;

    /**
     * Each sign is placed between the column and the value; LIKE carries its own spaces so it does
     * not run into the column text.
     */
    public enum FilterRelation {
        EQUALS("="),
        NOTEQUALS("!="),
        LESSTHAN("<"),
        LESSTHANOREQUAL("<="),
        MORETHAN(">"),
        MORETHANOREQUAL(">="),
        LIKE(" LIKE ");

        private final String m_relationSign;

        FilterRelation(String relationSign) {
            m_relationSign = relationSign;
        }

        public String getRelationSign() {
            return m_relationSign;
        }
    }

    /**
     * The function text opens a parenthesis, and getFunctionEnd closes it around the column.
     */
    public enum FilterFunction {
        CHAR_LENGTH("CHAR_LENGTH( ");

        private final String m_function;

        FilterFunction(String function) {
            m_function = function;
        }

        public String getFunction() {
            return m_function;
        }
    }

    public DVCLEntityFilter(Object value) {
        this(FilterRelation.EQUALS, value, /*function*/null);
    }

    public DVCLEntityFilter(FilterRelation relation, Object value) {
        this(relation, value, /*function*/null);
    }

    public DVCLEntityFilter(FilterRelation relation, Object value, FilterFunction function) {
        m_value = value;
        m_relation = relation;
        m_function = function;
    }


    public Object getValue() {
        return m_value;
    }

    public FilterRelation getRelation() {
        return m_relation;
    }

    public String getRelSign() {
        return m_relation.m_relationSign;
    }

    public String getFunctionName() {
        // Without a function both the opening and closing parts are empty, so the column is used
        // as it is.
        return m_function == null ? "" : m_function.getFunction();
    }

    public String getFunctionEnd() {
        return m_function == null ? "" : " ) ";
    }
}
