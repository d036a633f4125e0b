/*
 * Assembles, for one user session, the domain descriptors the client needs: localized messages,
 * saved worklists per list type, layout-to-table mappings, table column sets, column data types,
 * column descriptors with their value types, and user configuration. getDomains is the entry point
 * and calls the other builders in a fixed order. Column descriptors come from joining two maps:
 * getDomainDataType maps each column to a short type-class name, and getTypes maps those short
 * names to type descriptors; getTypeFor resolves a column through both. Descriptors are rebuilt on
 * every call, and the default worklist elements from EvoDefaults are modified in place.
 */
package com.calretro.pacs.evo.server;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.ArchivesFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.actions.ActionProvider;
import com.calretro.pacs.common.actions.ArchiveActionProvider;
import com.calretro.pacs.common.actions.CorrectionsExpiredActionProvider;
import com.calretro.pacs.common.actions.DoctypeListActionProvider;
import com.calretro.pacs.common.actions.FolderListActionProvider;
import com.calretro.pacs.common.actions.GroupOrdersActionProvider;
import com.calretro.pacs.common.actions.GroupsActionProvider;
import com.calretro.pacs.common.actions.McsActionProvider;
import com.calretro.pacs.common.actions.NukedStudiesActionProvider;
import com.calretro.pacs.common.actions.OtherListsActionProvider;
import com.calretro.pacs.common.actions.TaskListActionProvider;
import com.calretro.pacs.common.actions.UserAccountsActionProvider;
import com.calretro.pacs.common.actions.WorklistActionProvider;
import com.calretro.pacs.common.interfaces.table.ArchivesFieldManager;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.datastructure.settings.InheritedValue;
import com.calretro.pacs.modules.gwt.descriptors.EvoDefaults;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainConfig;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainDataType;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainList;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainLocalNames;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainStatus;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainStringToLocalize;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainTable;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainUserRight;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.compares.WorklistCompare;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.DataTypeElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.StatusElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.TableElem;
import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainString;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesEnum;
import com.calretro.pacs.modules.gwt.descriptors.nukedstudies.NukedStudiesTableEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsEditDicomField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.UsePersonNameFilterEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDA;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDATE;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDA_TM;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDate;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDateTimeInterval;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDt;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedPDOB;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedSSIZ;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedTM;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedACTN;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedBRDS;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedDOCT;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnum;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnumInput;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedISTI;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedMODA;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedPPRE;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedPSEX;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedRGHT;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedSPID;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedSTAT;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedll;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedpr;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedst;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedMODY;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedPANM;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedPN;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedfw;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharediS;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedpw;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.NameTagPair;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagComplex;
import com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse.TagString;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.CustLabelsToolbox;
import com.calretro.pacs.toolbox.ListDbToolbox;
import com.calretro.pacs.toolbox.ListToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;
import com.calretro.pacs.viewer.generate.generatedFiles.NameFormat;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.pacs.viewer.reader.configs.ConfigIONameFormat;
import com.calretro.pacs.viewer.reader.configs.stringtag.ConfigIODateFormat;
import com.calretro.pacs.viewer.reader.configs.stringtag.choice.ConfigIOFirstDayOfWeek;
import com.calretro.pacs.viewer.reader.configs.stringtag.choice.ConfigIOTimeFormat;

import mellevex.filters.IMFilter;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.DoctypeToolbox;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.types.IMType;
import mellevex.types.enumeration.IMTypeACTN;
import mellevex.types.enumeration.IMTypeACTV;
import mellevex.types.enumeration.IMTypeBRDS;
import mellevex.types.enumeration.IMTypeBoolean;
import mellevex.types.enumeration.IMTypeCHGD;
import mellevex.types.enumeration.IMTypeCONA;
import mellevex.types.enumeration.IMTypeCPT4;
import mellevex.types.enumeration.IMTypeCVTP;
import mellevex.types.enumeration.IMTypeEnum;
import mellevex.types.enumeration.IMTypeICD9;
import mellevex.types.enumeration.IMTypeISTI;
import mellevex.types.enumeration.IMTypeLOTZ;
import mellevex.types.enumeration.IMTypeMODA;
import mellevex.types.enumeration.IMTypeNSTY;
import mellevex.types.enumeration.IMTypePPRE;
import mellevex.types.enumeration.IMTypePRST;
import mellevex.types.enumeration.IMTypeRPST;
import mellevex.types.enumeration.IMTypeRSRC;
import mellevex.types.enumeration.IMTypeRTVD;
import mellevex.types.enumeration.IMTypeRightKey;
import mellevex.types.enumeration.IMTypeSPID;
import mellevex.types.enumeration.IMTypeSTRL;
import mellevex.types.enumeration.IMTypeTLVL;
import mellevex.types.enumeration.IMTypeTTYP;
import mellevex.types.enumeration.IMTypeUTMZ;
import mellevex.types.enumeration.IMTypeac;
import mellevex.types.enumeration.IMTypebe;
import mellevex.types.enumeration.IMTypebv;
import mellevex.types.enumeration.IMTyped2;
import mellevex.types.enumeration.IMTyped3;
import mellevex.types.enumeration.IMTypedc;
import mellevex.types.enumeration.IMTypedd;
import mellevex.types.enumeration.IMTypede;
import mellevex.types.enumeration.IMTypehs;
import mellevex.types.enumeration.IMTypehu;
import mellevex.types.enumeration.IMTypeit;
import mellevex.types.enumeration.IMTypell;
import mellevex.types.enumeration.IMTypels;
import mellevex.types.enumeration.IMTypeni;
import mellevex.types.enumeration.IMTypeos;
import mellevex.types.enumeration.IMTypepr;
import mellevex.types.enumeration.IMTypequ;
import mellevex.types.enumeration.IMTypere;
import mellevex.types.enumeration.IMTypesu;
import mellevex.types.enumeration.IMTypetf;
import mellevex.types.enumeration.IMTypetz;
import mellevex.types.enumeration.IMTypeut;
import mellevex.types.enumeration.IMTypeyd;
import mellevex.types.enumeration.IMTypeyn;
import mellevex.types.flag.IMTypeod;
import mellevex.types.number.IMTypeDateTimeInterval;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;
import mellevex.util.ThemeManagerToolbox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

/**
 * Static helpers with no instance state; every builder reads the session, server config,
 * preferences or database again on each call.
 */
public class DomainToolbox {

