package com.calretro.pacs.evo.client.pages.licensing;

import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.licensing.resources.Resources;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.exception.license.LicenseException;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.Date;

public class LicensingView extends LayoutPanel implements LicensingPresenter.LicensingDisplay {
  /**
   * Pixel width (x) and height (y) of the licensing window, applied when the window is positioned
   * in this panel.
   */
  public static final Coord WINDOW_SIZE = new Coord(840, 250);

  private Button requestButton;
  /**
   * Created only when the new license type is "extension", so the getter returns null for every
   * other type.
   */
  private Button requestButton2 = null;
  /**
   * Stays null, like requestButton, when the exception's license type is "nobutton".
   */
  private Button uploadButton;

  @Override
  public HasClickHandlers getRequestButton() {
    return requestButton;
  }
  
  @Override
  public HasClickHandlers getRequestButton2() {
    return requestButton2;
  }  
  

  @Override
  public HasClickHandlers getUploadButton() {
    return uploadButton;
  }

  /**
   * These widgets are static, so each construction replaces the ones built by an earlier instance.
   */
  private static Label captionheader;
  private static Label message;
  private static LayoutPanel loginWindow;
  private static VerticalPanel windowContent;
  private LicenseException m_exc;
   
  public LicensingView() {
	  this(null);
  }

