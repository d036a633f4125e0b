/*
 * Exercises the rights classes directly, without setup: AccessList and AccessModifyList state
 * changes and merges, EffectiveRight lookups over built-in and plug-in rights, and the ids,
 * letters and sets of PacsRight. PluginRight is the test's own Right, used to show that a right
 * matches by its type as well as its id.
 */
package com.calretro.pacs.modules.gwt.session.right;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The rules of user rights: allow/restrict lists of users, groups and roles, and the rights a user effectively has. */
public class RightsTest
{
    /** A plug-in's right, equal by id. */
    private static final class PluginRight implements Right
    {
        private final String id;
        PluginRight(String id) { this.id = id; }
        public String getId() { return id; }
        public RightType getType() { return RightType.PLUGIN; }
        /**
         * Equality and hash use only the id, so two separately built plug-in rights with one id
         * are the same right.
         */
        public boolean equals(Object o) { return o instanceof PluginRight && ((PluginRight) o).id.equals(id); }
        public int hashCode() { return id.hashCode(); }
    }

    @Test
    public void accessListHoldsOneStatePerRight()
    {
        AccessList list = new AccessList();
        list.allow(PacsRight.Edit);
        // The later call replaces the earlier state of the same right.
        list.restrict(PacsRight.Edit);
        assertEquals(Access.RESTRICT, list.getAccess(PacsRight.Edit));
        list.allow(PacsRight.Edit);
        assertEquals(Access.ALLOW, list.getAccess(PacsRight.Edit));
        assertEquals(0, list.getRestrictedRights().length);
        list.reset(PacsRight.Edit);
        assertEquals(Access.DONTCARE, list.getAccess(PacsRight.Edit));
    }

    @Test
    public void mergedListsResolveAConflictAsRestricted()
    {
        AccessList group = new AccessList();
        group.allow(PacsRight.Delete);
        AccessList role = new AccessList();
        role.restrict(PacsRight.Delete);
        role.allow(PacsRight.Open);
        // Merging role into group turns Delete, allowed by one and restricted by the other, into
        // RESTRICT, and takes over Open, which only role sets.
        group.addAccessList(role);
        assertEquals(Access.RESTRICT, group.getAccess(PacsRight.Delete));
        assertEquals(Access.ALLOW, group.getAccess(PacsRight.Open));

        AccessModifyList change = new AccessModifyList();
        change.cleared(PacsRight.Delete);
        assertEquals(AccessModify.CLEAR, change.getAccess(PacsRight.Delete));
        AccessModifyList other = new AccessModifyList();
        other.allow(PacsRight.Delete);
        // CLEAR gives way to a merged ALLOW, and ALLOW to a later merged RESTRICT.
        change.addAccessModifyList(other);
        assertEquals(AccessModify.ALLOW, change.getAccess(PacsRight.Delete));
        // other is reused, so its Delete turns from ALLOW to RESTRICT before the second merge.
        other.restrict(PacsRight.Delete);
        change.addAccessModifyList(other);
        assertEquals(AccessModify.RESTRICT, change.getAccess(PacsRight.Delete));
    }

    @Test
    public void effectiveRightHoldsOnlyTheGivenRights()
    {
        EffectiveRight er = new EffectiveRight(Arrays.<Right>asList(PacsRight.Open, new PluginRight("viewer.3d")));
        assertTrue(er.hasRight(PacsRight.Open));
        assertTrue(er.hasRight(new PluginRight("viewer.3d")));
        assertFalse(er.hasRight(new PluginRight(PacsRight.Open.getId())));
        assertFalse(er.hasAdminRight());
        // A null right counts as held, while hasAnyOf with no rights is false.
        assertTrue("no right asked for", er.hasRight(null));
        assertTrue(er.hasAnyOf(PacsRight.Admin, PacsRight.Open));
        assertFalse(er.hasAnyOf());
        er.removeRight(PacsRight.Open);
        assertFalse(er.hasRight(PacsRight.Open));
        assertEquals(1, er.getAllowedRights().size());
    }

    @Test
    public void pacsRightsAreKnownByUniqueIdsAndLetters()
    {
        Set<Character> letters = new HashSet<>();
        // Adding to the set fails on a repeated letter, and getValue must map each id back to its
        // own constant.
        for (PacsRight r : PacsRight.values()) {
            assertTrue("letter of " + r + " is used twice", letters.add(r.letter()));
            assertEquals(r, PacsRight.getValue(r.getId()));
        }
        assertEquals("PACS-Edit", PacsRight.Edit.getId());
        // "E" is not an id, so getValue gives null for it.
        assertNull(PacsRight.getValue("E"));
        assertEquals(EnumSet.of(PacsRight.Developer, PacsRight.UserManage, PacsRight.Support, PacsRight.SupportRightForSupportUser),
            PacsRight.getPrivateRights());
        assertFalse(Arrays.asList(PacsRight.getPositiveRights()).contains(PacsRight.SupportRightForSupportUser));
        // Positive rights are all values but one, and the line before shows
        // SupportRightForSupportUser is not among them, so it is the one left out.
        assertEquals(PacsRight.values().length - 1, PacsRight.getPositiveRights().length);
    }
}