    /**
     * Prefix removed from IMType class names in getDomainDataType, so that the remaining
     * "subpackage.ClassName" form matches the keys put into the map built by getTypes.
     */
    private static final String ORIG_PACKAGE = "mellevex.types.";

    /**
     * Returns the domains in this order: localized messages, one worklist domain per type from
     * ListType.getDomainWorklistTypes, layouts, tables, data types, column ids, and then the
     * optional config and name-format domains. The type argument is passed on as the device type
     * used when worklist elements are loaded.
     */
    public static List<DomainType<?>> getDomains(HttpServletRequest threadLocalRequest,
            Session session, int type) throws EPException
    {
        // The user id and primary group id select which config.xml is loaded.
        User user = session.getUser();
        String userId = user.getUserId();
        String groupId = user.getPrimaryGroup().getId();

        RootServerConfig config = null;
        // If the user's config fails to parse, an empty RootServerConfig is used instead, so the
        // invalid-tag check below logs nothing.
        try {
            config = ServerConfigReader.load(
                    UserType.USER, groupId, userId, true, false);
        } catch (OwnXMLParseException e) {
            config = new RootServerConfig();
        }

        // Log error if there are any Invalid Tags
        TreeSet<String> invalidTags = null;
        // Only a TagComplex root carries a set of invalid tags; any other content skips the
        // report.
        if( config != null && config.getContent() instanceof TagComplex) {
            invalidTags = ((TagComplex)config.getContent()).getInvalidTags();
        }
        // All invalid tags go into a single log line, each prefixed by the root tag name. For
        // example, root "config" with invalid tags "a" and "b" gives "Invalid tags in config.xml:
        // config/a config/b", in TreeSet (sorted) order.
        if ( invalidTags != null && invalidTags.size() > 0 )  {
            String err = "Invalid tags in config.xml:";
            Iterator<String> iter = invalidTags.iterator();
            while( iter.hasNext() ) {
                String invalidTag = iter.next();
                err = err+" "+config.getTagName()+"/"+invalidTag;
            }
            Helper.ERRORLOG( err );
        }

        // The order of additions below is the order the caller receives, so inserting a domain
        // moves everything after it.
        List<DomainType<?>> list = new ArrayList<>();

        list.add(getDomainLocalizedValues());

        // One DomainWorklist per list type, each holding the user's, the groups' and the system
        // lists.
        for (ListType listType : ListType.getDomainWorklistTypes()) {
            list.add(getWorklistNames(session, listType, type));
        }

        list.add(getDomainLayouts(session));
        list.add(getDomainTables(threadLocalRequest, session));
        list.add(getDomainDataType());
        list.add(getDomainColIds(threadLocalRequest, session));

        DomainString domainConfig;
        try {
            // getDomainConf returns null when it added nothing. A parse error while it reads the
            // first day of the week drops the whole config domain, including preferences it had
            // already collected, while the other domains are still returned.
            if ((domainConfig = getDomainConf(session)) != null) {
                list.add(domainConfig);
            }
        } catch (OwnXMLParseException e) {
        }

        // Added only when the user's name format yields at least one entry.
        if( (domainConfig = getDomainConfNameFormat(session)) != null ) {
            list.add(domainConfig);
        }

        return list;
    }

    /**
     * Builds a fresh data-type domain and a fresh type map, then delegates. The private overload
     * writes enforced value-list types into that map, so each call starts from an unmodified map.
     */
    public static DomainColId getDomainColIds(HttpServletRequest threadLocalRequest, Session session) {
        return getDomainColIds(threadLocalRequest, session, getDomainDataType(), getTypes(session));
    }

