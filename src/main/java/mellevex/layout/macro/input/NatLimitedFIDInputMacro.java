package mellevex.layout.macro.input;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.DBLayoutDataSource;

/**
 * Foreign ID input whose choices are limited to rows matching the current value of the reference
 * field, searched across a chain of joined tables.
 */
public class NatLimitedFIDInputMacro extends ForeignIDInputMacro
{
	private static final String JOINTABLES="jointables";
	private static final String REFIDFIELD="referencecolid";	
	protected String[] m_joinTables;
	
	protected String m_sreferenceIDField;
	
	public NatLimitedFIDInputMacro(LayoutPart parent)
	{
		super(parent);
	}

	public void checkProperties(JspSession js) throws IMException 
	{
		String id=getID();
		if (id==null) id=""; else id=" "+id;

		m_sreferenceIDField=getProperty(REFIDFIELD);
		if (m_sreferenceIDField==null)
			throw new IMException(
				"Required property \""+REFIDFIELD+"\" missing in "+
				this.getClass().getName()+" "+id+"!");

		String joinTables = getProperty(JOINTABLES);
				if (joinTables == null)
					throw new IMException(
							"Required property \""+JOINTABLES+"\" missing in "+
							this.getClass().getName()+" "+id+"!");
				// Tables are separated by semicolons. The first is the base table and each later
				// one is joined to the table before it, so order matters. For example, "a;b;c"
				// joins a to b and b to c.
				m_joinTables = joinTables.split(";");
		// The own properties are read before the parent checks, so they are already set if the
		// parent's checks use them.
		super.checkProperties(js);
	}
		
	protected DBLayoutDataSource createBaseDataSource	(Session session) {
		DBLayoutDataSource dblds = new DBLayoutDataSource(session, null,
				m_joinTables[0], (String)null, null);
		for (int i=1; i < m_joinTables.length; i++) {
			dblds.addJoinTable(m_joinTables[i-1], m_joinTables[i], (String)null);
		}
		return dblds;
	}

	protected String getWhereClauseAnd
		(Session session, String val, DBLayoutDataSource lds)
	{
		// A non-null value is looked up in the usual way. Only the unfiltered listing is limited
		// by the reference field.
		if (val != null)
			return super.getWhereClauseAnd(session, val, lds);
		Connector imc = Connector.getInstance();
		TableBrokerFacade tb = (TableBrokerFacade)imc.get(TableBrokerFacade.Caller);
		String firstIdVal = lds.getValue(session, m_sreferenceIDField);
		// escape quotes for the SQL string literal
		if (firstIdVal != null) firstIdVal = firstIdVal.replace("'", "''");
		String firstIdDbName = tb.getDbName(m_sreferenceIDField);
		// A null reference value gives the literal 'null'. getMiscWhereClause is appended after
		// the reference condition.
		return " AND " + firstIdDbName + "='" + firstIdVal + "'" + getMiscWhereClause();
	}

	/** generate a clone of this instance. Please clone all properties and
	 *  complex instance members, but keep references to other instances 
	 *  pointing to their original targets.
	 *  @param parent new parent for cloned macro instance
	 *  @return clone of this instance with new parent set
	 */
	protected LayoutPart createCloneInstance(LayoutPart parent)
	{
		return new NatLimitedFIDInputMacro(parent); 
	}

	
}
