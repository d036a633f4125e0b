/*
 * Finds contact values (three e-mail and two phone fields per user) shared by more than one user
 * and writes them to a CSV file under the document root's tmp directory. buildContactMap loads all
 * base users, passes each non-blank contact through buildUserContacts, and returns only contacts
 * seen with at least two distinct user ids. saveCsv turns that map into one "contact,users" line
 * per entry, joining user ids with Const.FILTER_OR, and returns the file's web path.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.modules.gwt.datastructure.BaseUser;
import com.calretro.pacs.modules.gwt.descriptors.list.Const;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class DuplicateContactsToolbox {
    private static final String LOGID = "DuplicateContactsToolbox";
    private static final String TMP = "tmp";
    private static final String FILENAME_BASE = "dupcontacts";
    private static final String FILENAME_EXT = "csv";
    private static final String CSV_FIELD_SEP = ",";
    private static final String CSV_LINE_SEP = "\n";
    private static final String USER_SEP = Const.FILTER_OR;

    
    /**
     * contactUsers collects every user of a contact, while dupContactUsers gains an entry when a
     * second distinct user appears; for u1 then u2 sharing an address, the second call copies
     * {u1,u2} into the duplicate map, and a later u3 is added to both sets. The same user
     * repeating a contact, such as equal email1 and email2, is skipped and never counts as a
     * duplicate.
     */
    private static void buildUserContacts(Map<String, Set<String>> contactUsers, Map<String, Set<String>> dupContactUsers, String userId, String contact) {
        if (contact == null || contact.isBlank()) {
            return;
        }
        if (contactUsers.containsKey(contact)) {
            Set<String> userSet = contactUsers.get(contact);
            if (!userSet.contains(userId)) {
                userSet.add(userId);
                if (!dupContactUsers.containsKey(contact)) {
                    Set<String> dupUserSet = new HashSet<>();
                    dupUserSet.addAll(userSet);
                    dupContactUsers.put(contact, dupUserSet);
                }
                dupContactUsers.get(contact).add(userId);
            }
        } else {
            Set<String> userSet = new HashSet<>();
            userSet.add(userId);
            contactUsers.put(contact, userSet);
        }
    }
    
    public static Map<String, Set<String>> buildContactMap() {        
        long startTime = System.currentTimeMillis();
        Map<String, Set<String>> contactUsers = new HashMap<>();
        Map<String, Set<String>> dupContactUsers = new HashMap<>();
        List<BaseUser> baseUserList = UserToolbox.getAllBaseUsers(null);
        for (BaseUser baseUser : baseUserList) {
            buildUserContacts(contactUsers, dupContactUsers, baseUser.getUserId(), baseUser.getEmail1());
            buildUserContacts(contactUsers, dupContactUsers, baseUser.getUserId(), baseUser.getEmail2());
            buildUserContacts(contactUsers, dupContactUsers, baseUser.getUserId(), baseUser.getEmail3());
            buildUserContacts(contactUsers, dupContactUsers, baseUser.getUserId(), baseUser.getPhone1());
            buildUserContacts(contactUsers, dupContactUsers, baseUser.getUserId(), baseUser.getPhone2());
        }
        long endTime = System.currentTimeMillis();
        Helper.DEBUG(LOGID, "buildContactMap execution time: " + (endTime - startTime) + "ms");
        
        // Only contacts with two or more users are returned; contactUsers is discarded.
        return dupContactUsers;
    }
    
    /**
     * Returns random id.
     * 
     * @return random id
     */
    private static String generateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Appends the separator after every id and trims the last one, so an empty set yields an empty
     * string; id order follows the HashSet and is unspecified.
     */
    private static String usersToString(Set<String> userSet) {
        StringBuilder sb = new StringBuilder();
        for (String userId : userSet) {
            sb.append(userId).append(USER_SEP);
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - USER_SEP.length());
        }
        return sb.toString();
    }
    
    private static String buildCsvContent(Map<String, Set<String>> contactMap) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Set<String>> entry : contactMap.entrySet()) {
            // Lines come out in HashMap iteration order, with the contact written as-is in the
            // first field.
            sb.append(entry.getKey()).append(CSV_FIELD_SEP).append(usersToString(entry.getValue())).append(CSV_LINE_SEP);
        }
        return sb.toString();
    }

    /**
     * Write duplicated contact items to csv file
     * @param userId login userId (for logging purposes)
     * @param contactMap dupl contact map
     * @return dupl contact csv file path relative to the document root
     * @throws IOException if the file cannot be written
     */
    public static String saveCsv(String userId, Map<String, Set<String>> contactMap) throws IOException {
        // The random UUID in the name keeps separate saves from overwriting each other's files.
        String fileUniqueId = generateId();
        String filename = FILENAME_BASE + "_" + fileUniqueId + "." + FILENAME_EXT;
        String localFilePathString = Paths.get(IMEnvBase.getEnv("DOCUMENT_ROOT")).resolve(TMP).resolve(filename).toString();        
        BufferedWriter out = new BufferedWriter(new FileWriter(localFilePathString));
        out.write(buildCsvContent(contactMap));
        out.close();
        Helper.INFOLOG(LOGID, "Write duplicate contacts file for user " + userId + " to " + localFilePathString);

        // Built with "/" independent of the OS separator used for the local path, matching the tmp
        // subdirectory the file was written to.
        return "/" + TMP + "/" + filename;
    }
    
}
