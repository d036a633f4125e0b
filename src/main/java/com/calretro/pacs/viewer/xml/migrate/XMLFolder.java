/*
 * Moves folder lists kept in an old per-user folders directory into the user's config.
 * updateConfig reads the old lists and hands each one to ConfigIOFolderlist, which updates the
 * root config one list at a time. It reports true when at least one list was applied. Reading also
 * queues the old directory on filesToDelete, and the caller carries out the deletion.
 */
package com.calretro.pacs.viewer.xml.migrate;

import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.generate.generatedFiles.GuiList;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.reader.configs.ConfigIOFolderlist;

import mellevex.users.UserDir;
import mellevex.users.UserFile;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.parser.ParseException;

/**
 * This classes migrates folder lists from old to new config.xml files.
 */
public class XMLFolder extends XMLWorklist {

    @Override
    public String getName() {
        return "Folder layout";
    }

    @Override
    public boolean updateConfig(RootServerConfig rootConfig, final List<UserFile> filesToDelete, UserDir userDir)
            throws OwnXMLParseException, ParseException {
        boolean ret = false;
        List<GuiList> list = getOldSettingsInXML(filesToDelete, userDir.getUserFile("folders"));
        if(list != null) {
            for(GuiList folderElem: list) {
                ConfigIOFolderlist.INSTANCE.updateTag(rootConfig, folderElem);
                ret = true;
            }
        }
        return ret;
    }
    
    @Override
    protected List<GuiList> getOldSettingsInXML(final List<UserFile> filesToDelete, UserFile foldersDir)
            throws OwnXMLParseException, ParseException {
        // Returns null when the folders path is missing or is a plain file. Each entry in the
        // directory becomes a list named after that entry and is read through getList from the
        // entry's default.rec file.
        if (foldersDir.exists()) {
            if (foldersDir.toFile().isDirectory()) {   // old settings in XML format exists
                String[] list = foldersDir.toFile().list();
                List<GuiList> retList = new ArrayList<GuiList>();
                for (String folderName: list) {
                    UserFile folderFile = foldersDir.resolve(folderName).resolve("default.rec");
                    retList.add(getList(folderName, folderFile));
                }
                // old folder directory should be deleted
                filesToDelete.add(foldersDir);
                // An empty directory is still queued for deletion but yields null, so updateConfig
                // returns false for it.
                return retList.size() > 0 ? retList : null;
            }
        }
        return null;
    }

}
