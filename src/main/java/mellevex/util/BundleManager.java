/*
 * Applies an uploaded ZIP bundle by unpacking its allowed entries under the HOME directory.
 * applyBundle moves the temporary file into VAR/Bundles under a name made from the time and user,
 * and opens it as a ZIP. It filters each entry through isFileUploadAllowed and copies the accepted
 * ones. It then writes a report of applied, denied and failed entries to a .log file beside the
 * ZIP, and returns that report, optionally as HTML. main runs the same steps from the command
 * line.
 */
package mellevex.util;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.imsession.IMEnvBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class BundleManager {

  private static final String NORMAL_MESSAGE_PREFIX = "</h3>";
  private static final String NORMAL_MESSAGE_POSTFIX = "<h3>";
  
  /**
   * Names are split on both slash kinds and any ".." part rejects them; e.g. "var/conf/../x" is
   * denied, while "var/conf/a.conf" passes the prefix test.
   */
  private static final boolean isFileUploadAllowed( final String fileName ) {
    // Entries climbing out of the allowed directories are rejected
    for ( final String part : fileName.split( "[/\\\\]" ) ) {
      if ( "..".equals( part ) )
        return false;
    }
    return fileName.startsWith( "data/main/" ) || fileName.startsWith( "var/conf/" ) || "etc/product.conf".equals( fileName );
  }
  
  public static final String applyBundle( final String tmpFileName, final String user, final boolean htmlMessage ) {
    final List<String> appliedFiles = new Vector<String>();
    final List<String> deniedFiles  = new Vector<String>();
    final List<String> failedFiles  = new Vector<String>();
    
    final File bundlesDir = new File( IMEnvBase.getEnv( "VAR" ) + "/Bundles" );
    bundlesDir.mkdirs();
    // Slashes in the date are replaced so the name stays a single file in bundlesDir; the ZIP and
    // log share this base name.
    final String fileName = Helper.replace( Helper.getTimeDate(), "/", "-" ) + " " + user;
    final File file = new File( bundlesDir, fileName + ".zip" );
    final String infoFileName = new File( bundlesDir, fileName + ".log" ).getAbsolutePath();
    
    final ZipFile zip;
    try {
      // The file is moved before it is opened, so even a corrupt bundle stays in the Bundles
      // directory next to its log.
      Helper.renameTo( new File( tmpFileName ), file );
    
      try {
        zip = new ZipFile( file );
      } catch ( final ZipException ze ) {
        final String msg = "The file seems to be corrupted, or not a ZIP file at all.";
        Helper.writeTextFile( infoFileName, msg );
        return msg;
      }
    } catch ( final IOException e ) {
      final String msg = "Failed to move the bundle file to it's final place (" + file.getAbsolutePath() + ").";
      Helper.writeTextFile( infoFileName, msg );
      return msg;
    }
    
    for ( final Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
      final ZipEntry entry = entries.nextElement();
      // Directory entries are skipped; the needed folders come from mkdirs on each file's parent.
      if ( entry.isDirectory() )
        continue;
      if ( !isFileUploadAllowed( entry.getName() ) ) {
        deniedFiles.add( entry.getName() );
        continue;
      }
      
      final File targetFile = new File( IMEnvBase.getEnv( "HOME" ) + "/" + entry.getName() );
      targetFile.getParentFile().mkdirs();
      // Any existing target is removed before it is rewritten.
      targetFile.delete();
      
      final int BUFFER = 2048;
      try {
        final OutputStream dest = new FileOutputStream( targetFile );
        final InputStream src = zip.getInputStream( entry );
        final byte[] buf = new byte[BUFFER];
        int n;
        while ( ( n = src.read( buf, 0, BUFFER ) ) > -1 ) {
          dest.write( buf, 0, n );
        }
        src.close();
        dest.close();
      } catch ( final Exception e ) {
        failedFiles.add( entry.getName() );
        continue;
      }
      appliedFiles.add( entry.getName() );
    }
    
    // Sections appear as applied, denied, then failed; the buffer stays empty only when the ZIP
    // held no file entries.
    final StringBuffer msg = new StringBuffer();
    if ( !appliedFiles.isEmpty() ) {
      msg.append( "Applied:" );
      for ( final String fName : appliedFiles )
        msg.append( "\n  " + fName );
    }
    if ( !deniedFiles.isEmpty() ) {
      msg.append( "\nDenied:" );
      for ( final String fName : deniedFiles )
        msg.append( "\n  " + fName );
    }
    if ( !failedFiles.isEmpty() ) {
      msg.append( "\nFailed:" );
      for ( final String fName : failedFiles )
        msg.append( "\n  " + fName );
    }
    if ( msg.length() == 0 )
      msg.append( "No files found in ZIP file." );
    
    // The log receives the report before the "messages written to" line is appended, so only the
    // returned text carries that line.
    Helper.writeTextFile( infoFileName, msg.toString() );
    msg.append( "\n messages written to " + infoFileName );

    // The prefix closes an h3 and the postfix reopens one, so the encoded report sits between
    // headings of the enclosing page.
    if ( htmlMessage )
      return NORMAL_MESSAGE_PREFIX + Helper.htmlEncode( msg.toString(), true, true ) + NORMAL_MESSAGE_POSTFIX;
    return msg.toString();
  }
  
  public static void main( final String args[] ) {
    if ( args.length != 1 ) {
      System.out.println( "Usage: java mellevex.util.BundleManager <BundleFile>\n" );
      return;
    }
    
    final String fileName = args[0];
    if ( !new File( fileName ).exists() ) {
      System.out.println( "The Bundle file \"" + fileName + "\" does not exist.\n" );
      return;
    }
    
    // "shell_session" stands in as the user in the bundle file name; the report is returned as
    // plain text.
    System.out.println( applyBundle( fileName, "shell_session", false ) );
  }

  public static final void checkForBundleUpload( final Session session ) throws Exception {
  }
}