    /**
     * Builds the map from short type-class name, such as "string.IMTypePN", to the shared type
     * descriptor for that type. The config is loaded as in getDomains and again falls back to an
     * empty config on a parse error. Several descriptors are built once and reused, so composite
     * date types share their date and time parts.
     */
    private static Map<String, EPTypeShared> getTypes(Session session) {
        final User user = session.getUser();
        final String userId = user.getUserId();
        final String groupId = user.getPrimaryGroup().getId();
        RootServerConfig config = null;
        try {
            config = ServerConfigReader.load(
                    UserType.USER, groupId, userId, true, false);
        } catch (OwnXMLParseException e) {
            config = new RootServerConfig();
        }

        // The date part takes the configured date format, the twelve localized month names and the
        // localized label of the birth-date field.
        EPTypeSharedDA epTypeSharedDA =
                new EPTypeSharedDA(new ConfigIODateFormat().getValueFromConfig(config), getDomainMm2monthss(),
                        LocalizedMessage.getLocalFieldName("FIELD_PDOB"));
        // The configured time format is reduced to a pattern by its length only; see
        // convertTimeFormat.
        EPTypeSharedTM epTypeSharedTM =
                new EPTypeSharedTM(convertTimeFormat(new ConfigIOTimeFormat().getValueFromConfig(config)));
        // Combined date-and-time type built from the two instances above; it is reused for DATE
        // and PDOB further down.
        EPTypeSharedDA_TM epTypeSharedDA_TM =
                new EPTypeSharedDA_TM(epTypeSharedDA, epTypeSharedTM);

        // One status domain is shared by the st and STAT types; it is null when IMTypeos has no
        // status assign values.
        DomainStatus stat = getDomainStatus();

        // Keys follow the "subpackage.ClassName" form that getDomainDataType produces, which is
        // what lets getTypeFor find them by a column's class name.
        Map<String, EPTypeShared> types = new HashMap<>();
        types.put("string.IMTypeString", new EPTypeSharedString());
        types.put("string.IMTypeMODY", new EPTypeSharedMODY());

        // Holds the list and default name formats, each converted by IMTypePN.convertFromLoad. If
        // the config has no name format, both entries are null; if reading it throws, the map
        // stays empty. PN and PANM below receive the same map instance.
        Map<String,String[]> formatmap = new HashMap<String,String[]>();
        try
        {
            NameFormat nameFormat = ConfigIONameFormat.getNameFormatFromConfig(config);
            String[] listFormat = nameFormat == null ? null : IMTypePN.convertFromLoad(nameFormat.getListNameFormat());
            String[] defaultFormat = nameFormat == null ? null : IMTypePN.convertFromLoad(nameFormat.getDefaultNameFormat());
            formatmap.put("ListNameFormat", listFormat);
            formatmap.put("DefaultNameFormat", defaultFormat );
            Helper.DEBUG("getTypes listformat:"+Helper.toString(listFormat));
        }
        catch(OwnXMLParseException e )
        {
            Helper.defaultCatch(e);
        }

        types.put("string.IMTypePN", new EPTypeSharedPN(formatmap));
        types.put("string.IMTypePANM", new EPTypeSharedPANM(formatmap));


        types.put("string.IMTypepw", new EPTypeSharedpw());
        types.put("string.IMTypeiS", new EPTypeSharediS());
        types.put("string.IMTypefw", new EPTypeSharedfw());

        // Priority codes map to localized high, medium and low labels.
        types.put("enumeration.IMTypepr", new EPTypeSharedpr(getDomainPriority()));
        types.put("enumeration.IMTypePSEX", new EPTypeSharedPSEX(getDomainPatientSex()));
        types.put("enumeration.IMTypeDOCT", new EPTypeSharedDOCT(getDomainDoctype()));
        // Archive values come from the local query/retrieve archive list; that domain is null when
        // the list is null.
        types.put("enumeration.IMTypeRSRC", new EPTypeSharedEnum(getDomainArchives()));
        types.put("enumeration.IMTypest", new EPTypeSharedst(stat));
        types.put("enumeration.IMTypeSTAT", new EPTypeSharedSTAT(stat));
        types.put("enumeration.IMTypeACTN", new EPTypeSharedACTN(getDomainActions()));
        types.put("enumeration.IMTypell", new EPTypeSharedll(getDomainLevels()));
        // Enumeration types without special handling get their own enum values, with display text
        // localized for this session by createDomainStringForEnumValues.
        types.put("enumeration.IMTypeACTV", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeACTV())));
        types.put("enumeration.IMTypebe", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypebe())));
        types.put("enumeration.IMTypeBoolean", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypebe())));
        types.put("enumeration.IMTypeBRDS", new EPTypeSharedBRDS(createDomainStringForEnumValues(session, new IMTypeBRDS())));
        types.put("enumeration.IMTypebv", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypebv())));
        types.put("enumeration.IMTypeCHGD", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeCHGD())));
        types.put("enumeration.IMTypeCONA", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeCONA())));
        types.put("enumeration.IMTypeCPT4", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeCPT4())));
        types.put("enumeration.IMTypeCVTP", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeCVTP())));
        types.put("enumeration.IMTyped2", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTyped2())));
        types.put("enumeration.IMTyped3", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTyped3())));
        types.put("enumeration.IMTypedc", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypedc())));
        types.put("enumeration.IMTypedd", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypedd())));
        types.put("enumeration.IMTypede", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypede())));
        types.put("enumeration.IMTypeod", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeod())));
        types.put("enumeration.IMTypehs", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypehs())));
        types.put("enumeration.IMTypehu", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypehu())));
        types.put("enumeration.IMTypeICD9", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeICD9())));
        types.put("enumeration.IMTypeISTI", new EPTypeSharedISTI(createDomainStringForEnumValues(session, new IMTypeISTI())));
        types.put("enumeration.IMTypeit", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeit())));
        types.put("enumeration.IMTypels", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypels())));
        // Built once and shared by the MODA and MODI keys.
        DomainString modalities = getDomainModality();
        types.put("enumeration.IMTypeMODA", new EPTypeSharedMODA(modalities));
        types.put("enumeration.IMTypeMODI", new EPTypeSharedMODA(modalities));
        types.put("enumeration.IMTypeni", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeni())));
        types.put("enumeration.IMTypeos", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeos())));
        // The PPRE type also receives the enumeration's default value.
        types.put("enumeration.IMTypePPRE", new EPTypeSharedPPRE(createDomainStringForEnumValues(session, new IMTypePPRE()), new IMTypePPRE().getDefaultValue()));
        types.put("enumeration.IMTypepr", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypepr())));
        types.put("enumeration.IMTypePRST", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypePRST())));
        types.put("enumeration.IMTypequ", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypequ())));
        types.put("enumeration.IMTypere", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypere())));
        types.put("enumeration.IMTypeRTVD", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeRTVD())));
        types.put("enumeration.IMTypeSPID", new EPTypeSharedSPID(createDomainStringForEnumValues(session, new IMTypeSPID())));
        types.put("enumeration.IMTypeRPST", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeRPST())));
        types.put("enumeration.IMTypeSTRL", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeSTRL())));
        types.put("enumeration.IMTypesu", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypesu())));
        types.put("enumeration.IMTypetf", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypetf())));
        types.put("enumeration.IMTypeTLVL", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeTLVL())));
        types.put("enumeration.IMTypeTTYP", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeTTYP())));
        types.put("enumeration.IMTypetz", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypetz())));
        types.put("enumeration.IMTypeLOTZ", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeLOTZ())));
        types.put("enumeration.IMTypeUTMZ", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeUTMZ())));
        types.put("enumeration.IMTypeyd", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeyd())));
        types.put("enumeration.IMTypeyn", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeyn())));
        types.put("enumeration.IMTypeBoolean", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeBoolean())));
        types.put("enumeration.IMTypeut", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeut())));
        types.put("enumeration.IMTypeNSTY", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeNSTY())));
        types.put("enumeration.IMTypeac", new EPTypeSharedEnum(createDomainStringForEnumValues(session, new IMTypeac())));


        // The DA and TM instances are the same ones embedded in DA_TM, Dt and sd, so all of these
        // use the configured date and time formats.
        types.put("date.IMTypeDA", epTypeSharedDA);
        types.put("date.IMTypeTM", epTypeSharedTM);
        types.put("date.IMTypeDate", new EPTypeSharedDate());
        types.put("date.IMTypeDt", new EPTypeSharedDt(epTypeSharedDA, epTypeSharedTM));
        types.put("date.IMTypesd", new EPTypeSharedDt(epTypeSharedDA, epTypeSharedTM));
        types.put("date.IMTypeDA_TM", epTypeSharedDA_TM);
        types.put("date.IMTypeDATE", new EPTypeSharedDATE(epTypeSharedDA_TM));
        types.put("date.IMTypePDOB", new EPTypeSharedPDOB(epTypeSharedDA_TM));


        // The interval type receives the format chosen for this session, the type's format values
        // and its localized messages.
        types.put("number.IMTypeDateTimeInterval",
                new EPTypeSharedDateTimeInterval(IMTypeDateTimeInterval.readFormat(session),
                        IMTypeDateTimeInterval.FORMATSVALUE, IMTypeDateTimeInterval.loadLocalizedMessages()));

        types.put("number.IMTypeSSIZ",
                new EPTypeSharedSSIZ());


        // Right keys are built from every right the user manager reports; see
        // createDomainForUserRights.
        types.put("enumeration.IMTypeRightKey",
                new EPTypeSharedRGHT(createDomainForUserRights(session)));
        return types;
    }

    /**
     * Each enum value is the key and is passed to displayText to get the session-localized label;
     * entries follow the order of enumValues.
     */
    private static DomainString createDomainStringForEnumValues(Session session, IMTypeEnum type) {
        DomainString ds = new DomainString();
        for (String action : type.enumValues()) {
            ds.addElem(action, type.displayText(session, action));
        }
        return ds;
    }

    /**
     * Levels here, and actions below, use each raw value as its own display text, so neither is
     * localized.
     */
    private static DomainString getDomainLevels() {
        String[] allLevels = new IMTypell().enumValues();
        DomainString ds = new DomainString();
        for (String action : allLevels) {
            ds.addElem(action, action);
        }
        return ds;
    }

    private static DomainString getDomainActions() {
        String[] allActions = IMTypeACTN.ALLACTIONS;
        DomainString ds = new DomainString();
        for (String action : allActions) {
            ds.addElem(action, action);
        }
        return ds;
    }

    /**
     * Copies each message pair as key and text. Entries that are null or have fewer than two items
     * are skipped, and items past the second are ignored.
     */
    private static DomainType<?> getDomainLocalizedValues() {
        DomainLocalNames dom = new DomainLocalNames();
        for (String[] elems : LocalizedMessage.getAllMessages()) {
            if (elems == null || elems.length < 2) {
                continue;
            }
            dom.addElem(elems[0], elems[1]);
        }
        return dom;
    }

    public static DomainWorklist getWorklistNames(Session session, ListType listType, int deviceType) {
        DomainWorklist dom = new DomainWorklist(listType, new WorklistCompare(EvoDefaults.DEFAULT_LISTNAMES));

        // Computed once and passed to every owner's load, because it controls the visibility
        // filter there.
        boolean isAdmin = session.getRights().hasAdminRight();

        addWorklistsToDom(session, dom, listType, session.getUser().getUserId(), deviceType, isAdmin);
        for (Group group : session.getUser().getGroups()) {
            String dir = "#" + group.getId();
            // Because both sides carry the "#" prefix, this compares the group id with the
            // everyone group's id.
            if (dir.equals("#" + Group.EVERYONE_GROUP_ID)) {
                continue;
            }
            addWorklistsToDom(session, dom, listType, dir, deviceType, isAdmin);
        }
        addWorklistsToDom(session, dom, listType, "@system", deviceType, isAdmin);
        return dom;
    }

    private static void addWorklistsToDom(Session session, DomainWorklist dom, ListType listType,
                                          String owner, int deviceType, boolean isAdmin)
    {
        List<String> nameList;
        try {
            // A database error for one owner is logged, and only that owner is skipped; the
            // remaining owners still load.
            nameList = ListDbToolbox.getListNames(listType, owner);
        } catch (EPException e) {
            Helper.ERRORLOG("Error in DB for user: " + owner + " " + Helper.throwable2String(e));
            return;
        }

        for (String name : nameList) {
            // Non-admins never see names starting with ".", and for "@system" they see only names
            // listed in EvoDefaults.DEFAULT_LISTNAMES. Arrays.binarySearch needs that array sorted
            // in natural String order, and a negative result means not found. Example: for a
            // non-admin, a system list "Custom" that is not a default is skipped, while an admin
            // gets it as "@system/Custom".
            if ((name.startsWith(".") && !isAdmin)
                   || ("@system".equals(owner) && !isAdmin && Arrays.binarySearch(EvoDefaults.DEFAULT_LISTNAMES, name) < 0)
               )
            {
                 continue;
            }
            // A list that fails to load is logged and skipped. Any Throwable is caught here, so
            // the remaining lists of this owner still load.
            try {
                dom.addElem(owner + "/" + name,
                        ListDbToolbox.loadListElem(session, deviceType, listType, owner, name));
            } catch (EPException e) {
                Helper.ERRORLOG("Error in DB at LoadListElem for user: " + owner + " " + Helper.throwable2String(e));
            } catch (Throwable th) {
                Helper.EXCEPTIONLOG(th);
            }
        }

        // For worklists, each default element from EvoDefaults is added under "@system/name"
        // unless that key is already present. These elements are shared objects: on every call
        // their hidden fields are reset to an empty list and their owner is set to "@system" in
        // place.
        if (ListType.WORKLIST.equals(listType)) {
            for (ListElem listElem : EvoDefaults.DEF_WORKLIST_ELEMS) {
                listElem.setHiddenFields(new ArrayList<String>());
                listElem.setOwner("@system");
                String listKey = "@system" + "/" + listElem.getName();

                if (dom.getElem(listKey) == null) {
                    dom.addElem(listKey, listElem);
                }
            }
        } else {
            // Other list types get one default list from ListToolbox, stored under "@system/"
            // followed by DEFAULT_LISTNAME.
            String listKey = "@system" + "/" + EvoDefaults.DEFAULT_LISTNAME;
            if (dom.getElem(listKey) == null) {
                ListElem listElem = ListToolbox.getDefaultList(session, listType);
                dom.addElem(listKey, listElem);
            }
        }
    }

    /**
     * Maps each layout name to the tables it shows; a layout whose table array is null is left
     * out.
     */
    private static DomainList getDomainLayouts(Session session) {
        DomainList domainLayout = new DomainList("Layout.tables");

        for (String layout : Const.LAYOUT_LIST) {
            String[] tables = EntryLayoutFactory.getTablesInLayout(session, layout);
            if( tables != null ) {
                // Arrays.asList returns a fixed-size view, so the tables are copied into an
                // ArrayList before the matching action provider's virtual table is appended;
                // adding to the view would throw UnsupportedOperationException. The pacsStudy
                // layout also gets the "task" table that getDomainTables defines.
                if ("pacsStudy".equals(layout)) {
                    ArrayList<String> list = new ArrayList<>(Arrays.asList(tables));
                    list.add(new WorklistActionProvider().getVirtualTableInternalName());
                    list.add("task");
                    domainLayout.addElem(layout, list);
                } else if ("user".equals(layout)) {
                    ArrayList<String> list = new ArrayList<>(Arrays.asList(tables));
                    list.add(new UserAccountsActionProvider().getVirtualTableInternalName());
                    domainLayout.addElem(layout, list);
                } else if ("group".equals(layout)) {
                    ArrayList<String> list = new ArrayList<>(Arrays.asList(tables));
                    list.add(new GroupsActionProvider().getVirtualTableInternalName());
                    domainLayout.addElem(layout, list);
                } else if ("Doctype".equals(layout)) {
                    ArrayList<String> list = new ArrayList<>(Arrays.asList(tables));
                    list.add(new DoctypeListActionProvider().getVirtualTableInternalName());
                    domainLayout.addElem(layout, list);
                } else if ("qr".equals(layout)) {
                    ArrayList<String> list = new ArrayList<>(Arrays.asList(tables));
                    list.add(new ArchiveActionProvider().getVirtualTableInternalName());
                    domainLayout.addElem(layout, list);
                } else if ("mcs".equals(layout)) {
                    ArrayList<String> list = new ArrayList<>(Arrays.asList(tables));
                    list.add(new McsActionProvider().getVirtualTableInternalName());
                    domainLayout.addElem(layout, list);
                } else {
                    // Layouts without a provider keep their table array as the fixed-size list
                    // view.
                    domainLayout.addElem(layout, Arrays.asList(tables));
                }
            }
        }

        // Fixed entries for layouts not taken from Const.LAYOUT_LIST: the orders table, the
        // worklist button table and the two nuked-studies tables.
        domainLayout.addElem("Orders", Arrays.asList(new String[]{ "Orders" }));
        domainLayout.addElem("Worklist.buttons", Arrays.asList(
              new String[]{ new WorklistActionProvider().getVirtualTableInternalName() }));
        domainLayout.addElem("nukedstudies",
                Arrays.asList(new String[]{NukedStudiesTableEnum.MAIN_TABLE.getTableName(),
                        NukedStudiesTableEnum.ACTION_TABLE.getTableName()}));
        return domainLayout;
    }


    /**
     * Builds the column list of each table, keyed by internal table name, with the UI name held in
     * the TableElem. The "task" table is added first because its columns are then left out of
     * every base table in ALLTABLES.
     */
    public static DomainTable getDomainTables(HttpServletRequest threadLocalRequest, Session session) {
        DomainTable domainTables = new DomainTable();

        TableElem taskElem = new TableElem("Task Information");
        taskElem.addColId("p003");
        taskElem.addColId("p004");
        taskElem.addColId("p005");
        taskElem.addColId("p006");
        taskElem.addColId("p007");
        taskElem.addColId("p008");
        domainTables.addElem("task", taskElem);

        // For base tables, the second addColId argument is false when "table:colId" appears in
        // NOT_SHOW_IN_EDIT. For example, an entry "X:Y" keeps column Y of table X out of editing.
        for (String table : IMBaseFieldManagerImpl.ALLTABLES) {
            String tableName = IMBaseFieldManagerImpl.getTableUiName(table);
            TableElem elem = new TableElem(tableName);
            for (String colId : IMBaseFieldManagerImpl.getColidSet(table)) {
                if( !taskElem.getColIdList().contains(colId) ) {
                    elem.addColId(colId,
                            !IMBaseFieldManagerImpl.NOT_SHOW_IN_EDIT.contains(table + ":" + colId));
                }
            }
            domainTables.addElem(table, elem);
        }

        // Stored under the key "StudyEdit" but shown with the UI name of "Orders"; its columns
        // come from the StudyEdit column set.
        TableElem ordersElem = new TableElem(IMBaseFieldManagerImpl.getTableUiName("Orders"));
        for (String colId : IMBaseFieldManagerImpl.getColidSet("StudyEdit")) {
            ordersElem.addColId(colId);
        }
        domainTables.addElem("StudyEdit", ordersElem);


        // User columns come from the session's default field manager for "user" rather than from
        // ALLTABLES.
        TableElem elem = new TableElem(IMBaseFieldManagerImpl.getTableUiName("user"));
        for (String colId : EntryLayoutFactory.getDefaultFieldManager(session, "user").getFields()) {
            elem.addColId(colId);
        }
        domainTables.addElem("user", elem);

        // Adding nuked studies table to domain (uses same pattern as other list tables)
        TableElem nukedStudiesElem = new TableElem(LocalizedMessage.getSimpleMessage("TABLENAME_NUKEDSTUDIES"));
        // Only fields of the main nuked-studies table are included; fields of the action table are
        // not.
        for (NukedStudiesEnum field : NukedStudiesEnum.values()) {
            if (NukedStudiesTableEnum.MAIN_TABLE.getTableName().equals(field.getTableName())) {
                nukedStudiesElem.addColId(field.getColId());
            }
        }
        domainTables.addElem(NukedStudiesTableEnum.MAIN_TABLE.getTableName(), nukedStudiesElem);

        // Adding the virtual tables of the list action providers
        for (Map.Entry<String, DomainColId> entry : getListButtonColIds(threadLocalRequest, session).entrySet()) {
            TableElem tableElem = new TableElem(LocalizedMessage.getSimpleMessage(entry.getKey()));

            for (ListItem<ColIdElem> colIdElem : entry.getValue().getListType()) {
                tableElem.addColId(colIdElem.getKey());
            }

            domainTables.addElem(entry.getKey(), tableElem);
        }

        return domainTables;
    }


    /**
     * Builds one ColIdElem per column. The first permitted field manager that lists a column
     * defines it, and later managers with the same id are ignored. An enforced value list from the
     * custom labels replaces the column's type with an enumeration limited to those values. That
     * type is stored in types under the column id, so getTypeFor finds it before the class-based
     * entry.
     */
    private static DomainColId getDomainColIds(HttpServletRequest threadLocalRequest, Session session,
            DomainDataType domain, Map<String, EPTypeShared> types)
    {
        // The table broker supplies both the internal-field set and the field managers allowed by
        // the session's rights.
        TableBrokerFacade tableBroker = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        Set<String> internals = tableBroker.getInternalFields();

        DomainColId dom = new DomainColId();
        for (IMBaseFieldManager mgr : tableBroker.getFieldManagersList(session.getRights())) {
            for (String colId : mgr.getFields()) {

                if (dom.getElem(colId) == null) {
                    String name = mgr.getHeaderName(colId);
                    String vr = mgr.getVR(colId);
                    boolean internal = internals.contains(colId);

                    // The IMType is read only for its multiple-value flag and for the person-name
                    // check further down.
                    IMType imType = IMType.getTypeForColid(colId);
                    boolean isMultipleType = imType.isMultipleType();

                    // loadEditDicomField is called with null as its first argument; the returned
                    // settings supply the enforce flag, the value list, the strict flag and the
                    // person-name filter.
                    CustLabelsEditDicomField typeFilterValues = CustLabelsToolbox.loadEditDicomField(null, colId);
                    if (typeFilterValues.isEnforceValueList()) {
                        List<String> rawValueList = CustLabelsToolbox.getListValues(typeFilterValues.getContent());
                        // getTypeFor returns the instance stored in types rather than a copy, so
                        // setMultipleType sets the flag on that stored object.
                        EPTypeShared origType = getTypeFor(domain, colId, vr, types);
                        origType.setMultipleType(isMultipleType);
                        DomainString ds = new DomainString();
                        // Each listed value is trimmed and normalized by the original type, then
                        // labelled with that type's display text; for example, a raw " 20 " is
                        // trimmed to "20" before it is normalized.
                        for (String rawValue : rawValueList) {
                            String val = origType.getNormalizedValue(rawValue.trim());
                            ds.addElem(val, origType.displayText(val));
                        }

                        // The enforced enumeration wraps the original type, so that type stays
                        // reachable from the new one.
                        EPTypeSharedEnum type = new EPTypeSharedEnumInput(ds, origType);
                        type.setEnforced(true);
                        type.setMultipleType(isMultipleType);
                        types.put(colId, type);
                    }

                    // For a column with an enforced list, this returns the type that was just
                    // stored under the column id.
                    EPTypeShared shared = getTypeFor(domain, colId, vr, types);
                    shared.setMultipleType(isMultipleType);
                    boolean isSearchModeCustomizable = CustLabelsToolbox.isFieldEditable(colId);
                    InheritedValue<UsePersonNameFilterEnum> usePersonNameFilter = null;
                    // The person-name filter setting is passed only for person-name columns; every
                    // other column gets null.
                    if (imType instanceof IMTypePN)	{
                        usePersonNameFilter = typeFilterValues.getUsePersonNameFilter();
                    }

                    ColIdElem elem = new ColIdElem(colId, name, vr, internal, shared,
                            isSearchModeCustomizable, IMFilter.getDefaultSearchMode(colId),
                            typeFilterValues.isStrictEnum(), usePersonNameFilter);

                    dom.addElem(colId, elem);
                }

            }
        }

        // The virtual columns of the action providers are added after all real fields.
        Map<String, DomainColId> colIdMap = getListButtonColIds(threadLocalRequest, session);
        for (Map.Entry<String, DomainColId> entry: colIdMap.entrySet()) {
            for (ListItem<ColIdElem> elem : entry.getValue().getListType()) {
                 dom.addElem(elem.getKey(), elem.getValue());
            }
        }


        // Pseudo-columns with fixed VR strings, a plain EPTypeShared and localized labels.
        dom.addElem("MTCH", new ColIdElem("MTCH", LocalizedMessage.getSimpleMessage("QC_INDEX_MATCHING_STUDIES"),
                "cr", false, new EPTypeShared(), IMFilter.getDefaultSearchMode("MTCH")));
        dom.addElem("MCAP", new ColIdElem("MCAP", LocalizedMessage.getSimpleMessage("MCS_PROGRESS_LABEL"),
                "mcp", false, new EPTypeShared(), IMFilter.getDefaultSearchMode("MCAP")));


        // DA and TM are internal columns with empty names that carry the configured date and time
        // types from the types map.
        dom.addElem("DA", new ColIdElem("DA", "", null, true,
                types.get("date.IMTypeDA"), IMFilter.getDefaultSearchMode("DA")));
        dom.addElem("TM", new ColIdElem("TM", "", null, true,
                types.get("date.IMTypeTM"), IMFilter.getDefaultSearchMode("TM")));

        return dom;
    }

    /**
     * Maps each action provider's virtual table name to its columns, asking each provider for its
     * column list for this session and request. Providers are created anew on each call, and a
     * getDomains call reaches this twice, once through getDomainTables and once through
     * getDomainColIds.
     */
    private static Map<String, DomainColId> getListButtonColIds(HttpServletRequest threadLocalRequest, Session session) {
        Map<String, DomainColId> result = new HashMap<>();

        List<ActionProvider> providers = new ArrayList<>(Arrays.asList(new ActionProvider[]{
                new WorklistActionProvider(),
                new FolderListActionProvider(),
                new DoctypeListActionProvider(),
                new CorrectionsExpiredActionProvider(),
                new OtherListsActionProvider(ListType.OTHERLISTS_WORKLIST),
                new GroupOrdersActionProvider(),
                new UserAccountsActionProvider(),
                new GroupsActionProvider(),
                new ArchiveActionProvider(),
                new TaskListActionProvider(),
                new McsActionProvider(),
                new NukedStudiesActionProvider()
        }));

        for (ActionProvider ap : providers) {
            DomainColId domainColId = new DomainColId();
            for (ColIdElem colIdElem : ap.getColIdList(session, threadLocalRequest))  {
                domainColId.addElem(colIdElem.getColId(), colIdElem);
            }

            // Keyed by internal name; a provider whose name repeats an earlier one would replace
            // that entry.
            result.put(ap.getVirtualTableInternalName(), domainColId);
        }

        return result;
    }

    /**
     * Turns each column's IMType class name into the form used as a key in the types map:
     * "mellevex.types.string.IMTypePN" becomes "string.IMTypePN". Classes outside that package
     * keep their full name and so match no key.
     */
    private static DomainDataType getDomainDataType() {
        DomainDataType dom = new DomainDataType();
        // Names of classes outside ORIG_PACKAGE are stored in full.
        Map<String, Class<?>> types = IMType.getTypes();
        for (String colId : types.keySet()) {
            String name = types.get(colId).getName();
            if (name.startsWith(ORIG_PACKAGE)) {
                name = name.substring(ORIG_PACKAGE.length());
            }
            dom.addElem(colId, new DataTypeElem(name));
        }
        return dom;
    }

    /**
     * Twelve localized month names in calendar order: index 0 is January and index 11 is December.
     */
    private static String[] getDomainMm2monthss() {
        return new String[]{
                LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_JAN"),
                LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_FEB"),
                LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_MAR"),
                LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_APR"),
                LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_MAY"),
                LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_JUN"),
                LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_JUL"),
                LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_AUG"),
                LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_SEP"),
                LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_OCT"),
                LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_NOV"),
                LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_DEC")};
    }

    /**
     * Splits the status values assigned by IMTypeos into order statuses (negative numbers) and
     * study statuses (zero and above), each paired with its displayed value, under localized group
     * labels. Returns null when IMTypeos has no assign values.
     */
    private static DomainStatus getDomainStatus() {
        // A validation message from IMTypeos is only logged, and the domain is still built.
        String strErrMessage = IMTypeos.getValidateErrorResultMessage();
        if (strErrMessage != null && !strErrMessage.isEmpty()) {
            Helper.ERRORLOG("EPGeneralService.getDomainStatus()",
                    "Validate error message: " + IMTypeos.getValidateErrorResultMessage());
        }

        DomainStatus domainStatus = new DomainStatus();
        StatusElem statusElem = new StatusElem();
        statusElem.setOrderGroupLabel(LocalizedMessage.getSimpleMessage("GENERIC_ORDER", true));
        statusElem.setStudyGroupLabel(LocalizedMessage.getSimpleMessage("termSTUDY", true));

        String [] statusAssignValues = IMTypeos.getStatusAssignValues();

        if( statusAssignValues == null) {
            return null;
        }

        // The TreeMap sorts by numeric value rather than text. For example, values "20", "-5", "x"
        // and "100" give the order status "-5" and the study statuses "20" then "100". "x" is
        // dropped because it does not parse. Values with the same number, such as "7" and "07",
        // collapse to the last one seen.
        TreeMap<Integer, String> statusMap  = new TreeMap<>();
        for( String statusAssignValue : statusAssignValues )
        {
           try
           {
              Integer num = Integer.parseInt(statusAssignValue);
              statusMap.put(num, statusAssignValue);
           }
           catch( Throwable th )
           {

           }
        }
        Set<Integer> keys = statusMap.keySet();
        for (Integer status : keys) {
            String strStatus = statusMap.get(status);
            // Negative numbers mark order statuses; zero and above go to study statuses.
            if( status < 0 )
            {
                statusElem.addOrderStatus(strStatus,
                        IMTypeos.getDisplayedValue(strStatus));
            } else
            {
                statusElem.addStudyStatus(strStatus,
                        IMTypeos.getDisplayedValue(strStatus));
            }
        }
        // The single status element is stored under the empty key.
        domainStatus.addElem("", statusElem);
        return domainStatus;
    }

    /**
     * Each archive name serves as both key and label.
     */
    private static DomainString getDomainArchives() {
        DomainString dom = new DomainString("archives");
        String[] archives = new IMTypeRSRC().enumValues(new ArchivesFieldManagerImpl(ArchivesFieldManager.MODE.QR_ARCHIVES,
                ArchivesFieldManager.ISSUER.LOCAL));
        if (archives == null) {
            return null;
        }
        for (String arch : archives) {
            dom.addElem(arch, arch);
        }
        return dom;
    }

    /**
     * The values are message keys, held in a DomainStringToLocalize rather than resolved to text
     * here.
     */
    private static DomainString getDomainPatientSex() {
        DomainString dom = new DomainStringToLocalize();
        dom.addElem("F", "EPSERV_FEMALE");
        dom.addElem("M", "EPSERV_MALE");
        dom.addElem("O", "EPSERV_OTHER");
        return dom;
    }

    /**
     * DoctypeToolbox returns a TreeMap, so doctypes are added in key order; entries with a null
     * key or value are skipped.
     */
    private static DomainString getDomainDoctype() {
        DomainString dom = new DomainString();
        TreeMap<String,String>alldoc = DoctypeToolbox.getAllDoctypes();
        for (Map.Entry<String, String> entry : alldoc.entrySet()) {
        	if (entry.getKey()!=null &&entry.getValue()!=null)
                dom.addElem(entry.getKey(),entry.getValue());
        }
        return dom;
    }

    private static DomainString getDomainModality() {
        DomainString dom = new DomainString();
        // Requires the MODA column's type to be an IMTypeMODA; any other type makes this cast
        // throw ClassCastException.
        IMTypeMODA moda = (IMTypeMODA) IMType.getTypeForColid("MODA");
        for (String modality : moda.enumValues()) {
            dom.addElem(modality, modality);
        }
        return dom;
    }

    /**
     * Priority codes are fixed; their labels are localized again on each call.
     */
    private static DomainString getDomainPriority() {
        DomainString dom = new DomainString();
        dom.addElem("10",
                LocalizedMessage.getSimpleMessage("IMTYPEPR_HIGH"));
        dom.addElem("20",
                LocalizedMessage.getSimpleMessage("IMTYPEPR_MEDIUM"));
        dom.addElem("30",
                LocalizedMessage.getSimpleMessage("IMTYPEPR_LOW"));
        return dom;
    }

    /**
     * Gathers user preferences, attachment settings and the first day of the week into one config
     * domain, and returns null when nothing was added. An OwnXMLParseException from reading the
     * first day of the week propagates to the caller, after the other entries have already been
     * added.
     */
    private static DomainString getDomainConf(Session session) throws OwnXMLParseException {

        DomainConfig dom = new DomainConfig();
        addDomainUserPreference(session, dom);
        addDomainAttachmentConfig(dom);

        addDomainFirstDayOfWeek(dom, session);

        return dom.getSize() > 0 ? dom : null;
    }

    /**
     * Reduces a configured time format to a pattern by its length alone: under 5 characters gives
     * "", 5 to 7 gives "hh:mm", 8 or more gives "hh:mm:ss", and null stays null. For example,
     * "HH:mm" (5 characters) gives "hh:mm" and "HH:mm:ss" (8 characters) gives "hh:mm:ss".
     */
    private static String convertTimeFormat(String timeFormat) {
        String newFormat = null;
        if (timeFormat != null) {
            if (timeFormat.length() < 5) {
                newFormat = "";
            } else if (timeFormat.length() < 8) {
                newFormat = "hh:mm";
            } else {
                newFormat = "hh:mm:ss";
            }
        }
        return newFormat;
    }

    /**
     * Adds the resolved user preferences, loaded by user id and primary group, under their config
     * keys. The two "SysDef" entries carry the server's default theme and the default icon scheme
     * (lowercased), next to the user's own theme and icon scheme.
     */
    private static void addDomainUserPreference(Session session, DomainConfig domain) {
        PreferenceManager pm =
                PreferenceManager.loadUserPreferences(session.getUser().getUserId(), session.getUser().getPrimaryGroupId(), false);

        PreferenceManager pms =  PreferenceManager.loadServerPreferences();
        String serverDefaultTheme = pms.getResolvedValue(PreferenceEnum.THEME);

        domain.addElem("config.iconSchemeSysDef", ThemeManagerToolbox.getDefaultIconScheme().toString().toLowerCase());
        domain.addElem("config.colorSchemeSysDef", serverDefaultTheme);
        domain.addElem("config.colorScheme", pm.getResolvedValue(PreferenceEnum.THEME));
        domain.addElem("config.iconScheme", pm.getResolvedValue(PreferenceEnum.ICON_SCHEME));

        domain.addElem("config.startPage", pm.getResolvedValue(PreferenceEnum.DEFAULT_PAGE));

        domain.addElem("config.userLanguage", pm.getResolvedValue(PreferenceEnum.LANGUAGE));

        domain.addElem("config.animations", pm.getResolvedValue(PreferenceEnum.ANIMATIONS));

        domain.addElem("config.worklistAutorefresh", pm.getResolvedValue(PreferenceEnum.WORKLIST_AUTO_REFRESH));
        domain.addElem("config.worklistPolltime", pm.getResolvedValue(PreferenceEnum.WORKLIST_POLLTIME));
        domain.addElem("config.dashboardPolltime", pm.getResolvedValue(PreferenceEnum.DASHBOARD_POLLTIME));
        domain.addElem("config.confirmLogoout", pm.getResolvedValue(PreferenceEnum.LOGOUT_CONFIRM));

        domain.addElem("config.multilineIcons", pm.getResolvedValue(PreferenceEnum.MULTILINE_ICONS));
        domain.addElem("config.autoOpen", pm.getResolvedValue(PreferenceEnum.AUTO_OPEN));
        domain.addElem("webviewer_enable_window_open", pm.getResolvedValue(PreferenceEnum.WEBVIEWER_ENABLE_WINDOW_OPEN));
    }

    /**
     * Scan settings: the target type, localized alt texts, default doctype names looked up by the
     * codes "DTQD" and "DTQU", and fixed file extensions.
     */
    private static void addDomainAttachmentConfig(DomainConfig domain) {
        domain.addElem("config.scan.type", AttachmentManager.getScanTargetType());

        domain.addElem("config.scan.jpgAltText", LocalizedMessage.getSimpleMessage("SCAN_JPG_ALT_TEXT"));
        domain.addElem("config.scan.pdfAltText", LocalizedMessage.getSimpleMessage("SCAN_PDF_ALT_TEXT"));
        domain.addElem("config.scan.uploadAltText", LocalizedMessage.getSimpleMessage("UPLOAD_ALT_TEXT"));

        domain.addElem("config.scan.doctypeDefault", AttachmentManager.getDefaultDoctypeName("DTQD"));
        domain.addElem("config.scan.doctypeDefaultUpload", AttachmentManager.getDefaultDoctypeName("DTQU"));

        domain.addElem("config.scan.jpg", "jpg" );
        domain.addElem("config.scan.pdf", "pdf" );
    }

    /**
     * Added only when the user's tag yields a value. The key has no "config." prefix, unlike the
     * other entries here.
     */
    private static void addDomainFirstDayOfWeek(DomainConfig domain, Session session) throws OwnXMLParseException {

        String day = new ConfigIOFirstDayOfWeek().loadUserTagString(session, true);

        if (day != null) {
            domain.addElem("configFirstDayOfWeek", day);
        }
    }

    /**
     * Copies each name/tag pair of the user's name format as the name and the string value. Every
     * tag is cast to TagString, so a tag of another type throws ClassCastException. A parse error
     * is printed and leaves the domain empty, so the method returns null, just as it does when no
     * format exists.
     */
    private static DomainString getDomainConfNameFormat(Session session)
    {
        DomainString dom = new DomainString("config.multi.NameFormat");
        try
        {
            NameFormat rec = ConfigIONameFormat.INSTANCE.loadUserTag(session, true);
            if (rec != null) {
                for (NameTagPair pair : rec.getAllList()) {
                    dom.addElem(pair.getName(), ((TagString) pair.getTag()).getValue());
                }
            }
        }
        catch (OwnXMLParseException e) {
            e.printStackTrace();
        }

        return dom.getSize() > 0 ? dom : null;
    }

    /**
     * Builds the right-key domain with a session-localized label for each right. If reading rights
     * throws a SessionException, the error is logged and an empty rights array is used, so the
     * domain holds whatever IMTypeRightKey yields for no rights.
     */
    private static DomainString createDomainForUserRights(Session session)
    {
        String[] rightArray = new String[0];
        try {
            Set<String> rights = ServiceContainer.getUserManager().getAllRights(session.getEnvelope(), false);
            rightArray = rights.toArray(new String[rights.size()]);
        } catch (SessionException e) {
            Helper.EXCEPTIONLOG(e);
        }
        IMTypeRightKey type = new IMTypeRightKey(rightArray);
        DomainUserRight ds = new DomainUserRight();
        for (String item : type.enumValues()) {
            ds.addElem(item, type.displayText(session, item));
        }
        return ds;
    }

    /**
     * Resolves a column's type descriptor. It first checks for an entry stored under the column id
     * itself, which only the enforced-list path puts into types. Otherwise it takes the column's
     * short class name, or the VR's if the column has none, and looks that up in types; if nothing
     * matches, it returns a new plain EPTypeShared. For example, a column mapped to
     * "string.IMTypePN" gets the shared PN instance, while a class outside the stripped package
     * matches no key.
     */
    private static EPTypeShared getTypeFor(DomainDataType domain, String colId, String vr,
                                           Map<String, EPTypeShared> types)
    {
        EPTypeShared ret = null;
        if (types.containsKey(colId)) {
            return types.get(colId);
        }

        String className = domain.getOrigType(colId);
        // The VR is tried only when the column id itself has no data-type entry.
        if (className == null && vr != null) {
            className = domain.getOrigType(vr);
        }
        if (className != null) {
            ret = types.get(className);
        }
        // A fallback instance is new on each call, so flags set on it affect only that column.
        if (ret == null) {
            ret = new EPTypeShared();
        }

        return ret;
    }

}
