/*
 * Top-bar button linking to the table's column-editing page. Users without the ViewModify right
 * get a non-breaking space instead. The constructors capture the descriptor, an extra link
 * argument, whether to use the fixed "editColumns" icon, and whether the link should carry a
 * back-page parameter.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;
import mellevex.util.JSHelper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.util.Properties;

public class FieldsTopCell extends TopCellImpl {
    
    TableDescriptor m_descriptor;
    String m_extra;
    boolean m_bUseIcon;
    /**
     * Stays false except when set by the constructor with the bPassBackParam flag.
     */
    boolean m_bPassBackParam = false;
    
    public FieldsTopCell(TableDescriptor newTableDescriptor, String extra,
			boolean bUseIcon) {
    	super(newTableDescriptor.getTableProperties(), null);
    	m_descriptor = newTableDescriptor;
    	m_extra = extra;
    	m_bUseIcon = bUseIcon;
    }
    public FieldsTopCell(TableDescriptorImpl newTableDescriptor,
    		String extra,
    		boolean bUseIcon,
    		boolean bPassBackParam) {
        super(newTableDescriptor.getTableProperties(), null);
        m_descriptor = newTableDescriptor;
        m_extra = extra;
        m_bUseIcon = bUseIcon;
        m_bPassBackParam = bPassBackParam;
    }
    public FieldsTopCell(TableDescriptorImpl newTableDescriptor,
    		String extra,
    		boolean bUseIcon,
    		Properties extraParams) {
        super(newTableDescriptor.getTableProperties(), extraParams);
        m_descriptor = newTableDescriptor;
        m_extra = extra;
        m_bUseIcon = bUseIcon;
    }
    /**
     * Same as the three-argument constructor with the icon disabled.
     */
    public FieldsTopCell(TableDescriptorImpl newTableDescriptor,
			String extra) {
    	this(newTableDescriptor, extra, false);
    }
    @Override
	public void printContent(JspSession sess) throws IOException,
    		IMException{
    	if (!sess.m_session.getRights().hasRight(PacsRight.ViewModify)) {
    		sess.m_out.println("&nbsp;");
    		return;
    	}
		String link = m_descriptor.getTableParams().getEditFieldsLink(m_descriptor, m_extra);
		if (m_bPassBackParam) {
			// Inserts an empty cBackPage parameter after "cIndexPage=", so "cIndexPage=3" becomes
			// "cIndexPage=&cBackPage=3".
			link = Helper.replace(link, "cIndexPage=", "cIndexPage=&cBackPage=");
		}
		String img = m_properties.getImage("FieldsButton");
                // The icon mode replaces the configured "FieldsButton" image with the fixed
                // "editColumns" name; the size is passed as 0 by 0 in both cases.
                if (m_bUseIcon) {
                    img = "editColumns";
                }
                sess.m_out.println(JSHelper.getJsButtonSLink(sess.m_browserInfo, link, img, 0, 0, LocalizedMessage.getSimpleMessage("ALT_TEXT_EDIT_FIELDS")));
    }
}
