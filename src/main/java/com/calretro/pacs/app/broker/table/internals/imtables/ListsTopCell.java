/*
 * Top cell holding a list context: type, table descriptor, user, admin flag and read-only flag.
 * Its default layout is 30% wide and left-aligned. Every printing method only emits a deprecation
 * warning. getDisplayNameOfList maps reserved list names to localized labels and HTML-encodes all
 * other names.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TopCellImpl;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.util.Properties;

public class ListsTopCell extends TopCellImpl
{
    public static final String DEFAULTRESOURCE = "LISTSTOPCELL_DEFAULT";
    public static final String UNNAMEDRESOURCE = "LISTSTOPCELL_UNNAMED";
    boolean m_isAdmin;
    String m_user;
    TableDescriptor m_descriptor;
    boolean m_readOnly;
    int m_listType;

    /**
     * Sets this cell's width and alignment before running the superclass defaults.
     */
    protected void setDefaultProps()
    {
        setDefaultProp ("width", "30%");
        setDefaultProp ("align", "left");
        super.setDefaultProps();
    }
    
    /**
     * The shorter constructors delegate with readOnly false and no extra parameters.
     */
    public ListsTopCell (final int listType, final TableDescriptor td, final String user, final boolean isAdmin)
    {
    	this(listType, td, user, isAdmin, false, null);
    }
    
    public ListsTopCell(final int listType, final TableDescriptor td, final String user, final boolean isAdmin, final boolean readOnly) 
    {
    	this(listType, td, user, isAdmin, readOnly, null);
    }

    /**
     * tableDescriptor must be non-null, because its properties are read before anything is stored.
     */
    public ListsTopCell(int listType, TableDescriptor tableDescriptor, String user, boolean isAdmin, boolean readOnly, Properties extraParams)
    {
    	super(tableDescriptor.getTableProperties(),  extraParams);
        m_descriptor = tableDescriptor;
        m_user = user;
        m_isAdmin = isAdmin;
        m_readOnly = readOnly;
        m_listType = listType;
    }
    
    /**
     * An empty name becomes a non-breaking space so the cell still shows; other names are
     * HTML-encoded. The names .access, .archive, prefetch, prefetch-lite and .groupaccess are
     * replaced by localized labels, and exact matches only are replaced.
     */
    private String getDisplayNameOfList(final String list)
    {
        String hLst = ("".equals (list)) ? "&nbsp;" : Helper.htmlEncode (list);
        if (".access".equals(list))
        {
            hLst = LocalizedMessage.getSimpleMessage ("LIST_SAVE_FORM_GLOBAL_RESTRICTION");
        }
        else if (".archive".equals(list))
        {
            hLst = LocalizedMessage.getSimpleMessage ("LIST_SAVE_FORM_ARCHIVE_FILTER");
        }
        else if ("prefetch".equals(list))
        {
            hLst = LocalizedMessage.getSimpleMessage ("LIST_SAVE_FORM_PREFETCH");
        }
        else if ("prefetch-lite".equals(list))
        {
            hLst = LocalizedMessage.getSimpleMessage ("LIST_SAVE_FORM_PREFETCH_THUMBNAILS");
        }
        else if (".groupaccess".equals(list))
        {
            hLst = LocalizedMessage.getSimpleMessage ("LIST_SAVE_FORM_GROUP_GLOBAL_RESTRICTION");
        }
        return hLst;
    }
    
    /**
     * Kept only for its signature; calling it just logs a deprecation warning.
     */
    @Deprecated
    public void printUsersLists(Session is, String nameP, String namePu,
			String strGlob, String selectedList, String listUser)
			throws IOException, IMException
	{
		Helper.deprecationWarning();
	}

	/**
	 * Like printUsersLists, it only logs a deprecation warning.
	 */
	@Deprecated
	public void printGroupsLists(Session is, String listUser,
                                 String groupID, String strGlob, String list) 
	       throws IOException
    {
	   Helper.deprecationWarning();
    }

    /**
     * Renders nothing; it only calls Helper.deprecationWarning.
     */
    @Override
	public void printContent(JspSession sess) throws IOException, IMException {
		Helper.deprecationWarning();
	}
}
