package mellevex.repohandler;

import mellevex.imsession.IMEnvBase;
import mellevex.taskd.IMScript;
import mellevex.taskd.Taskd;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is the class that does the resolve job (moves the missing .info and DICOM files) for a study
 * found in two folders of the repository.
 */
public class DataResolverInner {
    /**
     * The study being resolved.
     */
    String m_study;
    /**
     * The 'existing', or 'from' folder, this is where files are being moved from.
     */
    String m_from;
    /**
     * The 'missing', or 'to' folder, this is where files are being moved to.
     */
    String m_to;

    /**
     * If there are PbR files with different names in the "from" and in the "to" folder, resolving will stop.
     */
    boolean m_pbrConflict = false;

    /**
     * Names of the files that exist in both folders but differ; if there is any, resolving will stop.
     */
    List<String> m_diffDicomRelNames = new ArrayList<String>();

    DataResolverInner(String study, String from, String to) {
        this.m_study = study;
        this.m_from = from;
        this.m_to = to;
    }

    /**
     * resolve() does the main work, it puts the result into place (renames or deletes) and calls the repository callback.
     * On any error state, it will stop with non-zero return value.
     *
     * @return 0 on success, 1 otherwise
     */
    public int resolve() {
        String fromInfo = m_from + "/.info";
        String toInfo = m_to + "/.info";

        // Fills m_diffDicomRelNames and m_pbrConflict, which decide below whether the move may
        // happen.
        checkFolder(m_from, m_to);

        // Resolve only if there is no difference in the folders,
        // Or the difference is just missing stuff.

        boolean canBeResolved = false;
        // Files present only in 'from' are not differences; only same-named files with different
        // contents or differently named PbR files block resolving.
        if (m_diffDicomRelNames.size() == 0 && !m_pbrConflict) {
            Helper.DEBUG("No DICOM file differences");
            canBeResolved = true;
        }

        if (canBeResolved) {
            boolean succ = true;
            try {
                // handle legacy information stuff
                if (new File(fromInfo).exists()) {
                    if (new File(toInfo).exists()) {
                        // the 'to' info is kept as master unless the study's current location is on the 'from' mount
                        String metaPath = null;
                        boolean keepTo = true;

                        // When the study's current location is on the 'from' mount, the 'from'
                        // .info becomes the master and the 'to' one is pushed aside to .info2.
                        metaPath = StudyRepositoryWrapper.getLocationSimpleNolock(Repository.DICOM, m_study, false);

                        if (metaPath != null) {
                            String mountFromMeta = StudyRepositoryWrapper.getMountFromPath(Repository.DICOM, metaPath);
                            String mountFrom = StudyRepositoryWrapper.getMountFromPath(Repository.DICOM, m_from);
                            Helper.DEBUG("wrapperMount:" + mountFromMeta + " , fromMount:" + mountFrom);
                            if (mountFromMeta != null && mountFromMeta.equals(mountFrom)) {
                                keepTo = false;
                            }
                        }

                        if (keepTo) {
                            String toInfoMoved = m_to + "/.info2";
                            // In either branch the non-master .info goes to .info2, so no .info
                            // content is overwritten.
                            if (Helper.renameAllFiles(fromInfo, toInfoMoved)) {
                                succ = new File(fromInfo).delete();
                                if (!succ) {
                                    Helper.ERRORLOG("Resolver couldn't delete " + fromInfo);
                                }
                            } else {
                                Helper.ERRORLOG("Resolver couldn't rename all files from: " + fromInfo + " to: " + toInfoMoved);
                                succ = false;
                            }
                        } else {
                            String toInfoMoved = m_to + "/.info2";
                            if (Helper.renameAllFiles(toInfo, toInfoMoved)) {
                                if (Helper.renameAllFiles(fromInfo, toInfo)) {
                                    succ = new File(fromInfo).delete();
                                    if (!succ) {
                                        Helper.ERRORLOG("Resolver couldn't delete " + fromInfo);
                                    }
                                } else {
                                    Helper.ERRORLOG("Resolver couldn't rename all files from: " + fromInfo + " to: " + toInfo);
                                    succ = false;
                                }
                            } else {
                                Helper.ERRORLOG("Resolver couldn't rename all files from: " + toInfo + " to: " + toInfoMoved);
                                succ = false;
                            }
                        }
                    } else {
                        if (Helper.renameAllFiles(fromInfo, toInfo)) {
                            succ = new File(fromInfo).delete();
                            if (!succ) {
                                Helper.ERRORLOG("Resolver couldn't delete " + fromInfo);
                            }
                        } else {
                            Helper.ERRORLOG("Resolver couldn't rename all files from: " + fromInfo + " to: " + toInfo);
                            succ = false;
                        }
                    }
                }

                // handle pictures
                if (succ) {
                    // Moves every remaining file and then removes the emptied 'from' folder; a
                    // failed delete still counts as failure.
                    if (Helper.renameAllFiles(m_from, m_to)) {
                        succ = new File(m_from).delete();
                        if (!succ) {
                            Helper.ERRORLOG("Resolver couldn't delete " + m_from);
                        }
                    } else {
                        Helper.ERRORLOG("Resolver couldn't rename all files from: " + m_from + " to: " + m_to);
                        succ = false;
                    }
                }
            } catch (IOException e) {
                Helper.defaultCatch(e);
                succ = false;
            }

            // On failure, files may already be partly moved; no callback is issued.
            if (!succ) {
                Helper.ERRORLOG("Resolver couldn't rename/resolve, so it stops resolving, no forwards initiated.");
                return 1;
            } else {
                // Issue forwards
                IMProperties repoProps = new IMProperties();
                // The callback only runs for the RepositoryStudyCallback name; any other or
                // missing name skips it, and a callback failure is logged without changing the 0
                // result.
                if (repoProps.readUniversal(IMEnvBase.getEnv("REPOSITORY_DATA_DICOM") + "/repository.10.factory.cfg")) {
                    Helper.DEBUG("Read from data repop OK");
                    String cbName = repoProps.getProperty("callback"); // the callback is expected to be a script runnable by Taskd
                    if ("RepositoryStudyCallback".equals(cbName)) {
                        cbName = "mellevex.repohandler." + cbName;
                        try {
                            IMScript script = Taskd.getScript(cbName);
                            String[] argv = new String[4];
                            argv[0] = "-r";
                            argv[1] = m_study;
                            argv[2] = "-t";
                            argv[3] = m_to;
                            int res = script.run(argv, 0, null, null, null);
                            if (res != 0) {
                                Helper.ERRORLOG("Callback script returns " + res + " for study: " + m_study + " folder:" + m_to);
                            }
                        } catch (Exception e) {
                            Helper.defaultCatch(e);
                        }
                    }
                }

                Helper.INFOLOG("Resolver was able to resolve, study:" + m_study + " ,from:" + m_from + " ,to:" + m_to);
                return 0; // everything went OK
            }
        } else {
            Helper.INFOLOG("Resolver found differing files that it couldn't resolve for study: " + m_study + " ,from:" + m_from + " ,to:" + m_to);
            return 1;
        }
    }

