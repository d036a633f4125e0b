/*
 * Holds the settings that describe how one table is shown: its result, field manager, table params
 * and properties, flags for sorting, filtering, paging and refresh, extra columns, top cells, the
 * highlighted row and hover help. The sort, page, page size, filter and refresh getters delegate
 * to the table params only when the matching flag is on, and otherwise return null or -1.
 * getFields merges the configured fields with the extra-column fields and then filters them
 * through the field manager. Refresh choices come from a config file if one can be read, else from
 * a list set in code, else from a built-in list.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.Column;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.common.interfaces.table.TopCell;

import mellevex.util.HoverTable;
import mellevex.util.LocalizedMessage;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Class for tableDescriptor
 * 
 */
public class TableDescriptorImpl implements TableDescriptor
{
    /**
     * Gets the default refresh settings.
     * @return The default refresh settings.
     */
    public static String[] getDefaultRefreshSettings()
    {
        // Each entry pairs a value with a localized label in "value = label" form, the same shape
        // as a config-file line; for example, 120 pairs with the TABLE_DESCRIPTOR_2_MIN message.
        String[] settings = {"0    =  "+LocalizedMessage.getSimpleMessage("TABLE_DESCRIPTOR_NO_REFRESH"), 
                "120  =  "+LocalizedMessage.getSimpleMessage("TABLE_DESCRIPTOR_2_MIN"),
                "300  =  "+LocalizedMessage.getSimpleMessage("TABLE_DESCRIPTOR_5_MIN"),
                "600  =  "+LocalizedMessage.getSimpleMessage("TABLE_DESCRIPTOR_10_MIN"), 
                "1200 =  "+LocalizedMessage.getSimpleMessage("TABLE_DESCRIPTOR_20_MIN"),
                "1800 =  "+LocalizedMessage.getSimpleMessage("TABLE_DESCRIPTOR_30_MIN")
        }; 
        
        return settings;
    }


    Result m_result;

    FieldManager m_fieldManager;

    TableParams m_tableParams;

    TableProperties m_tableProperties;
    
    /**
     * This flag and the ones below gate the delegating getters; with a flag on, m_tableParams must
     * be set before the matching getter is called.
     */
    boolean m_sortable;

    boolean m_filterable;
    private boolean m_updatable=true;
    boolean m_pageing;
    
    boolean m_refresh;
    
    Hashtable<String, Column> m_extraColumns;

    String m_tablePackage;

    String m_indexPage;

    String m_highRowID;

    String m_highRowValue;

    int m_sortDepth;

    TopCell[] m_topCells;
    
    boolean m_isUpdating = false;
    
    Column m_extFirstCol=null;
    
    /**
     * HoverHelp data
     */
    HoverTable m_hoverTable = null;
    String m_messageID;
    
    public void setHoverHelp(HoverTable hoverTable, String messageID)
    {
    	m_hoverTable = hoverTable;
    	m_messageID = messageID;
    }
    
    public Column getExtFirstCol() 
    {
    	return m_extFirstCol;
    }
    
    public void setExtFirstCol(Column col) 
    {
    	m_extFirstCol = col;
    }

    /**
     * Public and starts empty; getFormParams and setFormParams read and write it.
     */
    public String formParams = "";
    
    
    String m_refreshConfigFileName;
    
    String[] m_refreshSettings = null;
    
    /**
     * Constructs the table descriptor.
     */
	public TableDescriptorImpl()
    {
        this(true, true, true, false);
    }
    /**
     * @param indexPage
     */
    public TableDescriptorImpl(String indexPage)
    {
        // Runs the full reset, leaving sorting, filtering and paging on, refresh off and the sort
        // depth at 1.
        initTableDescriptor(indexPage);
    }

    /**
     * @param indexPage
     */
    protected void initTableDescriptor(String indexPage)
    {
        // Resets the core fields only; hover help, the external first column, the updating flags,
        // form params and refresh settings keep their values.
        m_result = null;
        m_fieldManager = null;
        m_tableParams = null;
        m_tableProperties = null;
        m_sortable = true;
        m_filterable = true;
        m_pageing = true;
        m_refresh = false;
        m_extraColumns = null;
        m_tablePackage = null; 
        m_indexPage = indexPage;
        m_highRowID = null;
        m_highRowValue = null;
        m_sortDepth = 1;
        m_topCells = null;
        m_refreshConfigFileName = null;
    }
    
    /**
     *  Constructs the table descriptor with particulars.
     * @param sortable
     * @param filterable
     * @param pageing
     * @param refresh
     */
    public TableDescriptorImpl(boolean sortable, boolean filterable, boolean pageing, boolean refresh)
    {
    	this(null, sortable, filterable, pageing, refresh);
    }
    
