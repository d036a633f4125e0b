package com.calretro.pacs.modules.gwt.skin.shared;

/**
 * Dark variant of the skin: every getter returns a fixed CSS value except the icon colour, which
 * setBaseColors can replace per instance.
 */
public class DarkSkin implements Skin 
{
	private static final long serialVersionUID = 1L;

	public String getName() { return( "dark" ); }

	public DarkSkin() {}

	/**
	 * Starts as a light grey and is the only mutable colour; it keeps its last non-null value.
	 */
	private String iconBaseColor = "#eeeeee";
    public String getIconColor() { return( iconBaseColor ); }
    public String getIconAccentColor() { return( "#6dc5db" ); } // light blue  
    public String getDefaultBg() { return( "#252525" ); } // very dark grey 
    public String getDefaultBgGroup1() { return( "#353525" ); } // very dark yellow
    public String getDefaultBgGroup2() { return( "#252535" ); } // very dark purple
    public String getDefaultBgGroup3() { return( "#352525" ); } // very dark red
    public String getDefaultFg() { return( "#a8a5b0" ); } // purple grey    
    public String getDefaultFgL() { return( "#eeeeee" ); } // almost white    
    public String getDateFilterBg() { return( "black" ); } // black    
    /**
     * The !important suffix is part of the returned value, so callers must place it where a full
     * CSS declaration value is expected.
     */
    public String getBackgroundImage() { return( "url(images/dashboard_bg_dark_big.jpg?ver=5) !important" ); } // dark big bg
    public String getDashletBg() { return( "#252525" ); } // dark dashlet bg
    public String getDashletHeader() { return( "url(images/dialog_header_dark.png?v=1)" ); } // dark dashlet header
    public String getDashletCorner() { return( "url(images/dialog_header_corner_dark.png?v=1)" ); } // dark dashlet corner    
    public String getLinkFg() { return( "#64606e" ); } // lighter purple/grey    
    public String getLinkFgHover() { return( "#84808e" ); } // brighter purple/grey 
    public String getIconErrorColor() { return( "#d30000" ); } // dark red    	
    public String getIconErrorAccentColor() { return( "#f75962" ); } // light red
    public String getInputFieldBg() { return( "#64606e" ); } // brighter purple/grey
    public String getInputFieldFg() { return( "#b6b3be" ); } // middle of the grey    
    public String getNormalText() { return( "#585560" ); } // dark grey    
    public String getGreyedText() { return( "#888888" ); } // grey    
    public String getTopHeaderBg() { return( "#2a292e" ); } // very dark grey    
    public String getButtonBg() { return( "#666" ); } // dark grey    
    public String getButtonBgHover() { return( "#84808e" ); } // light purple/grey    
    public String getDisabledButtonBg() { return( "#333" ); } // very dark grey    
    /**
     * Same logo URL as the light skin; only the colours around it differ.
     */
    public String getEradLogo() { return( "url(/icons/svg/image?class=erad_logo&size=82)" ); } // erad logo    
    public String getSelectedFg() { return( "#e0e0e0" ); } // light grey    
    public String getSelectedBg() { return( "#666666" ); } // dark grey    
    public String getGlass() { return( "rgba(50,50,50,0.6)" ); } // semi transparent grey    
    public String getCellBg() { return( "rgba(50,50,50,0.5)" ); } // semi transparent grey    
    public String getTableCellBg() { return( "#2c2c2c" ); } // very dark grey    
    public String getCompoundListBg() { return( "#aa9ae6" ); }
    public String getRowDetailBg() { return( "rgba( 100, 100, 100, 0.6 )" ); }
    public String getRelevantBg() { return( "#443344" ); }
    public String getButtonFg() { return( "#d2d2d2" ); }
    public String getDisabledButtonFg() { return( "#666666" ); }
    public String getMainMenuBg() { return( "#64606e" ); }
    
    public String getContentBg() { return( "#000000" ); }
    public String getBaseColor() { return( "#000000" ); }
	public String getFormFocusBg() { return( "rgba(100,96,110,0.3)" ); }
	/**
	 * Returns 0.0 here and 1.0 in the light skin, so callers can tell the two skins apart
	 * numerically.
	 */
	public double getY() { return( 0.0 ); }

	public String getLoadingPri() { return( "rgba(50,50,50,0.2)" ); }
	public String getLoadingSec() { return( "rgba( 100, 100, 100, 0.2 )" ); }

	/**
	 * A null argument leaves the current icon colour untouched rather than clearing it.
	 */
	public void setBaseColors(String iconColor) { if (null != iconColor) iconBaseColor = iconColor; }

	public String getDropTargetBg() {
		return( "#cff" );
	}

}