    /**
     * Compares folder from and its counterpart to.
     *
     * @param from
     * @param to
     */
    private void checkFolder(String from, String to) {

        Path p = null;
		// A null stream (folder unreadable) leaves both flags untouched, so resolving may proceed.
		try (DirectoryStream<Path> ds = Helper.getDirectoryStream(from, null);) { // we iterate on the pictures...
            if (ds != null) {
                Iterator<Path> it = ds.iterator();
                while (it.hasNext()) {
                    p = it.next();
                    String fileName = p.getFileName().toString();
                    String absName = p.toAbsolutePath().toString();
                    String toAbsName = to + "/" + fileName;

                    Helper.DEBUG("checking: " + fileName);

                    if (Files.isDirectory(p)) {
                        if (".info".equals(fileName)) {
                            Helper.INFOLOG("Legacy .info directory found: " + absName);
                        } else {
                            Helper.ERRORLOG("Invalid directory found: " + absName);
                        }
                    } else {
                        Path fileNamePath = p.getFileName();
                        if (fileNamePath != null) {
                            if (fileName.startsWith("PbR")) {
                                Helper.DEBUG("PbR found in 'from': " + fileName);
                                // check if there is any PbR, but with different name!
                                try (DirectoryStream<Path> dsTo = Helper.getDirectoryStream(to, "PbR*");) {
                                    if (dsTo != null) {
                                        Iterator<Path> itTo = dsTo.iterator();
                                        while (itTo.hasNext()) {
                                            Path pTo = itTo.next(); // one PbR file of the 'to' folder
                                            if (pTo == null)
                                                continue;
                                            String pbrToRelname = pTo.getFileName().toString();
                                            if (pbrToRelname.equals(fileName)) {
                                                Helper.DEBUG("Same PbR found in 'to', will check if they are different.");
                                            } else {
                                                // We have PbR files with different names, we should not resolve
                                                Helper.INFOLOG("Found PbR files with different names in 'from': " + fileName + " and 'to': " + pbrToRelname + " resolving is cancelled.");
                                                m_pbrConflict = true;
                                            }
                                        }
                                    }
                                }
                            }

                            File toFile = new File(toAbsName);
                            if (toFile.exists()) {
                                // An IOException while comparing is only logged, so the file does
                                // not count as differing.
                                try {
                                    if (Helper.filesAreIdentical(new File(absName), toFile)) {
                                        Helper.DEBUG("identical files: " + absName + " AND " + toAbsName);
                                    } else {
                                        Helper.INFOLOG("DIFFERENT DICOM files: " + absName + " AND " + toAbsName);
                                        m_diffDicomRelNames.add(fileName);
                                    }
                                } catch (IOException e) {
                                    Helper.defaultCatch(e);
                                }
                            } else {
                                Helper.DEBUG(toAbsName + " does not exist");
                            }
                        }
                    }
                }
            }
        } catch (IOException e1) {
            Helper.defaultCatch(e1);
        }
    }
}
