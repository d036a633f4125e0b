/*
 * Builds a row-detail panel that loads purge-preview object data for one syui asynchronously and
 * shows each returned list as a horizontal carousel of image thumbnails or document widgets.
 * initContent marks the parent row as loading and returns an empty base panel at once. It then
 * sends the request with the static filters map. The success callback fills the panel and calls
 * setContentReady(true), which lets the base class run its pending opening animation at content
 * width.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.FrameUIDoc;
import com.calretro.pacs.evo.client.list.gui.FrameUIImg;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.ObjectData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.carousel.BackedCarousel;
import com.calretro.pacs.modules.gwt.nyui.client.carousel.CarouselItemProvider;
import com.calretro.pacs.modules.gwt.nyui.client.carousel.ItemInsertedHandler;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurgePreviewDetailPanel extends RowDetailPanel {

    /**
     * Builds carousel widgets lazily, by index, from one list of ObjectData, using the thumbnail
     * edge length passed in from the settings.
     */
    private class CaroProvider extends CarouselItemProvider<ObjectData> {

        private int imageSize;
        private String syui;

        public CaroProvider(String syui, List<ObjectData> objectDatas, int imageSize) {
            super(objectDatas);
            this.syui=syui;
            this.imageSize = imageSize;
        }

        @Override
        public Widget getItem(int i) {
            ObjectData obj = (ObjectData) getItems().get(i);
                // Only IMAGE objects become FrameUIImg widgets. Every other type falls through to
                // a FrameUIDoc.
                if (obj.getType() == ObjectData.Type.IMAGE) {
                    // only the first frame of an image is shown
                    for (ObjectData.Frame frame : obj.getFrames()){
                        FrameUIImg img = new FrameUIImg(App.getInstance(), syui, frame);
                        img.setFrameSize(imageSize);
                        img.setSelectionEnabled(false);
                        
                        return img;
                    }
                    // An image with no frames still returns a widget, an empty FlowPanel, so the
                    // carousel has something to show at that index.
                    return new FlowPanel();
                } else {
                    // The skin's default foreground colour is passed with its '#' removed.
                    FrameUIDoc img = new FrameUIDoc(syui , obj, App.getInstance().getSkin().getDefaultFg().replace("#", ""));
                    img.addStyleName("Doc");
                    img.setSelectionEnabled(false);
                    return img;
                }
        }

        @Override
        public int getItemCount() {
            return getItems().size();
        }
    }
    /**
     * Static, so every panel shares one filter map. setFilters replaces it for all later preview
     * requests.
     */
    private static Map<String, String> filters = new HashMap<>();
    private FlowPanel base;
    private String syui;
    private WaitPanel waitPanel = new WaitPanel(new Coord (100, 40));
    
    public PurgePreviewDetailPanel(String syui) {
        super(App.getInstance().getBrowserInfo());
        this.syui = syui;
        addStyleName("OtherLists");
        setReadyForInitialization(true);
    }

    @Override
    protected Widget initContent() {
        
       // The loading flag is set before the request and cleared in both the success and the
       // failure branch.
       getParentRow().setLoading(true);
       
        Resources.INSTANCE.cssSimpleDataRow().ensureInjected();
        base = new FlowPanel();
        base.addStyleName("PurgePreview");
        RPC.LIST_SERVICE.getPurgePreviewObjectData(syui, filters, new AsyncCallback<List<List<ObjectData>>>(){

            @Override
            public void onSuccess(List<List<ObjectData>> result) {
                FlowPanel sdr= new FlowPanel();
                sdr.setStyleName("SimpleDataRow");
                String qvThumbSize = App.getInstance().getSettings().getQvThumbSize();
                // Takes the thumbnail edge from the text before 'x' in the setting. For example,
                // "120x90" gives 120.
                final int imageSize = Integer.valueOf(qvThumbSize.substring(0, qvThumbSize.indexOf('x')));
                // An empty outer list shows the no-object label on its own.
                if (result.size() == 0) {
                    Label empty = new Label(Messages.INSTANCE.CASES_VIEWOBJS_NO_OBJ_SELECTED_STUDY());
                    empty.addStyleName("NoObject");
                    empty.setHeight("35px");
                    base.add(empty);
                } else 
                for (List<ObjectData> list : result) {
                    // The first empty inner list adds the label and ends the loop. Carousels
                    // already built stay, but later lists are skipped even if they are not empty.
                    if (list.isEmpty()) {
                        Label empty = new Label(Messages.INSTANCE.CASES_VIEWOBJS_NO_OBJ_SELECTED_STUDY());
                        empty.addStyleName("NoObject");
                        empty.setHeight("35px");
                        base.add(empty);
                        break;
                    } 
                    CaroProvider provider= new CaroProvider(syui, list,imageSize );
                    ItemInsertedHandler insertionHandler = new ItemInsertedHandler() {

                        @Override
                        public void onElementInserted(Widget newElement) {
                            if (newElement instanceof FrameUIImg) {
                                ((FrameUIImg) newElement).setFrameSize(imageSize);
                            }
                        }
                    };
                    final BackedCarousel<ObjectData> rowCaro = new BackedCarousel<ObjectData>(provider, insertionHandler);
                    // With imageSize 120, each item steps 124px and the carousel is 150px high.
                    rowCaro.setElemStepping(imageSize + 4);
                    rowCaro.setHeight((imageSize + 30) + "px");
                    sdr.add(rowCaro);
                }
                // The row container is added only if at least one carousel was built.
                if (sdr.getWidgetCount()!=0) base.add(sdr);
                
                getParentRow().setLoading(false);
                // Runs the base class's pending content-ready callback, which animates the panel
                // open.
                setContentReady(true);
            }

            @Override
            public void onFailure(Throwable caught) {
                // The content is never marked ready here, so the panel stays at the zero height
                // set by the base class.
                Debug.error(caught.getLocalizedMessage());
                getParentRow().setLoading(false);
            }
        
        });
        
        // Returned before the RPC answers. It stays empty until onSuccess fills it.
        return base;
    }

    @Override
    protected void maximizeContent() {
    }

    @Override
    protected void maximizeContent(int height) {
    }

    @Override
    public boolean containsMultiple() {
        return false;
    }

    @Override
    public void open() {
        // Opens at content width and registers no callback.
        open(false, null);
    }

    public static Map<String, String> getFilters() {
        return filters;
    }

    public static void setFilters(Map<String, String> filters) {
        PurgePreviewDetailPanel.filters = filters;
    }
}
