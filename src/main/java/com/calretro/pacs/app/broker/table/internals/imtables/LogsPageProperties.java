/*
 * Table properties for a log page. They add an error row colour and give rows whose TTYP value is
 * "ERROR" the BgErrorRow style.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TablePropertiesImpl;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.Properties;

public class LogsPageProperties extends TablePropertiesImpl
{
   /**
    * Called last in every constructor, after the superclass has set up m_properties.
    */
   private void iniLogsPagetProperties()
   {
       m_properties.setProperty ("colorErrorRow", "#ffa29a");
   }
   
   public LogsPageProperties()
   {
       super();
       iniLogsPagetProperties();
   }

   public LogsPageProperties(Properties extra)
   {
       super(extra);
       iniLogsPagetProperties();
   }
   
   public LogsPageProperties (Properties defaults, Properties extra)
   {
       super(defaults, extra);
       iniLogsPagetProperties();
   }
   
   /**
    * Reads TTYP from the descriptor's current result row. A null return means the row gets no
    * extra style.
    */
   public String getRowBgColorStyle(Session session, TableDescriptor tdesc)
   {
       if("ERROR".equals(tdesc.getResult().getValue(session, "TTYP")))
       {
           return "BgErrorRow";
       }
       return null;
   }
}
