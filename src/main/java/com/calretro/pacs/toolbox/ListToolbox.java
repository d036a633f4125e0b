/*
 * Assembles the data behind the web client's list screens and study detail panels. getList is the
 * main path: it merges a caller's ListElem with the per-type defaults from getDefaultList, fills a
 * table descriptor and parameters through the TableBrokerFacade, picks a field manager and result
 * for the list type, then renders one page into a TableRecord. Static helpers convert saved
 * GuiList XML objects (filters, sorts, layouts, condition backgrounds) to and from the in-memory
 * ListElem form. Other methods resolve study lock states, group and ungroup orders, start archive
 * retrieves, build tech-view data, purge previews and viewer open contexts, and convert object
 * data to and from its RMI form. The class keeps no per-instance state; each call fetches the
 * broker from the Connector singleton and works only on its arguments.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.ActionCell;
import com.calretro.pacs.app.broker.table.internals.ColumnImpl;
import com.calretro.pacs.app.broker.table.internals.Limited;
import com.calretro.pacs.app.broker.table.internals.MediaProgressAction;
import com.calretro.pacs.app.broker.table.internals.SeparatorTopCell;
import com.calretro.pacs.app.broker.table.internals.SimpleHeader;
import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TableImpl;
import com.calretro.pacs.app.broker.table.internals.TableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.action.DcDelete;
import com.calretro.pacs.app.broker.table.internals.imtables.ArchivesFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.ArchivesResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.CollectedLogsResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.DBLDSWrapperNatSqlResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.DBLogsResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.ListsTopCell;
import com.calretro.pacs.app.broker.table.internals.imtables.NukedStudiesFieldManagerImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.NukedStudiesMergeTextFileResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.QCMergeAction;
import com.calretro.pacs.app.broker.table.internals.imtables.UsersResult;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistPropertiesImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistResultImpl;
import com.calretro.pacs.app.broker.table.internals.imtables.WorklistTableParamsImpl;
import com.calretro.pacs.app.broker.table.internals.objectresult.GroupResult;
import com.calretro.pacs.common.actions.ActionProvider;
import com.calretro.pacs.common.interfaces.AkacFacade;
import com.calretro.pacs.common.interfaces.action.Action;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.list.UserList;
import com.calretro.pacs.common.interfaces.result.ArchivesResult;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperNatSqlResult;
import com.calretro.pacs.common.interfaces.result.DBLDSWrapperSqlResult;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.result.SQLResult;
import com.calretro.pacs.common.interfaces.table.ArchivesFieldManager;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.IMBaseFieldManager;
import com.calretro.pacs.common.interfaces.table.IMFieldManager;
import com.calretro.pacs.common.interfaces.table.Table;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.common.interfaces.table.TableProperties;
import com.calretro.pacs.common.interfaces.table.TopCell;
import com.calretro.pacs.common.interfaces.table.WorklistTableParams;
import com.calretro.pacs.common.libs.RequestInfo;
import com.calretro.pacs.common.libs.SessionStore;
import com.calretro.pacs.common.libs.ViewerOpenContext;
import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.intracom.cmds.Ping;
import com.calretro.pacs.intracom.cmds.Reheat;
import com.calretro.pacs.modules.gwt.datastructure.list.ViewerContext;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;
import com.calretro.pacs.modules.gwt.descriptors.EvoDefaults;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;
import com.calretro.pacs.modules.gwt.descriptors.domain.FilterElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlCondList;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutCell;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutCol;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutElem;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutList;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.worklist.WlLayoutRow;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlData;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterXmlFiltertype;
import com.calretro.pacs.modules.gwt.descriptors.image.KeyImg;
import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldOrder;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ListUpdateType;
import com.calretro.pacs.modules.gwt.descriptors.list.Order;
import com.calretro.pacs.modules.gwt.descriptors.list.OrderGroupSelection;
import com.calretro.pacs.modules.gwt.descriptors.list.QCMergeChanges;
import com.calretro.pacs.modules.gwt.descriptors.list.ResultElem;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.params.CorrectionsListParams;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;
import com.calretro.pacs.modules.gwt.descriptors.list.params.LogsListParams;
import com.calretro.pacs.modules.gwt.descriptors.list.params.UserAccountListParams;
import com.calretro.pacs.modules.gwt.descriptors.list.params.WorkListParams;
import com.calretro.pacs.modules.gwt.descriptors.prior.PriorRec;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.SharedFilterStringPart;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.UserPropsInterface;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy.RetrieveLocation;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.retrieve.RetrieveResult;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.DocumentIcon;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.ObjectData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.SeriesData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.StudyRecordRow;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.TechViewData;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.webviewer.WebViewerData;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.modules.gwt.helper.CaseInsensitiveSort;
import com.calretro.pacs.modules.gwt.session.right.EffectiveRight;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.serverrole.Role;
import com.calretro.pacs.serverrole.ServerRole;
import com.calretro.pacs.serverrole.config.HostConfig;
import com.calretro.pacs.serverrole.config.StreamConfig;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.StudyQuickviewEvent;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.ViewerSession;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.store.EPDBConnector;
import com.calretro.pacs.store.RegistrationDBConnector;
import com.calretro.pacs.store.SmartPreparedStatement;
import com.calretro.pacs.util.XmlDropManager;
import com.calretro.pacs.util.macroresolver.DropXmlContainer;
import com.calretro.pacs.util.macroresolver.MiscMacroType;
import com.calretro.pacs.util.macroresolver.StudyMacroResolver;
import com.calretro.pacs.viewer.generate.generatedFiles.ConditionBackground;
import com.calretro.pacs.viewer.generate.generatedFiles.GuiList;
import com.calretro.pacs.viewer.generate.generatedFiles.KeyValueElem;
import com.calretro.pacs.viewer.generate.generatedFiles.LayoutCell;
import com.calretro.pacs.viewer.generate.generatedFiles.LayoutElem;
import com.calretro.pacs.viewer.generate.generatedFiles.LayoutList;
import com.calretro.pacs.viewer.generate.generatedFiles.ListDescription;
import com.calretro.pacs.viewer.generate.generatedFiles.WlFilter;
import com.calretro.pacs.viewer.generate.generatedFiles.WlSort;
import com.calretro.pacs.viewer.reader.configs.ConfigIOSpeechRecog;
import com.calretro.rmisubstitute.RMIContext;
import com.calretro.rmisubstitute.RMIException;
import com.calretro.rmisubstitute.call.singlestudy.GetPurgePreviewObjectDataCall;
import com.calretro.rmisubstitute.call.singlestudy.QCMergeCall;
import com.calretro.rmisubstitute.param.archive.ForceMode;
import com.calretro.rmisubstitute.param.dotcom.RmiObjectData;

import mellevex.archive.ArchiveRetrieve;
import mellevex.dcprocessing.GroupOrders;
import mellevex.dotcom.DotcomConfig;
import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.exception.IMMultipleMountException;
import mellevex.filters.IMFilterPNString;
import mellevex.filters.IMFilterString;
import mellevex.filters.IMFilterStringBase;
import mellevex.filters.IMFilterStringPart;
import mellevex.http.rmi.RMISubstitute;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.AttachmentManager;
import mellevex.jsputil.Defs;
import mellevex.jsputil.MCSToolbox;
import mellevex.jsputil.PriorToolbox;
import mellevex.jsputil.QCMerge;
import mellevex.jsputil.QuickViewIconPrinter;
import mellevex.jsputil.QuickViewImages;
import mellevex.jsputil.ReportToolbox;
import mellevex.jsputil.StudyToolbox;
import mellevex.jsputil.ViewAttachments;
import mellevex.jsputil.WorklistToolbox;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.repohandler.Repository;
import mellevex.repohandler.StudyRepositoryWrapper;
import mellevex.taskd.IMScriptContext;
import mellevex.types.IMType;
import mellevex.types.date.TimeStamp;
import mellevex.types.enumeration.IMTypeos;
import mellevex.types.string.IMTypePANM;
import mellevex.types.string.IMTypePN;
import mellevex.util.Check;
import mellevex.util.Helper;
import mellevex.util.IMKey;
import mellevex.util.LocalizedMessage;
import mellevex.util.StoreState;
import mellevex.util.Syslog;
import mellevex.util.ValTokenizer;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.function.Predicate;

/**
 * Instances carry no fields, so any instance can serve any call; the static helpers can be used
 * without one.
 */
public class ListToolbox {

    /**
     * Case insensitive string comparator.
     */
    public static final Comparator<String> CASE_INSENSITIVE_ORDER = new CaseInsensitiveSort();
    private static final String LOG_IDENTIFICATION = "ListToolbox";

    /**
     * Returns a list of studies.
     * Method needs to be called if the study list is needed to be updated.
     */
    public TableRecord getList(Session session, ListElem listElem, ListParams listParams) throws EPException {
        // Passes ignoreGR as false, so the global restriction applies to the user's query. Only
        // the private overload calls itself with true, to count rows the restriction would hide.
        return getList(session, listElem, listParams, false);

    }

