/*
 * Downloads DICOM PSg objects for one study file from a web endpoint and stores the reply. main
 * parses and checks the command-line options, checks that the output directory exists, builds a
 * query URL from the options and opens it through a URLDataSource. A multipart reply is split with
 * JavaMail, and each part is written into the output directory under its own file name. Any other
 * reply is copied to standard output. All state is held in local variables that are set while
 * parsing and only read afterwards.
 */
package com.calretro.iface.cmd;

import mellevex.tools.cmdline.CmdArgException;
import mellevex.tools.cmdline.CmdArguments;
import mellevex.tools.cmdline.CmdEnumOption;
import mellevex.tools.cmdline.CmdHelper;
import mellevex.tools.cmdline.CmdNonOption;
import mellevex.tools.cmdline.CmdOption;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;

import javax.activation.URLDataSource;
import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;

public class DownloadPs {

    /**
     * Exits with status 1 on an option error or a missing output directory. I/O and MIME parsing
     * failures are not caught and leave main as exceptions.
     */
    public static void main(String[] argv) throws IOException, MessagingException {

        CmdArguments cmdArgs = new CmdArguments("DownloadPS", "Sample program for downloading DICOM conformant PSg objects for an eRAD PSg object");
        cmdArgs.addOption(new CmdNonOption("Generic options"));
        cmdArgs.addOption(new CmdOption("-help", 0, "Print this help"));
        cmdArgs.addOption(new CmdOption("-verbose", 0, "Print verbose messages"));

        cmdArgs.addOption(new CmdNonOption("Mandatory options"));
        cmdArgs.addOption(new CmdOption("-study", 1, "The study instance UID"));
        cmdArgs.addOption(new CmdOption("-file", 1, "The PSg file"));
        cmdArgs.addOption(new CmdOption("-host", 1, "The host, including the protocol and optional port (http[s]://hostname[:port]/)"));

        cmdArgs.addOption(new CmdNonOption("Original PS options"));
        // -orig takes one of the values listed below, and main reads it back as argument 1 further
        // down.
        CmdEnumOption origOption = new CmdEnumOption("-orig", "Controls whether to also get the original PSg object");
        origOption.add(new CmdEnumOption.OptionValue("compliant", "Get a DICOM compliant version of the original PSg (by filling mandatory attributes) "));
        origOption.add(new CmdEnumOption.OptionValue("asis", "Get the original PSg as is"));
        origOption.add(new CmdEnumOption.OptionValue("none", "Do not get the original PSg"));
        cmdArgs.addOption(origOption);

        cmdArgs.addOption(new CmdNonOption("Save options"));
        cmdArgs.addOption(new CmdOption("-outdir", 1, "The output directory to place the files (default: current directory)"));

        cmdArgs.addOption(new CmdNonOption("Session options"));
        cmdArgs.addOption(new CmdOption("-user", 1, "The user ID"));
        cmdArgs.addOption(new CmdOption("-pw", 1, "The password"));
        cmdArgs.addOption(new CmdOption("-sid", 1, "Session ID (if available)"));

        // A null here means the option was not given; each of user, pw, session and origMode that
        // is non-null adds one query parameter below.
        String study = null;
        String file = null;
        String session = null;
        String user = null;
        String pw = null;
        String host = null;
        String outdir = System.getProperty("user.dir");
        String origMode = null;
        boolean verbose = false;

        try {

            // When parse returns false, main returns without sending any request and without
            // setting an exit status.
            if (!cmdArgs.parse(argv))
                return;

            // The mandatory options are checked in the order study, file, host, so the first one
            // missing is the one reported.
            if (!cmdArgs.isSet("-study"))
                throw new CmdArgException(cmdArgs, "Missing mandatory option: -study", CmdArguments.cOPT);
            study = cmdArgs.getArgument("-study", 1);

            if (!cmdArgs.isSet("-file"))
                throw new CmdArgException(cmdArgs, "Missing mandatory option: -file", CmdArguments.cOPT);
            file = cmdArgs.getArgument("-file", 1);

            if (!cmdArgs.isSet("-host"))
                throw new CmdArgException(cmdArgs, "Missing mandatory option: -host", CmdArguments.cOPT);
            host = cmdArgs.getArgument("-host", 1);

            if (cmdArgs.isSet("-verbose"))
                verbose = true;

            if (cmdArgs.isSet("-outdir"))
                outdir = cmdArgs.getArgument("-outdir", 1);

            if (cmdArgs.isSet("-user"))
                user = cmdArgs.getArgument("-user", 1);

            if (cmdArgs.isSet("-pw"))
                pw = cmdArgs.getArgument("-pw", 1);

            if (cmdArgs.isSet("-sid"))
                session = cmdArgs.getArgument("-sid", 1);

            // Only the three listed values are mapped; any other value leaves origMode null, and
            // IncludeOriginal is then left out of the URL.
            if (cmdArgs.isSet("-orig")) {
                String fvalue = cmdArgs.getArgument("-orig", 1);
                if ("compliant".equals(fvalue))
                    origMode = "compliant";
                else if ("asis".equals(fvalue))
                    origMode = "asis";
                else if ("none".equals(fvalue))
                    origMode = "none";
            }

        }
        catch( CmdArgException cae ) {
            // An argument error ends the process before any connection is made, so the code below
            // can rely on study, file and host being non-null.
            System.exit(1);
        }

        // The directory must already exist; it is never created here.
        Path outputDir = Paths.get(outdir);
        if (!Files.isDirectory(outputDir)) {
            CmdHelper.error("Output directory " + outputDir + " does not exist");
            System.exit(1);
        }

        Charset utf8 = Charset.forName("UTF-8");
        // Each value is form-encoded as UTF-8, so a file value of "a b/c" is sent as "a+b%2Fc".
        StringBuilder sb = new StringBuilder(256);
        sb.append("/epws/getPSObject.epw")
          .append("?Study=").append( URLEncoder.encode( study, utf8 ) )
          .append("&File=").append( URLEncoder.encode( file, utf8 ) )
        ;
        if (user != null)
            sb.append("&userid=").append( URLEncoder.encode( user, utf8 ) );
        if (pw != null)
            sb.append("&passwd=").append( URLEncoder.encode( pw, utf8 ) );
        if (session != null)
            sb.append("&sessionid=").append( URLEncoder.encode( session, utf8 ) );
        if (origMode != null)
            sb.append("&IncludeOriginal=").append( URLEncoder.encode( origMode, utf8 ) );

        URL url = new URL(new URL(host), sb.toString() );

        // This is set before the MimeMultipart below parses the reply, so JavaMail finds the part
        // boundary from the body instead of from the boundary parameter in the Content-Type
        // header.
        System.setProperty("mail.mime.multipart.ignoreexistingboundaryparameter", "true");

        // the password is masked in the printed URL
        if (verbose)
            System.out.println("Getting " + ( pw != null ? url.toString().replace("&passwd=" + URLEncoder.encode( pw, utf8 ), "&passwd=***") : url.toString() ) );

        URLDataSource ds = new URLDataSource(url);
        // Only a content type that starts with "multipart" is split into parts; a null or any
        // other type goes to the plain-output branch.
        String contentType = ds.getContentType();
        if (contentType != null && contentType.startsWith("multipart")) {
            MimeMultipart mp = new MimeMultipart(ds);
            // getCount makes JavaMail parse the whole multipart body, and nCount is the number of
            // parts found.
            int nCount = mp.getCount();
            if (verbose) {
                System.out.println("Preamble: " + mp.getPreamble() );
                System.out.println("Content Type: " + mp.getContentType() );
                System.out.println("Parts: " + nCount );
            }
            for (int i = 0; i < nCount; i++) {
                BodyPart bp = mp.getBodyPart(i);
                if (verbose) {
                    System.out.println("===== " );
                    Enumeration<Header> e = bp.getAllHeaders();
                    while(e.hasMoreElements()) {
                        Header h = e.nextElement();
                        System.out.println( "[" + h.getName() + "] = '" + h.getValue() + "'" );
                    }
                    System.out.println("Content-Type: " + bp.getContentType() );
                    System.out.println("Disposition: " + bp.getDisposition() );
                    System.out.println("File-Name: " + bp.getFileName() );
                    System.out.println("File-Size: " + bp.getSize() );
                }
                else
                    System.out.println("Saving " + bp.getFileName() + " [" + bp.getSize() + "]" );
                Path baseDir = outputDir.toAbsolutePath().normalize();
                // The file name comes from the part itself and is resolved against the absolute,
                // normalized output directory.
                Path target = baseDir.resolve(bp.getFileName()).normalize();
                // Parts that resolve outside the directory, or to the directory itself, are
                // reported and skipped. For example, "../x" normalizes to the parent directory
                // plus x, which does not start with baseDir.
                if (!target.startsWith(baseDir) || target.equals(baseDir)) {
                    CmdHelper.error("File name " + bp.getFileName() + " is outside of output directory " + outputDir);
                    continue;
                }
                // REPLACE_EXISTING overwrites earlier files, so when two parts share a file name,
                // the later part is the one kept.
                Files.copy(bp.getInputStream(), target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        else {
            // process as plain file
            InputStream is = ds.getInputStream();
            // A non-multipart reply, such as an error text, is written unchanged to standard
            // output and nothing is saved to disk.
            is.transferTo(System.out);
        }
    }

}
