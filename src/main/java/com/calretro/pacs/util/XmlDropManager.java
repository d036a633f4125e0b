/*
 * Hands XML from the server to a later HTTP download through a one-shot temp file. pushXml
 * serializes the XML, the password fields and an optional drop file name into a file under
 * LOGIN_TMP. It returns a URL carrying that file's name. sendXml, given that name, reads the file
 * back through popXml, which deletes it. sendXml then writes the stored values as response headers
 * and the XML as the body, so each pushed file can be fetched only once.
 */
package com.calretro.pacs.util;

import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.util.macroresolver.DropXmlContainer;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * holder class for basic XML dropping from UI via GetPbs-Servlet.
 */
public class XmlDropManager {

    /**
     * Appended to the host from RequestInfo to form the download URL that pushXml returns.
     */
    public static final String XMLDROPTMP_PATH = "/GetPbs/XmlDropTmp";
    /**
     * Directory for drop files, read once from the LOGIN_TMP environment value when the class
     * loads.
     */
    private static final File LOGIN_TMP       = new File(IMEnvBase.getEnv("LOGIN_TMP"));

    /**
     * Serialized form of one drop; the fixed serialVersionUID keeps files written before a rebuild
     * readable as long as the fields stay the same.
     */
    private static class XmlDropHolder implements Serializable {
        private static final long serialVersionUID = 1L;
        final String m_dropFile;
        final String m_posList;
        final String m_encPw;
        final String m_userId;
        final String m_xml;
        private XmlDropHolder(DropXmlContainer dxc, String dropFile) {
            m_xml      = dxc.m_xml;
            m_posList  = dxc.m_posList;
            m_encPw    = dxc.m_encPw;
            m_userId   = dxc.m_userId;
            m_dropFile = dropFile;
        }
    }

    public static String pushXml(DropXmlContainer xml, RequestInfo ri, String dropFile){
        Random rnd=new Random(System.currentTimeMillis());
        // The random hex only becomes part of the prefix; createTempFile still adds its own unique
        // part, so two pushes with the same hex do not collide.
        int x=rnd.nextInt(65536);
        String hex=Integer.toHexString(x);

        File f;
        try {
            f = File.createTempFile("XmlDropTmp."+hex,".bin", LOGIN_TMP);
        } catch (IOException e) {
            Helper.defaultCatch(e);
            return null;
        }

        // A write failure returns null, as a failed file creation does, so a caller only gets a
        // URL once the file is complete.
        if (Helper.doSerialize(new XmlDropHolder(xml, dropFile), f)) {
            // returns something like
            // "https://" + request.getServerName() + "/GetPbs/XmlDropTmp?fname=XmlDropTmp.9da57.bin"
            return ri.getDhxmlxHost() + XMLDROPTMP_PATH + "?fname=" + f.getName();
        } else {
            return null;
        }
    }

    public static void sendXml(HttpServletRequest request, HttpServletResponse response) {
        String fname = request.getParameter( "fname" );
        XmlDropHolder xdh = popXml(fname);
        if (null!=xdh) {
            // The dropFile header is sent only when a non-blank name was stored.
            if (xdh.m_dropFile!=null && !xdh.m_dropFile.isBlank())
                response.setHeader("dropFile",xdh.m_dropFile);
            // The three credential headers are sent together, and only when the position list is
            // not blank.
            if (!xdh.m_posList.isBlank()) {
                response.setHeader("passwdPosList",xdh.m_posList);
                response.setHeader("userid",xdh.m_userId);
                response.setHeader("encPasswd",xdh.m_encPw);
            }
            response.setContentType("text/xml");
            PrintWriter out;
            try {
                out = response.getWriter();
                out.print(xdh.m_xml);
            } catch (IOException e) {
                Helper.defaultCatch(e);
            }
        }
        else
            response.setStatus(404);
    }

    /**
     * Reads and removes one drop. Only the last path part of fname is used; for example,
     * a/b/XmlDropTmp.1.bin reads LOGIN_TMP/XmlDropTmp.1.bin.
     */
    private static XmlDropHolder popXml(String fname){
        // only the plain file name, so the request can't reach outside LOGIN_TMP
        File f = new File(LOGIN_TMP, new File(fname).getName());
        try {
            return (XmlDropHolder) Helper.doDeSerialize(f);
        } finally {
            // Runs whether deserializing succeeded or threw, so a URL works at most once even when
            // reading it fails.
            if (f.exists()){
                f.delete();
            }
        }
    }
}
