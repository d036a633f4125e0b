package com.calretro.pacs.objmeta;

import com.calretro.pacs.store.NativeConnection;

import mellevex.meta.Meta;
import mellevex.util.Helper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Provides writing of objectdb.meta. The class writes it in a temporary file
 * and syncs to the target file only in close() and only if the done flag was set
 * to true. Otherwise, the temporary file is removed at close(); no update to
 * the target file. Typical usage:
 * <pre>
 * {@code
 * ObjMetaWriter w = null;
 * try {
 *     ...
 *     w = new ObjMetaWriter(dbConn, study);
 *     ...
 *     w.setDone(true);
 * }
 * finally {
 *     w.close(); // Target objectdb.meta is updated only if w.setDone(true) was called.
 * }
 * }
 * </pre>
 *
 */
public class ObjMetaWriter implements AutoCloseable {

    /**
     * Version of the current meta header.
     */
    public static final int META_VERSION = 1;

    /**
     * Marker written for a null value; decodeValue maps it back to null.
     */
    final static String NULL_VALUE = "<<NULL>>";

    /**
     * Returns full file path name for the meta file associated with a study.
     * @param dbConn Db
     * @param study Study Uid
     * @return Absolute file path name of objectdb.meta file.
     * @throws MetaDirNotFoundException if the directory of the study does not exist.
     */
    public static String getFullMetaFilename(NativeConnection dbConn, String study)
            throws MetaDirNotFoundException {

        final String metaLocation = Meta.getMeta(dbConn, study, false).getLocation();
        if(metaLocation == null)
            throw new MetaDirNotFoundException("Meta directory does not exist for study " + study);
        return metaLocation + "/objectdb.meta";
    }

    public static String encodeValue(String v) {
        if(v == null) return NULL_VALUE;
        // URL-encoding removes tabs and newlines from values, which would otherwise break the
        // one-row-per-line, tab-separated layout.
        return Helper.URLEncodeUTF8(v);
    }

    public static String decodeValue(String v) {
        // A literal value equal to the marker is encoded before writing, so only a null can
        // produce the bare marker.
        if(v == null || NULL_VALUE.equals(v)) return null;
        return Helper.URLDecodeUTF8(v);
    }

    protected String        study;
    protected String        metaFileName    = null;
    protected Writer        out             = null;

    // The written file will be renamed as the target file only when done is true; Otherwise, removed in close().
    protected boolean       done            = false;

    File                    metaFile        = null;
    File                    tempFile        = null;

    public ObjMetaWriter(NativeConnection dbConn, String study)
            throws MetaDirNotFoundException, IOException {

        this.study = study;
        metaFileName = getFullMetaFilename(dbConn, study);
        metaFile = new File(metaFileName);
        // The temp file sits in the target's own directory, so the rename in close() stays on one
        // filesystem; the leading dot, timestamp and counter keep concurrent writers apart.
        tempFile = new File(metaFile.getParentFile(), "." + metaFile.getName()
                + "." + System.currentTimeMillis() + "." + Helper.getCounter());

        out = new BufferedWriter(new FileWriter(tempFile), 1024*1024);
    }

    public String getMetaFileName() { return metaFileName; }

    private void printVersionLine() throws IOException {
        out.write(Integer.toString(META_VERSION));
        out.write("\n");
    }

    private void printFieldCountLine(int numFields) throws IOException {
        out.write(Integer.toString(numFields));
        out.write("\n");
    }

    /**
     * Header order must match ObjMetaReader.readFieldList: version line, then field count, then
     * the field name line.
     */
    public void printFileHeader(int numFields) throws IOException {
        printVersionLine();
        printFieldCountLine(numFields);
    }

    /**
     * Field names are written raw, not encoded, so they must contain no tab or newline; pass
     * first=true for column 0 only.
     */
    public void printFieldHeader(boolean first, String v) throws IOException {
        if(!first)
            out.write("\t");
        out.write(v);
    }

    /**
     * The count of values per row must equal the header's numFields, or the reader throws a
     * mismatch.
     */
    public void printFieldValue(boolean first, String v) throws IOException {
        if(!first)
            out.write("\t");
        out.write(encodeValue(v));
    }

    public void printEndLine() throws IOException {
        out.write("\n");
    }

    public void setDone(boolean done) { this.done = done; }

    @Override
    public void close() throws IOException {
        if(out != null) {
            // The stream is flushed and closed before the rename so the target never sees a
            // partial file.
            out.close();
            if(done) {
                // On rename failure the temp file is removed and the old target, if present, is
                // left as it was.
                if(tempFile.renameTo(metaFile) == false) {
                    tempFile.delete();
                    throw new IOException("Renaming " + tempFile + " to " + metaFile + " failed");
                }
            }
            else
                tempFile.delete();
        }
    }



}
