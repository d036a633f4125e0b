/*
 * Holds the CSS values of the skin in use as static strings that any client code can read through
 * static getters. A static initializer applies a DefaultSkin when the class loads, so the getters
 * return the light values until applySkin is called with another Skin. applySkin copies each
 * getter result of the given Skin into the matching field and keeps no reference to the Skin, so a
 * later change to that object is not seen until it is applied again. Public setters can override a
 * single value, but the next applySkin overwrites that override.
 */
package com.calretro.pacs.modules.gwt.skin.client;

import com.calretro.pacs.modules.gwt.skin.shared.DefaultSkin;
import com.calretro.pacs.modules.gwt.skin.shared.Skin;

/**
 * Holds the color values of the currently applied skin.
 */

public class SkinProvider {
		
	/**
	 * Each field holds a ready CSS value string as returned by a Skin: a hex, rgba or keyword
	 * color, or a url(...) value, which for the background image also carries a trailing
	 * !important.
	 */
	static private String defaultBg;
	static private String defaultBgGroup1;
	static private String defaultBgGroup2;
	static private String defaultBgGroup3;
	static private String defaultFg;
	static private String defaultFgL;
	static private String dateFilterBg;
	static private String backgroundImage;
	static private String dashletBg;
	static private String dashletHeader;
	static private String dashletCorner;
	static private String linkFg;
	static private String linkFgHover;
	static private String inputFieldBg;
	static private String inputFieldFg;
	static private String normalText;
	static private String greyedText;
	static private String topHeaderBg;
	static private String buttonBg;
	static private String buttonBgHover;
	static private String buttonFg;
	static private String disabledButtonBg;
	static private String disabledButtonFg;
	static private String selectedFg;
	static private String selectedBg;
	static private String glass;
	static private String eradLogo;
	static private String compoundListBg;
	static private String cellBg;
	static private String tableCellBg;
	static private String rowDetailBg;
	static private String relevantBg;
	static private String checkBox;
	static private String checkBoxSelected;
	static private String mainMenuBg;
	static private String contentBg;
	static private String formFocusBg;
	static private String loadingPri;
	static private String loadingSec;
	static private String iconColor;
	static private String iconAccentColor;
	static private String iconErrorColor;
	static private String iconErrorAccentColor;
	static private String dropTargetBg;

	static {
		// Runs once when the class is first used, so no getter returns null for any value that
		// applySkin sets, even before the application picks a skin.
		applySkin(new DefaultSkin());
	}

		public static String getDefaultBg() {
			return defaultBg;
		}

		/**
		 * Private setters such as this one are only reached through applySkin, so outside code
		 * cannot change these values except by applying a whole Skin.
		 */
		private static  void setDefaultBg(String defaultBg) {
			SkinProvider.defaultBg = defaultBg;
		}

		public static String getDefaultBgGroup1() {
			return defaultBgGroup1;
		}

		private static void setDefaultBgGroup1(String defaultBgGroup1) {
			SkinProvider.defaultBgGroup1 = defaultBgGroup1;
		}

		public static String getDefaultBgGroup2() {
			return defaultBgGroup2;
		}

		private static void setDefaultBgGroup2(String defaultBgGroup2) {
			SkinProvider.defaultBgGroup2 = defaultBgGroup2;
		}

		public static String getDefaultBgGroup3() {
			return defaultBgGroup3;
		}

		private static void setDefaultBgGroup3(String defaultBgGroup3) {
			SkinProvider.defaultBgGroup3 = defaultBgGroup3;
		}

		public static String getDefaultFg() {
			return defaultFg;
		}
		
		/**
		 * Separate from getDefaultFg because a skin may return a different value here: after
		 * DarkSkin is applied this returns "#eeeeee" while getDefaultFg returns "#a8a5b0", whereas
		 * DefaultSkin gives "#666666" for both.
		 */
		public static String getDefaultFgL() {
			return defaultFgL;
		}

		private static void setDefaultFg(String defaultFg) {
			SkinProvider.defaultFg = defaultFg;
		}
		
		/**
		 * The parameter named defaultFg is stored into defaultFgL; defaultFg itself is left
		 * unchanged.
		 */
		private static void setDefaultFgL(String defaultFg) {
			SkinProvider.defaultFgL = defaultFg;
		}

		/**
		 * The value is a whole CSS property value such as url(images/dashboard_bg_big.jpg?ver=3)
		 * !important, so it is meant to be used as is and not wrapped in another url(...).
		 */
		public static String getBackgroundImage() {
			return backgroundImage;
		}

		private static void setBackgroundImage(String backgroundImage) {
			SkinProvider.backgroundImage = backgroundImage;
		}

		public static String getDashletBg() {
			return dashletBg;
		}

		private  static void setDashletBg(String dashletBg) {
			SkinProvider.dashletBg = dashletBg;
		}

		public static String getLinkFg() {
			return linkFg;
		}

		private static void setLinkFg(String linkFg) {
			SkinProvider.linkFg = linkFg;
		}

		public static String getLinkFgHover() {
			return linkFgHover;
		}

