/*
 * Turns an exception raised while serving a JSP request into an HTML error page written to the
 * given PrintWriter. handleThrowable chooses one of three pages: a database-unavailable notice for
 * a connection failure, the exception's own message page for an IMException, or a generic page
 * showing the escaped report built by getDetailedMessage. Every exception except
 * IMMessageBoxException also sets status 500 and first has that report appended to capture.log.
 */
package mellevex.jsputil;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.exception.IMMessageBoxException;
import mellevex.http.tabs.TabBean;
import mellevex.imsession.IMEnvBase;
import mellevex.types.IMType;
import mellevex.util.Helper;
import mellevex.util.LockSimpleLocal;
import mellevex.util.MessageBox;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExceptionHandlerToolbox
{
    /**
     * Builds a plain-text report with one labelled line each for time, server name and IP, client
     * IP, full page URL, request dump and stack trace; response and out are not read.
     */
    public static String getDetailedMessage(Session session, HttpServletRequest request, HttpServletResponse response, PrintWriter out, Throwable th)
    {
        StringBuffer result = new StringBuffer(1024);
        String act = Helper.getTimeDate();
        // The substrings take characters 0-3, 5-6 and 8-9 for an eight-digit date and 11-12, 14-15
        // and 17-18 for a six-digit time. This needs Helper.getTimeDate to put its separators at
        // positions 4, 7, 10, 13 and 16.
        String actDate = act.substring(0, 4) + act.substring(5, 7) + act.substring(8, 10);
        String actTime = act.substring(11, 13) + act.substring(14, 16) + act.substring(17, 19);
        result.append("Date: " + IMType.getTypeFor("DA").display(session, actDate) + " " +
                              IMType.getTypeFor("TM").display(session, actTime) + "\n");
        result.append("Server: " + IMEnvBase.getEnv("SERVERNAME") + "\n");
        result.append("Server IP: " + IMEnvBase.getEnv("SERVERIP") + "\n");
        result.append("Client IP: " + request.getRemoteAddr() + "\n");
        // A null query string adds nothing, a non-empty one is prefixed with "?", and an empty one
        // stays empty, so the URL never ends in a bare "?".
        String query = request.getQueryString();
        if (query == null)
            query = "";
        else if (query.length() > 0)
            query = "?" + query;
        result.append("Page: " + request.getRequestURL() + query + "\n");
        // Each newline of the request dump is followed by nine spaces, the width of "Request: ",
        // so its continuation lines align under the first.
        result.append("Request: " + Helper.replace(Helper.request2String2(request).trim(), "\n", "\n         ") + "\n");
        result.append("Exception: \n" + Helper.throwable2String(th) + "\n");

        return result.toString();
    }

    public static void handleThrowable(Throwable exception, Session session, HttpServletResponse response, HttpServletRequest request, PrintWriter out)
      throws IOException, InterruptedException, IMException
    {
        // IMMessageBoxException is the only type that skips the 500 status and the capture log.
        if (!(exception instanceof IMMessageBoxException))
        {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            String captureLogContent = "@@@ " + Helper.getTimeDate() + " ExceptionHandler stack\n" + getDetailedMessage(session, request, response, out, exception);
            // Open and lock the capture log
            try (LockSimpleLocal lck = new LockSimpleLocal("_capture_log_", 1000)) {
                // The append runs while the lock named _capture_log_ is held. Any exception while
                // locking or writing is only logged, so a logging problem never stops the error
                // page.
                Helper.appendTextFile(IMEnvBase.getEnv("LOG") + "/capture.log", captureLogContent);
            } catch (Exception e) {
                Helper.ERRORLOG("exceptionHandler.jsp", "Could not create lock file " + IMEnvBase.getEnv("LOCK_VAR") + "/capture_log.lock");
            }
        }

        // Tested before the IMException branch. Only an SQLException whose message starts with
        // "Unable to connect" gets this page, and its stack trace is written inside an HTML
        // comment.
        if ((exception instanceof java.sql.SQLException) && ((java.sql.SQLException) exception).getMessage() != null && ((java.sql.SQLException) exception).getMessage().startsWith("Unable to connect"))
        {
            out.println("<HTML><HEAD><TITLE>Database is unavailable</TITLE></HEAD>" +
                                "<BODY><CENTER><BR><BR>");

            MessageBox mb = new MessageBox("Database is unavailable", "50%");
            mb.setMessage("<BR>The database is currently unavailable.<BR>" +
                                  " Please try again in a couple of minutes.<BR><BR>");
            mb.print(new PrintWriter(out));
            out.println("</CENTER>");

            PrintWriter printWriter = new PrintWriter(out);
            out.println("<!-- ");
            ((java.sql.SQLException) exception).printStackTrace(printWriter);
            out.println(" -->");
            out.println("</BODY></HTML>");
            return;
        }

        if (exception instanceof IMException)
        {
            try
            {
                // Cookie names are compared in lower case. A sessionid_secure value replaces any
                // earlier value, and a sessionid value is taken only while none has been found
                // yet.
                Cookie[] cookies = request.getCookies();
                String regCookie = null;
                if (cookies != null)
                    for (int i = 0; i < cookies.length; i++)
                        if ("sessionid_secure".equals(cookies[i].getName().toLowerCase()))
                        {
                            regCookie = cookies[i].getValue();
                        }
                        else if ((regCookie == null) && "sessionid".equals(cookies[i].getName().toLowerCase()))
                        {
                            regCookie = cookies[i].getValue();
                        }
                boolean regCorrect = false;
                // The user counts as registered only when a session exists and its user has a
                // non-null id.
                if (session != null)
                    regCorrect = (session.getUser().getUserId() != null);
                IMException e = (IMException) exception;

                out.println("<HTML><HEAD><TITLE>" + e.getHtmlTitle() + "</TITLE>");
                out.println("</HEAD>");
                out.println("<BODY>");
                String tab = e.getCurrentTab();
                // With a header, the tabs are drawn only for a registered user when the exception
                // names a current tab; otherwise the plain header is written. Without a header,
                // only the styles are written.
                if (e.printHeader())
                {
                    if ((tab != null) && regCorrect)
                    {
                        TabBean tb = new TabBean();
                        tb.makeTabs(tab, "White");
                    }
                    else
                        TabBean.writeIMHeader(session, "White");
                }
                else
                    TabBean.writeStyleOnly(out);
                // The exception class and stack trace go into an HTML comment, so they reach the
                // page source without being shown.
                out.println("<!-- else: class is " + e.getClass() + " \n");
                PrintWriter pwTrace = new PrintWriter(out);
                exception.printStackTrace(pwTrace);
                out.println("-->");

                out.println(e.getHtmlMessage());
                out.println("</BODY></HTML>");
                return;
            }
            catch (SQLException s)
            {
                // An SQLException thrown while rendering replaces the original exception, so the
                // generic page below reports it. Whatever this page already printed stays in the
                // output.
                exception = s;
            }
        }
        // escape the details before writing them into the HTML page
        String detail = getDetailedMessage(session, request, response, out, exception);
        // "&" is escaped first so the entities made for "<" and ">" are not escaped a second time.
        detail = Helper.replace(detail, "&", "&amp;");
        detail = Helper.replace(detail, "<", "&lt;");
        detail = Helper.replace(detail, ">", "&gt;");
        out.println("<HTML><HEAD><TITLE>Unknown error</TITLE></HEAD>\n" +
                            "<BODY><CENTER>Please, copy this message into a mail for Support.<BR>\n" +
                            "<A href=\"mailto:" + IMEnvBase.getEnv("SUPPORT_EMAIL") + "\"><B>Mail for Support</b></a>" + "&nbsp;&nbsp;&nbsp;" +
                            "<A href=\"/index.jsp\"><B>Back to Home</b></a>" +
                            "</CENTER>\n" +
                            "<span class=FontErrorLight><PRE>" + detail + "</PRE></span>" +
                            "</BODY></HTML>");
    }
}
