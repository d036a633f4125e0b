/*
 * Supplies the dark set of skin values: every getter but getIconColor returns a fixed CSS string,
 * either a hex, rgba or keyword color or a url(...) value. getIconColor returns a field that
 * setBaseColors can replace. Passing an instance to SkinProvider.applySkin copies these strings
 * into the provider's static fields.
 */
package com.calretro.pacs.modules.gwt.skin.shared;

/**************************************************************************//**
 * This is the dark skin for the widgets. Please provide all variables!
******************************************************************************/
public class DarkSkin implements Skin {

	/**
	 * Skin extends Serializable, so this fixed id pins the serialized form; iconBaseColor is the
	 * only instance state that gets written.
	 */
	private static final long serialVersionUID = 1L;

	public String getName() {
		return "dark";
	}

	/**
	 * Starts as "#eeeeee", the same light grey that getDefaultFgL returns, and changes only
	 * through setBaseColors.
	 */
	private String iconBaseColor = "#eeeeee";

	public String getIconColor() {
		return iconBaseColor;
	}
	public String getIconAccentColor() {
		return "#6dc5db";
	}
	public String getDefaultBg() {
		return "#252525";
	}

	public String getDefaultBgGroup1() {
		return "#353525";
	}

	public String getDefaultBgGroup2 () {
		return "#252535";
	}
	
	public String getDefaultBgGroup3 () {
		return "#352525";
	}
	
	public String getDefaultFg() {
		return "#a8a5b0";
	}

	/**
	 * Returns its own lighter value instead of delegating to getDefaultFg, so on this skin the two
	 * foregrounds differ ("#eeeeee" and "#a8a5b0").
	 */
	public String getDefaultFgL() {
		return "#eeeeee";
	}
	
	public String getDateFilterBg() {
		return "black";
	}
	
	public String getBackgroundImage() {
		// The ?ver=3 query and the !important suffix are part of the returned value and reach
		// SkinProvider unchanged.
		return "url(images/dashboard_bg_dark_big.jpg?ver=3) !important";
	}
	
	public String getDashletBg() {
		return "#252525";
	}

	
	public String getDashletHeader() {
		return "url(images/dialog_header_dark.png?v=1)";
	}
	
	public String getDashletCorner() {
		return "url(images/dialog_header_corner_dark.png?v=1)";
	}
	
	public String getLinkFg() {
		return "#64606e";
	}

	public String getLinkFgHover() {
		return "#84808e";
	}

	public String getIconErrorColor() {
		return "#d30000";
	}
	
	public String getIconErrorAccentColor() {
		return "#f75962";
	}
	
	public String getInputFieldBg() {
		return  "#64606e";
	}

	public String getInputFieldFg() {
		return "#b6b3be";
	}

	public String getNormalText() {
		return "#585560";
	}

	public String getGreyedText() {
		return "#888888";
	}
	
	public String getTopHeaderBg() {
		return "#2a292e";
	}

	public String getButtonBg() {
		return "#666";
	}

	public String getButtonBgHover() {
		return "#84808e";
	}

	public String getDisabledButtonBg() {
		return "#333";
	}
	
	public String getEradLogo() {
		return "url(/icons/svg/image?class=erad_logo&size=82)";
	}
	
	public String getSelectedFg() {
		return "#e0e0e0";
	}

	public String getSelectedBg() {
		return "#666666";
	}

	public String getGlass() {
		return "rgba(50,50,50,0.6)";
	}
	
	public String getCellBg() {
		return "rgba(50,50,50,0.5)";
	}
	
	public String getTableCellBg() {
        return "#2c2c2c";
    }
	
	public String getCompoundListBg() {
		return "#aa9ae6";
	}
	
	public String getRowDetailBg() {
		return "rgba( 100, 100, 100, 0.6 )";
	}
	
	public String getRelevantBg() {
		return "#443344";
	}

	public String getButtonFg() {
		return "#d2d2d2";
	}

	public String getDisabledButtonFg() {
		return "#666666";
	}
	
	public String getMainMenuBg() {
		return "#64606e";
	                                                    
	}

	public String getContentBg() {
		return "#000000";		
	}
	
	/**
	 * Matches getContentBg here; both are black.
	 */
	public String getBaseColor() {
		return "#000000";
	}
	
	public String getFormFocusBg() {
	    return "rgba(100,96,110,0.3)";
	}
	
	/**
	 * Following the Skin contract, 0 marks the top as the lighter or more transparent end; the
	 * light skin returns 1.
	 */
	public double getY() {
        return 0;
    }
	
	public String getLoadingPri() {
		return "rgba(50,50,50,0.2)";
	}

	public String getLoadingSec() {
		return "rgba( 100, 100, 100, 0.2 )";		
	}
	
	/**
	 * A null argument is ignored and the previous icon color is kept. Only the icon color is
	 * replaced; every other getter keeps its fixed value.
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
