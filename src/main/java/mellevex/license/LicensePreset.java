/*
 * Defines two license presets, each listing which services may be selected and which are on by
 * default. PACS allows every service except MCS to be selected, with none preset. MCS allows no
 * selection and presets CD, MCS and QR.
 */
package mellevex.license;

import java.util.EnumSet;

public enum LicensePreset {

	PACS("PACS Server", Presets.PACS_SERVICES, EnumSet.noneOf(LicenseService.class)),
	MCS("Media Creator Server", EnumSet.noneOf(LicenseService.class), Presets.MCS_SERVICES);

	String label;
	EnumSet<LicenseService> selectableServices;
	EnumSet<LicenseService> defaultServices;

	LicensePreset(String label, EnumSet<LicenseService> selectableServices, EnumSet<LicenseService> defaultServices) {
		this.label = label;
		this.selectableServices = selectableServices;
		this.defaultServices = defaultServices;
	}

	public String getLabel() { return label; }

	public boolean isSelectable(LicenseService service) {
		return selectableServices.contains(service);
	}

	public boolean isDefault(LicenseService service) {
		return defaultServices.contains(service);
	}

	//Nested class to ensure correct init order
	static class Presets {

		/**
		 * Starts as every service; the static block then removes MCS before the PACS preset
		 * receives this same set.
		 */
		protected static EnumSet<LicenseService> PACS_SERVICES = EnumSet.allOf(LicenseService.class);
		protected static EnumSet<LicenseService> MCS_SERVICES;

		static {
			PACS_SERVICES.remove(LicenseService.MCS);
			MCS_SERVICES = EnumSet.of(LicenseService.CD, LicenseService.MCS, LicenseService.QR);
		}
	}
}
