/*
 * Top-bar filter button for a table. printContent builds a tooltip summarizing each active filter
 * and picks a distinct image when a filtered field is not among the displayed columns. In
 * read-only mode it renders a plain button; otherwise the button links to the filter-editing URL
 * built by getLink. Users without ViewModify get a non-breaking space. All constructors chain into
 * the six-argument one that takes Properties.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.result.DBLDSWrapperSqlResult;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

public class FiltersTopCell extends TopCellImpl {
    TableDescriptor m_descriptor;
    String m_extra;
    boolean m_isReadOnly;
    /**
     * Extra form parts are appended to the link as one cMoreParts parameter joined with ";".
     */
    String []m_extraFormParts;
    boolean m_bUseIcon;
    /**
     * Set only by the constructor with bPassBackParam, after the chained constructors have run.
     */
    boolean m_bPassBackParam = false;
    
    public FiltersTopCell(TableDescriptor newTableDescriptor,
    		String extra){
    	// Editable, with no extra form parts.
    	this(newTableDescriptor, extra, false, new String[0]);
    }
    public FiltersTopCell(TableDescriptor newTableDescriptor,
			boolean isReadOnly,
			String []formParts){
    	this(newTableDescriptor, (String) null, isReadOnly, formParts);
    }
    public FiltersTopCell(TableDescriptor newTableDescriptor,
			String extra,
			boolean isReadOnly){
    	this(newTableDescriptor, extra, isReadOnly, new String[0]);
    }    
    public FiltersTopCell(TableDescriptor newTableDescriptor,
			String extra,
			boolean isReadOnly,
			String []formParts){
    	this(newTableDescriptor, extra, isReadOnly, formParts, false);
    }
    public FiltersTopCell(TableDescriptor newTableDescriptor,
			String extra,
			boolean isReadOnly,
			String []formParts,
			boolean bUseStatusIcon){
    	// Passing null selects the Properties overload, since null cannot fill the primitive
    	// boolean of the other six-argument constructor.
    	this(newTableDescriptor, extra, isReadOnly, formParts, bUseStatusIcon, null); 
    }
    public FiltersTopCell(TableDescriptor newTableDescriptor,
    		String extra,
    		boolean isReadOnly,
    		String []formParts,
    		boolean bUseStatusIcon,
            boolean bPassBackParam){
    	this(newTableDescriptor, extra, isReadOnly, formParts, bUseStatusIcon); 
    	m_bPassBackParam = bPassBackParam;
    }
    public FiltersTopCell(TableDescriptor newTableDescriptor,
			String extra,
			boolean isReadOnly,
			String []formParts,
			boolean bUseStatusIcon,
			Properties extraParams){
        super(newTableDescriptor.getTableProperties(), extraParams);
        m_descriptor = newTableDescriptor;
        m_extra = extra;
        m_isReadOnly = isReadOnly;
        m_extraFormParts = formParts;
        m_bUseIcon = bUseStatusIcon;
    }
    
    /**
     * Appends the extra form parts to the table params' edit-filters link. For example, {"p1",
     * "p2"} adds "&cMoreParts=p1;p2", while null or an empty array adds nothing. The optional
     * cBackPage insertion works as in FieldsTopCell.
     */
    public String getLink(Session session) {
        String filterPartsTag = "";
        if ( m_extraFormParts != null && m_extraFormParts.length > 0) {
            filterPartsTag = "&cMoreParts=" + m_extraFormParts[0];
            for ( int i=1; i < m_extraFormParts.length; i++) {
                filterPartsTag += ";" + m_extraFormParts[i];
            }
        }
        String link = m_descriptor.getTableParams().getEditFiltersLink(session, m_descriptor, m_extra) + filterPartsTag;
        if (m_bPassBackParam) {
            link = Helper.replace(link, "cIndexPage=", "cIndexPage=&cBackPage=");
        }
        return link;
    }
    
    @Override
	public void printContent(JspSession sess) throws IOException,
    		IMException{
        PrintWriter out = sess.m_out;
	if (!sess.m_session.getRights().hasRight(PacsRight.ViewModify)) {
		out.println("&nbsp;");
		return;
	}

        FieldManager fm = m_descriptor.getFieldManager();
        Properties filters = m_descriptor.getFilters();
        String [] fields = m_descriptor.getFields();
        DBLayoutDataSource dblds = null;
        // Only a DBLDSWrapperSqlResult provides a layout data source; with one, filters on fields
        // it has no table for are left out of the summary.
        if (m_descriptor.getResult() instanceof DBLDSWrapperSqlResult) dblds = ((DBLDSWrapperSqlResult)m_descriptor.getResult()).getDBLDS();
        int noOfFields = fields.length;
        boolean hasInvisible = false;
        String alttext="";
        try {
            // Each counted filter adds "  &  header: value" to the tooltip.
            for (Enumeration<?> e = filters.propertyNames(); e.hasMoreElements();) {
                String field = (String)e.nextElement();
                
                if (dblds == null || dblds.getTableFor(field) != null) {
                    String fieldName = fm.getHeaderName(field);
                    String filterValue = fm.displayFilter(sess.m_session,filters.getProperty(field), field);
                    alttext += "  &  "+fieldName+": "+filterValue;
		    boolean visibleField = false;
		    // Searches the displayed fields for this filter's field, skipping the search once any
		    // filtered field has been found invisible, since hasInvisible then stays true.
		    for (int i = 0; !hasInvisible && !visibleField && i < noOfFields; ++i) {
			if (field.equals(fields[i])) visibleField = true;
		    }
		    hasInvisible |= !visibleField;
                }
            }
        } catch (Throwable e) {
            // the filter summary is optional; keep what was collected so far
        };
        // With no counted filters the generic message is used; otherwise the plural message is
        // prefixed and the first four characters of the leading separator are dropped.
        if ("".equals(alttext)) alttext = LocalizedMessage.getSimpleMessage("ALT_TEXT_FILTER");
        else alttext = LocalizedMessage.getSimpleMessage("ALT_TEXT_FILTERS")+": "+alttext.substring(4);

        // "FiltersInvButton" signals that at least one filtered field is not a displayed column.
        String imgName = hasInvisible ? "FiltersInvButton" : "FiltersButton";
        String img = m_properties.getImage(imgName);
        int width = m_properties.getImageWidth(imgName);
        int height = m_properties.getImageHeight(imgName);
        // Icon mode uses "editFilters", or "editFilters.h" when a hidden field is filtered, with
        // size 0 by 0.
        if (m_bUseIcon) {
            img = "editFilters" + (hasInvisible ? ".h" : "");
            width = 0;
            height = 0;
        }
        // Read-only mode renders the same button without a link.
        if (m_isReadOnly) {
            out.println(JSHelper.getJsButton(sess.m_browserInfo, img,width, height, alttext));
        } else {
            out.println(JSHelper.getJsButtonSLink(sess.m_browserInfo, getLink(sess.m_session), img, width, height, alttext));
        }
    }
}
