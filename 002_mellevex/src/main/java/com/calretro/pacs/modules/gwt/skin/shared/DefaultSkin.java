/*
 * Supplies the light skin as a fixed set of CSS value strings: hex or rgba colours, url() image
 * references and a background that carries !important. Every getter returns a constant except the
 * icon colour, which reads a mutable field that setBaseColors can replace, so that field is the
 * only per-instance state. getDefaultFgL reuses getDefaultFg rather than holding its own value.
 */
package com.calretro.pacs.modules.gwt.skin.shared;

public class DefaultSkin implements Skin {
 
	private static final long serialVersionUID = 1L;

	public String getName() { return "light"; }

	/**
	 * Starts as #666666 and keeps that value until setBaseColors gets a non-null argument.
	 */
	private String iconBaseColor = "#666666";
    public String getIconColor() { return( iconBaseColor ); }
    public String getIconAccentColor() { return( "#6dc5db" ); }    
    public String getDefaultBg() { return( "#f2f2f2" ); }
    public String getDefaultBgGroup1() { return( "#d0d0e0" ); }
    public String getDefaultBgGroup2() { return( "#e0e0d0" ); }
    public String getDefaultBgGroup3() { return( "#d0e0e0" ); }
    public String getDefaultFg() { return( "#666666" ); }
    /**
     * Delegates to getDefaultFg, so changing that method also changes this foreground.
     */
    public String getDefaultFgL() { return( this.getDefaultFg() ); }    
    public String getDateFilterBg() { return( "white" ); }    
    /**
     * The string carries the !important flag itself, so it is meant to be placed into a CSS
     * declaration as is.
     */
    public String getBackgroundImage() { return( "url(images/dashboard_bg_big.jpg?ver=5) !important" ); }
    public String getDashletHeader() { return( "url(images/dialog_header.png)" ); }
    public String getDashletCorner() { return( "url(images/dialog_header_corner.png)" ); }
    public String getDashletBg() { return( "#f2f2f2" ); }    
    public String getLinkFg() { return( "#6dc5db" ); }    
    public String getLinkFgHover() { return( "#8de5fb" ); }    
    public String getIconErrorColor() { return( "#d30000" ); }    	
    public String getIconErrorAccentColor() { return( "#f75962" ); }
    public String getInputFieldBg() { return( "#e0e0e0" ); }
    public String getInputFieldFg() { return( "#666" ); }
    public String getNormalText() { return( "#f2f2f2" ); }
    public String getGreyedText() { return( "#aaaaaa" ); }
    public String getTopHeaderBg() { return( "white" ); }
    public String getButtonBg() { return( "#666" ); }
    public String getButtonBgHover() { return( "#777" ); }
    public String getDisabledButtonBg() { return( "#CCC" ); }
    public String getEradLogo() { return( "url(/icons/svg/image?class=erad_logo&size=82)" ); }
    public String getSelectedFg() { return( "#666666" ); }
    public String getSelectedBg() { return( "#e0e0e0" ); }
    public String getGlass() { return( "rgba(255,255,255,0.6)" ); }
    public String getCellBg() { return( "rgba(200,200,200,0.5)" ); }
    public String getTableCellBg() { return( "#ececec" ); }
    public String getCompoundListBg() { return( "#aa9ae6" ); }
    public String getRowDetailBg() { return( "rgba( 100, 100, 100, 0.6 )" ); }    
    public String getRelevantBg() { return( "#d0e0e0" ); }    
    public String getButtonFg() { return( "#f2f2f2" ); }
    public String getDisabledButtonFg() { return( "#aaaaaa" ); }
    public String getMainMenuBg() { return( "#ffffff" ); }
    
    public String getContentBg() { return( "#ffffff" ); }
    public String getBaseColor() { return( "#ffffff" ); }
	public String getFormFocusBg() { return( "rgba(109,197,219,0.1)" ); }
	public double getY() { return( 1.0 ); }

	public String getLoadingPri() { return( "rgba(240,240,240,0.2)" ); }
	public String getLoadingSec() { return( "rgba( 160, 160, 160, 0.2 )" ); }

	/**
	 * A null argument leaves the current icon colour unchanged; only the icon colour can be
	 * replaced, and every other getter keeps its constant.
	 */
	public void setBaseColors(String iconColor) { if (null != iconColor) iconBaseColor = iconColor; }

	public String getDropTargetBg() {
		return( "#cff" );
	}

}
