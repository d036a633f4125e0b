/*
 * Produces a report PDF for a study, either in this process through
 * ReportPdfResult.generateReportPdf or by the genMediaReport gRPC call. Both paths give a
 * ReportPdfResult that holds a success flag and error text.
 */
package com.calretro.pacs.intracom.cmds;

import com.calretro.pacs.intracom.frmw.ICCommand;
import com.calretro.pacs.intracom.generated.GenMediaReportRequest;
import com.calretro.pacs.intracom.generated.GenMediaReportResponse;
import com.calretro.pacs.intracom.generated.IntraComGrpc;
import com.calretro.pacs.mcs.back.ReportPdfResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GenMediaReport extends ICCommand<ReportPdfResult> {
  static Logger logger = LogManager.getLogger(GenMediaReport.class);

  String reportPdf;
  String study;
  String user;

  public GenMediaReport(String reportPdf, String study, String user) {
    this.reportPdf = reportPdf;
    this.study = study;
    this.user = user;
  }

  @Override
  public ReportPdfResult runLocal() throws Exception {
    logger.debug("runLocal for " + reportPdf + "/" + study + "/" + user);
    return ReportPdfResult.generateReportPdf(reportPdf, study, user);
  }

  @Override
  protected ReportPdfResult runRemote(IntraComGrpc.IntraComBlockingStub blockingStub) throws Exception {
    logger.debug("runRemote for " + reportPdf + "/" + study + "/" + user);

    GenMediaReportRequest request = GenMediaReportRequest.newBuilder()
        .setReportPdf(reportPdf)
        .setStudy(study)
        .setUser(user==null?"":user)
        .build();
    GenMediaReportResponse response = blockingStub.genMediaReport(request);
    // Protobuf string getters return "" for an unset field, so a remote result carries "" where a
    // local success carries a null errorMsg.
    return new ReportPdfResult(response.getSuccess(), response.getError());
  }
}