  /**
   * A null exception gives the default screen with the "original" request button and the upload
   * button, and no message.
   */
  public LicensingView(LicenseException exc) {
	m_exc = exc;  
    Resources.INSTANCE.cssLicensingView().ensureInjected();
    
    // Clears notifications left over from earlier screens so they do not cover the licensing
    // window.
    NotificationManager.clearAllNotification();    

    FlowPanel eradLogoContainer = new FlowPanel();
    HTML topGap = new HTML();
    Image eradLogo = new Image("images/eradlogo_small.png");
    // Date.getYear counts years from 1900, so adding 1900 gives the full calendar year.
    Label copyrightLabel = new Label("©" + (1900 + new Date().getYear()) + " eRAD®");
    
    windowContent = new VerticalPanel();
    
    loginWindow = new LayoutPanel();
    loginWindow.setStyleName("Window");
    
       captionheader = new Label("Licensing");    
    captionheader.setStyleName("Header");
   

    HTML corner = new HTML();
    corner.setStyleName("Corner");

    HTML tlshadow = new HTML();
    tlshadow.setStyleName("ShadowTL");

    HTML lshadow = new HTML();
    lshadow.setStyleName("ShadowL");

    HTML blshadow = new HTML();
    blshadow.setStyleName("ShadowBL");

    HTML bshadow = new HTML();
    bshadow.setStyleName("ShadowB");

    HTML brshadow = new HTML();
    brshadow.setStyleName("ShadowBR");

    HTML rshadow = new HTML();
    rshadow.setStyleName("ShadowR");

    HTML bg = new HTML();
    bg.setStyleName("Background");

    loginWindow.add(tlshadow);
    loginWindow.add(captionheader);
    loginWindow.add(corner);
    loginWindow.add(lshadow);
    loginWindow.add(blshadow);
    loginWindow.add(bshadow);
    loginWindow.add(brshadow);
    loginWindow.add(rshadow);
    loginWindow.add(bg);
    loginWindow.add(windowContent);

    // The header spans the top 60px, stopping 46px from the right where the corner sits. The edge
    // shadows are 12px strips, and the content is inset 42px at the sides, 90px from the top and
    // 42px from the bottom.
    loginWindow.setWidgetRightWidth(corner, 0, Unit.PX, 46, Unit.PX);
    loginWindow.setWidgetTopHeight(corner, 0, Unit.PX, 60, Unit.PX);
    loginWindow.setWidgetLeftWidth(tlshadow, 0, Unit.PX, 12, Unit.PX);
    loginWindow.setWidgetTopHeight(tlshadow, 0, Unit.PX, 12, Unit.PX);
    loginWindow.setWidgetTopBottom(lshadow, 12, Unit.PX, 12, Unit.PX);
    loginWindow.setWidgetLeftWidth(lshadow, 0, Unit.PX, 12, Unit.PX);
    loginWindow.setWidgetLeftWidth(blshadow, 0, Unit.PX, 12, Unit.PX);
    loginWindow.setWidgetBottomHeight(blshadow, 0, Unit.PX, 12, Unit.PX);
    loginWindow.setWidgetLeftRight(bshadow, 12, Unit.PX, 12, Unit.PX);
    loginWindow.setWidgetBottomHeight(bshadow, 0, Unit.PX, 12, Unit.PX);
    loginWindow.setWidgetRightWidth(brshadow, 0, Unit.PX, 12, Unit.PX);
    loginWindow.setWidgetBottomHeight(brshadow, 0, Unit.PX, 12, Unit.PX);
    loginWindow.setWidgetTopBottom(rshadow, 60, Unit.PX, 12, Unit.PX);
    loginWindow.setWidgetRightWidth(rshadow, 0, Unit.PX, 12, Unit.PX);
    loginWindow.setWidgetLeftRight(bg, 12, Unit.PX, 12, Unit.PX);
    loginWindow.setWidgetTopBottom(bg, 60, Unit.PX, 12, Unit.PX);
    loginWindow.setWidgetLeftRight(windowContent, 42, Unit.PX, 42, Unit.PX);
    loginWindow.setWidgetTopBottom(windowContent, 90, Unit.PX, 42, Unit.PX);
    loginWindow.setWidgetLeftRight(captionheader, 12, Unit.PX, 46, Unit.PX);
    loginWindow.setWidgetTopHeight(captionheader, 0, Unit.PX, 60, Unit.PX);
    
    setStyleName("LoginScreen");
    loginWindow.addStyleName("LicensingWindow");
    topGap.setStyleName("TopGap");
    eradLogoContainer.setStyleName("LogoContainer");
    eradLogo.setStyleName("Logo");
    // Removing the image's intrinsic size attributes lets the Logo CSS class control its
    // dimensions.
    eradLogo.getElement().removeAttribute("width");
    eradLogo.getElement().removeAttribute("height");
    copyrightLabel.setStyleName("Copyright");
    
    
    eradLogoContainer.add(topGap);
    eradLogoContainer.add(eradLogo);

    add(eradLogoContainer);
    add(loginWindow);
    add(copyrightLabel);

    // The parent element is the layer container that LayoutPanel wraps around each child, so it
    // can only be styled after the window is added.
    loginWindow.getElement().getParentElement().setClassName("WindowWrapper");

    // Left 0% with width 840px, then top 150px with height 250px, taken from WINDOW_SIZE.
    setWidgetLeftWidth(loginWindow, 0, Unit.PCT, (Integer) WINDOW_SIZE.getX(), Unit.PX);
    setWidgetTopHeight(loginWindow, 150, Unit.PX, (Integer) WINDOW_SIZE.getY(), Unit.PX);
    setWidgetBottomHeight(copyrightLabel, 2, Unit.EM, 1, Unit.EM);
    
    
    if(m_exc!=null && m_exc.getMessage()!=null && m_exc.getMessage().length()>0) {
      String mes = m_exc.getMessage();
      // Drops everything up to and including "Exception:" (10 characters), so
      // "a.b.LicenseException: expired" becomes " expired" with its leading space.
      int p = mes.indexOf("Exception:");
      if(p!=-1) {
    	mes = mes.substring(p+10);  
      }
      message = new Label(mes);
	  windowContent.add(message);    	
    }
    
    // The "nobutton" type suppresses the whole button row, leaving only the message.
    if(m_exc==null || !"nobutton".equals(m_exc.getNewLicType())) {
        HorizontalPanel buttons = new HorizontalPanel();
        buttons.setSpacing(30);        
        // The label word is the license type itself, except that "license" reads as "original".
        // For example, "extension" gives "Download extension license request".
        String display = "original";
        if(m_exc!=null) {
          display = m_exc.getNewLicType();	
          if("license".equals(display)) {
    	    display = "original";  
          }
        }
        this.requestButton = new Button("Download "+display+" license request");        
        buttons.add(requestButton);
        
        if(m_exc!=null && "extension".equals(m_exc.getNewLicType())) {
          this.requestButton2 = new Button("Download change license request");        
          buttons.add(requestButton2);
        }
        
        this.uploadButton = new Button("Upload license");    
        buttons.add(uploadButton);
        windowContent.add(buttons);	    	  
    }
    
  }

/**
 * Returns null when the view was built without an exception.
 */
@Override
public String getExceptionLictype() {
  if(m_exc==null) {
    return null;	  
  } else {
    return m_exc.getNewLicType();
  }
}
  
}
