/*
 * Runs printrepTask.sh from CASES_HOME to write a study's report PDF and wraps the outcome in a
 * success flag and error text. An exit code of zero counts as success and deletes the side log
 * file. Any other exit code keeps the command's error output as the message.
 */
package com.calretro.pacs.mcs.back;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.RunCommandResult;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportPdfResult {
  boolean success;
  String errorMsg;

  /**
   * Starts as a failure with no message; generateReportPdf then sets both fields from the
   * command's outcome.
   */
  private ReportPdfResult() {
    this.success = false;
    this.errorMsg = null;
  }

  public ReportPdfResult(boolean success, String errorMsg) {
    this.success = success;
    this.errorMsg = errorMsg;
  }

  public boolean isSuccess() {
    return success;
  }

  public String getErrorMsg() {
    return errorMsg;
  }

  public static ReportPdfResult generateReportPdf(String reportPdf, String study, String user) {
    Logger logger = LogManager.getLogger(ReportPdfResult.class);

    // The argument order is -d with the target PDF path, -u with the user ("" when null), and the
    // study last.
    String[] cmd = new String[] {IMEnvBase.getEnv("CASES_HOME") + "/printrepTask.sh", "-d", reportPdf, "-u",
            user==null?"":user, study};
    logger.debug("cmd: " + String.join(" ", cmd));
    ReportPdfResult result = new ReportPdfResult();

    RunCommandResult rcr = Helper.runCommandEx(cmd);
    if(rcr.getExitCode() != 0) {
      logger.error("Generating _REPORT.PDF for " + study + " failed. Command returned " + rcr.getExitCode());
      if(rcr.getError() != null)
        logger.error(rcr.getError().replaceAll("\n", "<LF>"));
      result.success = false;
      result.errorMsg = rcr.getError();
    } else {
      result.success = true;
      try {
        // The log file sits next to the PDF; for example, /out/r.pdf gives /out/r.pdf.log. A
        // failed delete is ignored so that it cannot turn a success into an error.
        Files.deleteIfExists(Paths.get(reportPdf + ".log"));
      } catch (Throwable t) {
        // ignore
      }
    }
    return result;
  }
}
