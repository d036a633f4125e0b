package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.result.DBLogsResult;
import com.calretro.pacs.common.interfaces.table.TableProperties;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * We need a special top cell logic for billing. In the past, billing
 * has two columns with 100% width. It is meaningless for most
 * majority of the rest of the objects. So why not we just separate out
 * this special case and keep the rest simple?
 *
 */
public class BillingTopCell extends TopCellImpl
  {
    /**
     * The result set of Billing objects
     */
    DBLogsResult m_result;
    
    /**
     * Constructing a top cell object when we don't have access to a table descriptor
     */
    public BillingTopCell(TableProperties props, DBLogsResult result, Properties nameValPairs)
      {
        super(props, nameValPairs);
        m_result = result;
      }

    /**
     * Generate the entire content in the table within the first row.
     * @deprecated
     * @exception IOException in case something wrong occurs
     */
    public void printContent(JspSession sess) throws IOException, IMException
      {
        // Printing this cell is deprecated and now only logs a deprecation warning; it writes no
        // content.
        Helper.deprecationWarning();
      }
    
    /**
     * Print the summary to the PrintWriter
     * @param out The printwriter to dump the actual content
     * @param result The result to print
     * @exception IMException in case something wrong occurs
     */
    public static void printAggregate(PrintWriter out, DBLogsResult result) throws IMException
      {
        // The aggregate summary is also deprecated, so it writes nothing to the writer.
        Helper.deprecationWarning();
      }
  }
