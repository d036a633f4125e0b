package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.table.Cell;
import com.calretro.pacs.common.interfaces.table.Column;
import com.calretro.pacs.common.interfaces.table.Footer;
import com.calretro.pacs.common.interfaces.table.Header;

/**
 * A column ties together a header, a cell, an optional footer and the field name.
 */
public class ColumnImpl implements Column
  {
    /**
     * The header object
     */
    Header m_header;
    
    /**
     * The cell object
     */
    Cell m_cell;
    
    /**
     * The footer
     */
    Footer m_footer;
    
    /**
     * The field bound to this column
     */
    String m_field;
    
    /**
     * Create a column from its header and cell; the header
     * spans as many columns as the cell
     *
     * @param header is the header to stick in this column
     * @param cell is the cell object to be used for this column
     * @param field is the field to bind
     */
    public ColumnImpl(Header header, Cell cell, String field)
      {
        m_header = header;
        m_cell    = cell;
        m_field = field;
        m_footer = null;
        // The header spans as many columns as the cell, so an action cell with three actions gets
        // a header three columns wide. The header must not be null.
        m_header.setColspan(m_cell.getColspan());
      }

    /**
     * Create a column from its header, cell and footer; the header
     * and the footer span as many columns as the cell
     *
     * @param header is the header to stick in this column
     * @param cell is the cell object to be used for this column
     * @param footer is the footer attached to this column
     * @param field is the field to bind
     */
    public ColumnImpl(Header header, Cell cell, Footer footer, String field)
      {
        m_header = header;
        m_cell    = cell;
        m_field = field;
        m_footer = footer;
        m_header.setColspan(m_cell.getColspan());
        // In this constructor the footer is required; a null footer throws NullPointerException
        // here, so use the other constructor when there is no footer.
        m_footer.setColspan(m_cell.getColspan());
      }
    
    /**
     * Get the value of field
     * @return The field bound to this column
     */
    public String getField()
      {
        return m_field;
      }

    /**
     * Get the header object associated with the current object
     *
     * @return header associated with the column
     */
    public Header getHeader()
      {
      	return m_header;
      }
    
    /**
     * Get the cell object associated with the current column
     *
     * @return Cell object associated with the column
     */
    public Cell getCell()
      {
        return m_cell;
      }
    
    /**
     * Retrieve the footer associated with the column. If there is
     * no footer associated, then null is returned.
     *
     * @return footer associated with the column
     */
    public Footer getFooter()
      {
        return m_footer;
      }
  }
