package mellevex.layout.macro.input;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.datasource.DBLayoutDataSource;

/**
 * Variant of the reference-limited foreign ID input that also leaves out the current record, whose
 * ID is read from the myselfcolid field.
 */
public class NatLimitedFIDInputExceptMyselfMacro extends NatLimitedFIDInputMacro
{
	private static final String MYSELFIDFIELD="myselfcolid";	
	private String m_myselfIDField;
	
	public NatLimitedFIDInputExceptMyselfMacro(LayoutPart parent)
	{
		super(parent);
	}

	public void checkProperties(JspSession js) throws IMException 
	{
		// The parent checks run first, so a missing referencecolid or jointables is reported
		// before myselfcolid.
		super.checkProperties(js);
		String id=getID();
		if (id==null) id=""; else id=" "+id;

		m_myselfIDField=getProperty(MYSELFIDFIELD);
		if (m_myselfIDField==null)
			throw new IMException(
				"Required property \""+MYSELFIDFIELD+"\" missing in "+
				this.getClass().getName()+" "+id+"!");
	}
	
	protected String getWhereClauseAnd
		(Session session, String val, DBLayoutDataSource lds)
	{
		Connector imc = Connector.getInstance();
		TableBrokerFacade tb = (TableBrokerFacade)imc.get(TableBrokerFacade.Caller);

		String wc = super.getWhereClauseAnd(session, val, lds);
		// The exclusion is appended only when the parent produced a clause. A null clause is
		// passed through unchanged.
		if (wc != null) {
			String myIdVal = lds.getValue(session, m_myselfIDField);
			// escape quotes for the SQL string literal
			if (myIdVal != null) myIdVal = myIdVal.replace("'", "''");
			// A null ID value makes the literal 'null', so it compares against that text.
			wc = wc + " AND "+tb.getDbName(m_myselfIDField) + " != '" + myIdVal + "'";
		}
		return wc;
	}

	/** generate a clone of this instance. Please clone all properties and
	 *  complex instance members, but keep references to other instances 
	 *  pointing to their original targets.
	 *  @param parent new parent for cloned macro instance
	 *  @return clone of this instance with new parent set
	 */
	protected LayoutPart createCloneInstance(LayoutPart parent)
	{
		return new NatLimitedFIDInputExceptMyselfMacro(parent); 
	}

	
}
