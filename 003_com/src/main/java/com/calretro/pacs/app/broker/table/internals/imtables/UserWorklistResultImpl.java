/*
 * Supplies field values for one row of a worklist table, computing a few virtual fields on demand
 * and passing every other field id to the parent result. The row's owner (LUSR) and list name
 * (LLST) are read through getFieldValue and feed the macro check, the element count and the
 * forward-target code. Forward-target codes are cached per owner in an instance map, so each owner
 * is looked up at most once for the life of this object.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.lists.GenericUserListImpl;
import com.calretro.pacs.app.broker.table.internals.lists.ListDescriptorImpl;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedfw;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.ListDbToolbox;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.util.Helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class UserWorklistResultImpl extends CommonUserListResultImpl {

    /**
     * Maps an owner id to its forward-target code. It is filled lazily by getFwdTargets(Session)
     * and never cleared.
     */
    private Map<String, String> m_FwdTargetsMap = new HashMap<String, String>();

    public UserWorklistResultImpl(  TableDescriptor tableDescriptor,
                                    ListType listType ,
                                    Session sess) throws IMGeneralException {
        super(tableDescriptor, listType, sess, "WorkLists");
    }

    /**
     * Builds a code from the owner's forward targets; ids starting with "#" (groups) always get
     * "". ALLDEVS ends the scan with exactly "normalfolder", FOLDER appends "folder", and the
     * first other non-MEDIA target appends "normal" once. Because HashSet order is unspecified,
     * targets {FOLDER, X} give "foldernormal" or "normalfolder" depending on iteration.
     */
    private static String getFwdTargets(String user) {
        String fw = "";
        if ( !user.startsWith("#") ) {
            boolean normalFound = false;
            HashSet<String> targets = MelviLorToolbox.getForwardTargets(user);
            for ( String act : targets ) {
                if ( EPTypeSharedfw.ALLDEVS.equals( act ) ) {
                    fw = "normalfolder";
                    break;
                } else if ( EPTypeSharedfw.FOLDER.equals( act ) ) {
                    fw += "folder";
                } else if ( !normalFound && !EPTypeSharedfw.MEDIA.equals( act ) ) {
                    fw += "normal";
                    normalFound = true;
                }
            }
        }
        return fw;
    }

    /**
     * Field ids answered with the fixed "&" placeholder instead of a lookup; the same dummyVal
     * array instance is returned to every caller.
     */
    public static final Set<String> dummyFields = Stream.of("OLVW", "OLRN", "OLDL").
            collect(Collectors.toCollection(HashSet::new));
    public static final String [] dummyVal = {"&"};

    public boolean hasMacro(Session session) throws EPException, IMException {
        return ListDbToolbox.hasMacro(null, getFieldValue(session, "LUSR", null), getFieldValue(session, "LLST", null));
    }

    public String getFwdTargets(Session session) {
        String user = getFieldValue(session, "LUSR", null);
        // The first request for an owner computes and stores the code; later requests for the same
        // owner read the map.
        if ( !m_FwdTargetsMap.containsKey(  user ) ) {
            m_FwdTargetsMap.put( user, getFwdTargets( user ) );
        }
        return m_FwdTargetsMap.get( user );
    }

    public int getListSize(Session session) throws IMGeneralException {
        return GenericUserListImpl.countListElements(session, new ListDescriptorImpl(m_ilistType.getLegacyType(),
                getFieldValue(session, "LUSR", null),
                getFieldValue(session, "LLST", null)));
    }

    /**
     * Checks run in order: placeholders first, then the computed fields HMAC, FWTA and LITM, and
     * finally the parent lookup.
     */
    @Override
    public String[] getFieldValues(Session session, String fid) {
        if ( dummyFields.contains(fid) ) {
            return dummyVal;
        }
        if ("HMAC".equals(fid)) {
            try {
                return new String[]{hasMacro(session) ? "yes" : "no"};
            } catch (Exception e) {
                Helper.defaultCatch(e);
                // If the macro check fails with any exception, the row reports "yes".
                return new String[] {"yes"};
            }
        }
        if ("FWTA".equals(fid)) {
            return new String[]{getFwdTargets(session)};
        }
        if ("LITM".equals(fid)) {
            try {
                return new String[]{""+getListSize(session)};
            } catch (IMGeneralException e) {
                Helper.defaultCatch(e);
                // "-1" marks a count that could not be obtained, so the cell still shows a number.
                return new String[]{ "-1" };
			}
		}
		return super.getFieldValues(session, fid);
    }
}
