/*
 * Builds the server data-formats settings form from the stored server configuration, and writes an
 * edited form back into it. getSettingsForm loads the config and turns each stored value (date,
 * time, interval, first weekday, currency, list and common name formats, person-name filter) into
 * a form setting with localized dropdown items. It then adds them all to one section. saveSettings
 * delegates to save, which reloads the config, writes every submitted value into it and persists
 * it in one call. save sends change events per group only when old and new values differ. The
 * static token tables supply the dropdown keys that the form sends back and that save
 * concatenates.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCurrency;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDateFormat;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingNameFormat;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.UsePersonNameFilterEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.viewer.generate.generatedFiles.NameFormat;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.pacs.viewer.reader.configs.ConfigIONameFormat;
import com.calretro.pacs.viewer.reader.configs.stringtag.ConfigIOCurrencyFormat;
import com.calretro.pacs.viewer.reader.configs.stringtag.ConfigIODateFormat;
import com.calretro.pacs.viewer.reader.configs.stringtag.choice.ConfigIOFirstDayOfWeek;
import com.calretro.pacs.viewer.reader.configs.stringtag.choice.ConfigIOIntervalFormat;
import com.calretro.pacs.viewer.reader.configs.stringtag.choice.ConfigIOTimeFormat;
import com.calretro.pacs.viewer.reader.configs.stringtag.choice.ConfigIOUsePersonNameFilter;

import mellevex.filters.IMFilterDate;
import mellevex.scheduler.SchedulerInterface;
import mellevex.types.date.IMTypeDA;
import mellevex.types.number.IMTypeAM;
import mellevex.types.number.IMTypeDateTimeInterval;
import mellevex.types.string.IMTypePN;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.util.HashMap;

public class DataFormatSection extends Section {

    /**
     * Section identifier passed to the SettingSection built in getSettingsForm.
     */
    public static ServerSettingsSection SECTION = ServerSettingsSection.DATAFORMATS;

    /**
     * Localization keys paired by index with dVal; the empty first entry yields a blank label
     * instead of a message lookup.
     */
    static String[] dText = { "", "DATE_FORMAT_YEAR_LONG",
	    "DATE_FORMAT_YEAR_SHORT", "DATE_FORMAT_MONTH_WRITTEN",
	    "DATE_FORMAT_MONTH_NUMBER", "DATE_FORMAT_DAY" };
    /**
     * Dropdown keys for the date-format pieces; " " stands for an empty slot, which save later
     * replaces with IMTypeDA.EMPTYSIGN.
     */
    static String[] dVal = { " ", "Y", "y", "M", "m", "d" };
    /**
     * Maps each date token to a group number handed to the date setting: 0 for the blank, 1 for
     * both year forms, 2 for both month forms, 3 for day.
     */
    public static HashMap<String, Integer> dValGroups = new HashMap<String, Integer>();

    static {
	// Filled once at class load, before any form is built, so every SettingDateFormat receives the
	// same complete map.
	dValGroups.put(dVal[0], 0);
	dValGroups.put(dVal[1], 1);
	dValGroups.put(dVal[2], 1);
	dValGroups.put(dVal[3], 2);
	dValGroups.put(dVal[4], 2);
	dValGroups.put(dVal[5], 3);
    }

    /**
     * Localization keys paired by index with tVal; an empty key gives an empty label.
     */
    static String[] tText = { "", "TIME_FORMAT_WITHOUT_SECONDS",
	    "TIME_FORMAT_WITH_SECONDS" };
    /**
     * Time dropdown keys; the loaded time format is normalized to exactly one of these so setValue
     * matches an item.
     */
    static String[] tVal = { "", "hh:mm", "hh:mm:ss" };

    /**
     * Reads the current server config and returns one section with eight settings, each preloaded
     * with its stored value and its localized choices.
     */
    @Override
    public SettingSection getSettingsForm(Session session)
	    throws OwnXMLParseException {
	SettingSection dataFmtSection = new SettingSection(SECTION);
	dataFmtSection.setLocalizedLabel(LocalizedMessage
		.getSimpleMessage("MELVILOR_DICOMSRV_DATA_FORMATS"));

	// Loaded with true here, whereas save passes false.
	RootServerConfig config = ServerConfigReader.loadServerSettings(true);
	/*
	 * date format
	 */
	String strFormat = new ConfigIODateFormat()
		.getValueFromConfig(config);
	// The pieces from divideFormatStr are shown as dropdown selections; save rebuilds the string
	// by joining entries 0 to 4.
	String[] dFormat = IMTypeDA.divideFormatStr(strFormat);
	SettingDateFormat dateFormatSetting = new SettingDateFormat("DATE_FORMAT");
	dateFormatSetting.setLocalizedLabel(LocalizedMessage
		.getSimpleMessage("MELVILOR_DICOMSRV_DATE_FORMAT"));
	KeyValueList<String, String> dropItems = new KeyValueList<String, String>();
	// One dropdown item per date token, keyed by dVal[i] and labelled from dText[i].
	for (int i = 0; i < dVal.length; i++) {
	    String translatedFormat;
	    if (dText[i].equals("")) {
		translatedFormat = "";
	    } else {
		translatedFormat = LocalizedMessage
			.getSimpleMessage(dText[i]);
	    }
	    dropItems.add(dVal[i], translatedFormat);
	}
	dateFormatSetting.setFormat(dFormat);
	dateFormatSetting.setDropItems(dropItems);
	dateFormatSetting.setdValGroups(dValGroups);

	/*
	 * time format
	 */
	String tFormat = new ConfigIOTimeFormat().getValueFromConfig(config);
	// A missing time format falls back to the with-seconds variant.
	if (tFormat == null) {
	    tFormat = "hh:mm:ss";
	}
	// Only the length decides the choice: under 5 chars gives "" (no time), 5 to 7 gives "hh:mm",
	// 8 or more gives "hh:mm:ss". For example "hh:mm" (5) stays "hh:mm", and "h:m" (3) becomes "".
	if (tFormat.length() < 5) {
	    tFormat = "";
	} else if (tFormat.length() < 8) {
	    tFormat = "hh:mm";
	} else {
	    tFormat = "hh:mm:ss";
	}

	/*
	 * interval format
	 */
	String iFormat = new ConfigIOIntervalFormat().getValueFromConfig(config);
	// A missing interval format falls back to the library default so the dropdown has a value.
	if (iFormat == null) {
	    iFormat = IMTypeDateTimeInterval.DEFAULTFORMAT;
	}

	/**
	 * Time format setting.
	 */
	SettingDropDown timeFormatSetting = new SettingDropDown("TIME_FORMAT");
	timeFormatSetting.setLocalizedLabel(LocalizedMessage
		.getSimpleMessage("MELVILOR_DICOMSRV_TIME_FORMAT"));
	// Labels come from tText and keys from tVal at the same index.
	for (int i = 0; i < tText.length; i++) {
	    String translatedDate;
	    if (tText[i].equals("")) {
		translatedDate = "";
	    } else {
		translatedDate = LocalizedMessage
			.getSimpleMessage(tText[i]);
	    }
	    timeFormatSetting.addItem(tVal[i], translatedDate);
	}
	timeFormatSetting.setValue(tFormat);
	
	/**
	 * Time interval format setting.
	 */
	SettingDropDown timeIntervalSetting = new SettingDropDown("TIME_INTERVAL_FORMAT");
	timeIntervalSetting.setLocalizedLabel(LocalizedMessage
		.getSimpleMessage("MELVILOR_DICOMSRV_TIME_INTERVAL_FORMAT"));
	// FORMATSTEXT and FORMATSVALUE are read at the same index, so both arrays must be parallel.
	for (int i = 0; i < IMTypeDateTimeInterval.FORMATSTEXT.length; i++) {
	    timeIntervalSetting.addItem(IMTypeDateTimeInterval.FORMATSVALUE[i],
		    LocalizedMessage
			    .getSimpleMessage(IMTypeDateTimeInterval.FORMATSTEXT[i]));
	}
	timeIntervalSetting.setValue(iFormat);
	
	/**
	 * DayOfWeek.
	 */
	SettingDropDown dayOfWeekSetting = new SettingDropDown("FIRST_DAY_OF_WEEK");
	dayOfWeekSetting.setLocalizedLabel(LocalizedMessage
		.getSimpleMessage("MELVILOR_DICOMSRV_FIRST_DAY_OF_WEEK"));
	// Seven items keyed "0" to "6"; labels use the uppercased day name from
	// IMFilterDate.DAYSOFWEEK after a fixed key prefix. The stored first-day value must equal one
	// of these keys to be selected.
	for (int i = 0; i < 7; i++) {
	    dayOfWeekSetting.addItem(i + "",
		    LocalizedMessage
			    .getSimpleMessage("MELLEVEX_IMFILTERDATE_"
				    + IMFilterDate.DAYSOFWEEK[i].toUpperCase()));
	}
	dayOfWeekSetting.setValue(new ConfigIOFirstDayOfWeek().getValueFromConfig(config));
	
	/**
	 * Currency format.
	 */
	String aFormat = ConfigIOCurrencyFormat.INSTANCE.getValueFromConfig(config);
	// A missing currency format falls back to IMTypeAM.DEFAULTFORMAT before parsing.
	if (aFormat == null) {
	    aFormat = IMTypeAM.DEFAULTFORMAT;
	}
	// parseFormat's entries 0 and 2 fill the prefix and suffix boxes, and entry 1 selects the
	// number-format item. This mirrors save, which writes prefix, format and suffix as
	// newline-terminated lines.
	String[] parsedAct = IMTypeAM.parseFormat(aFormat);
	SettingCurrency currencySetting = new SettingCurrency("CURRENCY_FORMAT");
	currencySetting.setLocalizedLabel(LocalizedMessage
		.getSimpleMessage("MELVILOR_DICOMSRV_CURRENCY_FORMAT"));
	currencySetting.getPreBox().setValue(parsedAct[0]);
	currencySetting.getPostBox().setValue(parsedAct[2]);
	// Number-format items are keyed by their index as a string, e.g. "0", "1", so parsedAct[1]
	// must be such an index.
	for (int i = 0; i < IMTypeAM.NUMBERFORMATS.length; i++) {
	    currencySetting.getTagDrop().addItem("" + i,
		    IMTypeAM.NUMBERFORMATS[i]);
	}
	currencySetting.getTagDrop().setValue(parsedAct[1]);
	
	/**
	 * Name format..
	 */
	NameFormat nameFormat = ConfigIONameFormat.getNameFormatFromConfig(config);
	// Without a stored name format, both settings receive a null format.
	String[] listFormat = nameFormat == null ? null : IMTypePN
		.convertFromLoad(nameFormat.getListNameFormat());
	String[] defaultFormat = nameFormat == null ? null : IMTypePN
		.convertFromLoad(nameFormat.getDefaultNameFormat());

	KeyValueList<String, String> namePart = new KeyValueList<String, String>();
	// "-1" is the empty choice; keys "0" to "4" name the five parts from IMTypePN.NAMEPARTS. The
	// list and common settings share this same list instance.
	namePart.add("-1",
		LocalizedMessage.getSimpleMessage("termEMPTY"));
	for (int j = 0; j < 5; j++) {
	    namePart.add("" + j, LocalizedMessage.getSimpleMessage(IMTypePN.NAMEPARTS[j]));
	}
	SettingNameFormat listSetting = new SettingNameFormat("LIST_FORMAT");
	listSetting.setLocalizedLabel(LocalizedMessage
		.getSimpleMessage("MELVILOR_DICOMSRV_LIST_FORMAT"));
	listSetting.setFormat(listFormat);
	listSetting.setDropItems(namePart);
	SettingNameFormat commonSetting = new SettingNameFormat("COMMON_FORMAT");
	commonSetting.setLocalizedLabel(LocalizedMessage
		.getSimpleMessage("MELVILOR_DICOMSRV_COMMON_FORMAT"));
	commonSetting.setFormat(defaultFormat);
	commonSetting.setDropItems(namePart);
	
	/**
	 * UsePersonNameFilter.
	 */
	String usePersonNameFilter = ConfigIOUsePersonNameFilter.loadComposedValue();
	SettingDropDown nameFilterSetting = new SettingDropDown(ServerSetting.USEPERSONNAMEFILTER);
	nameFilterSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("USEPERSONNAMEFILTER_LABEL"));
	for (UsePersonNameFilterEnum item : UsePersonNameFilterEnum.values()) {
	    nameFilterSetting.addItem(item.getPropertyValue(),
		    LocalizedMessage.getSimpleMessage(item.getLocalizedLabelKey()));
	}
	nameFilterSetting.setValue(usePersonNameFilter);

	// The sections list their settings in the order they are added here, with the common format
	// placed before the list format.
	dataFmtSection.addSetting(dateFormatSetting);
	dataFmtSection.addSetting(timeFormatSetting);
	dataFmtSection.addSetting(timeIntervalSetting);
	dataFmtSection.addSetting(dayOfWeekSetting);
	dataFmtSection.addSetting(currencySetting);
	dataFmtSection.addSetting(commonSetting);
	dataFmtSection.addSetting(listSetting);
	dataFmtSection.addSetting(nameFilterSetting);

	return dataFmtSection;
    }

    /**
     * A config parse failure is passed to Helper.defaultCatch and turned into a UserlandException
     * with a generic message; success returns an empty result.
     */
    @Override
    public ServerSettingResult saveSettings(Session session, SettingSection section)
	    throws UserlandException {
	try {
	    save(session, section);
	    return new ServerSettingResult();
	} catch (OwnXMLParseException e) {
	    Helper.defaultCatch(e);
	    throw new UserlandException("Error occurred during data save.");
	}
    }

    /**
     * Copies each submitted value into a freshly loaded config and saves it once. Name-format,
     * name-filter and currency events are sent before that save; the date/time event is sent after
     * it.
     */
    void save(Session session, SettingSection section)
	    throws OwnXMLParseException {
	// Runs before the config is even loaded, so it has already happened if loading or saving then
	// throws.
	SchedulerInterface.setNewAdminVersion();
	// With no stored config, a new empty one is filled and saved instead.
	RootServerConfig root = ServerConfigReader.loadServerSettings(false);
	if (root == null) {
	    root = new RootServerConfig();
	}

	// Old name formats are read before they are overwritten so the change event can compare them.
	// Both default to "" when none is stored.
	NameFormat oldNameFormat = ConfigIONameFormat.getNameFormatFromConfig(root);
	String oldListFormatString = "";
	String oldCommonFormatString = "";
	if (oldNameFormat != null) {
	    oldListFormatString = oldNameFormat.getListNameFormat();
	    oldCommonFormatString = oldNameFormat.getDefaultNameFormat();
	}

	/**
	 * Name format.
	 */
	String listFormatString = IMTypePN
		.convertToSave(((SettingNameFormat) section
		.getSetting(ServerSetting.LIST_FORMAT)).getFormat());
	String commonFormatString = IMTypePN
		.convertToSave(((SettingNameFormat) section
		.getSetting(ServerSetting.COMMON_FORMAT)).getFormat());
	// A new NameFormat replaces the stored one as a whole, holding both the list and the default
	// (common) format.
	NameFormat nameFormat = new NameFormat();
	nameFormat.setListNameFormat(listFormatString);
	nameFormat.setDefaultNameFormat(commonFormatString);
	ConfigIONameFormat.setNameFormatIntoConfig(root, nameFormat);

	/**
	 * create event about the change of name format.
	 */
	ModifyServerSettingsEvent nameFormatEvent = ModifyServerSettingsEvent
		.createNameFormatEvent("DicomSrvToolbox",
		session.getUser().getUserId(), session.getSessionId());
	// Each appendIfChangedValue call compares an old value with its new value, so the event
	// carries only those that differ.
	LogToolbox.appendIfChangedValue(nameFormatEvent,
		ChangedValueKey.SERVER_DATAFORMAT_LISTFORMAT,
		oldListFormatString, listFormatString);
	LogToolbox.appendIfChangedValue(nameFormatEvent,
		ChangedValueKey.SERVER_DATAFORMAT_COMMONFORMAT,
		oldCommonFormatString, commonFormatString);
	// The event is sent only if at least one changed value was appended.
	if (nameFormatEvent.getChangedValues() != null
		&& nameFormatEvent.getChangedValues().size() > 0) {
	    LogToolbox.sendEvent(nameFormatEvent);
	}
	
	/**
	 * Save name filter.
	 */
	String oldUsePersonNameFilter = ConfigIOUsePersonNameFilter.loadComposedValue();
	// The old filter comes from loadComposedValue, not from root. The config is written only when
	// the selected value differs from it.
	String usePersonNameFilter = ((SettingDropDown) section
		.getSetting(ServerSetting.USEPERSONNAMEFILTER)).getStringValue();
	if (!oldUsePersonNameFilter.equals(usePersonNameFilter)) {
	    ConfigIOUsePersonNameFilter.INSTANCE.setValueIntoConfig(root, usePersonNameFilter);
	}
	/**
	 * create event about the change of name filter.
	 */
	ModifyServerSettingsEvent nameFilterEvent = ModifyServerSettingsEvent.createNameFilterEvent("DicomSrvToolbox",
		session.getUser().getUserId(), session.getSessionId());
	LogToolbox.appendIfChangedValue(nameFilterEvent,
		ChangedValueKey.SERVER_DATAFORMAT_USEPERSONNAMEFILTER,
		oldUsePersonNameFilter, usePersonNameFilter);
	// Same rule as for the name-format event: nothing is sent when nothing changed.
	if (nameFilterEvent.getChangedValues() != null
		&& nameFilterEvent.getChangedValues().size() > 0) {
	    LogToolbox.sendEvent(nameFilterEvent);
	}

	/**
	 * Save currency format.
	 */
	String oldCurrencyFormat = ConfigIOCurrencyFormat.INSTANCE.getValueFromConfig(root);
	// All three parts come from the same currency setting. For prefix "$", format "2" and empty
	// suffix, the stored value is "$\n2\n\n".
	String aFormat = ((SettingCurrency) section
		.getSetting(ServerSetting.CURRENCY_FORMAT)).getTagDrop()
		.getStringValue();
	String aPre = ((SettingCurrency) section
		.getSetting(ServerSetting.CURRENCY_FORMAT)).getPreBox().getStringValue();
	String aPost = ((SettingCurrency) section
		.getSetting(ServerSetting.CURRENCY_FORMAT)).getPostBox().getStringValue();
	String currencyFormat = aPre + "\n" + aFormat + "\n" + aPost
		+ "\n";
	ConfigIOCurrencyFormat.INSTANCE.setValueIntoConfig(root, currencyFormat);
	/**
	 * INFO about currencyFormat change.
	 */
	if (LogToolbox.isValueChanged(oldCurrencyFormat, currencyFormat)) {
	    ModifyServerSettingsEvent currencyFormatEvent = ModifyServerSettingsEvent
		    .createCurrencyFormatEvent("DicomSrvToolbox", session
			    .getUser().getUserId(), session.getSessionId());
	    currencyFormatEvent.appendChangedValue(
		    ChangedValueKey.SERVER_DATAFORMAT_CURRENCYFORMAT,
		    oldCurrencyFormat, currencyFormat);
	    LogToolbox.sendEvent(currencyFormatEvent);
	}

	/**
	 * Save date format etc.
	 */
	SettingDateFormat dfs = (SettingDateFormat) section
		.getSetting(ServerSetting.DATE_FORMAT);
	String[] dFormat = dfs.getFormat();
	// Entries 0, 2 and 4 hold " " when the user left them blank, and they are stored as EMPTYSIGN
	// instead. Entries 1 and 3 are joined unchanged.
	if (dFormat[0].equals(" ")) {
	    dFormat[0] = IMTypeDA.EMPTYSIGN + "";
	}
	if (dFormat[2].equals(" ")) {
	    dFormat[2] = IMTypeDA.EMPTYSIGN + "";
	}
	if (dFormat[4].equals(" ")) {
	    dFormat[4] = IMTypeDA.EMPTYSIGN + "";
	}
	// All four old values are read before the setValueIntoConfig calls below overwrite them in
	// root.
	String oldDateFormatString = new ConfigIODateFormat()
		.getValueFromConfig(root);
	String oldTimeFormatString = new ConfigIOTimeFormat()
		.getValueFromConfig(root);
	String oldIntervalFormatString = new ConfigIOIntervalFormat()
		.getValueFromConfig(root);
	String oldFirstDayFormatString = new ConfigIOFirstDayOfWeek()
		.getValueFromConfig(root);
	// The five entries are concatenated with no separator, so any spacing must already be present
	// in the entries themselves.
	String dateFormatString = dFormat[0] + dFormat[1] + dFormat[2]
		+ dFormat[3] + dFormat[4];
	String timeFormatString = section.getSetting(ServerSetting.TIME_FORMAT)
		.getStringValue();
	String intervalFormatString = section.getSetting(ServerSetting.TIME_INTERVAL_FORMAT)
	.getStringValue();
	String firstDayFormatString = section.getSetting(ServerSetting.FIRST_DAY_OF_WEEK)
	.getStringValue();
	
	
	// These writes change only the in-memory root; ServerConfigReader.save below persists them
	// together with the name, filter and currency changes.
	new ConfigIODateFormat().setValueIntoConfig(root, dateFormatString);
	new ConfigIOTimeFormat().setValueIntoConfig(root, timeFormatString);
	new ConfigIOIntervalFormat().setValueIntoConfig(root, intervalFormatString);
	new ConfigIOFirstDayOfWeek().setValueIntoConfig(root, firstDayFormatString);
	/*
	 * Save all data!
	 */
	ServerConfigReader.save(UserType.SERVER, null, root);
	
	// This event is built only after the config has been saved, so a failing save prevents it from
	// being sent. The earlier events have already been sent by then.
	ModifyServerSettingsEvent dateTimeFormatEvent = ModifyServerSettingsEvent
		.createDataformatEvent("DicomSrvToolbox",
		session.getUser().getUserId(), session.getSessionId());
	LogToolbox.appendIfChangedValue(dateTimeFormatEvent,
		ChangedValueKey.SERVER_DATAFORMAT_DATEFORMAT,
		oldDateFormatString, dateFormatString);
	LogToolbox.appendIfChangedValue(dateTimeFormatEvent,
		ChangedValueKey.SERVER_DATAFORMAT_TIMEFORMAT,
		oldTimeFormatString, timeFormatString);
	LogToolbox.appendIfChangedValue(dateTimeFormatEvent,
		ChangedValueKey.SERVER_DATAFORMAT_INTERVALFORMAT,
		oldIntervalFormatString, intervalFormatString);
	LogToolbox.appendIfChangedValue(dateTimeFormatEvent,
		ChangedValueKey.SERVER_DATAFORMAT_FIRSTDAYOFWEEK,
		oldFirstDayFormatString, firstDayFormatString);
	// Sent only when at least one of the four date/time values changed.
	if (dateTimeFormatEvent.getChangedValues() != null
		&& dateTimeFormatEvent.getChangedValues().size() > 0) {
	    LogToolbox.sendEvent(dateTimeFormatEvent);
	}
    }
}
