/*
 * Passes XML from one request to a later HTTP fetch by way of a temporary file. pushXml serializes
 * the XML and a drop-file name into a new file under LOGIN_TMP. It returns a URL on the request's
 * host whose fname parameter names that file. sendXml hands fname to popXml, which deserializes
 * the file and then deletes it. sendXml then writes the XML with the drop-file name in a
 * "dropFile" header, or answers 404 when popXml gives null.
 */
package com.calretro.pacs.util;

import com.calretro.pacs.common.libs.RequestInfo;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XmlDropManager {

	//
	// locally-defined classes
	private static class XmlDropHolder implements Serializable {
		private static final long serialVersionUID = 1L;
		final String m_xml;
		final String m_dropFile;
		private XmlDropHolder(String xml, String dropFile) {
			m_xml = xml;
			m_dropFile = dropFile;
		}
	}
	
	

	public static final String XMLDROPTMP_PATH = "/GetPbs/XmlDropTmp";
	private final static File LOGIN_TMP       = new File(
			IMEnvBase.getEnv("LOGIN_TMP"));	
	
	
	
	public static void sendXml(HttpServletRequest request,
							   HttpServletResponse response) {
		// Read the parameter from the http connection request
		String fname = request.getParameter("fname");

		XmlDropHolder xdh = popXml(fname);
		if (xdh != null) {
			response.setHeader("dropFile", xdh.m_dropFile);
			response.setContentType("text/xml");
			try {
				PrintWriter out = response.getWriter();
				out.print(xdh.m_xml);
			} catch (IOException e) {
				Helper.defaultCatch(e);
			}
		} else {
			// A null holder, whether from a missing file or from deserialization, becomes a 404
			// with no body.
			response.setStatus(404);
		}
	}

	public static String pushXml(String xml, RequestInfo ri, String dropFile) {

		// generate random number
		Random rnd = new Random(System.currentTimeMillis());
		// A value from 0 to 65535 gives one to four hex digits (43981 gives "abcd"). It is only a
		// name prefix, because createTempFile still makes the file name unique.
		int x = rnd.nextInt(65536); //(up to 4 digits in hex)
		String hex = Integer.toHexString(x);
		File f;
		try {
			f = File.createTempFile("XmlDropTmp." + hex, ".bin", LOGIN_TMP);
		} catch (IOException e) {
			Helper.defaultCatch(e);
			return null;
		}
		if (Helper.doSerialize(new XmlDropHolder(xml, dropFile), f)) {
			return ri.getDhxmlxHost() + XMLDROPTMP_PATH + "?fname=" + f.getName();
		} else {
			return null;
		}
	}

	private static XmlDropHolder popXml(String fname) {
		// only the plain file name is used, so the file stays inside LOGIN_TMP
		File f = new File(LOGIN_TMP, new File(fname).getName());
		try {
			return (XmlDropHolder) Helper.doDeSerialize(f);
		} finally {
			if (f.exists()) {
				//delete the file
				f.delete();
			}
		}
	}
}
