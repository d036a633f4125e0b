package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.table.Cell;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;

/**
 * Cell is the impl of the remote interface. Using this interface
 * will encapsulate the complexity
 *
 */
public abstract class CellImpl implements Cell
  {
  /**
   * The name of the field. This has to be specified for
   * the JAVA object to be able to obtain value from the
   * database
   */
  String m_field;
  
  /**
   * A descriptor that refers to the underlying table. It allows
   * the cell to access information associated with the table,
   * or any thing at all. For legacy code, the table descriptor
   * can be null, which means we're using the old interface,
   * constructing an instance of CellImpl directly.
   */
  TableDescriptor m_descriptor;
  
  /**
   * When the table is expanded by the click for expansion button, this
   * is the style in which the cell needs
   */
  public static final int STYLE_EXTENDED = 1;
  
  /**
   * When a table is a list of action, the value is set to STYLE_ACTION
   * to indicate the dramatic change in how the cell needs to be drawn.
   */
  public static final int STYLE_ACTION = 2;
  
  /**
   * This is the style after ACTION. When the table is showing the button
   * that expands the table long, it is given the style STYLE_GROUP_LAST.
   * Otherwise the style is not specified.
   */
  public static final int STYLE_GROUP_LAST = 4;

  /**
   * A function for backward compatibility with imure, which is no
   * longer active at this moment. Only when refreshing kicks in
   * as a result of long processing will this function kick in, at
   * least not now.
   */
  protected String generateUpdateRow(String cellID, String content)
    {
      // 'T' marks plain text content and 'S' marks a script body, so the receiver knows how to
      // apply the update.
      char type = 'T';
      if (content.startsWith(ActionImpl.SCRIPT_HEAD) && content.endsWith(ActionImpl.SCRIPT_TAIL))
        {
          type = 'S';
          // The SCRIPT tags are removed before encoding; for example "<SCRIPT>f();</SCRIPT>\n" is
          // sent as type S with body "f();".
          content = content.substring(ActionImpl.SCRIPT_HEAD.length());
          content = content.substring(0, content.length() - ActionImpl.SCRIPT_TAIL.length());
        }
      // The content is URL-encoded so that spaces inside it cannot be mistaken for the two
      // separators that follow the ID and the type.
      return cellID+" "+type+" "+Helper.URLEncodeUTF8(content);
    }
  
  /**
   * A non-virtual constructor. It should never becalled by
   * any one other than the constructor of real cell implementation,
   * that is, subclass.
   */
  protected CellImpl(String field)
    {
      m_descriptor = null;
      m_field = field;
    }
  
  /**
   * When the cell is attached to a table descriptor, it is
   * capable of referencing some of the object in the manager
   */
  protected CellImpl(TableDescriptor descriptor, String field)
    {
      m_descriptor = descriptor;
      m_field = field;
    }

  /**
   * Set the table descriptor to a certain value
   * 
   * @param td The table descriptor associated with the
   *  object
   */
  public void setTableDescriptor(TableDescriptor td)
    {
      m_descriptor = td;
    }
  
  /**
   * Get column span. This simply depends on how the
   * subclass manages itself.
   * @return The number of blocks in the span
   */
  public int getColspan()
    {
      return 1;
    }
  
  /**
   * Macro function of print, which means, print the object itself, not subclass
   * @param sess JspSession for this method to write down JavaScript calls
   * @param res Result object from which we draw the data
   * @param colOffset colOffset
   * @param rowOffset rowOffset
   */
  public void print(JspSession sess, Result res, int colOffset, int rowOffset) throws IOException
    {
      print(sess, res, null, 0, colOffset, rowOffset);
    }
  
  /**
   * Print the cell. For some special cell, it may have additional input
   * that RuntimeTable is *not* responsible for. Typically, that means
   * the cell is a button that does something to some part of the JSP,
   * which is going to bring in new table. This info can be found in
   * the result, so that cell comes with a reference to the Result
   * object, which is restored at the constructor, so that we know which
   * data set the cell is drawing from.
   * @param session The Remote Page object for this method to write down JavaScript calls
   * @param result The Result object from which we draw the data
   * @param parentResult When a cell refers to a group call, this is the parent result set.
   *  When this is not null, the cell needs to know that this is reference to a group call.
   * @param style Style for the cell, from 0 (normal) to STYLE_ACTION*2-1 (extended + action)
   * @param colOffset colOffset
   * @param rowOffset rowOffset
   */
  public abstract void print(JspSession session, Result result, Result parentResult, int style, int colOffset, int rowOffset)
    throws IOException;
  
  /**
   * Print the cell for its content. This is the AJAX version.
   * For some special cell, it may have additional input that RuntimeTable
   * is *not* responsible for. Typically, that means the cell is a button
   * that does something to some part of the JSP, which is going to bring
   * in new table. This info can be found in the result, so that cell
   * comes with a reference to the Result object, which is restored
   * at the constructor, so that we know which data set the cell is
   * drawing from.
   * 
   * @param session The session for table content to be printed
   * @param result The Result object from which we draw the data
   * @param parentResult When a cell refers to a group call, this is the parent result set.
   *  When this is not null, the cell needs to know that this is reference to a group call.
   * @param colOffset colOffset
   * @param rowOffset rowOffset
   */
  public abstract void printAJAX(Session session, Result result, Result parentResult, int colOffset, int rowOffset)
    throws IOException;
  
  /**
   * Retrieve the cell style.
   */
  protected static String getStylePart(int style)
    {
      return getStylePart(style, null);
    }
  
  /**
   * Retrieve the cell style.
   */
  protected static String getStylePart(int style, String bgClass)
    {
      // The style number becomes a class name with the prefix "X"; for example style 6 with
      // "BgLight" yields class="X6 BgLight".
      return " class=\"X"+style+(bgClass==null? "" : " "+bgClass)+"\" ";
    }
  
  /**
   * This is the static non-virtual method that translate the several boolean
   * conditions, namely whether the table is expanded (bits of STYLE_EXTEND)
   * and whether the column is of the Action part (bits of STYLE_ACTION), to
   * integer representation of the style. Moreover, we need to tell the value
   * is actually the first column or not. If isExpandedList is false, then
   * it doesn't matter what the other two boolean parameters are, which will
   * be simply ignored. This method never bother to complain invalid input,
   * so the reader is reminded that they should not abuse this method.
   *
   * @param isExpandedList Whether the list is in expanded mode
   * @param isSecondary Whether the cell is at a secondary part
   * @param isAction Whether the cell is of action style
   * @param isLast When this is the last cell of secondary and the table is in
   *  expanded mode, this button needs STYLE_GROUP_LAST.
   * @return The bit style
   */
  protected static int getStyle(boolean isExpandedList, boolean isSecondary, boolean isAction, boolean isLast)
    {
      // A list that is not expanded always gets style 0, whatever the other flags say.
      if (!isExpandedList) return 0;
      else
        {
          // The flags are separate bits (1, 2, 4), so adding them is the same as OR-ing them;
          // secondary plus action plus last gives 7.
          int result = 0;
          if (isSecondary) result += STYLE_EXTENDED;
          if (isAction   ) result += STYLE_ACTION;
          if (isLast     ) result += STYLE_GROUP_LAST;
          return result;
        }
    }
  
  /**
   * Generate a string consisting of letters A to Z and AA to AZ, BA to BZ
   * and so on and so forth. It is used to map column numbers to
   * letters that are used for column identifiers for table cells
   * exchanged between the server and client in AJAX mode.
   * 
   * @param number (need to be non-negative integer)
   * @return The string that corresponds to the number
   */
  private static String int2Letters(int number)
    {
      // The letters work like bijective base 26: 0 is A, 25 is Z, 26 is AA, 27 is AB, 52 is BA,
      // and 702 is AAA. A negative number would produce a character before 'A'.
      if (number < 26)
        return ""+((char)('A'+number));
      else return int2Letters(number/26-1) + int2Letters(number%26);
    }

  /**
   * This function generates the Cell ID given a column offset and a row
   * offset. Cell IDs have a very simple-minded structure: concatenate the raw
   * representation of column offsets to the raw representation of row offset.
   * In example, ABD23 refers to the cell at column ABD and row 23.
   * This function is
   * here so that we can make sure there is nothing wrong with the
   * hashmap ID scheme, since for situation of Result set that is presented,
   * we can only update unambiguous rows. This ID scheme will at least
   * never confuse two cells, which might cause undesired result.
   * 
   * @param colOffset The offset with respect to the top row (not
   *  the first column). The first column has offset of zero.
   * @param rowOffset The offset with respect to the first row (not
   *  including the top row).
   * @return Cell ID
   */
  public static String colRow2ID(int colOffset, int rowOffset)
    {
      // A negative offset means the element is not drawn, so there is no ID; callers that append
      // the result get the text "null".
      if (colOffset < 0 || rowOffset < 0)
        return null; // column offset means element is not drawn
      else
        return int2Letters(colOffset)+rowOffset;
    }

  /**
   * This function is exactly the inverse function of colRow2ID, which
   * means it maps cell IDs back to the row part value. This is
   * extracting the numeric part from a string of format AZ39, which
   * will always return 39 in this case.
   * 
   * @param cellID cellID
   * @return row number
   */
  public static int id2Row(String cellID)
    {
      // This returns -1 when the digits do not parse; for example "AB12" gives 12.
      int result = -1;
      int p;
      // This scan assumes the ID contains a digit; an ID without one runs past the end and throws
      // StringIndexOutOfBoundsException, and a null ID throws NullPointerException.
      for // find the very beginning of the number part
      (
        p = 0;
        cellID.charAt(p) < '0' || cellID.charAt(p) > '9';
        p++
      );
      try
        {
          result = Integer.parseInt(cellID.substring(p));
        }
      catch (NumberFormatException nfe)
        { Helper.DEBUG("Cell.id2Row", "failed to get row number from cellID "+cellID); }
      return result;
    }

  /**
   * Generate the standard ID tag for TD provided the column offset
   * and the row offset. When the result has a refresh offset, the
   * TD tag needs to have ID tag, so that the AJAX call is
   * able to pinpoint the target table cell and does what it is expected 
   * to do with it.
   * 
   * @param idPrefix prefix of the id
   * @param colOffset column offset
   * @param rowOffset row offset
   * @return id tag
   */
  public static String getTDIDTag(String idPrefix, int colOffset, int rowOffset)
    {
      // An undrawn cell gets no id attribute at all, which avoids writing an id built from a null
      // ID.
      if (colOffset < 0 || rowOffset < 0)
        return "";
      else return " id=\""+idPrefix+CellImpl.colRow2ID(colOffset, rowOffset)+"\"";
    }
}