    /**
     * Works in four stages: a rights and MCS gate, merging listElem with the defaults into sort,
     * filters, layout and field list, a switch that installs the list-type-specific field manager
     * and Result on the shared tdesc and tparams, and finally paging the Table into a TableRecord.
     * Page and pageSize may be rewritten inside the switch (WORKLIST and LOGS), so they are
     * applied to tparams only after it. When ignoreGR is true the method is the second pass of the
     * outside-scope check and skips that check itself, which ends the recursion.
     */
    private TableRecord getList(Session session, ListElem listElem, ListParams listParams, boolean ignoreGR) throws EPException {
        ListType listType = listParams.getListType();
        boolean isMCSOK = true;
        // Only the FOLDERS and MCS types depend on the MCS setup: folders need a non-standalone
        // MCS, the MCS list needs a local one. Every other type leaves isMCSOK true.
        switch (listType) {
            case FOLDERS:
                isMCSOK = !MCSToolbox.isStandaloneMCS();
                break;
            case MCS:
                isMCSOK = MCSToolbox.isLocalMCS();
                break;
        }

        // Check rights:
        Predicate<EffectiveRight> rightsNeeded = ListType.getListRequiredRigths(listType);
        // A failed check returns null rather than throwing, so callers must handle a null
        // TableRecord. The log text tells the two causes apart: with isMCSOK true the rights
        // predicate failed, otherwise the MCS condition did.
        if (!isMCSOK || !rightsNeeded.test(session.getRights())) {
            Helper.ERRORLOG(isMCSOK ? "Not enough rights to get list, listtype: " + listType : "MCS problem, listtype: " + listType);
            return null;
        }

        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

        String indexPage = listType.getIndexPage();
        // The defaults are computed even when listElem is given, because filters, sorts, layout,
        // hidden fields and column order fall back to them one by one below. A null listElem is
        // replaced by the defaults as a whole.
        ListElem defaults = ListToolbox.getDefaultList(session, listType);
        if (listElem == null) {
            listElem = defaults;
        }

        // Validation of listElem according to listType:
        ViewModifyValidator.validate(session, listType, listElem);

        // .. here comes listType specific initialization of some variables

        ListDescriptor ld = tb.getListDescriptor(listElem.getListType().getLegacyType(), listElem.getOwner(), listElem.getName());

        TableDescriptor tdesc = null;
        TableProperties tprop = null;
        UserList userList = null;

        Result result = null;
        IMBaseFieldManager fm = null;

        tdesc = tb.getTableDescriptor(indexPage, true, true, true, false);
        tprop = tb.getTableProperties();

        // Fallbacks used below: page 1 when the request has no positive page, 20 rows when the
        // requested size equals the value tested at the pageSize line.
        int defPageSize = 20;
        int defPage = 1;

        // WORKLIST and CORRECTIONS_EXPIRED get worklist table params built for the session; every
        // other type gets plain params. The WORKLIST branch later casts tparams to
        // WorklistTableParams and relies on this choice.
        TableParams tparams = (!ListType.WORKLIST.equals(listType)) && (!ListType.CORRECTIONS_EXPIRED.equals(listType))
                ? tb.getTableParams(ld, false) : tb.getWorklistTableParams(ld, session);

        String sort = null;
        String[] fields = null;

        List<String> compundLists = new ArrayList<>();

        // populate compound lists
        compundLists = listElem.getCompoundLists();
        // The fallback applies only when the list's filters are null; an empty filter list is
        // kept, and the query then runs without filters.
        List<FilterElem> listFilters = (listElem.getFilters() != null) ? listElem.getFilters() : defaults.getFilters();

        // Filter values are decoded into a Properties keyed by column id; see
        // getDecodedFilterProperties for null handling.
        Properties filters = getDecodedFilterProperties(listFilters, "ListToolbox.getList");

        // A null sort on the list means the defaults' sort string is used; getSort produces null
        // for an empty WlSort list, so converted lists without sorts end up here.
        sort = (listElem.getSorts() != null) ? listElem.getSorts() : defaults.getSorts();

        Helper.DEBUG("getTableFields stuff, sort found:" + sort);

        // The list's own layout wins over the default one; the chosen layout is also returned to
        // the client in the TableRecord.
        WlLayoutElem layout = (listElem.getFieldLayout() != null) ? listElem.getFieldLayout() : defaults.getFieldLayout();
        if (layout != null) {
            // An explicit column order on the list is used as is. Otherwise the field list is the
            // union of hidden fields and the layout's column ids; hidden fields come from the
            // defaults first, then from the list, and the LinkedHashSet drops duplicates while
            // keeping that order.
            if (listElem.getColIdOrder() != null && listElem.getColIdOrder().getFieldOrder() != null) {
                fields = listElem.getColIdOrder().getFieldOrder().toArray(new String[0]);
            } else {
                Set<String> hiddenFieldSet = new LinkedHashSet<>();
                hiddenFieldSet.addAll(defaults.getHiddenFields());
                if (listElem.getHiddenFields() != null) {
                    hiddenFieldSet.addAll(listElem.getHiddenFields());
                }
                fields = ListLayout.union(hiddenFieldSet.toArray(new String[0]), ListLayout.getColids(layout));
            }
        } else {
            // Without a layout, a defaults column order object whose field order is null makes the
            // broker supply the index page's default fields. In the other case the list's own
            // column order is preferred and the defaults' order is the fallback.
            if ((defaults.getColIdOrder() != null) && (defaults.getColIdOrder().getFieldOrder() == null)) {
                fields = tb.getDefaultFields(listType.getIndexPage(), session);
            } else {
                fields = (listElem.getColIdOrder() != null && (listElem.getColIdOrder().getFieldOrder() != null))
                        ? listElem.getColIdOrder().getFieldOrder().toArray(new String[0]) : defaults.getColIdOrder().getFieldOrder().toArray(new String[0]);
            }
        }

        // Zero and negative pages become page 1.
        int page = listParams.getCurrentPage() > 0 ? listParams.getCurrentPage() : defPage;
        // Only the value tested here selects the default of 20; zero or other negative values are
        // passed through unchanged.
        int pageSize = (listParams.getPageSize() == -175 ? defPageSize : listParams.getPageSize());
        // origPageSize keeps the size of one client page, since pageSize may grow below for
        // allToPage and update modes; the returned record and the page arithmetic at the end use
        // this value.
        int origPageSize = pageSize;

        // allToPage fetches pages 1 to N in one request: allToPage 3 with a page size of 20 gives
        // 60 rows. The product uses the raw requested page size, not the defaulted one.
        if (listParams.getAllToPage() != 0) {
            pageSize = listParams.getAllToPage() * listParams.getPageSize();
        }

        // Sort levels travel as one newline-separated string; two levels "a\nb" become a
        // two-element array, and a null sort becomes an empty array.
        tparams.setDefaultSort(sort != null ? sort.split("\n") : new String[0]);

        // These request parameter names are passed along with the table parameters.
        String[] extraParams = {"cMore", "cMode", "cBack"};
        tparams.setExtraParams(extraParams);
        // Empty decoded filters are replaced by a fresh empty Properties rather than the same
        // object.
        tparams.setDefaultFilters(filters.isEmpty() ? new Properties() : filters);

        // The id is overridden only when the caller sent one; at the end the id held by tparams is
        // copied back into the record.
        if (listParams.getResultID() != null) {
            tparams.setResultID(listParams.getResultID());
        }
        tdesc.setTableParams(tparams);
        tdesc.setTableProperties(tprop);
        // Sorting uses at most three levels, both here and in the NUKEDSTUDIES inner descriptor
        // and the tech view.
        tdesc.setSortDepth(3);

        // Both flags are set only in the WORKLIST branch and are read after the table is built to
        // decide whether the outside-scope recount runs.
        boolean isOutsideScopePossible = false;
        boolean queryHasAcknowledgement = false;
        switch (listType) {
            case FOLDERS:
                fm = tb.getUserFolderFieldManager();
                tparams.setDefaultFields(fields);
                tdesc.setFieldManager(fm);
                result = tb.getUserFolderResult(tdesc, session);
                break;
            // The MCS list gets an extra trailing "_LAST" column whose cell holds a progress
            // action keyed by the MCID column; MCID is also among the MCS hidden fields and
            // required fields.
            case MCS: {
                fm = EntryLayoutFactory.getDefaultFieldManager(session, "mcs");
                tdesc.setFieldManager(fm);

                MediaProgressAction progressAction = new MediaProgressAction(tdesc, "MCID");
                Action[] actions = new Action[]{progressAction};
                ColumnImpl colLast = new ColumnImpl(
                        new SimpleHeader(LocalizedMessage.getSimpleMessage("MCS_PROGRESS_LABEL")),
                        new ActionCell("MCID", actions), "MCID");
                tdesc.addExtraColumn("_LAST", colLast);

                // The parameters are marked as calculated on demand and set on the descriptor
                // again so that the descriptor holds this MCS-specific state.
                tparams.setDefaultFields(fields);
                // the MCS list fields are calculated on demand
                tparams.setCalcOnDemand();
                tdesc.setTableParams(tparams);

                // The result reads through the MCS entry data source in record mode as the
                // session's user.
                DBLayoutDataSource dblds = (DBLayoutDataSource) EntryLayoutFactory.getDefaultEntryLDS("mcs");
                result = new DBLDSWrapperNatSqlResultImpl(tdesc, dblds, session.getUser(), DBLDSWrapperNatSqlResult.TableMode.RECORD_MODE);

                break;
            }
            case WORKLIST:
                // Outside-scope checks are only possible for worklists; whether the query was
                // acknowledged is looked up with the acknowledgement key carried in the worklist
                // params.
                isOutsideScopePossible = OutsideScopeToolbox.isOutsideScopePossible(session, filters);
                queryHasAcknowledgement = OutsideScopeToolbox.isQueryAcknowledged(session, ((WorkListParams) listParams).getAcknowledgementKey());
                // Worklists expand priors in their list descriptor.
                ld.setExpandMode(Result.ExpandMode.EXP_PRIOR);

                // session.when(...) yields false for sessions that are not ViewerSession
                // instances, so only registered viewer sessions get the longer refresh field list.
                boolean bRegisteredViewer = (Boolean) session.when(ViewerSession.class)
                        .thenReturn(v -> v.isRegisteredViewer()).orElse(false);

                ListUpdateType getWorklistType = listParams.getListUpdateType();
                String[] updateFields;
                // Registered viewers additionally refresh LOAD, PRLD and RPLD; both variants share
                // STAT, NOBJ, NIMG, NSER, SSIZ, ATNM and CPST.
                if (bRegisteredViewer) {
                    updateFields = new String[]{
                        "STAT", "LOAD", "PRLD", "RPLD", "NOBJ", "NIMG", "NSER", "SSIZ", "ATNM", "CPST"
                    };
                } else {
                    updateFields = new String[]{
                        "STAT", "NOBJ", "NIMG", "NSER", "SSIZ", "ATNM", "CPST"
                    };
                }
                // Fast and full updates reload everything the client already shows in one page
                // starting at 1: page 3 with 20 rows becomes page 1 with 60 rows.
                if ((ListUpdateType.FAST_UPDATE.equals(getWorklistType))
                        || (ListUpdateType.FULL_UPDATE.equals(getWorklistType))) {
                    pageSize *= page;
                    page = 1;
                }
                // A fast update queries only the refresh fields; every other mode queries the
                // list's fields joined with the layout's column ids.
                if (ListUpdateType.FAST_UPDATE.equals(getWorklistType)) {
                    fields = updateFields;
                } else {
                    fields = ListLayout.union(fields, ListLayout.getColids(layout));
                }
                tparams.setDefaultFields(fields);
                // In folder view the descriptor is bound to the folder's user and name.
                if (listElem.isFolderView()) {
                    ld.setFolderState(listElem.getFolderUser(), listElem.getFolderName());
                }
                // The worklist-specific defaults below are set through casts that rely on the
                // params chosen above.
                tparams.setDefaultRefreshTime(Defs.refresh);
                ((WorklistTableParams) tparams).setDefaultChangedFirst("false");
                ((WorklistTableParams) tparams).setDefaultPriorityFirst("false");
                ((WorklistTableParams) tparams).fillCompoundLists(compundLists);
                if (ListUpdateType.FAST_UPDATE.equals(getWorklistType)) {
                    ((WorklistTableParams) tparams).setUpdateList(listParams.getUpdateList());
                }

                // Qualification runs only for a fresh query (update type NONE) whose params mark
                // it as NEEDED; it may throw and stop the whole call.
                if ((ListUpdateType.NONE.equals(listParams.getListUpdateType()))
                        && (ListParams.QueryQualifierStatus.NEEDED.equals(((WorkListParams) listParams).getQueryQualifierStatus()))) {
                    // all listType == WORKLIST tparams is an instance of WorklistTableParams
                    WorklistToolbox.qualifyQueryThrowEx(session, (WorklistTableParams) tparams, true);
                }

                // The encoded table params and pass fields form the "RelevParams" value handed to
                // the worklist properties.
                String passPars = tparams.getPassParams();
                String relevParams = "&cTableParams=" + Helper.URLEncodeUTF8(passPars) + tparams.getPassFields();

                Properties extraProperties = new Properties();
                extraProperties.setProperty("Rights", session.getRights().getStringRepresentation());
                extraProperties.setProperty("RelevParams", relevParams);

                // tprop is rebuilt from the session's rights string and the relevant parameters.
                tprop = tb.getWorklistProperties(extraProperties);

                fm = EntryLayoutFactory.getDefaultFieldManager(session, "pacsStudy");
                tdesc.setIsUpdating(ListUpdateType.FAST_UPDATE.equals(getWorklistType));
                tdesc.setFieldManager(fm);
                // The worklist result is created through the broker in SQL_11_MODE using the
                // pacsStudy field manager.
                result = tb.getWorklistResult(session, tdesc, DBLDSWrapperNatSqlResult.TableMode.SQL_11_MODE);
                // The global restriction is dropped when the user acknowledged the query, and in
                // the recount pass, where ignoreGR is true, so the recount sees every matching
                // row.
                if ((queryHasAcknowledgement) || (ignoreGR)) {
                    ((DBLDSWrapperSqlResult)result).ignoreGlobalRestriction();
                }

                // getValue is called here for its side effect on the result
                result.getValue(session, "NOTS");

                // The refresh fields chosen above are also registered on the result, including in
                // non-fast modes.
                result.setRefreshingFields(updateFields);

                break;
            case USERS: {
                DBLayoutDataSource dblds = EntryLayoutFactory.getDefaultDBLDS("user", session);
                fm = EntryLayoutFactory.getDefaultFieldManager(session, "user");
                tdesc.setFieldManager(fm);
                tparams.setDefaultFields(fields);

                // The users result gets a login directory under the TMP environment path;
                // isOnlyLoggedIn narrows it to logged-in users.
                String loginPath = IMEnvBase.getEnv("TMP") + "/login";
                // If construction throws, the stack trace is printed and result stays null; that
                // null is then handed to the descriptor after the switch.
                try {
                    result = new UsersResult(session.getUser(), tdesc, dblds, ((UserAccountListParams) listParams).isOnlyLoggedIn(), loginPath);
                    ((UsersResult) result).setRequiredFields(new String[]{"USID", "UNAM", "UGRP", "ULCK"});
                } catch (IMException ex) {
                    ex.printStackTrace();
                }
                break;
            }
            // GroupResult receives the table params directly instead of reading them from the
            // descriptor.
            case GROUPS:
                fm = EntryLayoutFactory.getDefaultFieldManager(session, "group");
                tparams.setDefaultFields(fields);
                tdesc.setFieldManager(fm);
                result = new GroupResult(session);
                result.setTableParams(tparams);
                break;
            case CORRECTIONS_EXPIRED: {
                // A non-empty "more" parameter switches to the "more" variant; null and "" both
                // count as not more.
                String parMore = ((CorrectionsListParams) listParams).getMore();
                tparams.setDefaultFields(fields);
                boolean isMore = ((parMore != null) && (!"".equals(parMore)));
                fm = EntryLayoutFactory.getDefaultFieldManager(session, "pacsStudy");
                tdesc.setFieldManager(fm);

                // The merge action column is added only in the normal variant, keyed by the SYUI
                // column.
                if (!isMore) {
                    QCMergeAction mergeAction = new QCMergeAction(tdesc, "SYUI");
                    Action[] actions = new Action[]{mergeAction};
                    ColumnImpl colLast = new ColumnImpl(
                            new SimpleHeader(LocalizedMessage.getSimpleMessage("QC_INDEX_MATCHING_STUDIES")),
                            new ActionCell("SYUI", actions), "SYUI");
                    tdesc.addExtraColumn("_LAST", colLast);
                }
                // corrections are read from the exports order folder
                result = tb.getCorrectionsResult(session, tdesc, "exporders", isMore);

                // add additional RequiredFields
                String[] origReqFields = ((WorklistResultImpl) result).getRequiredFields();
                // The list type's required fields are appended to those the result already has:
                // [A, B] plus [SYUI] gives [A, B, SYUI]. Duplicates are not removed.
                String[] addedReqFileds = getRequiredFields(listParams).toArray(new String[0]);
                String[] reqFields = Arrays.copyOf(origReqFields, origReqFields.length + addedReqFileds.length);
                System.arraycopy(addedReqFileds, 0, reqFields, origReqFields.length, addedReqFileds.length);
                ((WorklistResultImpl) result).setRequiredFields(reqFields);
                break;
            }
            // The layout name comes from the params and selects both the field manager and the
            // data source; the result is built as the session's profile user.
            case DOCTYPES:
                fm = EntryLayoutFactory.getDefaultFieldManager(session, listParams.getLayout());
                tparams.setDefaultFields(fields);
                tdesc.setFieldManager(fm);
                DBLayoutDataSource dblds2 = EntryLayoutFactory.getDefaultDBLDS(listParams.getLayout(), session);
                DBLDSWrapperNatSqlResultImpl myresult;
                try {
                    myresult = new DBLDSWrapperNatSqlResultImpl(tdesc, dblds2, session.getProfileUser());
                } catch (IMGeneralException ex) {
                    Helper.DEBUG(ex);
                    throw new EPException(ex);
                }
                // DTID and DTUI are always fetched. The result is set on the descriptor here and
                // again after the switch.
                myresult.setRequiredFields(new String[]{"DTID", "DTUI"});
                tdesc.setResult(myresult);
                result = myresult;
                break;
            // The order result gets the GROUPORDERS required field PSYU and the field list that
            // tparams currently holds.
            case GROUPORDERS:
                fm = tb.getOrderFieldManager();
                tparams.setDefaultFields(fields);
                tdesc.setFieldManager(fm);
                result = tb.getOrderResult(fm, tdesc, getRequiredFields(listParams).toArray(new String[0]), tparams.getFields());
                break;
            // Archive lists use the local issuer in QR archives mode; an IMException is wrapped in
            // EPException.
            case ARCHIVE:
                fm = new ArchivesFieldManagerImpl(ArchivesFieldManager.MODE.QR_ARCHIVES, ArchivesFieldManager.ISSUER.LOCAL);
                tparams.setDefaultFields(fields);
                tdesc.setFieldManager(fm);

                try {
                    result = new ArchivesResultImpl(session, tdesc, null);
                } catch (IMException ex) {
                    throw new EPException(ex);
                }
                ((ArchivesResult) result).setRequiredFields(getRequiredFields(listParams).toArray(new String[0]));
                break;
            case NUKEDSTUDIES:

                // The field manager's own fields replace the computed list, so the column order
                // and layout of listElem do not affect this type.
                fm = new NukedStudiesFieldManagerImpl();
                fields = fm.getFields();
                tparams.setDefaultFields(fields);
                tdesc.setFieldManager(fm);

                tdesc.setTableParams(tparams);
                // A second descriptor with its own params copies the filters and sort of the outer
                // params; its page and page size are set to -1, while the outer params, which the
                // table pages through, keep the real paging.
                TableDescriptor tdescInner = tb.getTableDescriptor(indexPage, true, true, true, false);
                TableParams tparamsInner = tb.getTableParams(ld, false);
                tparamsInner.setDefaultFields(fields);
                tparamsInner.setDefaultFilters(tparams.getFilters());
                tparamsInner.setDefaultSort(tparams.getSort());
                tdescInner.setFieldManager(fm);
                tdescInner.setTableParams(tparamsInner);
                tdescInner.setTableProperties(tprop);
                tdescInner.setSortDepth(3);
                tparamsInner.setPage(-1);
                tparamsInner.setPageSize(-1);

                // The merge result reads through the inner descriptor but receives the outer
                // params.
                result = new NukedStudiesMergeTextFileResultImpl(tdescInner);
                result.setTableParams(tparams);
                break;

            // Every OTHERLISTS type maps to a secondary list type; the rights of the session are
            // attached to the user list before its field manager is chosen.
            case OTHERLISTS_WORKLIST:
            case OTHERLISTS_ARCHIVE:
            case OTHERLISTS_CORRECTIONS_EXPIRED:
            case OTHERLISTS_FOLDERS:
            case OTHERLISTS_GROUPORDERS:
            case OTHERLISTS_GROUPS:
            case OTHERLISTS_LOGS:
            case OTHERLISTS_MCS:
            case OTHERLISTS_NUKEDSTUDIES:
            case OTHERLISTS_USERS:

                tparams.setDefaultFields(fields);
                ListType secondaryType = listType.getOtherlistType();

                userList = tb.getUserList();
                userList.setListUserRights(session.getRights());

                // The worklist variant takes its field manager from the user list; the others use
                // a filter-list field manager for the secondary type's legacy code. In both cases
                // tparams.setFields replaces the fields set above with the field manager's fields.
                if (ListType.OTHERLISTS_WORKLIST.equals(listType)) {
                    fm = tb.getUserListFieldManager(userList);
                    tdesc.setFieldManager(fm);
                    tparams.setFields(fm.getFields());
                } else {
                    fm = tb.getUserFilterListFieldManager(secondaryType.getLegacyType());
                    tdesc.setFieldManager(fm);
                    tparams.setFields(fm.getFields());
                }
                result = tb.getUserListResult(tdesc, secondaryType, session);
                break;

            // Logs use the same update handling as worklists: fast and full updates reload pages 1
            // to the current page as one page, and a fast update queries only the four log refresh
            // fields.
            case LOGS:
                ListUpdateType getLogType = listParams.getListUpdateType();
                String[] logupdateFields = new String[]{
                    "JTNT", "JTNS", "JTNF", "JTNR"
                };
                if ((ListUpdateType.FAST_UPDATE.equals(getLogType))
                        || (ListUpdateType.FULL_UPDATE.equals(getLogType))) {
                    pageSize *= page;
                    page = 1;
                }
                if (ListUpdateType.FAST_UPDATE.equals(getLogType)) {
                    fields = logupdateFields;
                } else {
                    fields = ListLayout.union(fields, ListLayout.getColids(layout));
                }
                tparams.setDefaultFields(fields);
                fm = EntryLayoutFactory.getDefaultFieldManager(session, listParams.getLayout());
                tdesc.setFieldManager(fm);
                // if searchstring is not equal to selfID then collected logs
                // else central logs
                Properties filterPrp = tdesc.getFilters();
                // The 0LLS filter names the log server(s) to query.
                String parLogserverQuery = (String) filterPrp.getProperty("0LLS");
                // Logs are collected from child servers unless this server has no id or no
                // children, or the filter names exactly one part equal to this server's id. A
                // query naming the own id alone reads central logs; naming two servers collects.
                boolean collect = true;
                String selfID = DotcomConfig.selfId();
                try {
                    if ((selfID == null) || (DotcomConfig.selfChildren() == null) || (DotcomConfig.selfChildren().length == 0)) {
                        collect = false;
                    } else {
                        IMFilterString fs = new IMFilterString();
                        fs.parseFilterString(parLogserverQuery);
                        SharedFilterStringPart[] parts = fs.getFilterStringParts();

                        if ((parts.length == 1) && (parts[0].getContent(true, true).equals(selfID))) {
                            collect = false;
                        }
                    }
                } catch (IMException e) {
                    // A filter that fails to parse is logged and falls back to central logs.
                    Helper.EXCEPTIONLOG(e);
                    collect = false;
                }
                ((LogsListParams) listParams).setCollect(collect);
                Helper.DEBUG("logresult collect:" + collect);
                // Collected logs also get the fast-update flag; central logs read through the
                // descriptor.
                if (collect) {
                    result = new CollectedLogsResultImpl(fm, tparams, getRequiredFields(listParams).toArray(new String[0]), session, (ListUpdateType.FAST_UPDATE.equals(getLogType)));
                } else {
                    try {
                        result = new DBLogsResultImpl(tdesc, session, getRequiredFields(listParams).toArray(new String[0]), false, false);
                    } catch (IMException ex) {
                        ex.printStackTrace();
                    }
                }
                result.setRefreshingFields(logupdateFields);
                break;
        }
        //here we start the data table retrieval
        tparams.setDefaultPage(page);
        tparams.setDefaultPageSize(pageSize);
        tdesc.setResult(result);

        // The broker builds the table from the descriptor, which now holds params, properties,
        // field manager and result.
        Table table = tb.getTable(tdesc);

        TableRecord tr = new TableRecord();

        // A total-only refresh returns a record holding nothing but allSize; no rows, page or
        // column order are filled.
        if (ListType.WORKLIST.equals(listType) && ((WorkListParams) listParams).isRefreshTotalNumberOnly()) {
            tr.allSize = table.getResultCountAll(session);
            return tr;
        }

        try {
            // Rows for the requested page come as tab-separated content; IO failures become a
            // general error.
            tr.setData(table.getTabSepTableContent(session, pageSize, page));
        } catch (IOException ex) {
            throw EPException.generalError();
        }
        tr.allSize = table.getResultCountAll(session);
        tr.page = page;
        // With allToPage the reported page is corrected when fewer rows exist than the pages
        // before it: origPageSize 20, allToPage 3 gives a threshold of 40; 35 rows report page
        // 35/20 = 1, 10 rows report page 0, and 40 or more report page 3.
        if (listParams.getAllToPage() != 0) {
            if (tr.allSize < ((((listParams.getAllToPage() - 1)) * origPageSize))) {
                tr.page = tr.allSize / origPageSize ;
            } else {
                tr.page = listParams.getAllToPage();
            }
        }
        // The client's single-page size is reported, not the enlarged fetch size.
        tr.pageSize = origPageSize;
        try {
            // The column order sent back is the table's complete field list, which may be longer
            // than the requested fields.
            tr.setColIdOrder(new FieldOrder(table.getCompleteFieldList()));
        } catch (IOException ex) {
            throw EPException.generalError();
        }
        tr.setFieldLayout(layout);

        // Runs the whole query again without the global restriction, including rendering, and
        // flags hidden results when that count is larger: 12 unrestricted rows against 10
        // restricted sets the flag. Skipped when already acknowledged or when this is the recount.
        if (( isOutsideScopePossible ) && 
            (!queryHasAcknowledgement) && (!ignoreGR)){
            TableRecord trwogr = getList(session, listElem, listParams, true);
            tr.setOutsideScopeResultsExists(trwogr.allSize > tr.allSize);
        } else {
            tr.setOutsideScopeResultsExists(false);
        }

        tr.setResultID(tparams.getResultID());
        // Limited results add completeness, a partial message, and an edit-limit flag that is true
        // only for post limits whose limit is not -1.
        if (result instanceof Limited) {
            tr.setComplete(((Limited) result).isComplete());
            tr.setEditLimit(((Limited) result).isPostLimit() && (((Limited) result).getLimit() != -1));
            tr.setPartialMessage(((Limited) result).getMessage());
        }

        // The record keeps a copy of the original list definition the client sent or the defaults
        // chosen for it.
        tr.worklistElem.copyOriginals(listElem);

        return tr;
    }


