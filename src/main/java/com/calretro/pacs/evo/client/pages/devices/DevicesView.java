/*
 * Builds the Devices page as a vertical tab page whose tabs come from the DevicesPages enum, and
 * serves as the display that the devices presenter queries for each sub-page's view. Every
 * sub-view is created once when the page is built and kept in a field, so switching tabs swaps the
 * same widget instances in and out of the content area instead of rebuilding them. Selecting a tab
 * runs trySetContent, which maps the chosen enum value to its view, and the getters hand those
 * same instances to the sub-presenters.
 */
package com.calretro.pacs.evo.client.pages.devices;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.DevicesPages;
import com.calretro.pacs.evo.client.pages.devices.categories.CategoriesListView;
import com.calretro.pacs.evo.client.pages.devices.categories.CategoriesPresenter;
import com.calretro.pacs.evo.client.pages.devices.coercion.DataCoercionPresenter;
import com.calretro.pacs.evo.client.pages.devices.dicomprinter.DicomPrinterPresenter;
import com.calretro.pacs.evo.client.pages.devices.dicomprinter.DicomPrinterView;
import com.calretro.pacs.evo.client.pages.devices.dicomservices.DicomServicesPresenter;
import com.calretro.pacs.evo.client.pages.devices.dicomservices.DicomServicesView;
import com.calretro.pacs.evo.client.pages.devices.dotcom.FarmPresenter;
import com.calretro.pacs.evo.client.pages.devices.dotcom.FarmView;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.devices.CoercionMapping;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.HasPageChangedHandler;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPage;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPageContent;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabSelectorItem;

public class DevicesView extends VerticalTabPage<DevicesPages> implements DevicesPresenter.DevicesDisplay {

    private final App app;

    /**
     * Not final, but assigned only in the constructor; like the categories and farm views below,
     * it needs the App and so cannot be built in the field initializer.
     */
    private DevicesListView devicesListView;
    private final CategoriesListView categoriesView;
    private final DicomServicesView dicomServicesView = new DicomServicesView();
    private final DicomPrinterView dicomPrinterView = new DicomPrinterView();
    /**
     * The five coercion views share one class and differ only in the CoercionMapping they edit and
     * their localized heading; each one backs its own tab.
     */
    private final DataCoercionView precedingCoercionView =
            new DataCoercionView(CoercionMapping.Preceding, Messages.INSTANCE.EPSERV_DEVICES_PRECEDINGGLOBALDATA());
    private final DataCoercionView trailingCoercionView =
            new DataCoercionView(CoercionMapping.Trailing, Messages.INSTANCE.EPSERV_DEVICES_TRAILINGGLOBALDATA());
    private final DataCoercionView viewerCoercionView =
            new DataCoercionView(CoercionMapping.Viewer,
                    Messages.INSTANCE.JSPUTIL_DICOMTOOLBOX_VIEWER_GLOBAL_DATA_COERCION_RULES());
    private final FarmView farmView;
    private final DataCoercionView precedingOutCoercionView =
                new DataCoercionView(CoercionMapping.PrecedingOut, Messages.INSTANCE.EPSERV_DEVICES_OUTPRECEDINGGLOBALDATA());
    private final DataCoercionView trailingOutCoercionView =
                new DataCoercionView(CoercionMapping.TrailingOut, Messages.INSTANCE.EPSERV_DEVICES_OUTTRAILINGGLOBALDATA());
    public DevicesView(App app) {

        super("Devices");

        this.app = app;

        devicesListView = new DevicesListView(app);
        categoriesView = new CategoriesListView(app);
        farmView = new FarmView(app);
        // ensure styles are included
        Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
        // This fully qualified Resources is the devices package's own bundle, distinct from the
        // shared one imported above; GWT's ensureInjected adds each stylesheet to the document
        // only once, so building the page again does not duplicate styles.
        com.calretro.pacs.evo.client.pages.devices.resources.Resources.INSTANCE.cssDevicesPage().ensureInjected();
        Resources.INSTANCE.cssTopBar().ensureInjected();
        Resources.INSTANCE.cssList().ensureInjected();

        // Tabs follow the declaration order of DevicesPages, each keyed by its enum value and
        // labelled with its localized text; setStructure builds the selector from this list.
        KeyValueList<DevicesPages, String> sectionList = new KeyValueList<DevicesPages, String>();
        for(DevicesPages page: DevicesPages.values()) {
            sectionList.add(page, page.getLocalizedLabel());
        }
        setStructure(sectionList);
    }

    @Override
    public void trySetContent(VerticalTabSelectorItem<DevicesPages> selectedItem) {
        // The base class runs its own selection handling first, then the switch places the
        // matching, already-built view in the content area.
        super.trySetContent(selectedItem);
        switch(selectedItem.getType()) {
            case Devices:
                setContentWidget(devicesListView);
                break;
            case Categories:
                setContentWidget(categoriesView);
                break;
            case DicomServices:
                setContentWidget(dicomServicesView);
                break;
            case DicomPrinterConfig:
                setContentWidget(dicomPrinterView);
                break;
            case PrecedingGlobalData:
                setContentWidget(precedingCoercionView);
                break;
            case TrailingGlobalData:
                setContentWidget(trailingCoercionView);
                break;
            case ViewerGlobalData:
                setContentWidget(viewerCoercionView);
                break;
            case Farm:
                setContentWidget(farmView);
                break;
            case PrecedingOutGlobalData:
                setContentWidget(precedingOutCoercionView);
                break;
            case TrailingOutGlobalData:
                setContentWidget(trailingOutCoercionView);
                break;
            // Any page value without a dedicated view gets a fresh plain content panel captioned
            // with the enum name plus " test"; a value named Foo, for example, would show "Foo
            // test".
            default:
                VerticalTabPageContent vtbc = new VerticalTabPageContent();
                vtbc.setCaption(selectedItem.getType().toString() + " test");
                setContentWidget(vtbc);
                break;
        }
    }

    @Override
    public HasPageChangedHandler<DevicesPages> getPageChangedHandler() {
        // The page itself is returned because VerticalTabPage provides HasPageChangedHandler.
        return this;
    }

    @Override
    public void setPage(DevicesPages page) {
        // Lets the presenter select a tab by its enum value through the base setContent.
        setContent(page);
    }


    /**
     * Each getter returns the same instance that trySetContent shows, so a presenter bound through
     * it drives the widget the user actually sees.
     */
    @Override
    public DevicesListPresenter.Display getDevicesListDisplay() {
        return devicesListView;
    }

    @Override
    public CategoriesPresenter.Display getCategoriesDisplay() {
        return categoriesView;
    }

    @Override
    public DicomServicesPresenter.Display getDicomSettingsDisplay() {
        return dicomServicesView;
    }

    @Override
    public DicomPrinterPresenter.Display getDicomPrinterDisplay() {
        return dicomPrinterView;
    }

    @Override
    public DataCoercionPresenter.Display getPrecedingCoercionDisplay() {
        return precedingCoercionView;
    }

    @Override
    public DataCoercionPresenter.Display getTrailingCoercionDisplay() {
        return trailingCoercionView;
    }

    @Override
    public DataCoercionPresenter.Display getViewerCoercionDisplay() {
        return viewerCoercionView;
    }

    @Override
    public FarmPresenter.Display getFarmDisplay() {
        return farmView;
    }

    @Override
    public DataCoercionPresenter.Display getOutPrecedingCoercionDisplay() {
        return precedingOutCoercionView;
    }

    @Override
    public DataCoercionPresenter.Display getOutTrailingCoercionDisplay() {
        return trailingOutCoercionView;
    }

}
