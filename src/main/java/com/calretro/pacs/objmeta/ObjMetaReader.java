/*
 * Reads a study's meta file as tab-separated text: the constructor resolves the path through
 * ObjMetaWriter and opens a reader, then readFieldList must be called first to consume the version
 * line, the field-count line and the header line. After that, each next call returns one row split
 * on tabs, checked against the count stored from the header, until end of file. Values come back
 * still encoded, and close releases the reader.
 */
package com.calretro.pacs.objmeta;

import com.calretro.pacs.store.NativeConnection;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.function.Predicate;

/**
 * Provides reading of objectdb.meta.
 *
 */
public class ObjMetaReader implements AutoCloseable {

    /**
     * Checks whether the specified version is the current one.
     * @param version Version to check. (Null results in false)
     * @return true if recognized, false otherwise
     */
    public static boolean currentVersion(Integer version) {
        return version != null && version == ObjMetaWriter.META_VERSION;
    }

    /**
     * Checks whether the specified version is known.
     * @param version Version to check. (Null results in false)
     * @return true if recognized, false otherwise
     */
    public static boolean knownVersion(Integer version) {
        // Accepts 1 up to META_VERSION, so with META_VERSION at 1 only 1 passes; 0 and negatives
        // fail.
        return version != null && 0 < version && version <= ObjMetaWriter.META_VERSION;
    }

    String                  study;
    protected String        metaFileName    = null;
    BufferedReader          in;
    int                     numFields       = 0;
    String[]                fields          = null;

    public ObjMetaReader(NativeConnection dbConn, String study)
            throws MetaDirNotFoundException, FileNotFoundException {

        this.study = study;
        metaFileName = ObjMetaWriter.getFullMetaFilename(dbConn, study);
        in = new BufferedReader(new FileReader(metaFileName));
    }

    public String[] readFieldList(Predicate<Integer> versionChecker) throws IOException, MetaParserException {
        String sline;
        sline = in.readLine();
        try {
            // On an empty file the line is null and parseInt throws, which the outer catch wraps
            // as a MetaParserException.
            final int version = Integer.parseInt(sline);
            // A null checker skips the version check entirely.
            if (versionChecker != null && !versionChecker.test(version)) {
                throw new UnsupportedMetaVersionException("Unrecognized meta version: " + version);
            }
            sline = in.readLine();
            numFields = Integer.parseInt(sline);

            sline = in.readLine();
            // The limit -1 keeps trailing empty fields, so "a\t" yields 2 fields rather than 1.
            fields = sline.split("\t", -1);
            if (fields.length != numFields) {
                throw new MetaFieldCountMismatchException(
                        String.format("Count of field names (%d) does not match to "
                                + "the expected count(%d)", fields.length, numFields));
            }
            return fields;
        } catch (MetaParserException ex) {
            throw ex;
        } catch (Throwable t) {
            throw new MetaParserException("Parsing " + metaFileName + " failed", t);
        }
    }

    public String[] next() throws IOException, MetaFieldCountMismatchException {
        String sline;
        sline = in.readLine();
        // A null line marks end of file, and callers loop until it is returned.
        if (sline == null) return null;
        final String[] sv = sline.split("\t", -1);
        // numFields stays 0 unless readFieldList ran, and any split yields at least one element,
        // so every row fails here.
        if(sv.length != numFields) {
            throw new MetaFieldCountMismatchException(
                    String.format("Count of field values (%d) does not match to "
                        + "the expected count(%d)", sv.length, numFields));
        }
        return sv;
    }

    @Override
    public void close() throws IOException {
        if(in != null)
            in.close();
    }

}
