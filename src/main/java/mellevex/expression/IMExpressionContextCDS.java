/*
 * Resolves expression variables inside a layout container: texts that are not literals are parsed
 * as FieldPointer references relative to m_container. Their types come from the aggregate function
 * or the field's column type, and their values come from the ContainerDataSource. getType records
 * each pointer it builds in m_usedFields, which getUsedFields hands out as the live set. getSQL is
 * not supported here.
 */
package mellevex.expression;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.ContainerDataSource;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.IMType;
import mellevex.types.date.IMTypeDA;
import mellevex.types.date.IMTypeDA_TM;
import mellevex.types.date.IMTypeTM;
import mellevex.types.number.IMTypeNumber;
import mellevex.types.number.IMTypeSSIZ;

import java.util.HashSet;
import java.util.Set;

public class IMExpressionContextCDS extends IMExpressionContext {
    protected ContainerDataSource m_cds = null;
    protected LayoutPart m_container = null;
    protected Set<FieldPointer> m_usedFields = new HashSet<FieldPointer>();
    public IMExpressionContextCDS(ContainerDataSource cds, LayoutPart container) {
        m_cds = cds;
        m_container = container;
    }
    /**
     * Leaves m_cds null, so this instance suits getType and literal values; getValue on a field
     * needs a data source.
     */
    public IMExpressionContextCDS(LayoutPart container) {
        m_container = container;
    }

    public Set<FieldPointer> getUsedFields() {
        return m_usedFields;
    }
    
    public String getType(String variable) throws IMException {
        TableBrokerFacade tb=(TableBrokerFacade)Connector.getInstance().get(TableBrokerFacade.Caller);
        String type = super.getType(variable);
        if (type == null) {
           // variable is "rootParentID.id", is "parentBlockID.id", or "parentBlockID.FIELDS[fieldID]"
            FieldPointer fp = new FieldPointer(m_container, variable);
            m_usedFields.add(fp);
            if(fp.m_sAggregateFunction != null)
            {      
            	
            	if("lexmin".equals(fp.m_sAggregateFunction) || "lexmax".equals(fp.m_sAggregateFunction)){
            	// lexmin/lexmax take the type of the referenced macro's content
            		
            		LayoutPart containerTmp = m_container;
            		// The container and used-field set are swapped for the macro's and restored
            		// after the recursive call, so fields referenced inside the macro content are
            		// not recorded against the caller.
            		Set<FieldPointer> usedFieldsTmp = m_usedFields;
            		
            		m_usedFields = new HashSet<FieldPointer>();
            		m_container = m_container.getRoot().getDescendant(fp.m_smacroID);
            		String result = getType(m_container.getProperty("content"));
            		
            		m_container = containerTmp;
            		m_usedFields = usedFieldsTmp;
            		
                    return result;
            	}
            
            	// Every other aggregate function yields a number.
            	return IMExpression.TYPE_NUMBER;
            }
            IMType PACStype = IMType.getTypeForColid(fp.m_sfieldID);
            // Only the combined date-time column type maps to datetime here; other contexts accept
            // any IMTypeDate.
            if (PACStype instanceof IMTypeDA_TM)
                return IMExpression.TYPE_DATETIME;
            else if (PACStype instanceof IMTypeSSIZ)
                return IMExpression.TYPE_SIZE;
            else if (PACStype instanceof IMTypeNumber || "INT".equals(tb.getDbType(fp.m_sfieldID)))
                return IMExpression.TYPE_NUMBER;
            else
                return IMExpression.TYPE_STRING;
        }
        return type;
    }
    /*
     * (non-Javadoc)
     * 
     * @see mellevex.expression.IMExpressionContext#getSQL(java.lang.String)
     */
    public String getSQL(String variable) throws IMException {
        throw new RuntimeException("IMExpressionContextCDS should not be used in SQL related operation.");
    }
    
public String getValue(Session session, String variable) throws IMException {
        
        String value = super.getValue(session, variable);
        if (value != null) {
            return value;
        }
        // variable is "rootParentID.id", is "parentBlockID.id", or "parentBlockID.FIELDS[fieldID]"
        FieldPointer fp = new FieldPointer(m_container, variable);

        value = m_cds.getValue(fp);
        // Date-only values get _000000 appended and time-only values HHMMSS become
        // 00000000_HHMMSS, so every date or time field reads as YYYYMMDD_HHMMSS.
        if (fp.m_sfieldID != null) {
            IMType PACStype = IMType.getTypeForColid(fp.m_sfieldID);
            if (PACStype instanceof IMTypeDA) // meant to produce datetime
                value += "_000000";
            else if (PACStype instanceof IMTypeTM) // meant to produce datetime
                value = "00000000_" + value;
            
        }
        return value;
    }
    /**
     * @see mellevex.expression.IMExpressionContext#getLayoutType()
     */
    public String getLayoutType() throws IMException {
        // The layout type is taken from the root of the container tree.
        return m_container.getRoot().getLayoutType();
    }

}
