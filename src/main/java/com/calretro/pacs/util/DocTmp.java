package com.calretro.pacs.util;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Class contains helper methods and constants for encapsulation access to
 * document root and document root symlinked tmp directory created under
 * server environment var $TMP/htdocs symlinked to $DOCUMENT_ROOT/tmp
 */
public class DocTmp {
    private static final String LOGID = "DocTmp";

    private static final String DOCENV = "DOCUMENT_ROOT";
    private static final String TMPDIR = "tmp";
    private static final String TMPENV = "TMP";
    private static final String DOCDIR = "htdocs";

    private static boolean exists = false;

    /**
     * Checks if $DOCUMENT_ROOT/tmp exists, creates it as symlink->$TMP/htdocs otherwise
     * @return the document root symlinked tmp file path
     */
    public static Path getPath() {
        if (!exists) {
            checkAndCreateTmpHtdocs();
        }
        return getDocTmp();
    }

    /**
     * returns the public path as string (rather than a Path object), for use like
     * getPublicPathString() + filenameWithoutPath
     * @return the public tmp path
     */
    public static String getPublicPathString() {
        return "/tmp/";
    }

    /**
     * Private method, will create the directory $TMP/htdocs if it doesn't
     * exist and the symbolic link $DOCUMENT_ROOT/tmp to it if that doesn't
     * exist.
     */
    private static void checkAndCreateTmpHtdocs() {
        try {
            Path tmpDir = getTmpDoc();
            if (!tmpDir.toFile().exists()) {
                Helper.DEBUG(LOGID, "checkAndCreateHtdocsLink: Creating directory " + tmpDir.toAbsolutePath());
                Files.createDirectory(tmpDir);
            }

            Path link = getDocTmp();
            if (!link.toFile().exists()) {
                Helper.DEBUG(LOGID, "checkAndCreateHtdocsLink: Creating sym link " + link.toAbsolutePath() + " to target " + tmpDir.toAbsolutePath());
                Files.createSymbolicLink(link, tmpDir);
            }
            exists = true;
        } catch (IOException e) {
            Helper.defaultCatch(e);
        }
    }

    private static Path getDocTmp() {
        return Paths.get(IMEnvBase.getEnv(DOCENV))
                .resolve(TMPDIR);
    }

    private static Path getTmpDoc() {
        return Paths.get(IMEnvBase.getEnv(TMPENV))
                .resolve(DOCDIR);
    }
}