    /**
     * Each newline-separated entry becomes one WlSort. An empty string yields one WlSort built
     * from "", since split returns a single empty element; a null argument throws
     * NullPointerException.
     */
    public static List<WlSort> getSortList(String sorts) throws OwnXMLParseException {
        List<WlSort> list = new ArrayList<>();
        for (String sort : sorts.split("\n")) {
            list.add(new WlSort(sort));
        }

        return list;
    }

    /**
     * A null list gives empty Properties. Values that decode to null are stored as "", because
     * Properties rejects null values; a repeated column id keeps the last value.
     */
    public static Properties getDecodedFilterProperties(List<FilterElem> filterList, String debugLogId) {
        String value;
        Properties filterProps = new Properties();
        if (filterList!= null) {
            for (FilterElem filter : filterList) {
                value = IMType.getDecodedFilterValue(filter.getValue());
                if (value == null) {
                    value = "";
                }
                filterProps.setProperty(filter.getColId(), value);
            }
        }

        return filterProps;
    }

    /**
     * Returns null for a null list; otherwise copies the colour and calls setFilter once per
     * condition item, in order, converting each through getFilterCondition.
     */
    private ConditionBackground getConditionBackground(WlCondList wlCondList) throws OwnXMLParseException {
        if (wlCondList == null) {
            return null;
        }
        ConditionBackground condBg = new ConditionBackground();
        condBg.setColor(wlCondList.getColor());
        for (ListItemString condItem : wlCondList.getCond()) {
            condBg.setFilter(getFilterCondition(condItem.getKey(), condItem.getValue()));
        }
        return condBg;
    }

    /**
     * Parses the stored condition as filter XML. Search and PN filters keep their type, search
     * mode and parsed condition; any other type keeps the raw condition text. Parse errors become
     * OwnXMLParseException carrying the original message.
     */
    public static WlFilter getFilterCondition(String colid, String cond) throws OwnXMLParseException {
        WlFilter wlFilter = new WlFilter();
        wlFilter.setColid(colid);

        FilterXmlData xmlData ;
        try {
            xmlData = FilterXmlData.createFilterXmlData(cond);
        } catch (EPException ex) {
            throw new OwnXMLParseException("Filter parse error: " + ex.getMessage());
        }
        if (FilterXmlFiltertype.searchfilter.equals(xmlData.getFiltertype()) ||
            FilterXmlFiltertype.pnfilter.equals(xmlData.getFiltertype())) {

            wlFilter.setFiltertype(xmlData.getFiltertype().toString());
            wlFilter.setAdditional(xmlData.getFilterStruct().getSearchMode());
            wlFilter.setCondition(xmlData.getFilterStruct().getCondition(true));

        } else {
            // other filter types are saved as the plain condition
            wlFilter.setCondition(cond);
        }

        return wlFilter;
    }

    /**
     * Converts the in-memory layout tree into its XML form recursively; columns and rows convert
     * each child in order, cells copy column id, optional style and width, and formats. Any other
     * node type returns null, and a null child is still passed to setLayoutelem. getLayoutFromTag
     * performs the reverse conversion.
     */
    public static LayoutElem getLayoutElem(WlLayoutElem wlLayoutElem) throws OwnXMLParseException {
        LayoutElem layoutElem = new LayoutElem();
        if (wlLayoutElem instanceof WlLayoutCol) {
            LayoutList layoutList = new LayoutList();
            for (WlLayoutElem elem : ((WlLayoutCol) wlLayoutElem).getList()) {
                layoutList.setLayoutelem(getLayoutElem(elem));
            }
            layoutElem.setLayoutcol(layoutList);
        } else if (wlLayoutElem instanceof WlLayoutRow) {
            LayoutList layoutList = new LayoutList();
            for (WlLayoutElem elem : ((WlLayoutRow) wlLayoutElem).getList()) {
                layoutList.setLayoutelem(getLayoutElem(elem));
            }
            layoutElem.setLayoutrow(layoutList);
        } else if (wlLayoutElem instanceof WlLayoutCell) {
            // Style and width are set only when present, so absent values stay unset in the XML
            // element.
            LayoutCell layoutCell = new LayoutCell();
            WlLayoutCell wlLayoutCell = (WlLayoutCell) wlLayoutElem;
            layoutCell.setColid(wlLayoutCell.getColId());
            String value;
            if ((value = wlLayoutCell.getLayoutStyle()) != null) {
                layoutCell.setLayoutstyle(value);
            }
            if ((value = wlLayoutCell.getLayoutWidth()) != null) {
                layoutCell.setLayoutwidth(value);
            }
            for (ListItemString item : wlLayoutCell.getFormatList()) {
                layoutCell.setFormat(ListToolbox.getKeyValueElem(item.getKey(), item.getValue()));
            }
            layoutElem.setLayoutcell(layoutCell);
        } else {
            return null;
        }
        return layoutElem;
    }

    public static KeyValueElem getKeyValueElem(String key, String value) throws OwnXMLParseException {
        KeyValueElem format = new KeyValueElem();
        format.setKey(key);
        format.setValue(value);

        return format;
    }

    /**
     * Currently returns no patient folder data.
     */
    public Map<String, PriorRec> getPatientFolderData(Session session, String jSessionId, RequestInfo requestInfo, String baseStudy, boolean baseOnly) throws Exception {

        return null;
    }

