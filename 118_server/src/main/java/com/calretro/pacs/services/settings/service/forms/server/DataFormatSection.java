/*
 * Builds and saves the server's data-format settings page: date, time, time-interval,
 * first-day-of-week, currency and two person-name formats. getSettingsForm reads the server
 * config, turns each stored value into a dropdown, text-box or name-format setting with localized
 * labels, and adds all seven settings to one section. saveSettings hands off to save. save loads
 * the config, or starts an empty one, and writes each submitted value back into it. It persists
 * the config once, and sends ModifyServerSettingsEvent records only for values that differ from
 * the stored ones.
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

import mellevex.filters.IMFilterDate;
import mellevex.scheduler.SchedulerInterface;
import mellevex.types.date.IMTypeDA;
import mellevex.types.number.IMTypeAM;
import mellevex.types.number.IMTypeDateTimeInterval;
import mellevex.types.string.IMTypePN;
import mellevex.util.LocalizedMessage;

public class DataFormatSection extends Section
{
  public static ServerSettingsSection SECTION = ServerSettingsSection.DATAFORMATS;

  /**
   * dText and dVal are parallel arrays: index i pairs a label key with the value stored for a date
   * part. Entry 0 is the empty choice, with no label and the value " ". save turns that value back
   * into "".
   */
  static String[] dText = {"", "DATE_FORMAT_YEAR_LONG", "DATE_FORMAT_YEAR_SHORT", "DATE_FORMAT_MONTH_WRITTEN", "DATE_FORMAT_MONTH_NUMBER", "DATE_FORMAT_DAY"};
  static String[] dVal = {" ", "Y", "y", "M", "m", "d"};

  /**
   * Parallel label/value arrays for the time dropdown. Entry 0 has an empty value, meaning no time
   * part. The normalisation in getSettingsForm only ever produces one of these three values.
   */
  static String[] tText = {"", "TIME_FORMAT_WITHOUT_SECONDS", "TIME_FORMAT_WITH_SECONDS"};
  static String[] tVal = {"", "hh:mm", "hh:mm:ss"};

  @Override
  public SettingSection getSettingsForm(Session session) throws OwnXMLParseException
  {
    SettingSection dataFmtSection = new SettingSection(SECTION);
    dataFmtSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DATA_FORMATS"));
    RootServerConfig config = ServerConfigReader.loadServerSettings(true);
    String strFormat = new ConfigIODateFormat().getValueFromConfig(config);
    String dFormat[] = IMTypeDA.divideFormatStr(strFormat);
    String tFormat = new ConfigIOTimeFormat().getValueFromConfig(config);
    if(tFormat==null)
    {
      tFormat = "hh:mm:ss";
    }
    // Maps any stored time format onto one of the tVal values by length alone, so the dropdown
    // always finds a matching item. Under 5 characters gives "", 5 to 7 gives "hh:mm" (for example
    // "hh:mm"), and 8 or more gives "hh:mm:ss".
    if (tFormat.length() < 5)
    {
      tFormat = "";
    }
    else if (tFormat.length() < 8)
    {
      tFormat = "hh:mm";
    }
    else
    {
      tFormat = "hh:mm:ss";
    }

    String iFormat =  new ConfigIOIntervalFormat().getValueFromConfig(config);
    if (iFormat == null)
    {
      iFormat = IMTypeDateTimeInterval.DEFAULTFORMAT;
    }

    SettingDateFormat dateFormatSetting = new SettingDateFormat("DATE_FORMAT");
    dateFormatSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DATE_FORMAT"));
    // The same item list goes into all three tag dropdowns, so each date position can hold any
    // part or the empty choice.
    for (int i = 0; i < dVal.length; i++)
    {
      String it;
      // An empty label key is kept as an empty label and is not passed to the message lookup.
      if (dText[i].equals(""))
      {
        it = "";
      }
      else
      {
        it = LocalizedMessage.getSimpleMessage(dText[i]);
      }

      dateFormatSetting.getTag0Drop().addItem(dVal[i], it);
      dateFormatSetting.getTag2Drop().addItem(dVal[i], it);
      dateFormatSetting.getTag4Drop().addItem(dVal[i], it);
    }
    dateFormatSetting.getTag0Drop().setValue(dFormat[0]);
    dateFormatSetting.getSep1Box().setValue(dFormat[1]);
    dateFormatSetting.getTag2Drop().setValue(dFormat[2]);
    dateFormatSetting.getSep3Box().setValue(dFormat[3]);
    dateFormatSetting.getTag4Drop().setValue(dFormat[4]);

    SettingDropDown timeFormatSetting = new SettingDropDown("TIME_FORMAT");
    timeFormatSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_TIME_FORMAT"));
    for (int i = 0; i < tText.length; i++)
    {
      String it;
      if (tText[i].equals(""))
      {
        it = "";
      }
      else
      {
        it = LocalizedMessage.getSimpleMessage(tText[i]);
      }
      timeFormatSetting.addItem(tVal[i], it);
    }
    timeFormatSetting.setValue(tFormat);

    SettingDropDown timeIntervalSetting = new SettingDropDown("TIME_INTERVAL_FORMAT");
    timeIntervalSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_TIME_INTERVAL_FORMAT"));
    // The loop runs over FORMATSTEXT and reads FORMATSVALUE at the same index. FORMATSVALUE needs
    // at least as many entries as FORMATSTEXT.
    for (int i = 0; i < IMTypeDateTimeInterval.FORMATSTEXT.length; i++)
    {
      timeIntervalSetting.addItem(IMTypeDateTimeInterval.FORMATSVALUE[i], LocalizedMessage.getSimpleMessage(IMTypeDateTimeInterval.FORMATSTEXT[i]));
    }
    timeIntervalSetting.setValue(iFormat);

    SettingDropDown dayOfWeekSetting = new SettingDropDown("FIRST_DAY_OF_WEEK");
    dayOfWeekSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_FIRST_DAY_OF_WEEK"));
    // Item values are the strings "0" to "6". Each label key is built from the upper-cased
    // DAYSOFWEEK entry. The stored first-day value is used as the selection without change.
    for (int i = 0; i < 7; i++)
    {
      dayOfWeekSetting.addItem(i + "", LocalizedMessage.getSimpleMessage("MELLEVEX_IMFILTERDATE_" + IMFilterDate.DAYSOFWEEK[i].toUpperCase()));
    }
    dayOfWeekSetting.setValue(new ConfigIOFirstDayOfWeek().getValueFromConfig(config));

    String aFormat = ConfigIOCurrencyFormat.INSTANCE.getValueFromConfig(config);
    if (aFormat == null)
    {
      aFormat = IMTypeAM.DEFAULTFORMAT;
    }
    // Index 0 is read as the prefix, 1 as the number-format index and 2 as the suffix. This
    // matches the newline-joined string that save writes.
    String[] parsedAct = IMTypeAM.parseFormat(aFormat);
    SettingCurrency currencySetting = new SettingCurrency("CURRENCY_FORMAT");
    currencySetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_CURRENCY_FORMAT"));
    currencySetting.getPreBox().setValue(parsedAct[0]);
    currencySetting.getPostBox().setValue(parsedAct[2]);

    for (int i = 0; i < IMTypeAM.NUMBERFORMATS.length; i++)
    {
      // Item values are the index as a string, so parsedAct[1] must be one of "0" to
      // NUMBERFORMATS.length-1 to match. Labels are the NUMBERFORMATS entries themselves and are
      // not localized.
      currencySetting.getTagDrop().addItem("" + i, IMTypeAM.NUMBERFORMATS[i]);
    }
    currencySetting.getTagDrop().setValue(parsedAct[1]);

    // When the config has no name format, both arrays stay null and null is passed to setFormat.
    NameFormat nameFormat = ConfigIONameFormat.getNameFormatFromConfig(config);
    String listFormat[] = nameFormat == null ? null : IMTypePN.convertFromLoad(nameFormat.getListNameFormat());
    String defaultFormat[] = nameFormat == null ? null : IMTypePN.convertFromLoad(nameFormat.getDefaultNameFormat());

    // The "-1" item is the empty choice. It is followed by "0" to "4" for the first five
    // NAMEPARTS. One list instance is shared by both name-format settings.
    KeyValueList<String, String> namePart = new KeyValueList<String, String>();
    namePart.add("-1", LocalizedMessage.getSimpleMessage("termEMPTY"));
    for (int j = 0; j < 5; j++)
    {
      namePart.add(j + "", LocalizedMessage.getSimpleMessage(IMTypePN.NAMEPARTS[j]));
    }

    SettingNameFormat listSetting = new SettingNameFormat("LIST_FORMAT");
    listSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_LIST_FORMAT"));
    listSetting.setFormat(listFormat);
    listSetting.setDropItems(namePart);

    SettingNameFormat commonSetting = new SettingNameFormat("COMMON_FORMAT");
    commonSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_COMMON_FORMAT"));
    commonSetting.setFormat(defaultFormat);
    commonSetting.setDropItems(namePart);

    // The common format is added before the list format, although it was built after it.
    dataFmtSection.addSetting(dateFormatSetting);
    dataFmtSection.addSetting(timeFormatSetting);
    dataFmtSection.addSetting(timeIntervalSetting);
    dataFmtSection.addSetting(dayOfWeekSetting);
    dataFmtSection.addSetting(currencySetting);
    dataFmtSection.addSetting(commonSetting);
    dataFmtSection.addSetting(listSetting);

    return dataFmtSection;
  }

  @Override
  public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException
  {
    try
    {
      save(session, section);
      return new ServerSettingResult();
    }
    catch (OwnXMLParseException e)
    {
      // The checked parse exception from save is wrapped, so callers only see UserlandException.
      throw new UserlandException(e);
    }
  }

   /**
    * The casts assume the section holds the setting types that getSettingsForm built under these
    * ServerSetting keys. Events are tagged with the session's user id and session id.
    */
   void save(Session session, SettingSection section) throws OwnXMLParseException
  {
    SchedulerInterface.setNewAdminVersion();
    RootServerConfig config = ServerConfigReader.loadServerSettings(false);
    // With no stored config, an empty one is filled and saved, so the first save still writes
    // every value.
    if (config == null)
    {
      config = new RootServerConfig();
    }

    // name format
    NameFormat oldNameFormat = ConfigIONameFormat.getNameFormatFromConfig(config);
    // Old values default to "" when no name format is stored. A first save is then logged as a
    // change from "".
    String oldListFormatString = "";
    String oldCommonFormatString = "";
    if (oldNameFormat != null)
    {
      oldListFormatString = oldNameFormat.getListNameFormat();
      oldCommonFormatString = oldNameFormat.getDefaultNameFormat();
    }

    String listFormatString = IMTypePN.convertToSave(((SettingNameFormat) section.getSetting(ServerSetting.LIST_FORMAT)).getFormat());
    String commonFormatString = IMTypePN.convertToSave(((SettingNameFormat) section.getSetting(ServerSetting.COMMON_FORMAT)).getFormat());
    NameFormat nameFormat = new NameFormat();
    nameFormat.setListNameFormat(listFormatString);
    nameFormat.setDefaultNameFormat(commonFormatString);
    ConfigIONameFormat.setNameFormatIntoConfig(config, nameFormat);

    ModifyServerSettingsEvent nameFormatEvent = ModifyServerSettingsEvent.createNameFormatEvent("DicomSrvToolbox", session.getUser().getUserId(), session.getSessionId());
    LogToolbox.appendIfChangedValue(nameFormatEvent, ChangedValueKey.SERVER_DATAFORMAT_LISTFORMAT, oldListFormatString, listFormatString);
    LogToolbox.appendIfChangedValue(nameFormatEvent, ChangedValueKey.SERVER_DATAFORMAT_COMMONFORMAT, oldCommonFormatString, commonFormatString);

    // The event is sent only when at least one of the two appends recorded a change.
    if (nameFormatEvent.getChangedValues() != null && nameFormatEvent.getChangedValues().size() > 0)
    {
      LogToolbox.sendEvent(nameFormatEvent);
    }

    // currency format
    String oldCurrencyFormat = ConfigIOCurrencyFormat.INSTANCE.getValueFromConfig(config);
    String aFormat = ((SettingCurrency) section.getSetting(ServerSetting.CURRENCY_FORMAT)).getTagDrop().getStringValue();
    String aPre = ((SettingCurrency) section.getSetting(ServerSetting.CURRENCY_FORMAT)).getPreBox().getStringValue();
    String aPost = ((SettingCurrency) section.getSetting(ServerSetting.CURRENCY_FORMAT)).getPostBox().getStringValue();
    // The currency format is stored as prefix, number-format index and suffix, each followed by a
    // newline. For example "$", "2" and "" give "$\n2\n\n".
    String currencyFormat = aPre+"\n"+aFormat+"\n"+aPost+"\n";

    ConfigIOCurrencyFormat.INSTANCE.setValueIntoConfig(config, currencyFormat);

    if( LogToolbox.isValueChanged(oldCurrencyFormat, currencyFormat)) {
      ModifyServerSettingsEvent currencyFormatEvent = ModifyServerSettingsEvent.createCurrencyFormatEvent("DicomSrvToolbox", session.getUser().getUserId(), session.getSessionId());
      currencyFormatEvent.appendChangedValue(ChangedValueKey.SERVER_DATAFORMAT_CURRENCYFORMAT, oldCurrencyFormat, currencyFormat);
      LogToolbox.sendEvent(currencyFormatEvent);
    }

    // date and time format
    SettingDateFormat dfs = ((SettingDateFormat) section.getSetting(ServerSetting.DATE_FORMAT));
    String dFormat[] = new String[5];
    dFormat[0] = dfs.getTag0Drop().getStringValue();
    dFormat[1] = dfs.getSep1Box().getStringValue();
    dFormat[2] = dfs.getTag2Drop().getStringValue();
    dFormat[3] = dfs.getSep3Box().getStringValue();
    dFormat[4] = dfs.getTag4Drop().getStringValue();

    // Turns the " " value of the empty dropdown choice back into "", so an unused tag adds nothing
    // to the format string.
    if (dFormat[0].equals(" "))
    {
      dFormat[0] = "";
    }
    if (dFormat[2].equals(" "))
    {
      dFormat[2] = "";
    }
    if (dFormat[4].equals(" "))
    {
      dFormat[4] = "";
    }

    String oldDateFormatString = new ConfigIODateFormat().getValueFromConfig(config);
    String oldTimeFormatString = new ConfigIOTimeFormat().getValueFromConfig(config);
    String oldIntervalFormatString = new ConfigIOIntervalFormat().getValueFromConfig(config);
    String oldFirstDayFormatString = new ConfigIOFirstDayOfWeek().getValueFromConfig(config);

    // The five parts are joined with no extra separators. For example "d", ".", "m", "." and "Y"
    // give "d.m.Y". With the last tag empty, the result is "d.m.".
    String dateFormatString = dFormat[0] +
                dFormat[1] +
                dFormat[2] +
                dFormat[3] +
                dFormat[4];
    String timeFormatString = section.getSetting(ServerSetting.TIME_FORMAT).getStringValue();
    String intervalFormatString = section.getSetting(ServerSetting.TIME_INTERVAL_FORMAT).getStringValue();
    String firstDayFormatString = section.getSetting(ServerSetting.FIRST_DAY_OF_WEEK).getStringValue();

    new ConfigIODateFormat().setValueIntoConfig(config, dateFormatString);
    new ConfigIOTimeFormat().setValueIntoConfig(config, timeFormatString);
    new ConfigIOIntervalFormat().setValueIntoConfig(config, intervalFormatString);
    new ConfigIOFirstDayOfWeek().setValueIntoConfig(config, firstDayFormatString);

    // A single write persists every value set above, including the name and currency formats
    // changed earlier in this method.
    ServerConfigReader.save(UserType.SERVER, null, config);

    // One event collects up to four changes. It is sent only when at least one value differs.
    ModifyServerSettingsEvent dateTimeFormatEvent = ModifyServerSettingsEvent.createDataformatEvent("DicomSrvToolbox", session.getUser().getUserId(), session.getSessionId());
    LogToolbox.appendIfChangedValue(dateTimeFormatEvent, ChangedValueKey.SERVER_DATAFORMAT_DATEFORMAT, oldDateFormatString, dateFormatString);
    LogToolbox.appendIfChangedValue(dateTimeFormatEvent, ChangedValueKey.SERVER_DATAFORMAT_TIMEFORMAT, oldTimeFormatString, timeFormatString);
    LogToolbox.appendIfChangedValue(dateTimeFormatEvent, ChangedValueKey.SERVER_DATAFORMAT_INTERVALFORMAT, oldIntervalFormatString, intervalFormatString);
    LogToolbox.appendIfChangedValue(dateTimeFormatEvent, ChangedValueKey.SERVER_DATAFORMAT_FIRSTDAYOFWEEK, oldFirstDayFormatString, firstDayFormatString);

    if (dateTimeFormatEvent.getChangedValues() != null && dateTimeFormatEvent.getChangedValues().size() > 0)
    {
      LogToolbox.sendEvent(dateTimeFormatEvent);
    }
  }
}
