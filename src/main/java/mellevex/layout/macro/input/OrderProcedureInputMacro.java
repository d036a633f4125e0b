package mellevex.layout.macro.input;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.Helper;

public class OrderProcedureInputMacro extends NatLimitedFIDInputMacro
{
	private PopupIDSelectorInputMacro m_popupMacro;

	public OrderProcedureInputMacro(LayoutPart parent)
	{
		super(parent);
		// Changing the procedure triggers the ProcedureChanged refresh operation.
		m_sRefreshOperation = "ProcedureChanged";
	}
	
	public void checkProperties(JspSession js) throws IMException
	{
		super.checkProperties(js);
		try {
			// The popup selector is built from the same properties. If it fails, the error is only
			// logged, so m_popupMacro stays null and getHtml will fail for orders without a state.
			m_popupMacro = new PopupIDSelectorInputMacro(js, m_parent, m_properties);
		} catch (IMException e) {
			Helper.DEBUG("OrderProcedureInputMacro constructor", Helper.toString(e));
		}
	}
	
	
	/** retrieve the hmtl (either statically generated or through JSP) for this part
	 *	The implementation must keep in mind that it will be running in 
	 *  a multi-threaded environment, MUST synchronize on anything that might 
	 *  be accessed by more than on instance of the class or method call (static)
	 */
	public String getHtml
		(JspSession js, String prefix, OperatingMode operatingMode, 
		 LayoutDataSource dataSource, String renderID)
	{
		// Orders with no value in the state column use the popup selector. Orders that have a
		// state use the limited drop-down inherited from the parent.
		String stateStr = getValue(js.m_session, IMEnvBase.getEnv("SCHEDULERORDERTBL"),
											   "0ZST", dataSource);
		if (stateStr == null || "".equals(stateStr)) {
			return m_popupMacro.getHtml(js, prefix, operatingMode, dataSource, renderID);
		}
		return super.getHtml(js, prefix, operatingMode, dataSource, renderID);
	}
	
	
	protected String getWhereClauseAnd
		(Session session, String val, DBLayoutDataSource lds)
	{
		if (val != null) 
			return super.getWhereClauseAnd(session, val, lds);

		Connector imc = Connector.getInstance();
		TableBrokerFacade tb = (TableBrokerFacade)imc.get(TableBrokerFacade.Caller);
		String firstIdVal = lds.getValue(session, m_sreferenceIDField);
		// escape quotes for the SQL string literal
		if (firstIdVal != null) firstIdVal = firstIdVal.replace("'", "''");
		String firstIdDbName = tb.getDbName(m_sreferenceIDField);	
		// create the where clause let the rs do the work
		StringBuffer whereClause = new StringBuffer(" AND "+ m_sDispIDDbName + " in ( select "
				                                        + m_sDispIDDbName + " from ");	
		whereClause.append(IMEnvBase.getEnv("SCHEDULERDEVICETBL") + " natural left join ");
		whereClause.append(IMEnvBase.getEnv("SCHEDULERDEVPROCTBL") + " natural left join ");
		whereClause.append(IMEnvBase.getEnv("SCHEDULERPROCEDURETBL") + " where ");
		whereClause.append(firstIdDbName + "='" + firstIdVal + "' )");	
		whereClause.append(getMiscWhereClause());
		
		return whereClause.toString();
	}

	/** generate a clone of this instance. Please clone all properties and
	 *  complex instance members, but keep references to other instances 
	 *  pointing to their original targets.
	 *  @param parent new parent for cloned macro instance
	 *  @return clone of this instance with new parent set
	 */
	protected LayoutPart createCloneInstance	(LayoutPart parent)
	{
		return new OrderProcedureInputMacro(parent); 
	}

	
}
