/*
 * Writes a complete HTML page for an IMMessageBoxException: its title and the common table script
 * in the head, then the tab styles and the exception's session-dependent HTML message in the body.
 */
package mellevex.jsputil;

import com.calretro.pacs.app.broker.table.internals.TableImpl;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMMessageBoxException;
import mellevex.http.tabs.TabBean;

import java.io.IOException;
import java.io.PrintWriter;

public class MessageBoxHelper {
  
  public MessageBoxHelper(){
  }
  
  public static void showMessageBox( IMMessageBoxException mbe, PrintWriter out, Session session ) throws IOException {
    out.println("<HTML><HEAD><TITLE>"+mbe.getHtmlTitle()+"</TITLE>");
    TableImpl.printCommonScript( out );
    out.println("</HEAD>");
    out.println("<BODY>");
    TabBean.writeStyleOnly(out);
    out.println(mbe.getHtmlMessage( session ));
    out.println("</BODY></HTML>");
  }
}