		private static void setLinkFgHover(String linkFgHover) {
			SkinProvider.linkFgHover = linkFgHover;
		}

		public static String getInputFieldBg() {
			return inputFieldBg;
		}

		private static void setInputFieldBg(String inputFieldBg) {
			SkinProvider.inputFieldBg = inputFieldBg;
		}

		public static String getInputFieldFg() {
			return inputFieldFg;
		}

		private static void setInputFieldFg(String inputFieldFg) {
			SkinProvider.inputFieldFg = inputFieldFg;
		}

		public static String getNormalText() {
			return normalText;
		}

		private static void setNormalText(String normalText) {
			SkinProvider.normalText = normalText;
		}

		public static String getGreyedText() {
			return greyedText;
		}

		private static void setGreyedText(String greyedText) {
			SkinProvider.greyedText = greyedText;
		}

		public static String getTopHeaderBg() {
			return topHeaderBg;
		}

		private static void setTopHeaderBg(String topHeaderBg) {
			SkinProvider.topHeaderBg = topHeaderBg;
		}

		/**
		 * Like the background image and the logo, this returns a url(...) value rather than a
		 * color.
		 */
		public static String getDashletHeader() {
			return dashletHeader;
		}

		private static void setDashletHeader(String dashletHeader) {
			SkinProvider.dashletHeader = dashletHeader;
		}

		public static String getDashletCorner() {
			return dashletCorner;
		}

		private static void setDashletCorner(String dashletCorner) {
			SkinProvider.dashletCorner = dashletCorner;
		}

		public static String getButtonBg() {
			return buttonBg;
		}

		private static void setButtonBg(String buttonBg) {
			SkinProvider.buttonBg = buttonBg;
		}

		public static String getButtonBgHover() {
			return buttonBgHover;
		}

		private static void setButtonBgHover(String buttonBgHover) {
			SkinProvider.buttonBgHover = buttonBgHover;
		}

		public static String getDisabledButtonBg() {
			return disabledButtonBg;
		}

		/**
		 * From here on the setters are public, so a caller can change one value without applying a
		 * new skin; the change lasts only until the next applySkin call.
		 */
		public static void setDisabledButtonBg(String disabledButtonBg) {
			SkinProvider.disabledButtonBg = disabledButtonBg;
		}

		public static String getEradLogo() {
			return eradLogo;
		}

		public static void setEradLogo(String eradLogo) {
			SkinProvider.eradLogo = eradLogo;
		}

		public static String getSelectedFg() {
			return selectedFg;
		}

		public static void setSelectedFg(String selectedFg) {
			SkinProvider.selectedFg = selectedFg;
		}

		public static String getSelectedBg() {
			return selectedBg;
		}

		public static void setSelectedBg(String selectedBg) {
			SkinProvider.selectedBg = selectedBg;
		}

		/**
		 * Both skins shown return a translucent rgba value here, with alpha 0.6.
		 */
		public static String getGlass() {
			return glass;
		}

		public static void setGlass(String glassColor) {
			glass = glassColor;
		}

		public static String getCellBg() {
			return cellBg;
		}

		public static void setCellBg(String bg) {
			cellBg = bg;
		}

		public static String getTableCellBg() {
			return tableCellBg;
		}

		public static void setTableCellBg(String bg) {
			tableCellBg = bg;
		}

		public static String getCompoundListBg() {
			return compoundListBg;
		}

		public static void setCompoundListBg(String compoundListBg) {
			SkinProvider.compoundListBg = compoundListBg;
		}

		public static String getRowDetailBg() {
			return rowDetailBg;
		}

		public static void setRowDetailBg(String rowDetailBg) {
			SkinProvider.rowDetailBg = rowDetailBg;
		}

		public static String getRelevantBg() {
			return relevantBg;
		}

		public static void setRelevantBg(String relevantBg) {
			SkinProvider.relevantBg = relevantBg;
		}

		public static String getButtonFg() {
			return buttonFg;
		}

		public static void setButtonFg(String buttonFg) {
			SkinProvider.buttonFg = buttonFg;
		}

		public static String getDisabledButtonFg() {
			return disabledButtonFg;
		}

		public static void setDisabledButtonFg(String disabledButtonFg) {
			SkinProvider.disabledButtonFg = disabledButtonFg;
		}

		public static String getMainMenuBg() {
			return mainMenuBg;
		}

		public static void setMainMenuBg(String mainMenuBg) {
			SkinProvider.mainMenuBg = mainMenuBg;
		}

		public static String getContentBg() {
			return contentBg;
		}

		public static void setContentBg(String contentBg) {
			SkinProvider.contentBg = contentBg;
		}
		
		public static String getDropTargetBg() {
            return dropTargetBg;
        }

        public static void setDropTargetBg(String dropTargetBg) {
            SkinProvider.dropTargetBg = dropTargetBg;
        }

