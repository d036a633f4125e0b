/*
 * Base for text-file results that serializes m_content into one text. Values are encoded with
 * Helper.URLEncodeUTF8 and separated by a space, each row ends with a newline, and the NSDL column
 * is replaced by a placeholder. The class is Limited with a fixed limit of 5000, and completeness
 * compares the row count with that limit. checkValue tests a value against the filter set for its
 * field.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesEnum;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.text.Format;

public abstract class NukedStudiesBaseResultImpl extends TextFileResult implements NukedStudiesTextFileResult, Limited  
{
	protected static final int LIMIT = 5000;
    protected static final String BUTTON_FIELD_TEXT_ENCODED = "&"; //placeholder written in place of the button field
    /**
     * Written, encoded, in place of a null or empty value so that the column still appears.
     */
    protected static final String EMPTY_FIELD_TEXT = "\t.\t";
    protected static final String FIELD_SEP = " ";
    protected static final String ROW_SEP = "\n";
	
	public NukedStudiesBaseResultImpl(TableDescriptor tdesc)
	{
		super(tdesc);
        objectInit();
	}
	
	protected void addButton(final StringBuilder content)
	{
		content.append(BUTTON_FIELD_TEXT_ENCODED);
	}
	
	protected void addField(final StringBuilder content, final String value)
	{
		if (value == null || "".equals(value))
		{
			content.append(Helper.URLEncodeUTF8(EMPTY_FIELD_TEXT));
		}
		else
		{
			content.append(Helper.URLEncodeUTF8(value));
		}
	}
	
	/**
	 * Example, with NSDL at ordinal 2: the row {"A", "", "x"} becomes the encoded "A", a space,
	 * the encoded empty marker, a space, "&" and a newline. No separator follows the last field.
	 */
	protected String buildContentText()
	{
		final StringBuilder content = new StringBuilder();
		for (String[] row : m_content)
		{
			for(int i = 0; i < row.length; i++)
			{
				if (i == NukedStudiesEnum.NSDL.ordinal())
				{
					addButton(content);
				}
				else
				{
					addField(content,row[i]);
				}
				if (i < (row.length-1))
				{
					content.append(FIELD_SEP);
				}
			}
			content.append(ROW_SEP);
		}
		return content.toString();
	}	
	
    /**
     * The session is ignored; null content counts as zero rows.
     */
    public int countAll (Session s)
    {
        int result = 0;
        if (m_content != null)
        {
            result = m_content.length;
        }
        return result;
    }
	
    /**
     * 5000 rows are complete, 5001 are not.
     */
    public boolean isComplete()
    {
        return (LIMIT >= countAll(null));
    }

    public int getLimit()
    {
        return LIMIT;
    }
    
    public boolean isPostLimit()
    {
        return false;
    }
    
    /**
     * Builds the partial-results message with the limit inserted as its single argument.
     */
    public String getMessage ()
    {
        return LocalizedMessage.getCompoundMessage ("TABLE_PARTIAL_RESULTS_NUKEDSTUDY", new Format[] {null}, 
                                                    new Object[] {String.valueOf (LIMIT)}, false);
    }
    
    /**
     * A field with no filter passes. Otherwise the field manager matches the value against the
     * filter pattern. m_filters must be non-null.
     */
    protected boolean checkValue (final Session session, final IMBaseFieldManager fm, String field, String value)
    {
        if (!m_filters.containsKey (field))
        {
            return true;
        }
        final String filter = m_filters.getProperty (field);
        final boolean result = fm.isMatching (session, field, filter, value, false);
        return result;
    }
}
