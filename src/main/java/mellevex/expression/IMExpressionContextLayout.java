/*
 * Resolves expression variables for a layout type alone, translating field IDs into database
 * column SQL through the table broker rather than reading values. getType records every field ID
 * it accepts in the public m_colids set, and getSQL maps date and time columns to the common
 * YYYYMMDD_HHMMSS form. getValue handles literals only. getAggregateInnerSelectTail builds the
 * from/where/group by tail of a subquery that correlates an inner copy of the layout's main table
 * with the outer query.
 */
package mellevex.expression;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.DBLDSWrapperSqlResultImpl;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LayoutDescriptor;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.date.IMTypeDate;
import mellevex.types.date.IMTypeTM;
import mellevex.types.number.IMTypeNumber;
import mellevex.types.number.IMTypeSSIZ;
import mellevex.util.Helper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class IMExpressionContextLayout extends IMExpressionContext {

    protected String m_layoutType = null;
    public Set<String> m_colids = new HashSet<String>();

    public IMExpressionContextLayout(String layoutType) {
        m_layoutType = layoutType;
    }

    
    /*
     * A string that is a select statement that starts with from..."
     */
    public String getAggregateInnerSelectTail(String colid, String whereClausePart) throws IMException{
        TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        
        // gets dbfieldID and DatabaseConnectionInfo(table)
        final DBLayoutDataSource dblds = EntryLayoutFactory.getDefaultDBLDS(m_layoutType, null);
        final String mainTable = dblds.getMainTable();
        dblds.setTableSqlform(mainTable,mainTable + " as x");


        final boolean isStrict = LayoutDescriptor.getLD4LayoutType(m_layoutType).m_bStrict;
        
        String dbName = null;
        List<DBLDSWrapperSqlResultImpl.JoinTableSet> tables = null;
        
        if(colid != null){

            dbName = tb.getDbName(colid);

            if (dbName == null)
                throw new IMException("This colid is not valid: " + colid);

            // A DB name listing several columns, separated by commas, is cut to its first column.
            final int multi = dbName.indexOf(',');
            if(multi != -1){
                dbName = dbName.substring(0,multi);
            }

            
            tables = new Vector<DBLDSWrapperSqlResultImpl.JoinTableSet>();           
            final String table = dblds.getTableFor(colid);
            dblds.setTableSqlform(table,table+" as y");
            // Registers the colid's table as the extra join table; with no colid, tables stays
            // null for the from-clause builders.
            tb.addTable(dblds,tables,table,false);

            // Strict layouts qualify the column with its table name.
            if(isStrict)
                dbName = table + "." + dbName;

        }
        
        String fromClause;
        if (isStrict)
            fromClause = tb.createStrictFromClause(tables, dblds);
        else
            fromClause = tb.createNaturalFromClause(tables, dblds);

        final List<String> mainIDFieldDBs = tb.getDbName(EntryLayoutFactory.getFieldIDs(dblds.getIDField(mainTable)));
        final StringBuilder whereClause = new StringBuilder("");
        for(String mainIDFieldDB : mainIDFieldDBs){
            // Only single-column ID fields can be correlated this way.
            if(mainIDFieldDB.indexOf(',') != -1)
                throw new IMException("complex ID field (" + mainIDFieldDB + ") not handled");
                whereClause.append(" and x." + mainIDFieldDB + "=" + mainTable + "." + mainIDFieldDB);
        }
        
        // whereClausePart is appended right after the column name, so it must start with the
        // operator, e.g. '> 5'.
        if(whereClausePart != null && whereClausePart.length() > 0  && colid!=null)
            whereClause.append(" and " + dbName + whereClausePart);
        
        final StringBuilder groupByClause = new StringBuilder("");

        for(String mainIDFieldDB : mainIDFieldDBs){
            groupByClause.append("," + mainIDFieldDB);
        }

        // substring(4) drops the leading ' and' and substring(1) the leading comma; at least one
        // ID field is needed, or the where substring throws.
        return " from " + fromClause + " where" + whereClause.substring(4) + " group by " + groupByClause.substring(1);
    }
    
    public String getType(String variable) throws IMException {
        String type = super.getType(variable);
        if (type == null) {
            TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
            Helper.DEBUG("LayoutType:"+m_layoutType);;
            DBLayoutDataSource dblds = EntryLayoutFactory.getDefaultDBLDS(m_layoutType);
            String table = dblds.getTableFor(variable);
            if (table != null)
             {
                // Accepted field IDs are collected in m_colids across calls; nothing in this class
                // clears the set.
                m_colids.add(variable);      
                IMType PACStype = IMType.getTypeForColid(variable);
                if (PACStype instanceof IMTypeDate)
                    return IMExpression.TYPE_DATETIME;
                else if (PACStype instanceof IMTypeSSIZ)
                    return IMExpression.TYPE_SIZE;
                else if (PACStype instanceof IMTypeNumber || "INT".equals(tb.getDbType(variable)) || 
                		"SMALLINT".equals(tb.getDbType(variable))||"BIGINT".equals(tb.getDbType(variable)) )
                    
                    return IMExpression.TYPE_NUMBER;
                else
                    return IMExpression.TYPE_STRING;
            }
            throw new IMException("Illegal variable: " + variable);
        }
        return type;
    }

    public String getSQL(String variable) throws IMException {
        String SQL = super.getSQL(variable);
        if (SQL == null) {
            TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
            String dbName = tb.getDbName(variable);
            if (dbName != null) {
                IMType PACStype = IMType.getTypeForColid(variable);
                if (PACStype instanceof IMTypeDA_TM) {
                    // A combined date-time field maps to a date column and a time column;
                    // inserting '_' between them in CONCAT yields YYYYMMDD_HHMMSS, e.g. D,T
                    // becomes CONCAT(D,'_',T).
                    int p = dbName.indexOf(',');
                    if (p != -1)
                        dbName = dbName.substring(0, p) + ",'_'," + dbName.substring(p + 1);
                    return IMTypeDA_TM.getMySQLClause("CONCAT(" + dbName + ")");
                }
                else if (PACStype instanceof IMTypeDA)
                    return IMTypeDA_TM.getMySQLClause("CONCAT(" + dbName + ", '_000000')");
                else if (PACStype instanceof IMTypeTM)
                    return IMTypeDA_TM.getMySQLClause("CONCAT('00000000_', " + dbName + ")");
                else
                    return dbName;
            }
            throw new IMException("Illegal variable: " + variable);
        }
        return SQL;
    }

    public String getValue(Session session, String variable) throws IMException {
        String value = super.getValue(session, variable);
        if (value == null) {
            throw new IMException("Illegal variable: " + variable);
        }
        return value;
    }

    /**
     * @see mellevex.expression.IMExpressionContext#getLayoutType()
     */
    public String getLayoutType() throws IMException {
        return m_layoutType;
    }
    
    /**
     * Prints the tail built for layout type pacsStudy without a colid, wrapping any failure in a
     * RuntimeException.
     */
    public static void main(String[] args) {
        try{
        System.out.println(new IMExpressionContextLayout("pacsStudy").getAggregateInnerSelectTail(null, ""));
        }catch(Throwable th){
            throw new RuntimeException(th);
        }
    }

}