    /**
     * Constructs the table descriptor with particulars.
     * @param indexPage
     * @param sortable
     * @param filterable
     * @param pageing
     * @param refresh
     */
    public TableDescriptorImpl(String indexPage, boolean sortable, boolean filterable, boolean pageing, boolean refresh)
    {
        // Only a non-null index page triggers the reset, so with null the other fields keep their
        // Java defaults (m_sortDepth is 0, not 1); the four flags below are set in both cases.
        if (indexPage != null)
        {
        	initTableDescriptor(indexPage);
        }
        m_sortable = sortable;
        m_filterable = filterable;
        m_pageing = pageing;
        m_refresh = refresh;
    }

    /**
     * Sets the refresh settings
     * @param settings The new settings.
     */
    public void setRefreshSettings(String[] settings)
    {
    	m_refreshSettings = settings;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.calretro.pacs.common.interfaces.table.TableDescriptor#setIndexPage(java.lang.String)
     */
    public void setIndexPage(String indexPage)
    {
        m_indexPage = indexPage;
    }

    public void setResult(Result result)
    {
        m_result = result;
    }

    public void setFieldManager(FieldManager fieldManager)
    {
        m_fieldManager = fieldManager;
    }

    public void setTableParams(TableParams tableParams)
    {
        m_tableParams = tableParams;
    }

    public void setTableProperties(TableProperties tableProperties)
    {
        m_tableProperties = tableProperties;
    }

    public void setTablePackage(String tablePackage)
    {
        m_tablePackage = tablePackage;
    }

    public void setHighRow(String idField, String highValue)
    {
        m_highRowID = idField;
        m_highRowValue = highValue;
    }
    
    public void setSortDepth(int sortDepth)
    {
        m_sortDepth=sortDepth;
    }

    public void setTopCells(TopCell[] topCells)
    {
        m_topCells = topCells;
    }

    public void setTopCells(List<TopCell> topCells)
    {
        // A zero-length array argument makes toArray allocate a new array sized to the list.
        m_topCells = (TopCell[]) topCells.toArray(new TopCell[0]);
    }

    
	/**
	 * Sets the configuration file name for refresh settings
	 * @param configFileName The new file name.
	 */
	public void setRefreshConfigFileName(String configFileName)
	{
		m_refreshConfigFileName = configFileName;
	}

	/**
	 * Adds an extra column.
	 * @param pos The position.
	 * @param column The column itself.
	 */
	public void addExtraColumn(String pos, Column column)
    {
        // The map is created on first use; putting a column under a position that is already taken
        // replaces the earlier column.
        if (null == m_extraColumns) m_extraColumns = new Hashtable<String, Column>(); 
        // The column's header and cell are pointed back at this descriptor before it is stored.
        column.getHeader().setTableDescriptor(this);
        column.getCell().setTableDescriptor(this);
        m_extraColumns.put(pos, column);
    }

    public Result getResult()
    {
        return m_result;
    }

    public FieldManager getFieldManager()
    {
        return m_fieldManager;
    }

    public TableParams getTableParams()
    {
        return m_tableParams;
    }

    public TableProperties getTableProperties()
    {
        return m_tableProperties;
    }

   
    public boolean isSortable()
    {
        return m_sortable;
    }

    public boolean isFilterable()
    {
        return m_filterable;
    }

    public boolean hasPageing()
    {
        // Paging counts only when the flag is on and the page size is positive, so a page size of
        // 0 turns it off.
        return m_pageing && (getPageSize() > 0);
    }

    public boolean hasRefresh()
    {
        return m_refresh;
    }

    /**
     * Sets refresh.
     * @param refresh The new value.
     */
    public void setRefresh(boolean refresh)
    {
    	m_refresh = refresh;
    }
    
    public Hashtable<String, Column> getExtraColumns()
    {
        return m_extraColumns;
    }

    public String[] getExtraFields()
    {
        // Returns null when no extra column was ever added, unlike the empty array returned when
        // every column fails; the order follows Hashtable enumeration, not insertion.
        if (m_extraColumns == null) return null;
        Vector<String> v = new Vector<String>();
        Enumeration<Column> e = m_extraColumns.elements();
        while (e.hasMoreElements()) {
        	// A column whose getField throws is skipped and the rest are still collected.
        	try {
				Column column =  e.nextElement();
				String field = column.getField();
				v.add(field);
        	} catch (Throwable th) {
        		// skip this column and continue processing
        	}
        }
        return (String[]) v.toArray(new String[0]);
    }

    public String[] getFields()
    {
        String[] paramFields = null;
        if (m_tableParams != null) paramFields = m_tableParams.getFields();
        String[] extraFields = getExtraFields();
        Vector<String> v = new Vector<String>();
        // Param fields come first, then extra fields, and duplicates are dropped keeping the first
        // occurrence.
        if (paramFields != null) for(int i=0; i<paramFields.length; i++)
            if (!v.contains(paramFields[i])) v.add(paramFields[i]);
        if (extraFields != null) for(int i=0; i<extraFields.length; i++)
            if (!v.contains(extraFields[i])) v.add(extraFields[i]);
        
        // The loop runs backwards so each removal by index does not shift entries not yet checked;
        // for example, params [a, b] and extras [b, c], where the field manager maps c to no
        // table, give [a, b].
        if (m_fieldManager != null) for (int i=v.size()-1 ; i>=0 ; i--){
        	// Without a field manager neither filter runs, so hidden fields stay in the list.
        	if(IMBaseFieldManagerImpl.HIDDENFIELDS.contains(v.get(i)))
        	{
        		v.remove(i);
        	}
        	else if (m_fieldManager!=null && m_fieldManager.getTableName(v.get(i))==null){
        		v.remove(i);
        	}
        }

        return v.toArray(new String[0]);
    }

    public String[] getSort()
    {
        // Returns null when sorting is off; otherwise the table params must be set.
        if (m_sortable) return m_tableParams.getSort();
        return null;
    }

    public int getPage()
    {
        // Page and page size both return -1 when paging is off.
        if (m_pageing) return m_tableParams.getPage();
        return -1;
    }
    
    public int getPageSize()
    {
        if (m_pageing) return m_tableParams.getPageSize();
        return -1;
    }
    
    public Properties getFilters()
    {
        if (m_filterable) return m_tableParams.getFilters();
        return null;
    }

    public int getRefresh()
    {
        if (m_refresh) return m_tableParams.getRefresh();
        return -1;
    }

    public String getTablePackage()
    {
        return m_tablePackage;
    }

    public String getIndexPage()
    {
        return m_indexPage;
    }

    public String getHighIDField()
    {
        return m_highRowID;
    }
    
    public String getHighValue()
    {
        return m_highRowValue;
    }
    
    public int getSortDepth()
    {
        return m_sortDepth;
    }
    
    public TopCell[] getTopCells()
    {
        return m_topCells;
    }
    
    /**
     * @see com.calretro.pacs.common.interfaces.table.TableDescriptor#getRefreshSettings()
     */
    public String[] getRefreshSettings() 
    {	
    	// try the config file first, then the programmatically set settings, then the default list
    	try
    	{
            Vector<String> v = new Vector<String>();
            String line=null;
            // A null file name makes FileReader throw, which the catch below turns into the
            // fallback path.
            BufferedReader br = new BufferedReader(new FileReader(m_refreshConfigFileName));
            
            while (null!=(line=br.readLine()))
            {
                String l = line.trim();
                // Blank and "#" lines are skipped, but kept lines are stored untrimmed.
                if (("".equals(l))||(l.startsWith("#")))
                    continue;
                
                v.add(line);
            }      
            
            br.close();
            
            // A readable file with only comments or blank lines gives an empty array rather than
            // falling back to the other lists.
            return  (String[]) v.toArray(new String[0]);
    	} catch (Throwable th)
    	{
    		// user config file not available or it failed for another reason
    	}
    	
    	if (m_refreshSettings != null)
    		// the refresh settings may have been set programmatically
    		return m_refreshSettings;
    	else
    		// fall back to the default list
    		return getDefaultRefreshSettings();
    }

	/**
	 * m_updatable starts true and m_isUpdating starts false; the reset does not touch either one.
	 */
	public boolean isUpdating() {return m_isUpdating;}
	public boolean isUpdatable() {return m_updatable;}
	public void setUpdatable(boolean isUpdatable) {m_updatable= isUpdatable; }

	public void setIsUpdating(boolean isUpdating) {m_isUpdating= isUpdating;}
	
	public String getFormParams() {
		return formParams;
	}
	public void setFormParams(String formParams) {
		this.formParams = formParams;
	}
	public HoverTable getHoverTable() {
		return m_hoverTable;
	}
	public void setHoverTable(HoverTable m_hoverTable) {
		this.m_hoverTable = m_hoverTable;
	}
	/**
	 * @return the m_messageID
	 */
	public String getMessageID() {
		return m_messageID;
	}
	/**
	 * @param id the m_messageID to set
	 */
	public void setMessageID(String id) {
		m_messageID = id;
	}
}