		/*****************************************************************
		 * Apply the skin
		 ****************************************************************/
		static public void applySkin(Skin skin) {
		        // Each value is read from the skin once, at this moment, and stored as a string;
		        // with a null skin the first getter call throws a NullPointerException and the
		        // fields keep their previous values.
		        setDefaultBg(skin.getDefaultBg());
		        setDefaultBgGroup1(skin.getDefaultBgGroup1());
		        setDefaultBgGroup2(skin.getDefaultBgGroup2());
		        setDefaultBgGroup3(skin.getDefaultBgGroup3());
		        setDefaultFg(skin.getDefaultFg());
		        setDefaultFgL(skin.getDefaultFgL());
		        // Date filter, form focus, loading and drop target values are set through public
		        // setters that are declared further down, but within applySkin they are assigned
		        // just like the others.
		        setDateFilterBg(skin.getDateFilterBg());
		        setBackgroundImage(skin.getBackgroundImage());
		        setDashletBg(skin.getDashletBg());
		        setDashletHeader( skin.getDashletHeader());
		        setDashletCorner( skin.getDashletCorner());
		        setLinkFg(skin.getLinkFg());
		        setLinkFgHover(skin.getLinkFgHover());
		        setInputFieldBg(skin.getInputFieldBg());
		        setInputFieldFg(skin.getInputFieldFg());
		        setNormalText(skin.getNormalText());
		        setGreyedText(skin.getGreyedText());
		        setTopHeaderBg(skin.getTopHeaderBg());
		        setButtonBg(skin.getButtonBg());
		        setButtonBgHover(skin.getButtonBgHover());
		        setDisabledButtonBg(skin.getDisabledButtonBg());
		        setEradLogo(skin.getEradLogo());
		        setSelectedBg(skin.getSelectedBg());
		        setSelectedFg(skin.getSelectedFg());
		        setGlass(skin.getGlass());
		        setCellBg(skin.getCellBg());
		        setTableCellBg(skin.getTableCellBg());
		        setCompoundListBg(skin.getCompoundListBg());
		        setRowDetailBg(skin.getRowDetailBg());
		        setRelevantBg(skin.getRelevantBg());
		        setButtonFg(skin.getButtonFg());
		        setDisabledButtonFg(skin.getDisabledButtonFg());
		        setMainMenuBg(skin.getMainMenuBg());
		        setContentBg(skin.getContentBg());
		        
		        // The icon color comes from the skin's replaceable icon base color, so
		        // Skin.setBaseColors must be called before applySkin for the new color to reach
		        // this class.
		        setIconColor(skin.getIconColor());
		        setIconAccentColor(skin.getIconAccentColor());
		        setIconErrorColor(skin.getIconErrorColor());
		        setIconErrorAccentColor(skin.getIconErrorAccentColor());
		        
		        setFormFocusBg(skin.getFormFocusBg());
		        
		        setLoadingPri(skin.getLoadingPri());
		        setLoadingSec(skin.getLoadingSec());

		        // The drop target value is the same "#cff" in both skins shown, so switching
		        // between them leaves it unchanged.
		        setDropTargetBg(skin.getDropTargetBg());
		        
		}
        /**
         * Returns the icon color captured at the last applySkin or setIconColor call, not the live
         * value of the skin object.
         */
        public static String getIconColor() {
            return iconColor;
        }
        public static void setIconColor(String iconColor) {
            SkinProvider.iconColor = iconColor;
        }
        public static String getIconAccentColor() {
            return iconAccentColor;
        }
        public static void setIconAccentColor(String iconAccentColor) {
            SkinProvider.iconAccentColor = iconAccentColor;
        }
        public static String getIconErrorColor() {
            return iconErrorColor;
        }
        public static void setIconErrorColor(String iconErrorColor) {
            SkinProvider.iconErrorColor = iconErrorColor;
        }
        public static String getIconErrorAccentColor() {
            return iconErrorAccentColor;
        }
        public static void setIconErrorAccentColor(String iconErrorAccentColor) {
            SkinProvider.iconErrorAccentColor = iconErrorAccentColor;
        }
        /**
         * Both skins shown return a CSS keyword here ("black" or "white") rather than a hex code.
         */
        public static String getDateFilterBg() {
            return dateFilterBg;
        }
        public static void setDateFilterBg(String dateFilterBg) {
            SkinProvider.dateFilterBg = dateFilterBg;
        }
        /**
         * Both skins shown return a low-alpha rgba tint here, 0.3 for dark and 0.1 for light.
         */
        public static String getFormFocusBg() { return formFocusBg; }
        public static void setFormFocusBg(String formFocusBg) { SkinProvider.formFocusBg = formFocusBg; }
        /**
         * The primary and secondary loading colors come as a pair of rgba values with alpha 0.2 in
         * both skins shown, and they are set together in applySkin.
         */
        public static String getLoadingPri() {
            return loadingPri;
        }
        public static void setLoadingPri(String loadingPri) {
            SkinProvider.loadingPri = loadingPri;
        }
        public static String getLoadingSec() {
            return loadingSec;
        }
        public static void setLoadingSec(String loadingSec) {
            SkinProvider.loadingSec = loadingSec;
        }
}
