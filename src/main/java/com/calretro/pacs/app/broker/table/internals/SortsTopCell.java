package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.result.DBLDSWrapperSqlResult;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * Gets the sorts button for the table header.  Clicking this button will bring up a window
 * that allows the client to rearrange and sort columns within the GUI.
 * 
 */
public class SortsTopCell extends TopCellImpl
{
    /**
     * Read at print time, so later changes to sorts or fields on the descriptor show up in the
     * button.
     */
    TableDescriptor m_descriptor;
    String m_extra;
    boolean m_isReadOnly;
    boolean m_bUseIcon;
    
    /**
     * Constructs the sorts top cell.
     * @param tableDescriptor The table descriptor.
     * @param extraParams Extra parameters to pass to the button.
     */
    public SortsTopCell(TableDescriptor tableDescriptor, String extraParams)
    {
        this(tableDescriptor, extraParams, false);
    }

    /**
     * Constructs the sorts top cell with extra parameters that will be passed to the button.
     * @param tableDescriptor The table descriptor.
     * @param extraParams Extra parameters to pass to the button.
     * @param isReadOnly If set to true, the button will be inactive.
     */
    public SortsTopCell(TableDescriptor tableDescriptor, String extraParams, boolean isReadOnly)
    {
        this(tableDescriptor, extraParams, isReadOnly, false);
    }    
    
    /**
     * Constructs the sorts top cell with lots of parameters.
     * @param tableDescriptor The table descriptor.
     * @param extraParams Extra parameters to pass to the button.
     * @param isReadOnly If set to true, the button will be inactive.
     * @param useIcon If set to true, uses a small icon instead of the normal button.
     */
    public SortsTopCell(TableDescriptor tableDescriptor, String extraParams, boolean isReadOnly, boolean useIcon)    
    {
        this(tableDescriptor, extraParams, isReadOnly, useIcon, null);
    }    
    
    /**
     * Constructs the sorts top cell even more parameters.
     * @param tableDescriptor The table descriptor.
     * @param extraParams Extra parameters to pass to the button.
     * @param isReadOnly If set to true, the button will be inactive.
     * @param useIcon If set to true, uses a small icon instead of the normal button.
     * @param extraParamsTD Extra parameters for the table tag.
     */
    public SortsTopCell(TableDescriptor tableDescriptor, String extraParams, boolean isReadOnly, boolean useIcon, Properties extraParamsTD)    
    {
        // extraParamsTD goes to the base cell for the table tag; extraParams is kept separately
        // for the sort link.
        super(tableDescriptor.getTableProperties(), extraParamsTD);
        m_descriptor = tableDescriptor;
        m_extra = extraParams;
        m_isReadOnly = isReadOnly;
        m_bUseIcon = useIcon;
    }

    /**
     * Creates the sorts button.
     */
    public void printContent(JspSession sess) throws IOException, IMException
    {
        PrintWriter out = sess.m_out;
        
             
        // Users without ViewModify get a blank cell and no button; the rest of the method is
        // skipped.
        if (!sess.m_session.getRights().hasRight(PacsRight.ViewModify))
        {
            out.println("&nbsp;");
            return;
        }
        
        // Built before the loop; it is used only when the button is not read-only.
        String link = m_descriptor.getTableParams().getEditSortsLink(m_descriptor, m_extra);
        FieldManager fm = m_descriptor.getFieldManager();
        String[] sorts = m_descriptor.getSort();
        String[] fields = m_descriptor.getFields();
        // Throws if the descriptor returns null fields; this happens outside the try block.
        int noOfFields = fields.length;
        boolean hasInvisible = false;
        String fid, fname;
        String alttext = "";
        DBLayoutDataSource dblds = null;
        // With a layout data source, only sort fields that map to a table are listed and checked.
        if(m_descriptor.getResult() instanceof DBLDSWrapperSqlResult)
        {
            dblds = ((DBLDSWrapperSqlResult)m_descriptor.getResult()).getDBLDS();
        }
        // Any failure while building the tooltip, including a null sort list, is swallowed; the
        // button is then drawn with whatever text and flag were collected so far.
        try
        {
            for (int i=0 ; i<sorts.length ; i++)
            {
                // Sort entries carry a two-character direction prefix, as in "d_name", leaving
                // "name".
                fid = sorts[i].substring(2);
                if(dblds == null || dblds.getTableFor(fid) != null)
                {
                    fname = fm.getHeaderName(fid);
                    // Each entry is prefixed with ";   "; the two leading characters are cut off
                    // below, leaving the first entry preceded by three spaces.
                    alttext += ";   "+ fname + (sorts[i].startsWith("d_") ? " [desc]" : "");
                    boolean visibleField = false;
                    // Once an invisible sort field is found the search stops for all later
                    // entries, since the flag cannot change back.
                    for (int j = 0 ; !hasInvisible && !visibleField && j<noOfFields ; j++)
                    {
                        if (fid.equals(fields[j]))
                        {
                            visibleField = true;
                        }
                    }
                    // True once any sort field is not among the displayed fields.
                    hasInvisible |= !visibleField;
                }
            }
        } 
        catch (Throwable e)
        {
        }
        
        // No sort fields listed gives the plain sort tooltip; otherwise the list follows the
        // sorting label.
        if ("".equals(alttext))
        {
            alttext = LocalizedMessage.getSimpleMessage("ALT_TEXT_SORT");
        } 
        else
        {
            alttext = LocalizedMessage.getSimpleMessage("ALT_TEXT_SORTING")+": "+alttext.substring(2);
        }
        
        // A different image signals that some sort is on a hidden column.
        String imgName = hasInvisible ? "SortsInvButton" : "SortsButton";
        String img = m_properties.getImage(imgName);
        int width = m_properties.getImageWidth(imgName);
        int height = m_properties.getImageHeight(imgName);
        
        // use icon instead of normal button if flag was set by callee
        if(m_bUseIcon)
        {
            // The icon name gets a ".h" suffix for hidden-column sorts; zero width and height are
            // passed in place of the property sizes.
            img = "editSorts" + ((hasInvisible) ?  ".h" : ""); 
            width = 0;
            height = 0;
        }
        
        // Read-only shows the same image and tooltip with no click action.
        if (m_isReadOnly)
        {
            out.println(JSHelper.getJsButton(sess.m_browserInfo, img, width, height, alttext));
        } 
        else
        {
            // The link is placed inside single quotes in the JavaScript call without escaping, so
            // a quote in it breaks the script.
            out.println(JSHelper.getJsButtonLink(sess.m_browserInfo, "popUpSortWin('" + link + "', " + m_descriptor.getSortDepth() + ");",
				img, width, height, alttext));
        }
    }

    
}
