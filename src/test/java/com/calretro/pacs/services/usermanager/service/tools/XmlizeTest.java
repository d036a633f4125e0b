/*
 * Round-trips one group through the user export and import. The test fills a GroupXmlData, writes
 * it under a fresh group element and turns that into text. It then parses the text again before
 * reading it, so the reader gets what a saved file would hold rather than the builder's own tree.
 */
package com.calretro.pacs.services.usermanager.service.tools;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.GroupXmlData;
import com.jamesmurty.utils.XMLBuilder2;

import org.junit.Test;

/** The user import reads back what the user export writes: a group with its rights, visible groups, profile and templates. */
public class XmlizeTest
{
    @Test
    public void anExportedGroupIsImportedAsItWas()
    {
        // Every kind of field gets a value: plain strings, messaging group ids, two right sets and
        // a template map. A field the reader drops cannot pass as an empty default.
        GroupXmlData group = new GroupXmlData();
        group.setId("Radiology");
        group.setTimezone("UTC");
        group.getVisibleGroupIdsForMessaging().add("Admin");
        group.setAllowedRights(new HashSet<>(Arrays.asList("O", "S")));
        group.setRestrictedRights(new HashSet<>(Arrays.asList("D")));
        group.setProfile("reading");
        group.getXmlTemplates().put("report", "<t/>");

        XMLBuilder2 xml = XMLBuilder2.create("group");
        Xmlize.writeGroupXmlData(xml, group);
        GroupXmlData read = Xmlize.readGroupXmlData(XMLBuilder2.parse(xml.asString()).getElement());

        assertEquals("Radiology", read.getId());
        assertEquals("UTC", read.getTimezone());
        assertEquals(group.getVisibleGroupIdsForMessaging(), read.getVisibleGroupIdsForMessaging());
        // The expected side is a HashSet compared with equals, so the order in which the rights
        // were written does not matter; only the members must come back.
        assertEquals(group.getAllowedRights(), read.getAllowedRights());
        assertEquals(group.getRestrictedRights(), read.getRestrictedRights());
        assertEquals("reading", read.getProfile());
        assertEquals(group.getXmlTemplates(), read.getXmlTemplates());
    }
}
