/*
 * Supplies the light set of skin values and is the skin that SkinProvider applies when its class
 * loads. Each getter returns a fixed CSS string except getIconColor, which reads a field that
 * setBaseColors can replace, and getDefaultFgL, which delegates to getDefaultFg. Its name is
 * "light".
 */
package com.calretro.pacs.modules.gwt.skin.shared;

/**************************************************************************//**
 * This is the default skin for the widgets. 
******************************************************************************/

public class DefaultSkin implements Skin {

	private static final long serialVersionUID = 1L;

	public String getName() {
		return "light";
	}

	/**
	 * Starts as "#666666", the same as getDefaultFg and getSelectedFg, until setBaseColors
	 * replaces it.
	 */
	private String iconBaseColor = "#666666";
	
	public String getIconColor() {
		return iconBaseColor;
	}
	public String getIconAccentColor() {
		return "#6dc5db";
	}
	public String getDefaultBg() {
		return "#f2f2f2";
	}

	public String getDefaultBgGroup1() {
		return "#d0d0e0";
	}

	public String getDefaultBgGroup2() {
		return "#e0e0d0";
	}

	public String getDefaultBgGroup3() {
		return "#d0e0e0";
	}
	
	public String getDefaultFg() {
		return "#666666";
	}

	/**
	 * Delegates rather than repeating the literal, so changing getDefaultFg also changes this
	 * value; the dark skin returns a separate color instead.
	 */
	public String getDefaultFgL() {
		return getDefaultFg();
	}

	public String getDateFilterBg() {
		return "white";
	}
	
	public String getBackgroundImage() {
		// The trailing !important is part of the returned string and is passed to SkinProvider as
		// is.
		return "url(images/dashboard_bg_big.jpg?ver=3) !important";
	}

	public String getDashletHeader() {
		return "url(images/dialog_header.png)";
	}

	public String getDashletCorner() {
		return "url(images/dialog_header_corner.png)";
	}

	public String getDashletBg() {
		return "#f2f2f2";
	}

	public String getLinkFg() {
		return "#6dc5db";
	}

	public String getLinkFgHover() {
		return "#8de5fb";
	}
	
	public String getIconErrorColor() {
		return "#d30000";
	}
	
	public String getIconErrorAccentColor() {
		return "#f75962";
	}

	public String getInputFieldBg() {
		return "#e0e0e0";
	}

	public String getInputFieldFg() {
		return "#666";
	}

	public String getNormalText() {
		return "#f2f2f2";
	}

	public String getGreyedText() {
		return "#aaaaaa";
	}
	
	public String getTopHeaderBg() {
		return "white";
	}

	public String getButtonBg() {
		return "#666";
	}

	public String getButtonBgHover() {
		return "#777";
	}

	public String getDisabledButtonBg() {
		return "#CCC";
	}
	
	public String getEradLogo() {
		return "url(/icons/svg/image?class=erad_logo&size=82)";
	}
	
	public String getSelectedFg() {
		return "#666666";
	}

	public String getSelectedBg() {
		return "#e0e0e0";
	}

	public String getGlass() {
		return "rgba(255,255,255,0.6)";
	}
	
	public String getCellBg() {
		return "rgba(200,200,200,0.5)";
	}
	
	public String getTableCellBg() {
        return "#ececec";
    }
	
	public String getCompoundListBg() {
		return "#aa9ae6";
	}
	
	public String getRowDetailBg() {
		return "rgba( 100, 100, 100, 0.6 )";
	}
	
	public String getRelevantBg() {
		return "#d0e0e0";
	}

	public String getButtonFg() {
		return "#f2f2f2";
	}

	public String getDisabledButtonFg() {
		return "#aaaaaa";
	}
	
	public String getMainMenuBg() {
		return "#ffffff";
	                                                    
	}

	public String getContentBg() {
		return "#ffffff";		
	}
	
	/**
	 * White, like getMainMenuBg and getContentBg on this skin.
	 */
	public String getBaseColor() {
		return "#ffffff";
	}
	public String getFormFocusBg() {
	    return "rgba(109,197,219,0.1)";
	}

	/**
	 * Per the Skin contract, 1 marks the bottom as the lighter or more transparent end; the dark
	 * skin returns 0.
	 */
	public double getY() {
        return 1;
    }
	
	public String getLoadingPri() {
		return "rgba(240,240,240,0.2)";
	}

	public String getLoadingSec() {
		return "rgba( 160, 160, 160, 0.2 )";		
	}
	
	/**
	 * A null argument keeps the current icon color; any other string becomes what getIconColor
	 * returns, and SkinProvider sees it only once the skin is applied again.
	 */
	public void setBaseColors( String baseColor ) {
		if( baseColor != null ) {
			iconBaseColor = baseColor;
		}
	}
	
	public String getDropTargetBg() {
	    return "#cff";
	}
	
}