    /**
     * Builds a map from each UID to its folder data. With getPatientFolderData as shown every
     * value is null; a UID whose lookup throws is printed and left out, and duplicate UIDs
     * collapse into one key.
     */
    public Map<String, Map<String, PriorRec>> collectPatientFolderData(Session session, String jSessionId, RequestInfo requestInfo, List<String> uids) {

        Map<String, Map<String, PriorRec>> result = new HashMap<>();
        for (String uid : uids) {
            try {
                result.put(uid, getPatientFolderData(session, jSessionId, requestInfo, uid, true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the SYUI column of every row using the record's column order, then replaces the
     * record's lock states with the batch lookup. The data must already be filled and include
     * SYUI.
     */
    public void collectLockStates(Session session, TableRecord tr) throws EPException {
        int syuiIndex = tr.getColIdOrder().getIndex("SYUI");
        List<String> studyUids = new ArrayList<>();
        for (List<String> study : tr.getData()) {
            studyUids.add(study.get(syuiIndex));
        }
        tr.setLockStates(getLockStates(session, studyUids));
    }

    /**
     * A study with no lock descriptor is UNKNOWN; otherwise classification follows the private
     * getLockState rules.
     */
    public LockState getLockState(Session session, String studyUID) throws EPException, RMIException {

        LockDescriptor ld = AkacFacade.getLockInfo(session, studyUID);
        if (ld == null) {
            return new LockState(LockState.State.UNKNOWN, null, null);
        }
        LockState ls = getLockState(session, studyUID, ld);

        return ls;
    }

    /**
     * Queries all UIDs in one batch call but builds the map from a set, so duplicates produce one
     * entry. Any failure of the batch call becomes an EPException; UIDs missing from the answer
     * map to UNKNOWN.
     */
    public Map<String, LockState> getLockStates(Session session, List<String> uids) throws EPException {
        Set<String> studySet = new HashSet<>(uids);

        Map<String, LockDescriptor> ldm;
        try {
            ldm = AkacFacade.getLockInfo(session, uids.toArray(new String[uids.size()]));
        } catch (Exception e1) {
            throw EPException.toEPorGeneral(e1);
        }

        Map<String, LockState> lockMap = new HashMap<>();
        for (String syui : studySet) {

            LockDescriptor ldesc = ldm.get(syui);

            LockState ls = getLockState(session, syui, ldesc);

            lockMap.put(syui, ls);
        }
        return lockMap;
    }

    private LockState getLockState(Session session, String syui, LockDescriptor ldesc) {
        LockState ls;
        if (ldesc == null) {
            Helper.DEBUG("LockDescriptor not found in lockStates result for " + syui);
            ls = new LockState(LockState.State.UNKNOWN, null, null);
        } else if (!ldesc.isLockedEvenMe()) {
            ls = new LockState(LockState.State.NOT_LOCKED, null, null);
        } else {
            User lockUser = null;
            String locker = ldesc.getLockOwner();
            if (locker == null) {
                ls = new LockState(LockState.State.LOCKED_BY_OTHER, null, null);
            } else if (locker.equals(session.getUser().getUserId())) {
                ls = new LockState(LockState.State.LOCKED_BY_YOU, null, null);
            } else if (locker.equals("@system")) {
                ls = new LockState(LockState.State.LOCKED_BY_SYSTEM, locker,
                        LocalizedMessage.getSimpleMessage("MELVILOR_SRVINFO_SYSTEM"));
            } else {
                // The owner literally named "System" is not looked up; a lookup that fails with
                // NotFoundException or SessionException leaves the full name null.
                try {
                    UserManagerFacade um = (UserManagerFacade) Connector.getInstance().get((Caller) UserManagerFacade.Caller);
                    if (!"System".equals(locker)) {
                        lockUser = um.getUserByUserId(session.getEnvelope(), locker);
                    }
                } catch (NotFoundException | SessionException e) { }
                ls = new LockState(LockState.State.LOCKED_BY_OTHER, locker, (lockUser != null) ? lockUser.getFullName() : null);
            }
            ls.setLockAge(ReportToolbox.getLockAge(ldesc.getLockAge()));

        }
        return ls;
    }


    /**
     * Returns split and compound orders list, freshly brought from database
     */
    public List<Order> getGroupedOrders(Session session, String ptsyuid) throws EPException {
        // Reads every order of one group (filter PSYU equal to the group UID) straight from the
        // study table, fetching six display fields plus SYUI as required field. A null UID is
        // rejected before any query.
        if (ptsyuid == null) {
            throw new EPException("PSYUID is null!");
        }
        String[] splitFields = {"DATE", "PANM", "MODY", "BDYP", "PHRF", "DSCR"};
        List<Order> result = new ArrayList<>();

        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        TableParams tp = tb.getTableParams();
        tp.setDefaultFields(splitFields);
        Properties filterProps = new Properties();
        filterProps.setProperty("PSYU", ptsyuid);
        tp.setDefaultFilters(filterProps);
        final IMFieldManager fm = tb.getIMFieldManager(IMEnvBase.getEnv("FIELDSTBL"),
                IMEnvBase.getEnv("TYPESTBL"),
                IMEnvBase.getEnv("STUDYTBL"));

        SQLResult sqlResult = tb.getSQLResult(fm, tp, new String[]{"SYUI"});
        Map<String, FieldRecord> fieldRecordList = new HashMap<>();
        // Field types: DATE becomes a date field, MODY a modality field, the rest text; header
        // names come from the study field manager.
        for (String field : splitFields) {
            fieldRecordList.put(field, new FieldRecord(field == "DATE"
                                                               ? FieldType.DATE
                                                               : (field == "MODY") ? FieldType.MODY : FieldType.TEXT,
                                                       field, fm.getHeaderName(field)));
        }

        // One Order per row, identified by its SYUI and carrying the six display values in fixed
        // order.
        while (sqlResult.next(session)) {
            result.add(new Order( fieldRecordList, sqlResult.getValue(session, "SYUI"),
                    new ResultElem("DATE", sqlResult.getValue(session, "DATE")),
                    new ResultElem("PANM", sqlResult.getValue(session, "PANM")),
                    new ResultElem("MODY", sqlResult.getValue(session, "MODY")),
                    new ResultElem("BDYP", sqlResult.getValue(session, "BDYP")),
                    new ResultElem("PHRF", sqlResult.getValue(session, "PHRF")),
                    new ResultElem("DSCR", sqlResult.getValue(session, "DSCR"))));
        }

        return result;

    }

    /**
     * Collects order UIDs from three sources: members of each selected group (looked up through
     * getGroupedOrders), grouped orders selected directly, and, when reGroup is true, the selected
     * ungrouped orders. A selection of only ungrouped orders is rejected. SQL failures are logged
     * and reported as false.
     */
    public boolean ungroupOrders(Session session, OrderGroupSelection selection, boolean reGroup) throws EPException {
        if (selection.hasOnlyUnGrouped()) {
            throw new UserlandException("Orders are already ungrouped");
        }

        List<String> orders = new ArrayList<>();
        if (selection.hasGroups()) {
            for (String ptsyuid : selection.orderGroups) {
                List<Order> subOrders = getGroupedOrders(session, ptsyuid);
                for (Order o : subOrders) {
                    orders.add(o.getPtsyui());
                }
            }
        }
        orders.addAll(selection.ordersGrouped);

        if (reGroup) {
            orders.addAll(selection.ordersUnGrouped);
        }
        try {
            // GroupOrders receives the reGroup flag along with the collected UIDs.
            boolean succesful = GroupOrders.ungroupOrders(session,orders, reGroup);
            return succesful;
        } catch (SQLException ex) {
            Helper.EXCEPTIONLOG(ex);
            return false;
        }

    }

    /**
     * A single kind of selection needs at least two items: one ungrouped order alone throws.
     * All-grouped selections, and mixed grouped and ungrouped ones without whole groups, go
     * through ungroupOrders with reGroup true. Otherwise group UIDs, grouped and ungrouped orders
     * are passed together; SQL failures become a general error.
     */
    public boolean groupOrders(Session session, OrderGroupSelection selection) throws EPException {
        if (((selection.hasOnlyUnGrouped()) && !(selection.hasMultipleUnGrouped()))
                || ((selection.hasOnlyGrouped()) && !(selection.hasMultipleGrouped()))) {
            throw new UserlandException("Select more than one orders to group");
        } else if (selection.hasOnlyGrouped() || (selection.hasGrouped() && selection.hasUnGrouped() && !selection.hasGroups())) {
            return ungroupOrders(session, selection, true);

        }

        List<String> orders = new ArrayList<>();
        if (selection.hasGroups()) {
            orders.addAll(selection.orderGroups);
        }
        orders.addAll(selection.ordersGrouped);
        orders.addAll(selection.ordersUnGrouped);

        try {
            boolean succesful = GroupOrders.groupOrders(session, orders) ;
            return succesful;
        } catch (SQLException ex) {
            Helper.defaultCatch(ex);
            throw EPException.generalError();
        }
    }

    /**
     * Creates a list of urls for the given studies.
     *
     * @param parGrArray the array of study UIDs
     * @return a list of urls which will be opened to get the images in a multi tab viewer view. (or the AllOpen
     *        dialog)
     */
    public List<String> getStudyBatchOpenURL(Session session, String jSessionId, String httpXHost, String[] parGrArray) throws EPException {
        // Builds one viewer URL per study on the given host, each carrying the URL-encoded study
        // UID and a key derived from the study UID and the session id, in input order.
        List<String> result = new ArrayList<>();

        for (String study : parGrArray) {
            String key = IMKey.genStudyKey(study, session.getSessionId());
            result.add(httpXHost + "/EPVWeb/epvweb/epv?cStudy=" + Helper.URLEncodeUTF8(study) + "&cKey=" + key);
        }

        return result;
    }

    public void prepareStudies(Session session, String jSessionId, String httpXHost, String[] parGrArray) throws EPException {
        try {
            for (String study : parGrArray) {
                // Each study triggers a Reheat command run at the Registration role; the first
                // failure stops the loop and is wrapped, so later studies are not processed.
                Reheat reprocess = new Reheat(session, study);
                reprocess.runAt(Role.Registration);
            }
        } catch (Exception e) {
            throw new EPException(e);
        }
    }


    /**
     * Get a list of key images for a report
     */
    public List<KeyImg> getKeyImages(Session session, String jSessionId, RequestInfo ri, String studyUID) throws EPException {
        // parseReport fills these containers with report results, interpretations and externals
        // for the study.
        Properties results = new Properties();
        Vector<Properties> interpretations = new Vector<Properties>();
        Vector<Properties> externals = new Vector<Properties>();

        int res;
        try {
            res = ReportToolbox.parseReport(session, studyUID, false, results, interpretations, externals);
        } catch (IOException | InterruptedException e) {
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
        // Return codes 1, 0 and negatives are accepted; any other code raises an EPException
        // wrapping a report-reading error.
        if (res == 1 || res <= 0) {

            // The single study URL from getStudyBatchOpenURL is the base for every key image link.
            String wvOpenBaseURL = this.getStudyBatchOpenURL(session, jSessionId, ri.getHttpxHost(), new String[]{studyUID}).get(0);
            List<KeyImg> keyImgList = new ArrayList<KeyImg>();

            for (int i = 0; i < interpretations.size(); i++) {
                String pics = "";
                String picSizes = "";
                if (pics == null || pics.trim().length() == 0) {
                    continue;
                }

                // Image paths and their size lines are paired line by line; a size line needs at
                // least five tokens, of which the fourth and fifth are width and height.
                ValTokenizer images = new ValTokenizer(pics.trim(), '\n');
                ValTokenizer imageSizes = new ValTokenizer(picSizes.trim(), '\n');
                while (images.hasMoreTokens()) {
                    String img = images.nextToken();
                    try {
                        if (imageSizes.hasMoreTokens()) {
                            StringTokenizer st = new StringTokenizer(imageSizes.nextToken());
                            if (st.countTokens() >= 5) {
                                st.nextToken(); //n
                                st.nextToken(); //x
                                st.nextToken(); //y
                                int w = Integer.parseInt(st.nextToken());
                                int h = Integer.parseInt(st.nextToken());

                                KeyImg ki = new KeyImg(img, w, h);
                                // Takes the text after "frame.jsp?f=", its second path segment,
                                // and strips ".jpg": ".../frame.jsp?f=S/IMG1.jpg" gives "IMG1",
                                // which becomes the cKI parameter.
                                String imgid = img.split("frame\\.jsp\\?f=")[1].split("/")[1].split("\\.jpg")[0];
                                ki.webViewerURL = wvOpenBaseURL + "&cKI=" + Helper.URLEncodeUTF8(imgid);
                                keyImgList.add(ki);
                            }
                        }
                    } catch (Throwable e) {
                        // Any failure for one image skips only that image.
                        continue;
                    }
                }

            }

            return keyImgList;

        } else {
            throw new EPException(new IMGeneralException("An error occurred while reading report",
                    "cases/index.jsp",
                    "Error reading report",
                    null));
        }
    }

    /**
     * @return the retrieve result listing the started, moved and skipped studies
     */
    public RetrieveResult retrieve(Session session, IMScriptContext taskContext, Map<String, RetrieveLocation> studies, String target, ForceMode forceMode, String callerDevice) throws UserlandException {

        // Flow: a null session is replaced by a system session; studies already present locally
        // are found when neither caller device nor target is given; missing studies or missing
        // archive rights throw; each remaining study is mapped to a retrieve device and handed to
        // ArchiveRetrieve; the result lists started, moved and skipped studies as localized
        // messages.
        RetrieveResult result = new RetrieveResult();

        if (session == null) {
            Helper.ERRORLOG("session is null!");
            try {
                // If the system login fails it is only logged and session stays null.
                session = LoginServiceToolbox.getSystemSession(new ClassesKeystoreParam());
            } catch (InvalidKeyException | SessionException | KeyStoreException | NoSuchAlgorithmException | CertificateException | UnrecoverableEntryException | SignatureException | IOException ex) {
                Helper.defaultCatch(ex);
            }
        }


        Helper.DEBUG("archive_get caller device:" + callerDevice + "; force mode: " + forceMode);

        // start processing:
        Syslog  slog = new Syslog("archive_get", 0, IMEnvBase.getEnv("LOG_FACILITY"));

        String errMsgID = null;

        // An empty map records an error id; the exception is raised only after the rights check.
        if (studies.isEmpty()) {
            slog.syslog(7, "Missing parameter");
            errMsgID = "ARCHIVE_INDEX_NO_STUDY";
        }

        // The local-presence check runs only for plain retrieves, when there is neither a calling
        // device nor a target.
        if (callerDevice==null && target==null) {
            for (Map.Entry<String, RetrieveLocation> entry : studies.entrySet()) {
                String study = entry.getKey();
                // A study counts as local when the study table has a row for it matching the flag
                // and folder conditions in the query.
                String query = "select STYIUID from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=? and Dcstudy_D='no' and FOLDER=''";
                try (SmartPreparedStatement sps = EPDBConnector.getCachedSps(query)) {
                    sps.setStringArg(1, study);
                    try (ResultSet rs = sps.executeQuery()) {
                        if (rs.next()) {
                            result.addLocalStudy(study, entry.getValue());
                        } else {
                            // Without such a row, the study's store state decides: StageState
                            // "Staged" counts as local when the force mode is not NONE.
                            StoreState storestate = new StoreState(study);
                            storestate.load();
                            if ("Staged".equals(storestate.getAttribute("StageState", "None")) &&
                                    forceMode != ForceMode.NONE) {
                                result.addLocalStudy(study, entry.getValue());
                            }
                        }
                    }
                } catch (Throwable th) {
                    // A failure for one study is logged and that study is treated as not local.
                    Helper.ERRORLOG("archive_get", "Error: " + Helper.throwable2String(th));
                }
            }
            // With force mode NONE local studies are removed from the caller's map, which is
            // modified in place, and reported as skipped later; with any other force mode the
            // local list is cleared, so every study is retrieved.
            if (forceMode == ForceMode.NONE) {
                for (String local : result.getLocalStudies().keySet()) {
                    studies.remove(local);
                }
            } else {
                result.clearLocalStudies();
            }
        }

        // The rights error is assigned after the missing-study error and so replaces it in the
        // message.
        if (!session.getRights().hasRight(PacsRight.Archive)) {
            errMsgID = "ARCHIVE_GET_NO_ACCESS_RIGHTS";
        }

        if (errMsgID != null) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage(errMsgID));
        }

        slog.syslog(7, "(listtoolbox) Studies to be retrieved");
        Properties studyProp = new Properties();
        // Each study is mapped to the device chosen from its source and AE titles; ArchiveRetrieve
        // receives this study-to-device table.
        for (Map.Entry<String, RetrieveLocation> entry : studies.entrySet()) {
            String study = entry.getKey();
            String device = PriorToolbox.getRetrieveDevice(entry.getValue().getSource(), entry.getValue().getAeTitles());
            studyProp.setProperty(study, device);
            slog.syslog(7, "(listtoolbox) Study: " + study + " Device: " + device);
        }

        slog.syslog(7, "(listtoolbox) Start retrieving studies");
        ArchiveRetrieve archiveRetrieve = new ArchiveRetrieve(session, taskContext, callerDevice, forceMode, target);
        String errMsg = archiveRetrieve.getStudies(session, studyProp);

        // A non-null string from getStudies is the error message; null means every request was
        // started.
        if (errMsg != null) {
            throw new UserlandException((String) errMsg);
        }

        // Without a target, each retrieved study gets a "getting" message and each local one a
        // "skipping" message; with a target each study gets a "moving" message naming the target.
        if (target == null) {
            for (Enumeration<?> e = studyProp.propertyNames(); e.hasMoreElements();) {
                String study = (String) e.nextElement();
                result.addSuccess(LocalizedMessage.getCompoundMessage("ARCHIVE_GET_GETTING_STUDY", new Format[]{null}, new Object[]{study}, false));
            }
            for (String study : result.getLocalStudies().keySet()) {
                result.addSkipped(LocalizedMessage.getCompoundMessage("ARCHIVE_GET_SKIPPING_STUDY", new Format[]{null}, new Object[]{study}, false));
            }
        } else {
            for (Enumeration<?> e = studyProp.propertyNames(); e.hasMoreElements();) {
                String study = (String) e.nextElement();
                result.addSuccess(LocalizedMessage.getCompoundMessage("ARCHIVE_GET_MOVING_STUDY", new Format[]{null, null}, new Object[]{study, target}, false));
            }
        }

        return result;
    }

    /**
     * A null GuiList yields null. A list without a description yields a ListElem with null
     * filters, sorts, layout and condition lists and showHeader false. The column order is always
     * null here, so getList falls back to the layout or defaults for the field list.
     */
    public static ListElem convertGuiListToListElem(final GuiList list, final ListType listType, final String userId) throws OwnXMLParseException {
        List<FilterElem> listWorklistElem = null;
        String sorts = null;
        String backgroundColor = null;
        boolean showHeader = false;
        List<WlCondList> condList = null;
        WlLayoutElem layout = null;
        List<String> compLists = null;
        if (list != null) {
            ListDescription desc = list.getListdescription();
            if (desc != null) {
                listWorklistElem = new ArrayList<>();
                List<WlFilter> filterList = desc.getFilterList();
                if (filterList != null) {
                    for (WlFilter wlFilter : filterList) {
                        String colId = wlFilter.getColid();
                        String value  = wlFilter.getFilterValue();
                        // STAT filter values are normalized through getActualStatusValues; a
                        // changed value is written back into the GuiList's filter as well, so the
                        // input object is modified.
                        if ("STAT".equals(colId)) {
                            String newStatusValues = getActualStatusValues(value);
                            if (!newStatusValues.equals(value)) {
                                wlFilter.setCondition(newStatusValues);
                                value = newStatusValues;
                            }
                        }
                        listWorklistElem.add(newFilterElem(colId, value));
                    }
                }

                // An empty sort list becomes null, so getList later uses the default sorts.
                sorts = getSort(desc.getSortList());
                layout = getLayoutFromTag(desc.getLayoutelem());
                backgroundColor = desc.getBackgroundcolor();
                showHeader = desc.isShowheader();
                condList = getCondList(desc.getConditionbackgroundList());
                compLists = desc.getCompoundListString();
            }

            return new ListElem(listType, list.getName(), userId, listWorklistElem, sorts, null, backgroundColor, showHeader, condList, layout, compLists);
        } else {
            return null;
        }
    }

    /**
     * Returns null for a null list; each background becomes one WlCondList with its colour and one
     * condition item per filter, keyed by column id.
     */
    private static List<WlCondList> getCondList(List<ConditionBackground> list) {
        if (list == null)  {
            return null;
        }

        List<WlCondList> wlList = new ArrayList<>();
        for (ConditionBackground bg : list) {
            WlCondList wlCondList = new WlCondList();
            wlCondList.setColor(bg.getColor());
            List<WlFilter> filterList = bg.getFilterList();
            if (filterList != null) {
                for (WlFilter filter : filterList) {
                    wlCondList.setCondItem(filter.getColid(), filter.getCondition());
                }
            }
            wlList.add(wlCondList);
        }

        return wlList;
    }

    /**
     * Rebuilds the in-memory layout tree from XML, checking column, then row, then cell; a null
     * element or an unknown kind returns null, and such nulls are added to their parent as is.
     */
    private static WlLayoutElem getLayoutFromTag(final LayoutElem elem) throws OwnXMLParseException {
        if (elem == null) {
            return null;
        } else if (elem.isTypeLayoutcol()) {
            WlLayoutCol wlCol = new WlLayoutCol();
            for (LayoutElem subElem : elem.getLayoutcol().getLayoutelemList()) {
                wlCol.add(getLayoutFromTag(subElem));
            }

            return wlCol;
        } else if (elem.isTypeLayoutrow()) {
            WlLayoutRow wlRow = new WlLayoutRow();
            for (LayoutElem subElem : elem.getLayoutrow().getLayoutelemList()) {
                wlRow.add(getLayoutFromTag(subElem));
            }

            return wlRow;
        } else if (elem.isTypeLayoutcell()) {
            WlLayoutCell wlCell = new WlLayoutCell();
            LayoutCell cell = elem.getLayoutcell();
            wlCell.setColId(cell.getColid());
            wlCell.setLayoutStyle(cell.getLayoutstyle());
            wlCell.setLayoutWidth(cell.getLayoutwidth());
            for (KeyValueElem item : cell.getFormatList()) {
                wlCell.addFormat(item.getKey(), item.getValue());
            }

            return wlCell;
        } else {
            return null;
        }
    }

    /**
     * Joins the sorts as "<direction value>_<column id>" lines separated by newlines, the format
     * getList splits again. Null or empty lists return null, not "".
     */
    public static String getSort(List<WlSort> list) {
        if (list == null || list.size() == 0) {
            return null;
        } else {
            StringBuffer sb = new StringBuffer();
            for (WlSort sortItem : list) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(sortItem.getSortdirection().getValue()).append('_').append(sortItem.getColid());
            }
            return sb.toString();
        }
    }

    public static String substituteMacros(Session session, String filterDisplay) {

        // Macros are resolved with the session's user properties, created on first use, and the
        // substituted parts are joined with the OR separator.
        return String.join(Const.FILTER_OR, (IMFilterStringPart.doSubstitution(filterDisplay, manageSessionUserProps(session))));
    }

    /**
     * PN-typed columns are parsed with the PN filter parser, others with the plain one; the first
     * filter containing a macro returns true, and an empty list returns false.
     */
    public static boolean hasMacro(List<FilterElem> filterList) throws EPException {
        IMType imType;
        for (FilterElem filterElem : filterList) {
            imType = IMType.getTypeForColid(filterElem.getColId());
            IMFilterStringBase imfs = new IMFilterString();
            if (imType instanceof IMTypePN) {
                imfs = new IMFilterPNString();
            }
            imfs.parseFilterString(filterElem.getValue());
            if (imfs.hasMacro()) {
                return true;
            }
        }

        return false;
    }

    public static ListElem getDefaultList(Session session, ListType listType) {

        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

        ListElem result = new ListElem();
        // For worklists the first shared default element itself is returned after its hidden
        // fields are reset and its owner set to "@system"; no copy is made here, so later calls
        // see any changes a caller makes to it.
        if (ListType.WORKLIST.equals(listType)) {

            result = EvoDefaults.DEF_WORKLIST_ELEMS[0];
            result.setHiddenFields(new ArrayList<>());
            result.setOwner("@system");
            return result;
        }
        // Other types build a fresh ListElem from the broker's default fields, sorts and filters
        // for the type's index page.
        String[] defFields = TableParamsImpl.getDefaultFields(listType, session);
        String[] defSort = tb.getDefaultSorts(listType.getIndexPage());

        Properties defFilters = tb.getDefaultFilters(listType.getIndexPage(), session);
        // Action columns for the list type are prepended to the default fields.
        FieldOrder fieldOrder = new FieldOrder(ActionProvider.prependActionsToFieldList(listType, Arrays.asList(defFields)));
        List<FilterElem> filters = new ArrayList<>();

        for (Map.Entry<Object, Object> entry : defFilters.entrySet()) {
            filters.add(new FilterElem((String) entry.getKey(), (String) entry.getValue()));
        }

        List<String> hiddenFields = new ArrayList<>();
        // Hidden fields are the columns kept in the field order but left out of the layout.
        switch (listType) {
            case MCS:
                hiddenFields = Arrays.asList(new String[]{"MCID", "MCMS"});
                result.setListType(listType);
                break;
            case LOGS:
                // LOGS falls into the corrections case, so its hidden fields end as SYUI only and
                // SYUI is appended to the field order.
                hiddenFields = Arrays.asList(new String[]{"0LID"});
                // falls through to the corrections case
            case CORRECTIONS_EXPIRED:
            case CORRECTIONS_MORE:
                hiddenFields = Arrays.asList(new String[]{"SYUI"});
                fieldOrder.add("SYUI");
                break;
            case GROUPORDERS:
                hiddenFields = Arrays.asList(new String[]{"PSYU"});
                break;
            case OTHERLISTS_WORKLIST:
                hiddenFields = Arrays.asList(new String[]{ColidEnum.LFQN.name(), ColidEnum.HMAC.name(), ColidEnum.FWTA.name(), ColidEnum.LACS.name()});
                break;
            case OTHERLISTS_ARCHIVE:
            case OTHERLISTS_CORRECTIONS_EXPIRED:
            case OTHERLISTS_FOLDERS:
            case OTHERLISTS_GROUPORDERS:
            case OTHERLISTS_GROUPS:
            case OTHERLISTS_LOGS:
            case OTHERLISTS_MCS:
            case OTHERLISTS_NUKEDSTUDIES:
            case OTHERLISTS_USERS:
                hiddenFields = Arrays.asList(new String[]{ColidEnum.LFQN.name()});
                break;
            case ARCHIVE:
                hiddenFields = Arrays.asList(new String[]{"SYUI"});
                break;
        }

        if (ListType.CORRECTIONS_EXPIRED.equals(listType)) {// adds the MTCH field to the default table
            fieldOrder.add("MTCH");
        }
        // With field order [A, DATE, SYUI] and hidden [SYUI], the default layout is one row of A
        // and DATE.
        List<String> fieldsForLayout = new ArrayList<>(fieldOrder.getFieldOrder());
        // only visible fields form the default layout
        fieldsForLayout.removeAll(hiddenFields);
        WlLayoutList layout = EvoDefaults.createLayoutRow(fieldsForLayout.toArray(new String[0]));

        result.setName("default");
        result.setOwner(session.getUser().getUserId());
        result.setColIdOrder(fieldOrder);
        result.setFilters(filters);
        // Sorts are joined with newlines; an empty default sort array gives "".
        result.setSorts(String.join("\n", defSort));
        result.setFieldLayout(layout);
        result.setShowHeader(true);
        result.setHiddenFields(hiddenFields);

        return result;
    }

    /**
     * Types not listed get an empty list. The LOGS list depends on the collect flag getList stores
     * before calling this method.
     */
    private static List<String> getRequiredFields(ListParams listParams) {
        List<String> requiredFields = new ArrayList<>();
        switch (listParams.getListType()) {
            case MCS:
                requiredFields = Arrays.asList(new String[]{"MCID", "MCMS"});
                break;
            case GROUPS:
            case CORRECTIONS_EXPIRED:
                requiredFields = Arrays.asList(new String[]{"SYUI"});
                break;
            case GROUPORDERS:
                requiredFields = Arrays.asList(new String[]{"PSYU"});
                break;
            case LOGS:
                // Only LOGS adds into the initial ArrayList; the other cases replace it with
                // fixed-size Arrays.asList lists.
                boolean collect = ((LogsListParams) listParams).isCollect();
                if (collect) {
                    requiredFields.addAll(Arrays.asList(new String[]{"0LID", "0LLD", "0LTP", "0LTD"}));
                } else {
                    requiredFields.addAll(Arrays.asList(new String[]{"0LID", "0LOI", "0LED"}));
                }
                break;
            case ARCHIVE:
                requiredFields = Arrays.asList(new String[]{"SYUI", "RSRC", "REAE"});
                break;
        }
        return requiredFields;
    }

    private static FilterElem newFilterElem(String colId, String value) {
        return new FilterElem(colId, value);
    }

    /**
     * Null stays null. Quotes are removed first, so a leading "!" inside quotes also counts as a
     * negation and is kept in front. Each ";" entry is mapped through IMTypeos; only adjacent
     * equal mapped values collapse, so values mapping to X;X;Y give "X;Y" while X;Y;X stays as
     * three.
     */
    public static String getActualStatusValues(String statusValues) {

        if (statusValues == null) {
            return null;
        }
        String statusValueList = statusValues.replaceAll("\"", "");
        String pre, values;
        if (statusValueList.startsWith("!")) {
            pre = "!";
            values = statusValueList.substring(1);
        } else {
            pre = "";
            values = statusValueList;
        }
        String prevValue = "";
        StringBuffer sb = new StringBuffer();
        for (String statVal : values.split(";")) {
            String newStatVal = IMTypeos.getSuitableAssignValue(statVal);
            if (!newStatVal.equals(prevValue)) {
                prevValue = newStatVal;
                if (sb.length() > 0) {
                    sb.append(";");
                }
                sb.append(newStatVal);
            }
        }
        return pre + sb.toString();
    }

    /**
     * Asks which server runs the stream role; a failed ping is logged and the id stays null. The
     * web socket URL is the secure or plain one from that host's stream config, or null when no
     * host config is found.
     */
    public WebViewerData getDiagWebViewerData(boolean isSecure) {
        String streamServerId = null;
        Ping ping = new Ping();
        try {
            streamServerId = ping.runAt(Role.Stream);
        } catch (Exception e) {
            Helper.defaultCatch(e);
        }
        HostConfig streamServerConfig = ServerRole.getServerRoleConfig().getHost(streamServerId);
        String wsUrl = null;
        if (streamServerConfig != null) {
            StreamConfig sc = (StreamConfig) streamServerConfig.getRoleConfig(Role.Stream);
            wsUrl = isSecure
                    ? sc.getSecureUrl()
                    : sc.getUrl();
        }
        WebViewerData endResult = new WebViewerData();
        endResult.setStreamServerAddress(wsUrl);
        endResult.setSecure(isSecure);
        return endResult;
    }

    /** Without a request, as the server-side callers (study edit, Hermes) have none. */
    public TechViewData getTechViewData(ListElem listElem, ListParams listParams, String syui, Session session,
            boolean objectsNeeded, boolean logNeeded, String studyKey, boolean convertSerNumDisplay) throws EPException {
        // Passes a null request, which makes the stream URL the non-secure one.
        return getTechViewData(listElem, listParams, syui, session, objectsNeeded, logNeeded, studyKey, convertSerNumDisplay, null);
    }

    /**
     * Flow: refresh the study's object cache, read rights and delete mode, derive page and stream
     * settings, build worklist params from the list definition, query the study row, optionally
     * send a quickview event, narrow the worklist result to this single study and render it as one
     * row, then collect series, objects, documents, attachments and link objects from the quick
     * view data.
     */
    public TechViewData getTechViewData(ListElem listElem, ListParams listParams, String syui, Session session,
            boolean objectsNeeded, boolean logNeeded, String studyKey, boolean convertSerNumDisplay, RequestInfo ri)
            throws EPException {

        // Touching the object cache is best effort; failures are only logged.
        try (RegistrationDBConnector rdbc=RegistrationDBConnector.instance()) {
            rdbc.oDB().touchObjCache(syui);
        } catch (IMException e) {
            Helper.DEBUG("getTechviewData exception calling touchObjCache for " + syui + " " + e.toString());
            // no further action needed
        }

        TechViewData endResult = new TechViewData();

        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        Defs casesDefs = new Defs(session);

        boolean isAdmin = session.getRights().hasAdminRight();
        boolean hasDeleteRight = session.getRights().hasRight(PacsRight.Delete);
        boolean hasDumpRight = session.getRights().hasRight(PacsRight.Dump);
        // Immediate deletion is reported when edit.cfg in the interface directory sets DeleteMode
        // to deleteImmediately.
        endResult.setDeleteImmediate("deleteImmediately".equals(IMEnv.getConfigProperty(IMEnvBase.getEnv("IFACE_VAR") + "/edit.cfg", "DeleteMode")));

        // Computed for the null-listElem case only; filters and sorts then come from the worklist
        // default.
        ListElem defaults = getDefaultList(session, ListType.WORKLIST);

        if (listElem == null) {
            listElem = defaults;
        }

        // Page size and page fall back to Defs.pageSize and 1 when no params exist or their values
        // are zero or negative.
        int pPageSize = Defs.pageSize;
        if (listParams != null) {
            pPageSize = listParams.getPageSize();
            if (pPageSize <= 0) {
                pPageSize = Defs.pageSize;
            }
        }

        int pPage = 1;
        if (listParams != null) {
            pPage = listParams.getCurrentPage();
            if (pPage <= 0) {
                pPage = 1;
            }
        }

        String streamServerId = null;
        Ping ping = new Ping();
        try {
            streamServerId = ping.runAt(Role.Stream);
        } catch (Exception e) {
            Helper.defaultCatch(e);
        }
        // Without a request the non-secure stream URL is chosen.
        boolean isSecure = false;
        if (ri != null) {
            isSecure = ri.isSecure();
        }
        HostConfig streamServerConfig = ServerRole.getServerRoleConfig().getHost(streamServerId);
        String wsUrl = null;
        if (streamServerConfig != null) {
            StreamConfig sc = (StreamConfig) streamServerConfig.getRoleConfig(Role.Stream);
            wsUrl = isSecure
                    ? sc.getSecureUrl()
                    : sc.getUrl();
        }
        endResult.setStreamServerAddress(wsUrl);
        // A missing study key is generated from the study UID and session id.
        endResult.setStudyKey((studyKey != null) ? studyKey : IMKey.genStudyKey(syui, session.getSessionId()));

        // The layout falls back to the first default worklist element's layout; the same layout
        // supplies the study headers returned below.
        WlLayoutElem layout = ((listElem != null) && (listElem.getFieldLayout() != null))
                ? listElem.getFieldLayout()
                : EvoDefaults.DEF_WORKLIST_ELEMS[0].getFieldLayout();
        ListDescriptor ld = tb.getListDescriptor();

        String sort = "";
        String[] fields = new String[0];

        List<String> compoundLists = listElem.getCompoundLists();

        Properties filters = getDecodedFilterProperties(listElem.getFilters(), "ListToolbox.getTechViewData");

        if (listElem.getSorts() != null) {
            sort = (listElem.getSorts());
        }
        if (listElem.isFolderView()) {
            ld.setFolderState(listElem.getFolderUser(), listElem.getFolderName());
        }

        if ((listElem.getColIdOrder() != null) && (listElem.getColIdOrder().getFieldOrder() != null)) {
            fields = listElem.getColIdOrder().getFieldOrder().toArray(new String[0]);
        }

        // Fields are the list's column order joined with the layout's column ids.
        fields = ListLayout.union(fields, ListLayout.getColids(layout));

        // Worklist params are built directly for the cases index page, then filled with the list's
        // filters, sort, paging and compound lists.
        WorklistTableParamsImpl tparams = null;
        try {
            tparams = new WorklistTableParamsImpl(ld, session);
        } catch (Exception e) {
            Helper.DEBUG("cases/index.jsp", Helper.throwable2String(e));
        }
        tparams.setDefaultFields(fields);
        tparams.setDefaults("/cases/index.jsp", ld, session);
        tparams.setFilters(filters);

        if (!sort.isEmpty()) {
            tparams.setSort(sort.split("\n"));
        }
        tparams.setDefaultPage(pPage);
        tparams.setDefaultPageSize(pPageSize);
        tparams.setDefaultRefreshTime(Defs.refresh);
        tparams.setDefaultChangedFirst("false");
        tparams.fillCompoundLists(compoundLists);


        String qvSourceStudy = null;
        boolean qvIsLinkStudy = false;
        String qvOrderID = null;
        // Orders change the result type flag and enable the order attachment section below.
        boolean isOrder = StudyToolbox.isOrder(syui);
        endResult.setOrder(isOrder);

        // The location lookup is done only for its exception: a study mounted more than once is
        // reported as partial.
        try {
            StudyRepositoryWrapper.getLocation(Repository.DICOM, syui);
        } catch (IMMultipleMountException e) {
            endResult.setPartial(true);
            Helper.DEBUG("setpartial for study:" + syui);

        }


        // The descriptor is built by hand for the cases index page, with the worklist refresh
        // configuration and package.
        TableDescriptorImpl tdesc = new TableDescriptorImpl("/cases/index.jsp", true, true, true, true);
        tdesc.setIsUpdating(false);
        tdesc.setRefreshConfigFileName(IMEnvBase.getEnv("CONF") + "/wlrefresh.cfg");

        Properties extraProperties = new Properties();
        extraProperties.setProperty("Rights", session.getRights().getStringRepresentation());
        extraProperties.setProperty("RelevParams", "");
        extraProperties.setProperty("BackParams", "");


        WorklistPropertiesImpl tprop = new WorklistPropertiesImpl(extraProperties);

        FieldManager fm = EntryLayoutFactory.getDefaultFieldManager(session, "pacsStudy");
        tdesc.setTableParams(tparams);
        tdesc.setTablePackage("mellevex.imtables");
        tdesc.setTableProperties(tprop);
        tdesc.setFieldManager(fm);
        tdesc.setSortDepth(3);

        String patientName = null;
        String modality = null;
        String studyDate = null;
        // Reads the study's name, modality, date and source study. With no row the values stay
        // null and the study is not treated as a link study.
        try (SmartPreparedStatement sps = EPDBConnector.getCachedSps("select PNAME, MODALITY, STYDATETIME, OWNERHUB, REPORTST, MAINST, SRCSTUDY from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?")) {
            sps.setStringArg(1, syui);
            try (ResultSet rs = sps.executeQuery()) {
                if (rs.next()) {
                    patientName = rs.getString("PNAME");
                    modality = rs.getString("MODALITY");
                    studyDate = new TimeStamp(rs.getString("STYDATETIME")).getDA_TM();
                    qvSourceStudy = rs.getString("SRCSTUDY");
                    // A study is a link study when its source study differs from its own UID; a
                    // null SRCSTUDY also counts, because equals(null) is false.
                    qvIsLinkStudy = !syui.equals(qvSourceStudy);
                    qvOrderID = syui;
                }
            }
        } catch (SQLException e) {
            Helper.defaultCatch(e);
            throw EPException.generalError();

        }
        // The quickview event carries the study values just read, which are null when the study
        // has no row.
        if (logNeeded) {
            StudyLogInfo studyInfo = new StudyLogInfo();
            studyInfo.setStudyUid(syui);
            studyInfo.setPatientName(patientName);
            studyInfo.setModality(modality);
            studyInfo.setStudyDate(studyDate);
            StudyQuickviewEvent event = StudyQuickviewEvent.createQuickviewEvent("cases_index", session.getUser().getUserId(), session.getSessionId(), studyInfo);
            LogToolbox.sendEvent(event);
        }

        SimpleHeader qvHeader = null;

        List<TopCell> topCell = new ArrayList<>();
        // The top cells are a lists cell and a separator.
        topCell.add(new ListsTopCell(0, tdesc, casesDefs.getUser(), isAdmin, true));

        qvHeader = new SimpleHeader("");
        topCell.add(new SeparatorTopCell(tprop, 0));

        tdesc.setTopCells(topCell.toArray(new TopCell[0]));

        // An acknowledged study bypasses the global restriction for both the list result and the
        // single-study result.
        boolean isAcknowledged = OutsideScopeToolbox.isStudyAcknowledged(session, syui);
        WorklistResultImpl result = null;
        result = new WorklistResultImpl(session, tdesc, tdesc.isUpdating(), true);
        // ATNM appears twice in the refresh fields.
        result.setRefreshingFields(new String[]{
            "STAT", "NOBJ", "NIMG", "NSER", "SSIZ", "ATNM", "ATNM", "p001"
        });

        if (isAcknowledged){
            result.ignoreGlobalRestriction();
        }
        tdesc.setResult(result);
        // setFiltersDirectly returns the filters it replaced, so oldFilters holds the list's
        // filters while the query is narrowed to this study's SYUI.
        tparams.setIncremental(null);
        Properties singleFilterProps = new Properties();
        singleFilterProps.setProperty("SYUI", syui);
        Properties oldFilters = tparams.setFiltersDirectly(singleFilterProps);
        WorklistResultImpl singleResult = new WorklistResultImpl(session, tdesc);
        Helper.DEBUG("studykey:" + studyKey);
        // A study key that passes Check.hasAccess (null means access) lifts the global restriction
        // for this study.
        if (studyKey != null) {
            Check ch = new Check(syui, studyKey);
            if (ch.hasAccess(session, singleResult, false) == null) {
                singleResult.ignoreGlobalRestriction();
                Helper.DEBUG("global rest ignored because of studykey");
            }
        }
        if (isAcknowledged) {
            singleResult.ignoreGlobalRestriction();
        }

        // No row under the single-study filter means the study is missing or not visible, which is
        // reported as a user error.
        if (!singleResult.next(session)) {
            throw new UserlandException(LocalizedMessage.getSimpleMessage("EXCEPTION_CASES_NO_SUCH_STUDY"));
        } else {
            // After the two calls the params hold the single-study filter again, and the
            // descriptor reads from the single-study result.
            tparams.setFiltersDirectly(oldFilters); //if found, we can change tparams now to what the list originally was
            tparams.setFiltersDirectly(singleFilterProps);
            tdesc.setResult(singleResult); //and result

        }

        Table table = new TableImpl(tdesc);


        StudyRecordRow srr = new StudyRecordRow();
        try {
            // Renders just that one row; IO failures become a general error.
            srr = table.getOneRowTable(session);
        } catch (IOException e) {
            Helper.defaultCatch(e);
            throw EPException.generalError();
        }
        srr.setSyui(syui);
        endResult.setStudyHeaders(ListLayout.getColids(layout));

        endResult.setLinkStudy(qvIsLinkStudy);
        endResult.setStudyRecordRow(srr);

        // quick view
        PreferenceManager pm = PreferenceManager.loadUserPreferences(session.getUser().getUserId(), session.getUser().getPrimaryGroupId(), false);
        // The thumbnail size preference has the form "WxH": "128x96" gives width 128 and height
        // 96. A malformed number throws NumberFormatException.
        String parSet = pm.getResolvedValue(PreferenceEnum.QV_THUMBNAIL_SIZE);
        int thex = parSet.indexOf("x");
        if (thex == -1) {
            parSet = PreferenceManager.getHardCodedDefaultValue(PreferenceEnum.QV_THUMBNAIL_SIZE);
            thex = 3;
        } // the hard-coded default has its separator at index 3

        final int thnc = Integer.parseInt(parSet.substring(0, thex));
        final int thnr = Integer.parseInt(parSet.substring(thex + 1));

        endResult.setQvImgWidth(thnc);
        endResult.setQvImgHeight(thnr);

        String pname = result.getValue(session, "PANM");
        IMTypePANM displayPANM = new IMTypePANM();
        pname = displayPANM.displayField(pname, null, result, extraProperties, session);

        Properties linkFilterProps = new Properties();

        // A link study's related entries are its source study; for other studies they are the
        // studies whose SSUI is this study, excluding the study itself through the negated quoted
        // SYUI.
        if (qvIsLinkStudy) {
            qvHeader.setContent("Source Study");

            linkFilterProps.setProperty("SYUI", qvSourceStudy);
        } else {
            qvHeader.setContent("Shortcuts");

            linkFilterProps.setProperty("SSUI", syui);
            linkFilterProps.setProperty("SYUI", "!\"" + syui + "\"");
        }
        tparams.setFiltersDirectly(linkFilterProps);
        new WorklistResultImpl(session, tdesc, true, false);


        QuickViewImages qvImages;
        QuickViewIconPrinter qvIcon;
        try {
            // Quick view data is gathered for the study together with its source study and link
            // status; any failure becomes a general error.
            qvImages = QuickViewImages.rmiCollectQuickViewImages(null, syui, qvSourceStudy, qvIsLinkStudy);
            qvIcon = new QuickViewIconPrinter(null, "", hasDumpRight, hasDeleteRight);
        } catch (ClassNotFoundException | IMException | SQLException | IOException | RMIException ex) {
            Helper.defaultCatch(ex);
            throw EPException.generalError();
        }


        Vector<QuickViewImages.QuickViewSeries> qvSeries = qvImages.getSeries();
        // The total object count comes from a second collection of the study alone and sums each
        // series' object count.
        if (objectsNeeded) {
            int sumObjects = 0;
            QuickViewImages qvImagesTmp;
            try {
                qvImagesTmp = QuickViewImages.rmiCollectForAPI(null, syui, syui);
            } catch (ClassNotFoundException | IMException | SQLException | IOException | RMIException ex) {
                Helper.defaultCatch(ex);
                throw EPException.generalError();
            }

            Vector<QuickViewImages.QuickViewSeries> qvSeriesTmp = qvImagesTmp.getSeries();
            for (QuickViewImages.QuickViewSeries series : qvSeriesTmp) {
                sumObjects += series.getObjectCount();
            }
            endResult.setTotalObjectCount(sumObjects);
        }


        for (QuickViewImages.QuickViewSeries series : qvSeries) {
            SeriesData seriesData = new SeriesData();
            seriesData.setStudyUID(syui);
            seriesData.setDate(series.getDateTime());
            seriesData.setDescription(series.getDescription());
            // The flag decides whether the series number goes into the display field or the id
            // field; only one of them is set.
            if (convertSerNumDisplay) {
                seriesData.setSeriesIDForDisplay(series.getSeriesNumber());
            } else {
                seriesData.setSeriesID(series.getSeriesNumber());
            }
            seriesData.setSeriesUID(series.getSeriesUid());
            seriesData.setModality(series.getModality());
            if (objectsNeeded) {
                for (QuickViewImages.QuickViewObject obj : series.getObjects()) {
                    ObjectData objData = new ObjectData();
                    // Non-image objects get a document icon and instance number; image objects get
                    // one thumbnail frame per frame, numbered from 1, under the source study's
                    // path: file F with 2 frames gives F_1 and F_2 64x64 jpgs.
                    if (obj instanceof QuickViewImages.QuickViewNonImageObject) {
                        QuickViewImages.QuickViewNonImageObject niObj = (QuickViewImages.QuickViewNonImageObject) obj;
                        objData.setType(ObjectData.Type.OTHER);
                        objData.setDocumentIcon(qvIcon.get(niObj.getFileName(), niObj.getSOPClassUID(), niObj.getInstanceNumber(), true));
                        objData.setSopClass(niObj.getSOPClassUID());
                        objData.setSopIUid(niObj.getSOPInstanceUID());
                        objData.setDocumentType(niObj.getDocumentType());
                        objData.setFname(niObj.getFileName());
                        objData.setImageNumber(niObj.getInstanceNumber());
                    } else {
                        QuickViewImages.QuickViewImageObject imgObj = (QuickViewImages.QuickViewImageObject) obj;
                        objData.setType(ObjectData.Type.IMAGE);
                        objData.setFname(imgObj.getFileName());
                        objData.setCols(imgObj.getCols());
                        objData.setRows(imgObj.getRows());
                        objData.setSopClass(imgObj.getSOPClassUID());
                        objData.setSopIUid(imgObj.getSOPInstanceUID());


                        for (int i = 1; i <= imgObj.getFrameCount(); i++) {
                            ObjectData.Frame frame = new ObjectData.Frame("frame.jsp?cRedir=no&f=" + qvSourceStudy + "/"
                                    + imgObj.getFileName() + "_" + i + ".64x64w.jpg");
                            frame.setFName(imgObj.getFileName());
                            frame.setFrameNo(i);
                            objData.addFrame(frame);

                        }

                    }

                    seriesData.addFile(objData);
                }
            }
            endResult.addSeries(seriesData);
        }

        if (objectsNeeded) {

            // Documents are listed only when objects are requested, each with a document icon.
            Vector<QuickViewImages.QuickViewNonImageObject> qvDocs = qvImages.getDocuments();
            List<ObjectData> docs = new ArrayList<>();
            for (QuickViewImages.QuickViewNonImageObject doc : qvDocs) {
                ObjectData objData = new ObjectData();
                objData.setType(ObjectData.Type.OTHER);
                objData.setDocumentIcon(qvIcon.get(doc.getFileName(), doc.getSOPClassUID(), doc.getInstanceNumber(), false));
                objData.setSopClass(doc.getSOPClassUID());
                objData.setSopIUid(doc.getSOPInstanceUID());
                objData.setDocumentType(doc.getDocumentType());
                objData.setFname(doc.getFileName());
                objData.setImageNumber(doc.getInstanceNumber());
                docs.add(objData);

            }

            endResult.setNonImages(docs);

            Vector<QuickViewImages.QuickViewObject> qvAttachments = qvImages.getAttachments();
            List<ObjectData> attachments = new ArrayList<>();
            for (QuickViewImages.QuickViewObject attachment : qvAttachments) {
                ObjectData objData = new ObjectData();

                String docType = attachment.getDocumentType();
                // Attachments whose type the user may not see in the tech view are left out.
                AttachmentManager.ACCESS access = AttachmentManager.getAccess(docType, session.getUser().getUserId(), AttachmentManager.LOCATION.TECHVIEW);
                if (access == AttachmentManager.ACCESS.NO) {
                    continue;
                }

                objData.setFname(attachment.getFileName());
                if (attachment instanceof QuickViewImages.QuickViewNonImageObject) {
                    QuickViewImages.QuickViewNonImageObject niObj = (QuickViewImages.QuickViewNonImageObject) attachment;
                    objData.setType(ObjectData.Type.OTHER);
                    objData.setSopClass(niObj.getSOPClassUID());
                    objData.setSopIUid(niObj.getSOPInstanceUID());
                    objData.setDocumentIcon(qvIcon.get(objData.getFname(), niObj.getSOPClassUID(), niObj.getInstanceNumber(), true));
                } else {
                    QuickViewImages.QuickViewImageObject imgObj = (QuickViewImages.QuickViewImageObject) attachment;
                    objData.setType(ObjectData.Type.IMAGE);
                    objData.setFname(imgObj.getFileName());
                    objData.setSopClass(imgObj.getSOPClassUID());
                    objData.setSopIUid(imgObj.getSOPInstanceUID());
                    objData.setCols(imgObj.getCols());
                    objData.setRows(imgObj.getRows());

                    // Attachment thumbnails use the study's own UID in the path, unlike series
                    // images above.
                    for (int i = 1; i <= imgObj.getFrameCount(); i++) {
                        ObjectData.Frame frame = new ObjectData.Frame("frame.jsp?cRedir=no&f=" + syui + "/"
                                + imgObj.getFileName() + "_" + i + ".64x64w.jpg");
                        frame.setFName(imgObj.getFileName());
                        frame.setFrameNo(i);
                        objData.addFrame(frame);

                    }
                }
                attachments.add(objData);
            }

            // Order attachments are read for orders only. Visible and hidden views are merged into
            // one pass; JPEG views become one frame with their URL as frame 0, PDF views get an
            // icon whose click URL opens the PDF, and a PDF whose icon is null is left out. Other
            // view types are ignored.
            if (isOrder) {
                try {
                    ViewAttachments viewAttachments = ViewAttachments.createAndCollectVA(session, syui, AttachmentManager.LOCATION.TECHVIEW);

                    Vector<ViewAttachments.AttachmentView> allViews = viewAttachments.getVisibleViews();
                    allViews.addAll(viewAttachments.getHiddenViews());

                    for (ViewAttachments.AttachmentView av : allViews) {
                        ObjectData objData = new ObjectData();
                        if (av instanceof ViewAttachments.JpegView) {
                            ViewAttachments.JpegView jv = (ViewAttachments.JpegView) av;
                            objData.setType(ObjectData.Type.ORDERATTIMAGE);
                            objData.setFname(jv.getName());

                            ObjectData.Frame frame = new ObjectData.Frame(jv.getURL());
                            frame.setFName(jv.getName());
                            frame.setFrameNo(0);
                            objData.addFrame(frame);
                            Helper.DEBUG("GetTechViewData order jpg attachment sent, fname:" + jv.getName() + " , URL:" + jv.getURL());
                            attachments.add(objData);
                        } else if (av instanceof ViewAttachments.PdfView) {
                            ViewAttachments.PdfView pv = (ViewAttachments.PdfView) av;
                            objData.setType(ObjectData.Type.ORDERATTPDF);
                            objData.setFname(pv.getName());
                            DocumentIcon icon = qvIcon.get(objData.getFname(), "1.2.840.10008.5.1.4.1.1.104.1", null, true);
                            if (icon != null) {
                                icon.setClickURL(pv.getURL());
                                objData.setDocumentIcon(icon);
                                Helper.DEBUG("GetTechViewData order pdf attachment sent (clickURL set), fname:" + pv.getName() + " , URL:" + pv.getURL());

                                attachments.add(objData);
                            }
                        }
                    }

                } catch (ClassNotFoundException | SQLException | IMException | IOException | RMIException ex) {
                    Helper.defaultCatch(ex);
                    throw EPException.generalError();
                }

            }

            endResult.setAttachments(attachments);


            List<ObjectData> links = new ArrayList<>();
            // Link objects are listed only for link studies and only when the user has the dump
            // right; otherwise the list is empty.
            if (qvIsLinkStudy && hasDumpRight) {
                Vector<QuickViewImages.QuickViewNonImageObject> qvLinkObjs = qvImages.getLinkObjects();
                for (QuickViewImages.QuickViewNonImageObject obj : qvLinkObjs) {
                    ObjectData objData = new ObjectData();
                    objData.setDocumentIcon(qvIcon.get(obj.getFileName(), obj.getSOPClassUID(), obj.getInstanceNumber(), false));
                    objData.setSopClass(obj.getSOPClassUID());
                    objData.setSopIUid(obj.getSOPInstanceUID());
                    objData.setDocumentType(obj.getDocumentType());
                    objData.setFname(obj.getFileName());
                    objData.setType(ObjectData.Type.OTHER);
                    links.add(objData);
                }

            }

            endResult.setLinks(links);

        }

        return endResult;
    }

    /**
     * Only non-order studies on a device without an object table are fetched remotely: the owner
     * device from the study's store state runs the purge-preview call. A missing owner device
     * throws IMException. In every other case null is returned.
     */
    public static ArrayList<ArrayList<RmiObjectData>> checkAndGetRemoteObjectData(Session session, String syui, Map<String, String> filters) throws ClassNotFoundException, IMException, IOException, RMIException {
        if ((!StudyToolbox.isOrder(syui)) && (DotcomConfig.selfDevice().isNoObjectTable())) {// if not order and noobjecttable, collect things from the owner
            StoreState storestate = new StoreState(syui);
            storestate.load();
            String ownerDevice = storestate.getAttribute("OwnerDevice");
            if (ownerDevice == null) {
                throw new IMException("No OwnerDevice is set for study");
            }
            return RMISubstitute.invokeThere(RMISubstitute.createContext(session), ownerDevice, new GetPurgePreviewObjectDataCall(syui, filters, syui));
        }
        return null;
    }

    /**
     * Returns null for a null UID. Rows come ordered by series number, series UID, SOP class,
     * image number and file name; consecutive rows are grouped by series UID for objects with
     * frames and by SOP class for objects without. Rows image S1, image S1, document C give groups
     * [[image, image], [document]]. SQL failures are logged and the groups built so far are
     * returned.
     */
    public static List<List<ObjectData>> getPurgePreviewObjectData(Session session, String syui, Map<String, String> filters) {
        if (syui == null) {
            return null;
        }
        ArrayList<List<ObjectData>> result = new ArrayList<>();
        List<ObjectData> ser = new LinkedList<>();

        Helper.DEBUG("getPurgePreviewObjectData filters: " + Helper.toString(filters));
        Properties filterProp = new Properties();
        // The filters map is copied into Properties for the purge query; a null map throws.
        for (Map.Entry<String, String> entry : filters.entrySet()) {
            filterProp.put(entry.getKey(), entry.getValue());
        }

        String thSize = "256x256";
        int thCols = 256;
        int thRows = 256;

        QuickViewIconPrinter qvIcon = new QuickViewIconPrinter(null, "", false, false);
        try (SmartPreparedStatement sps = DcDelete.getObjectPurgeQuery(
                session, filterProp, syui, " order by SERNUMBER,SERIUID,SOPCLUID,IMNUMBER,FNAME");
             ResultSet rs = sps.executeQuery()){

            String curUid = null;
            while(rs.next()){

                ObjectData objData = new ObjectData();
                String series = rs.getString("SERIUID");
                String fname = rs.getString("FNAME");
                String sopcluid = rs.getString("SOPCLUID");
                int frames = rs.getInt("NOOFFRAMES");
                int cols = rs.getInt("ICOLUMNS");
                int rows = rs.getInt("IROWS");

                fname.replace('.', '_');

                // A frame count of 0 marks a non-image object.
                String uid = frames==0?sopcluid:series;

                if (null==curUid){
                    curUid = uid;
                } else if (!curUid.equals(uid)){
                    // A changed key closes the current group; the last group is added after the
                    // loop if it has entries.
                    curUid = uid;
                    result.add(ser);
                    ser = new LinkedList<>();
                }

                int thnc1 = thCols;
                int thnr1 = thRows;

                float vr = ((float) cols) / ((float) rows);
                if (vr < 1) {
                    thnc1 = (int) (thnc1 * vr);
                }
                if (vr > 1) {
                    thnr1 = (int) (thnr1 / vr);
                }

                objData.setSopClass(sopcluid);

                // Non-images carry an icon and image number; images carry their column and row
                // counts.
                if (0==frames) {
                    //non image
                    String imnumber = rs.getString("IMNUMBER");
                    objData.setType(ObjectData.Type.OTHER);
                    objData.setImageNumber(imnumber);
                    objData.setDocumentIcon(qvIcon.get(fname, sopcluid, imnumber, true));
                } else {
                    objData.setType(ObjectData.Type.IMAGE);
                    objData.setCols(cols);
                    objData.setRows(rows);
                }
                objData.setFname(fname);


                // Each frame points at a 256x256 thumbnail under the study's path, numbered from
                // 1; zero frames add none.
                for (int i = 1; i <= frames; i++) {
                    String imgname = fname + "_" + Integer.toString(i);
                    ObjectData.Frame frame = new ObjectData.Frame();
                    frame.setFName(fname);
                    frame.setFrameNo(i);
                    frame.setSrc("frame.jsp?f=" + syui + "/" + imgname + "." + thSize + "w.jpg");
                    objData.addFrame(frame);

                }

                ser.add(objData);

            }
        } catch (SQLException ex) {
            Helper.defaultCatch(ex);
        }

        if (ser.size()>0){
            result.add(ser);
        }

        return result;
    }

    /**
     * Opens one study with no list, relevants, access keys or prev/next navigation.
     */
    public static ViewerContext createViewerOpenContextForDictate(Session session, String studyId) {
        List<String> studyIds = new ArrayList<>();
        studyIds.add(studyId);
        return ListToolbox.createViewerOpenContext(session, studyIds, null, false, false, false);

    }

    /**
     * Stores a new open context in the session store under a generated id; the client gets only
     * that id and the locale postfix. Access keys are generated per study only when requested,
     * otherwise the map is empty.
     */
    public static ViewerContext createViewerOpenContext(Session session, List<String> studyIds, ListElem theList, boolean openRelev, boolean createAccessKeys, boolean prevNext) {
        SessionStore store = SessionStore.getInstance(session);
        ViewerOpenContext viewerContext = new ViewerOpenContext();
        viewerContext.setOpenWithRelevants(openRelev);
        viewerContext.setContextId(ViewerContextIdGenerator.generate("createViewerOpenContext.studyList", session));
        viewerContext.setStudyList(studyIds);
        viewerContext.setPrevNext(prevNext);
        viewerContext.setTheList(theList);
        Map<String, String> accessMap = new HashMap<>();
        if (createAccessKeys) {
            for (String study : studyIds) {
                accessMap.put(study, IMKey.genStudyKey(study, session.getSessionId()));
            }
        }
        viewerContext.setAccessMap(accessMap);
        store.setViewerOpenContext(viewerContext);
        return new ViewerContext(viewerContext.getContextId(), LocalizedMessage.getActualLocaleAsNamePostfix());
    }

    /**
     * Chooses the open mode from the given ids: image, frame and report index together mean key
     * image; an image alone means image; a series means series; otherwise a single study. The mode
     * name is also part of the context id generation tag.
     */
    public static ViewerContext createViewerOpenContext(Session session, String studyId, String seriesId, String imageId, String frameNo, String reportIndex, boolean createAccessKeys) {
        SessionStore store = SessionStore.getInstance(session);
        ViewerOpenContext viewerContext = new ViewerOpenContext();
        viewerContext.setOpenWithRelevants(false);
        String contextIdGenLogInfo = "study";
        if (imageId != null && frameNo != null && reportIndex != null) {
            contextIdGenLogInfo = "keyImage";
            viewerContext.setStudyImage(studyId, imageId, frameNo, reportIndex);
        } else if (imageId != null) {
            contextIdGenLogInfo = "image";
            viewerContext.setStudyImage(studyId, imageId, frameNo, reportIndex);
        } else if (seriesId != null) {
            contextIdGenLogInfo = "series";
            viewerContext.setStudySeries(studyId, seriesId);
        } else {
            viewerContext.setSingleStudy(studyId);
        }
        viewerContext.setContextId(ViewerContextIdGenerator.generate("createViewerOpenContext." + contextIdGenLogInfo, session));
        Map<String, String> accessMap = new HashMap<>();
        if (createAccessKeys) {
            // Access keys cover the studies the context holds after the mode was set.
            for (String study : viewerContext.getStudyList()) {
                accessMap.put(study, IMKey.genStudyKey(study, session.getSessionId()));
            }
        }
        viewerContext.setAccessMap(accessMap);
        viewerContext.setPrevNext(false);
        viewerContext.setTheList(null);
        store.setViewerOpenContext(viewerContext);
        return new ViewerContext(viewerContext.getContextId(), LocalizedMessage.getActualLocaleAsNamePostfix());
    }

    /**
     * Passes a null context, so a remote merge creates one from the session.
     */
    public static void doQCMerge(Session session, String studyUid, String orderUid, QCMergeChanges changes) throws Exception {
        doQCMerge(null, session, studyUid, orderUid, changes);
    }

    /**
     * A study with no redirect owner is merged locally through QCMerge; SQL failures become a
     * general error. Otherwise the changes are converted field by field into their RMI form and
     * the merge runs on the owner with the shared merge field list.
     */
    public static void doQCMerge(RMIContext context, Session session, String studyUid, String orderUid, QCMergeChanges changes) throws Exception {
        String redirId = StudyToolbox.getRedirectToStudyOwner(studyUid);

        if (redirId == null) {
            QCMerge qcMerge = new QCMerge(session, studyUid, orderUid);
            try {
                qcMerge.doMerge(changes);
            } catch (SQLException ex) {
                Helper.defaultCatch(ex);
                throw EPException.generalError();
            }
        } else {
            Map<String, QCMergeChanges.QCFieldData> data = changes.getData();

            QCMergeCall.RMIQCMergeChanges rmichanges = new QCMergeCall.RMIQCMergeChanges();

            for (String colid : data.keySet()) {
                QCMergeChanges.QCFieldData act = data.get(colid);
                // The source enum is mapped by constant name; a name missing from the RMI enum
                // throws IllegalArgumentException.
                QCMergeCall.RMIQCMergeChanges.FieldSource rmisource = QCMergeCall.RMIQCMergeChanges.FieldSource.valueOf(act.getSource().name());
                rmichanges.addValue(colid, new QCMergeCall.RMIQCMergeChanges.RMIQCFieldData(act.getValue(), rmisource));
            }

            QCMergeCall.Attributes attr = new QCMergeCall.Attributes(studyUid, rmichanges, orderUid, QCMerge.mergeFields);
            RMISubstitute.invokeThere(context == null ? RMISubstitute.createContext(session) : context, redirId, new QCMergeCall(attr));
        }
    }

    /**
     * A null session gives null; otherwise the user properties are created on first use and stored
     * on the session.
     */
    public static UserPropsInterface manageSessionUserProps(final Session session) {

        if (session == null) {
            return null;
        }
        if (session.getUserProps() == null) {
            session.setUserProps(new UserProps(session));
        }
        return session.getUserProps();
    }

    /**
     * Copies each object's fields, type (matched by constant name) and frames into the RMI form
     * while keeping the group structure. Document icons are not copied. Objects with null frames
     * are logged and get no frame count.
     */
    public static ArrayList<ArrayList<RmiObjectData>> convertObjectDataToRMI(List<List<ObjectData>> orig) {

        ArrayList<ArrayList<RmiObjectData>> res = new ArrayList<>();

        for (int sern = 0; sern < orig.size(); sern++) {

            List<ObjectData> origSer = orig.get(sern);

            ArrayList<RmiObjectData> ser = new ArrayList<>();

            for (int objn = 0; objn < origSer.size(); objn++) {

                RmiObjectData newObj = new RmiObjectData();
                ObjectData origObj = origSer.get(objn);
                newObj.setCols(origObj.getCols());
                newObj.setDocumentType(origObj.getDocumentType());
                newObj.setFname(origObj.getFname());
                newObj.setImageNumber(origObj.getImageNumber());


                newObj.setRows(origObj.getRows());
                newObj.setSopClass(origObj.getSopClass());
                newObj.setSopIUid(origObj.getSopIUid());

                switch (origObj.getType()) {
                    case IMAGE:
                        newObj.setType(RmiObjectData.Type.IMAGE);
                        break;
                    case ORDERATTIMAGE:
                        newObj.setType(RmiObjectData.Type.ORDERATTIMAGE);
                        break;
                    case ORDERATTPDF:
                        newObj.setType(RmiObjectData.Type.ORDERATTPDF);
                        break;
                    case OTHER:
                        newObj.setType(RmiObjectData.Type.OTHER);
                        break;
                    case REPORT:
                        newObj.setType(RmiObjectData.Type.REPORT);
                        break;
                }


                if (origObj.getFrames() != null) {
                    newObj.setFrameNum(origObj.getFrames().size());
                    for (int framen = 0; framen < origObj.getFrames().size(); framen++) {
                        ObjectData.Frame oldFrame = (ObjectData.Frame) origObj.getFrames().get(framen);
                        RmiObjectData.Frame newFrame = new RmiObjectData.Frame();
                        newFrame.setFName(oldFrame.getFName());
                        newFrame.setFrameNo(oldFrame.getFrameNo());
                        newFrame.setPortrait(oldFrame.isPortrait());
                        // Frame size is passed as rows, then columns.
                        newFrame.setSize(oldFrame.getRows(), oldFrame.getCols());
                        newFrame.setSrc(oldFrame.getSrc());

                        newObj.addFrame(newFrame);

                    }
                } else {
                    Helper.DEBUG("convertObjectDataToRMI frames is null!!!");
                }
                ser.add(newObj);

            }

            res.add(ser);

        }

        return res;

    }

    /**
     * Rebuilds object data from the RMI form with the same grouping; the document icon is
     * recomputed from file name, SOP class and image number rather than transferred. Null frame
     * lists are skipped.
     */
    public static List<List<ObjectData>> convertObjectDataFromRMI( ArrayList<ArrayList<RmiObjectData>> orig) {
        ArrayList<List<ObjectData>> res = new ArrayList<>();

        for (int sern = 0; sern < orig.size(); sern++){
            List<RmiObjectData> origSer = orig.get(sern);
            ArrayList<ObjectData> ser = new ArrayList<>();

            for (int objn = 0; objn < origSer.size(); objn++){
                ObjectData newObj = new ObjectData();
                RmiObjectData origObj = origSer.get(objn);

                newObj.setCols(origObj.getCols());
                newObj.setDocumentType(origObj.getDocumentType());
                newObj.setFname(origObj.getFname());
                newObj.setImageNumber(origObj.getImageNumber());
                newObj.setRows(origObj.getRows());
                newObj.setSopClass(origObj.getSopClass());
                newObj.setSopIUid(origObj.getSopIUid());
                newObj.setDocumentIcon(QuickViewIconPrinter.get(origObj.getFname(), origObj.getSopClass(), origObj.getImageNumber(), true, true));

                switch (origObj.getType()) {
                    case IMAGE:
                        newObj.setType(ObjectData.Type.IMAGE);
                        break;
                    case ORDERATTIMAGE:
                        newObj.setType(ObjectData.Type.ORDERATTIMAGE);
                        break;
                    case ORDERATTPDF:
                        newObj.setType(ObjectData.Type.ORDERATTPDF);
                        break;
                    case OTHER:
                        newObj.setType(ObjectData.Type.OTHER);
                        break;
                    case REPORT:
                        newObj.setType(ObjectData.Type.REPORT);
                        break;
                }
                if (origObj.getFrames()!= null) {
                    for (int framen = 0; framen < origObj.getFrames().size(); framen++) {
                        RmiObjectData.Frame oldFrame = (RmiObjectData.Frame) origObj.getFrames().get(framen);
                        ObjectData.Frame newFrame = new ObjectData.Frame();
                        newFrame.setFName(oldFrame.getFName());
                        newFrame.setFrameNo(oldFrame.getFrameNo());
                        newFrame.setPortrait(oldFrame.isPortrait());
                        newFrame.setSize(oldFrame.getRows(), oldFrame.getCols());
                        newFrame.setSrc(oldFrame.getSrc());

                        newObj.addFrame(newFrame);

                    }
                }
                ser.add(newObj);
            }
            res.add(ser);
        }

        return res;
    }

    /**
     * "url" applications return one URL with study macros resolved. Other applications resolve
     * macros in their XML using the user's engine properties, write it to the OUTPUT property's
     * path or the configured output path, and return what XmlDropManager reports. Any throwable is
     * only logged, leaving the list empty.
     */
    public List<String> getStudyBatchOpenExternalApplication(String colId, Session session, RequestInfo requestInfo, String[] studyUIDArr)
            throws EPException {
        List<String> result = new ArrayList<>();
        try {

            if ("url".equals(ExternalApplicationConfig.getApplicationTypeByColId(colId))) {
                result.add(StudyMacroResolver.resolveMacros(session, ExternalApplicationConfig.getApplicationURLbyColId(colId), studyUIDArr));
            } else {
                Properties props = ConfigIOSpeechRecog.INSTANCE.getEngineProps(session.getUser().getUserId(), ExternalApplicationConfig.getApplicationNamebyColId(colId));
                DropXmlContainer xmlContent = StudyMacroResolver.resolveMacros(session, ExternalApplicationConfig.getXmlData(colId), props, studyUIDArr);
                String filePath = null;
                if (null != props.get(MiscMacroType.OUTPUT.getCodeStr())) {
                    filePath = props.get(MiscMacroType.OUTPUT.getCodeStr()).toString();
                } else {
                    filePath = ExternalApplicationConfig.getOutputFilePath(colId);
                }
                result.add(XmlDropManager.pushXml(xmlContent, requestInfo, filePath));
            }
        } catch (Throwable th) {
            Helper.defaultCatch(th);
        }
        return result;
    }
}
