/*
 * Checks, for admins only, whether the task queue table named by TASKQUEUETBL holds rows whose
 * TQCONTENT contains any of the cPattern values, and answers OK only when none match. It builds
 * one query with a LIKE clause per pattern joined by OR, and binds each pattern escaped and
 * wrapped in % wildcards. The query either counts the matches or, with cDebug=true, prints each
 * matching content.
 */
package com.calretro.iface.link.autotest;

import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;

import mellevex.imsession.IMEnvBase;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Q3 extends AutoTestLink {
	
	@Override
	protected void initAutotestLink(HttpServletRequest request, HttpServletResponse response)
			throws SessionException, IOException, InsufficientRightsException {
		super.initAutotestLink(request, response);
		if (!session.getRights().hasRight(PacsRight.Admin)) {
			throw new InsufficientRightsException();
		}
		
	}
	
	public void process() throws Exception {
		// get patterns
        String[] patterns = request.getParameterValues("cPattern");
        final boolean isDebug = "true".equals(request.getParameter("cDebug"));

        // Without patterns the query has no WHERE clause, so any row in the table counts as a
        // match.
        boolean hasPatterns = patterns != null && patterns.length > 0;

        // build query
        StringBuilder sbQuery = new StringBuilder(512); // size should cover us for the most part, possible enlarging only wastes some time
        sbQuery.append("select ");
        if (isDebug) {
            sbQuery.append("TQCONTENT");
        } else {
            sbQuery.append("count(*)");
        }
        sbQuery.append(" from ").append(IMEnvBase.getEnv("TASKQUEUETBL"));
        if (hasPatterns) {
            sbQuery.append(" WHERE (TQCONTENT LIKE ? ESCAPE '!')");
            // The loop starts at 1 because the first clause is already appended, giving one
            // placeholder per pattern.
            for (int i = 1; i < patterns.length; i++) {
                sbQuery.append(" OR (TQCONTENT LIKE ? ESCAPE '!')");
            }
        }

		boolean hasMatching = false;

        // run query
		try (final SmartPreparedStatement ps = EPDBConnector.getLocalCachedSps(sbQuery.toString(), false)) {
			if (hasPatterns) {
		        int i = 0;
		        for (final String pattern : patterns) {
		            // escape LIKE wildcard characters so patterns match literally
		            String escaped = pattern
		                    .replace	 ("!", "!!")
		                    .replace ("%", "!%")
		                    .replace ("_", "!_")
		                    .replace("[", "![");
		            ps.setStringArg(++i, "%" + escaped + "%");
		        }
	        }
	        ResultSet rs = ps.executeQuery();

	        // process results
	        if (isDebug) {
	            out.println("Matching tasks: ");
	            while (rs.next()) {
					hasMatching = true;
	                out.println("  " + rs.getString(1));
	            }
	        } else {
	            // count(*) yields one row, and hasMatching is set only when its count is above
	            // zero.
	            if (rs.next()) {
					hasMatching = (0 < rs.getInt(1));
	            }
	        }
		}
		catch ( SQLException sqlEx ) {
			printError ( "sql error: " + sqlEx.getMessage () );
			return;
		}

		if ( hasMatching ) {
			printError ( "tasks were found" );
		}
		else {
			printOK ();
		}

	}
}
