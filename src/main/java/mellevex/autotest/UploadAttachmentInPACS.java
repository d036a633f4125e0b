/*
 * Uploads one local file to a server as a multipart HTTP POST, attaching it either to a study or
 * to an order, and reports the outcome only through the process exit code. main reads four
 * required arguments (host, study UID, file path, type) and up to three optional ones (PDF flag,
 * save name, series number). It then picks the target page and form fields by type, sends them
 * over plain http, and counts a response starting with "FILE:" as success.
 */
package mellevex.autotest;

import mellevex.dotcom.Dotcom;
import mellevex.dotcom.HttpSettings;
import mellevex.util.Helper;
import mellevex.util.MultipartRequest;

import java.io.File;

/**
 * Run:
 * [static] void main(String[] args) - uploads files, after finis it calls System.exit(int)
 */

public class UploadAttachmentInPACS {
	/**
	 * Exit codes passed to System.exit; 0 means the server answered with a "FILE:" response.
	 */
	public static final int RETVAL_OK = 0;
	public static final int RETVAL_NOT_ENOUGH_PARAMETER = 1;
	public static final int RETVAL_FILE_NOT_EXISTS = 2;
	public static final int RETVAL_UPLOAD_FAILED = 3;
	public static final int RETVAL_NO_SONR = 4;

	/**
	 * A fourth argument other than "study" takes the order path, so unknown values behave like
	 * Schorder.
	 */
	public static final String TYPE_STUDY = "study";
	public static final String TYPE_PACSORDER = "PACSorder";
	public static final String TYPE_SCHEDULERORDER = "Schorder";
	
	public static void main(String[] args) {
		Helper.DEBUG("UploadAttachmentInPACS ---------------------------------------   Runs  ----------------------------------------");
		int retval = RETVAL_OK;
		// System.exit does not return, so the args[0..3] reads below run only with at least four
		// arguments.
		if (args == null || args.length < 4) {
			System.exit(RETVAL_NOT_ENOUGH_PARAMETER);
		}
		String protocol = "http";
		String host = null;
		String studyUID = null;
		String filename = null;
		String type = null;
		String savename = null;
		boolean isPDF = false;
		String seriesNum = null;
		if (args[0]!=null) host = args[0]; else System.exit(RETVAL_NOT_ENOUGH_PARAMETER);
		if (args[1]!=null) studyUID = args[1]; else System.exit(RETVAL_NOT_ENOUGH_PARAMETER);
		if (args[2]!=null) filename = args[2]; else System.exit(RETVAL_NOT_ENOUGH_PARAMETER);
		if (args[3]!=null) type = args[3]; else System.exit(RETVAL_NOT_ENOUGH_PARAMETER);
		// Only the exact lowercase "true" sets the PDF flag; "TRUE" leaves it false.
		if (args.length>=5 && "true".equals(args[4])) isPDF = true;
		if (args.length>=6) savename = args[5]; // optional
		if (args.length>=7) seriesNum = args[6]; // optional
		
		String page = "/scheduler/upload.jsp";
		if (TYPE_STUDY.equals(type)) {
			page = "/cases/uploadDicom.jsp";
		}
		MultipartRequest mp = new MultipartRequest();
		// The file must exist before any field is added; otherwise the tool exits with 2.
		if (filename != null && new File(filename).exists()) {
			// field type: 1 = file, 0 = plain value
			mp.addParam("userfile", filename, 1);
		} else {
			Helper.DEBUG("upload file not exists:" + filename);
			System.exit(RETVAL_FILE_NOT_EXISTS);
		}
		mp.addParam("numpages", "1", 0);
		mp.addParam("cStudyIUID", studyUID, 0);
		if (isPDF) {
			mp.addParam("cPDF", "true", 0);
		}
		// For a study, the series number is sent only when a seventh argument was given.
		if (TYPE_STUDY.equals(type)) {
			if (seriesNum!=null)
				mp.addParam("cSeriesID", seriesNum, 0);
		} else { // type == PACSorder or type == Schorder
			mp.addParam("PACSorder", "true", 0);
			mp.addParam("type", "order", 0);
			// A missing save name is only logged, and the request still goes out.
			if (savename!=null) mp.addParam("savename", savename, 0);
			else Helper.DEBUG("PROBLEM: savename is null!");
			mp.addParam("cDocType", "Exam", 0);
			// For PACSorder the study UID is sent as the id, marked by isUID; every other order
			// type exits with 4 before any request is sent.
			if (TYPE_PACSORDER.equals(type)) {
				mp.addParam("id", studyUID, 0);
				mp.addParam("isUID", "true", 0);
			} else {
				// We have no sonr in this case so can't upload!
				Helper.DEBUG("No SONR given for an Schorder");
				System.exit(RETVAL_NO_SONR);
			}
		}
		Helper.DEBUG("Upload called, page:" + page);
		HttpSettings deviceSettings = new HttpSettings(protocol, host, -1);
		String result = Dotcom.getMultipartURL(deviceSettings, page, mp, null, null);
		Helper.DEBUG("Upload result:" + result);
		// Leading whitespace is trimmed, so "  FILE:x" succeeds, while a null response gives exit
		// code 3.
		if (result!= null && result.trim().startsWith("FILE:")) {
			
		} else {
			retval = RETVAL_UPLOAD_FAILED;
		}
		System.exit(retval);
	}
}
