/*
 * Images variant of the addition box whose button icon and text depend on the application's
 * configured web viewer type. The diagnostic type gets the diagnostic viewer icon and the
 * open-viewer text. Any other value gets the quick view icon and the images text. The setting is
 * read anew for each of the three helper calls made during construction.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.modules.gwt.descriptors.settings.WebViewerTypeEnum;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;

public class AdditionImages extends AdditionBox {
    /**
     * Putting the constant on the left means a null viewer type does not throw and falls to the
     * quick view branch.
     */
    private static ImageButtonType getOpenWebViewerButtonType(){
        WebViewerTypeEnum webViewerType = App.getInstance().getSettings().getWebViewerType();
        if (WebViewerTypeEnum.DIAGNOSTIC.equals(webViewerType)){
        	return ImageButtonType.WEBVIEWERDIAG;
        } else {
            return ImageButtonType.QUICKVIEW;
        }
    }
    
    private static String getOpenWebViewerButtonText(){
        WebViewerTypeEnum webViewerType = App.getInstance().getSettings().getWebViewerType();
        if (WebViewerTypeEnum.DIAGNOSTIC.equals(webViewerType)){
        	return Messages.INSTANCE.EPSERV_LISTACTION_STUDY_WEBVIEWER_DIAG_OPEN();
        } else {
            return Messages.INSTANCE.EPSERV_PRIORDETAIL_IMAGES();
        }
    }

    public AdditionImages() {
        super(
            new ImageButton(getOpenWebViewerButtonType(), getOpenWebViewerButtonText()),
            getOpenWebViewerButtonText()
            );
    }
}
