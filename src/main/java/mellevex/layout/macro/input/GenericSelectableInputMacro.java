package mellevex.layout.macro.input;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.common.interfaces.result.ConfigFileResult;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.exception.IMException;
import mellevex.jsputil.EditToolbox;
import mellevex.jsputil.JspSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *
 * Input macro class for DB Fields with an additional button for selecting a value from a list.<br>
 *
 * @see mellevex.layout.macro.input.GenericDBInputMacro
 */
public class GenericSelectableInputMacro
    extends GenericDBInputMacro
{
    public static final String USELISTFILE = "useListFile";
    public boolean m_buseListFile;

    public GenericSelectableInputMacro(LayoutPart parent)
    {
        super(parent);
    }

    /**
     * Analyze if the properties are all present and meaningful.<br>
     *
     * @param js the current session <code>JspSession</code>
     */
    public void checkProperties(JspSession js)
        throws IMException
    {
        super.checkProperties(js);

        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        m_buseListFile = "true".equals(getProperty(USELISTFILE));
        if (!m_buseListFile)
        {
            // without a list file only fields of the study table are supported
            String id = getID();
            if (id == null)
            {
                id = "";
            }
            else
            {
                id = " " + id;
            }
            if (!tb.getTableNames(m_field.m_sfieldID).contains(EntryLayoutFactory.studyTable) )
            {
                throw new IMException("Bad field \"" + m_field.m_sfieldID + "\" in " + id +
                        ", the genericSelectableInputMacro is currently limited to fields of the Dcstudy table unless " +
                        "the \"" + USELISTFILE + "\" parameter is present.");
            }
            String dbName = tb.getDbName(m_field.m_sfieldID);
            if (dbName == null || dbName.length() == 0 )
            {
                throw new IMException("DBNAME for colid \"" + m_field.m_sfieldID + "\" could not be found in GenericSelectableInputMacro" + id + ".");
            }
        }

    }

    /*
     * The method will build the corresponding HTML code for building the input field as well as the select button.
     */
    public String getHtml(JspSession js, String prefix, OperatingMode operatingMode,
            LayoutDataSource dataSource, String renderID)
    {
        if (isReadOnly(js, operatingMode, dataSource)) return super.getHtml(js, prefix, operatingMode, dataSource, renderID);

        /*
         * With a list file that yields values the select button is always shown.
         * Otherwise, if an option limit is configured for a study table field, the distinct values
         * accessible to the user are counted and the button is only shown if this number is
         * lower than the limit.
         */
        TableBrokerFacade tb = (TableBrokerFacade) Connector
                .getInstance().get(TableBrokerFacade.Caller);

        StringBuilder res = new StringBuilder(super.getHtml(js, prefix,
                operatingMode, dataSource, renderID));

        String formName = js.getSessionVariable("formName", "editForm");
        if (m_buseListFile)
        {
            ConfigFileResult cfr = tb.getConfigFileResult(m_field.m_sfieldID, (String)null);
            if (cfr.next(js.m_session))
            {
                res.append(EditToolbox.getSelectButton(js.m_browserInfo,
                        dataSource.getFormInputName(js.m_session, m_field),
                        formName, getValue(js, dataSource),
                        "select value from a list", true));
                return res.toString();
            }
            else
            {
                int optLimit = tb.getOptLimit(m_field.m_sfieldID);
                if (optLimit == 0 || !tb.getTableNames(m_field.m_sfieldID).contains(EntryLayoutFactory.studyTable) )
                {
                    return res.toString();
                }
                else if (optLimit > 0)
                {
                    // limit set - counting options is needed
                    boolean good = false;
                    String[] fields = {};
                    WorklistTableParams tparams = tb.getWorklistTableParams(js.getUserId());
                    tparams.setDefaultFields(fields);
                    String whereClause = tparams.getAccessFilterClause(js.m_session);
                    if (!"".equals(whereClause))
                    {
                        whereClause = " WHERE " + whereClause.substring(5);
                    }
                    String qSelect = "select count(distinct " + tb.getDbName(m_field.m_sfieldID) + ") as NUMOFREC from " + EntryLayoutFactory.studyTable + whereClause;

                    try
                    (
						SmartPreparedStatement sps = EPDBConnector.getNonCachedSps(qSelect);
                    	ResultSet rs = sps.executeQuery();
					)
                    {
                        if (rs.next())
                        {
                            good = (rs.getInt("NUMOFREC") < optLimit);
                        }
                    }
                    catch (SQLException se)
                    {
                        Helper.defaultCatch(se);
                    }
                    if (!good) return res.toString();
                }
            }
        }
        // no limit set or number of options small enough
        res.append(EditToolbox.getSelectButton(js.m_browserInfo,
                dataSource.getFormInputName(js.m_session, m_field),
                formName, getValue(js, dataSource),
                "select value from a list", false));
        return res.toString();
    }

    /**
     * Return a new GenericSelectableInputMacro.
     */
    protected LayoutPart createCloneInstance(LayoutPart parent)
    {
        return new GenericSelectableInputMacro(parent);
    }
}
