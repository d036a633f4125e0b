/*
 * Picks out log lines containing a Q/R Find request and splits each match into three HTML pieces,
 * with the requesting IP and AE title highlighted. search builds a parser for the parameters and
 * runs the inherited viewLog. toFilterList adds the fixed request phrase to the base class's
 * filters, and parseLogEntry then checks each candidate line's shape, time window, and optional IP
 * and AE title filters. It returns null for any line it rejects.
 */
package com.calretro.pacs.logparser;

import com.calretro.pacs.modules.gwt.datastructure.HtmlString;
import com.calretro.pacs.modules.gwt.descriptors.FieldValidator;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.LogViewerParam;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.MwqParam;
import com.calretro.pacs.modules.gwt.exception.UserlandException;

import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class MwqLogParser extends LogParser {

    private final static String LOG_IDENTIFICATION = "MwqLogParser";
    private final static String MWQ_SEARCH_EXPR = ": Q/R Find request";

    public static List<List<HtmlString>> search(final MwqParam param) throws UserlandException {
        return new MwqLogParser(param).viewLog(param);
    }

    public MwqLogParser(final MwqParam logParam) {
        super(logParam);
    }

    @Override
    protected List<List<String>> toFilterList(final LogViewerParam param) {
        // The request phrase is added as a separate one-element group next to the groups built by
        // the base class.
        final List<List<String>> andFilterList = super.toFilterList(param);
        final List<String> mwqSearchExpr = new ArrayList<>();
        mwqSearchExpr.add(MwqLogParser.MWQ_SEARCH_EXPR);
        andFilterList.add(mwqSearchExpr);
        return andFilterList;
    }

    @Override
    protected List<HtmlString> parseLogEntry(final LogViewerParam logParam,
            final List<List<String>> andOrFilters, final String line) {
        final MwqParam mwqp = (MwqParam) logParam;
        final List<HtmlString> resultLine = new ArrayList<>();
        // expected form: ": Q/R Find request from <IP>:<AE title> ..."
        final String ipPrefix = MwqLogParser.MWQ_SEARCH_EXPR + " from ";
        // Worked case: for a line containing ": Q/R Find request from X:Y more", fromIpToTheEnd is
        // "X:Y more", aeSepIndex is 1, ipAndAeEndIndex is 3, actIP is "X", actAE is "Y", and
        // afterAE is " more".
        final int ipPreIndex = line.indexOf(ipPrefix);
        if (ipPreIndex < 0) {
            Helper.ERRORLOG(MwqLogParser.LOG_IDENTIFICATION, "Invalid MWQ request! Missing IP prefix phrase!");
            return null;
        }
        final String fromIpToTheEnd = line.substring(ipPreIndex + ipPrefix.length());
        final int ipAndAeEndIndex = fromIpToTheEnd.indexOf(" ");
        if (ipAndAeEndIndex < 0) {
            Helper.ERRORLOG(MwqLogParser.LOG_IDENTIFICATION, "Invalid MWQ request! missing ' ' after IP+AE!");
            return null;
        }
        // The first ':' after the prefix is taken as the separator between IP and AE title.
        final int aeSepIndex = fromIpToTheEnd.indexOf(":");
        if (aeSepIndex < 0) {
            Helper.ERRORLOG(MwqLogParser.LOG_IDENTIFICATION, "Invalid MWQ request! missing ':' between IP and AE!");
            return null;
        }
        // The time window is checked after the structural checks but before IP validation;
        // out-of-window lines return null without logging an error.
        if (!isLogInTime(mwqp, line)) {
            return null;
        }
        final String actIP = fromIpToTheEnd.substring(0, aeSepIndex);
        if (!FieldValidator.isValidIp(actIP)) {
            Helper.ERRORLOG(MwqLogParser.LOG_IDENTIFICATION, "Invalid MWQ request! Invalid IP address (" + actIP + ")!");
            return null;
        }
        // This is a substring match, so a partial IP filter matches every address that contains
        // it; a null or blank filter disables the check.
        if (mwqp.getIp() != null && !mwqp.getIp().isBlank() && !actIP.contains(mwqp.getIp())) {
            return null;
        }
        final String actAE = fromIpToTheEnd.substring(aeSepIndex + 1, ipAndAeEndIndex);
        if (!FieldValidator.isValidAeTitle(actAE)) {
            Helper.ERRORLOG(MwqLogParser.LOG_IDENTIFICATION, "Invalid MWQ request! Invalid AE Title (" + actAE + ")!");
            return null;
        }
        // The AE title filter works the same way: a null or blank filter is ignored, and otherwise
        // any AE title containing the filter text passes.
        if (mwqp.getAeTtitle() != null && !mwqp.getAeTtitle().isBlank() && !actAE.contains(mwqp.getAeTtitle())) {
            return null;
        }
        final String afterAE = fromIpToTheEnd.substring(ipAndAeEndIndex);

        // The first piece ends just after "from ", and the last piece starts with the space that
        // followed the AE title, so joining the three pieces rebuilds the original line. Only the
        // middle piece, which carries markup, is created with true.
        resultLine.add(new HtmlString(line.substring(0, ipPreIndex + ipPrefix.length()), false));
        // IP:AE-T
        resultLine.add(new HtmlString("<font color='green'><b>" + actIP + "</b></font>"
                + ":<font color='teal'><b>" + actAE + "</b></font>", true));
        resultLine.add(new HtmlString(afterAE, false));
        return resultLine;
    }

}
