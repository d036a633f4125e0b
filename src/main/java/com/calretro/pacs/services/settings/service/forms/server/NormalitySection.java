/*
 * Builds and saves the server's report settings form, which has three groups: normality label and
 * flags held by IMTypeni, report delimiter preferences kept by PreferenceManager, and
 * Comprehensive SR processing rules stored in an XML file. getSettingsForm reads the current
 * values into setting descriptors, and saveSettings compares the submitted values with the current
 * ones, applying and logging only what changed. The rules file becomes a Rule tree through
 * readCSRConfig, readRule and readFilter. It is written back through ruleToXmlDocument and
 * filterToXmlDocument, and both directions are checked against an XSD located under the
 * MODULES_HOME environment value.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.datastructure.settings.PreferenceValues;
import com.calretro.pacs.modules.gwt.descriptors.settings.SectionSubHeader;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingCheckBox;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingText;
import com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr.Attribute;
import com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr.Filter;
import com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr.Rule;
import com.calretro.pacs.modules.gwt.descriptors.settings.comprehensivesr.SettingCSRRules;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.preferences.PreferenceEnum;
import com.calretro.pacs.preferences.PreferenceManager;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.settings.service.toolbox.SettingsToolbox;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.LocalizationToolbox;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.viewer.reader.SimpleConfigFile;
import com.calretro.rmisubstitute.call.proliferate.ProliferateFileResource;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.types.enumeration.IMTypeni;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NormalitySection
	extends Section {
	
	/**
	 * Identifies the section built by getSettingsForm.
	 */
	public static ServerSettingsSection SECTION = ServerSettingsSection.REPORT;
	
	/**
	 * The rules file that readCSRConfig reads and saveCSRConfig replaces and proliferates after a
	 * change.
	 */
	public static final SimpleConfigFile CSR_CONFIG_FILE = new SimpleConfigFile("CONF", "comprehensivesr.xml");
	/**
	 * Each call compiles the XSD again and returns a new validator. A missing or malformed schema
	 * surfaces as a SAXException, which both callers catch and log instead of throwing.
	 */
	private static Validator getCSRValidator() throws SAXException {
		var factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		
		String xsdFilePath = IMEnv.getEnv("MODULES_HOME") + "/settings/resources/comprehensive.sr.config.xsd";
		Source schemaFile = new StreamSource(new File(xsdFilePath));
		Schema schema = factory.newSchema(schemaFile);
		
		return schema.newValidator();
	}
	
	@Override
	public SettingSection getSettingsForm(Session session)
		throws EPException {
		// Fails with a UserlandException before any descriptor is built if the server preferences
		// cannot be read.
		PreferenceManager pm = PreferenceManager.loadServerPreferences();
		if (!pm.success()) {
			throw new UserlandException("Failed to read preferences");
		}
		// Settings appear in the order they are added, so the normality group comes first, then
		// the delimiter group, then the rules editor.
		SettingSection reportSection = new SettingSection(NormalitySection.SECTION);
		reportSection.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_REPORT_SETTINGS"));
		
		SettingText normalitySetting = new SettingText(ServerSetting.DISPLAYED_LABEL_NORMALITY);
		normalitySetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DISPLAYED_LABEL_NORMALITY"));
		normalitySetting.setValue(IMTypeni.getNormalityLabel());
		
		SettingCheckBox showStatusSetting = new SettingCheckBox(ServerSetting.SHOW_NORMALITY_STATUS);
		showStatusSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SHOW_NORMALITY_STATUS"));
		showStatusSetting.setValue(IMTypeni.isNormalityShown());
		
		SettingCheckBox isNormalDefaultSetting = new SettingCheckBox(ServerSetting.DEFAULT_NORMALITY_STATE);
		isNormalDefaultSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DEFAULT_NORMALITY_STATE"));
		isNormalDefaultSetting.setValue(IMTypeni.isNormalByDefault());
		
		reportSection.addSetting(normalitySetting);
		reportSection.addSetting(showStatusSetting);
		reportSection.addSetting(isNormalDefaultSetting);
		
		SectionSubHeader ssh = new SectionSubHeader(LocalizedMessage.getSimpleMessage("REPORT_PANEL_DELIMITER_SUBHEADER"));
		// Appends a suffix to the generated id; an id "x" becomes "x REQUIRED". The CSR sub-header
		// below gets the same treatment.
		ssh.setId(ssh.getId() + " REQUIRED");
		reportSection.addSetting(ssh);
		
		PreferenceValues delimiterClearValues = pm.getValues(PreferenceEnum.DOCLEARMARKERS);
		PreferenceValues delimiterBeginValues = pm.getValues(PreferenceEnum.MARKERBEGIN);
		PreferenceValues delimiterEndValues = pm.getValues(PreferenceEnum.MARKEREND);
		
		SettingCheckBox delimiterClearSetting = new SettingCheckBox(ServerSetting.REPORT_DELIMITER_CLEAR);
		delimiterClearSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("REPORT_PANEL_MARKER_CLEANUP"));
		// Boolean.valueOf(null) is false, so an unset preference shows as unchecked, while
		// setOverwriteDefault(false) below marks it as falling back to the default.
		delimiterClearSetting.setValue(Boolean.valueOf(delimiterClearValues.getValue()));
		delimiterClearSetting.setInheritDefault(true);
		delimiterClearSetting.setDefaultValue(delimiterClearValues.getDefaultValue());
		// True only when a stored value exists; a null value means the default is in effect.
		delimiterClearSetting.setOverwriteDefault(delimiterClearValues.getValue() != null);
		
		SettingText delimiterBeginSetting = new SettingText(ServerSetting.REPORT_DELIMITER_BEGIN);
		delimiterBeginSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("REPORT_PANEL_MARKER_BEGIN"));
		delimiterBeginSetting.setValue(delimiterBeginValues.getValue());
		delimiterBeginSetting.setInheritDefault(true);
		delimiterBeginSetting.setDefaultValue(delimiterBeginValues.getDefaultValue());
		delimiterBeginSetting.setOverwriteDefault(delimiterBeginValues.getValue() != null);
		
		SettingText delimiterEndSetting = new SettingText(ServerSetting.REPORT_DELIMITER_END);
		delimiterEndSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("REPORT_PANEL_MARKER_END"));
		delimiterEndSetting.setValue(delimiterEndValues.getValue());
		delimiterEndSetting.setInheritDefault(true);
		delimiterEndSetting.setDefaultValue(delimiterEndValues.getDefaultValue());
		delimiterEndSetting.setOverwriteDefault(delimiterEndValues.getValue() != null);
		
		reportSection.addSetting(delimiterClearSetting);
		reportSection.addSetting(delimiterBeginSetting);
		reportSection.addSetting(delimiterEndSetting);
		
		SectionSubHeader sshCSR = new SectionSubHeader(LocalizedMessage.getSimpleMessage("COMPREHENSIVE_SR_SUBHEADER"));
		sshCSR.setId(sshCSR.getId() + " REQUIRED");
		reportSection.addSetting(sshCSR);
		
		SettingCSRRules csrRules = new SettingCSRRules(ServerSetting.COMPREHENSIVE_SR_RULES);
		// readCSRConfig never throws. A missing, unreadable or schema-invalid file yields an empty
		// Rule, so the form still opens.
		csrRules.setRoot(readCSRConfig());
		csrRules.setLocalizedLabel(LocalizedMessage.getSimpleMessage("COMPREHENSIVE_SR_PROCESSING_RULES"));
		// Offers every Attribute constant as a choice for filters in the rules editor.
		csrRules.setSupportedAttributes(LocalizationToolbox.enumToDescriptor(null, Attribute.values()));
		reportSection.addSetting(csrRules);
		
		return reportSection;
	}
	
	@Override
	public ServerSettingResult saveSettings(final Session session, final SettingSection section)
		throws UserlandException {

		// Runs in a fixed order: normality values are applied, then delimiter preferences are
		// saved, then the rules file. A failed preference save throws after the normality changes
		// have already been applied and before the rules are touched.
		PreferenceManager pm = PreferenceManager.loadServerPreferences();
		if (!pm.success()) {
			throw new UserlandException("Failed to read preferences");
		}

		String executorUserId = session.getUser().getUserId();
		ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createNormalityEvent("DicomSrvToolbox", executorUserId, session.getSessionId());
		
		String oldNormalityLabel = IMTypeni.getNormalityLabel();
		// The IMTypeni setters take effect immediately. The event only records old and new values,
		// and it is sent once after all three comparisons.
		String newNormalityLabel = section.getSetting(ServerSetting.DISPLAYED_LABEL_NORMALITY).getStringValue();
		if (LogToolbox.isValueChanged(oldNormalityLabel, newNormalityLabel)) {
			IMTypeni.setNormalityLabel(newNormalityLabel);
			event.appendChangedValue(ChangedValueKey.SERVER_NORMALITY_LABEL, oldNormalityLabel, newNormalityLabel);
		}

		boolean oldNormalityState = IMTypeni.isNormalByDefault();
		// The casts assume the submitted section holds checkbox settings under these keys; any
		// other setting type throws a ClassCastException.
		boolean newNormalityState = ((SettingCheckBox)section.getSetting(ServerSetting.DEFAULT_NORMALITY_STATE)).getValue();
		if (oldNormalityState != newNormalityState) {
			IMTypeni.setNormalByDefault(newNormalityState);
			event.appendChangedValue(ChangedValueKey.SERVER_NORMALITY_STATELOG,
								String.valueOf(oldNormalityState), String.valueOf(newNormalityState));
		}
		
		boolean oldNormalityShown = IMTypeni.isNormalityShown();
		boolean newNormalityShown = ((SettingCheckBox)section.getSetting(ServerSetting.SHOW_NORMALITY_STATUS)).getValue();
		if (oldNormalityShown != newNormalityShown) {
			IMTypeni.setNormalityShown(newNormalityShown);
			event.appendChangedValue(ChangedValueKey.SERVER_NORMALITY_STATUS,
								String.valueOf(oldNormalityShown), String.valueOf(newNormalityShown));
		}

		// Sent only if at least one of the three normality values changed.
		if (!event.getChangedValues().isEmpty()) {
			LogToolbox.sendEvent(event);
		}
		
		String originalDelimiterClear = pm.getValues(PreferenceEnum.DOCLEARMARKERS).getValue();
		String originalDelimiterBegin = pm.getValues(PreferenceEnum.MARKERBEGIN).getValue();
		String originalDelimiterEnd = pm.getValues(PreferenceEnum.MARKEREND).getValue();
		
		// Each new value comes from SettingsToolbox.getPreferenceValue, given the setting and its
		// raw value. The result is compared with the stored preference, not with the displayed
		// default.
		String newDelimiterClear = SettingsToolbox.getPreferenceValue(section.getSetting(ServerSetting.REPORT_DELIMITER_CLEAR),
				String.valueOf(((SettingCheckBox)section.getSetting(ServerSetting.REPORT_DELIMITER_CLEAR)).getValue()));
		
		String newDelimiterBegin = SettingsToolbox.getPreferenceValue(section.getSetting(ServerSetting.REPORT_DELIMITER_BEGIN),
				((SettingText)section.getSetting(ServerSetting.REPORT_DELIMITER_BEGIN)).getValue());
		
		String newDelimiterEnd = SettingsToolbox.getPreferenceValue(section.getSetting(ServerSetting.REPORT_DELIMITER_END),
				((SettingText)section.getSetting(ServerSetting.REPORT_DELIMITER_END)).getValue());
		
		ModifyServerSettingsEvent delimiterEvent = ModifyServerSettingsEvent.createReportDelimiterEvent("DicomSrvToolbox", executorUserId, session.getSessionId());
		// appendIfChangedValue adds an entry only for a differing pair, so the size of the event's
		// changed values decides below whether anything is written.
		LogToolbox.appendIfChangedValue(delimiterEvent, ChangedValueKey.SERVER_REPORT_DELIMITER_CLEAR, originalDelimiterClear, newDelimiterClear);
		LogToolbox.appendIfChangedValue(delimiterEvent, ChangedValueKey.SERVER_REPORT_DELIMITER_BEGIN, originalDelimiterBegin, newDelimiterBegin);
		LogToolbox.appendIfChangedValue(delimiterEvent, ChangedValueKey.SERVER_REPORT_DELIMITER_END, originalDelimiterEnd, newDelimiterEnd);
		
		// All three preferences are written together even if only one changed. Proliferation and
		// the log event follow only after a successful save.
		if (delimiterEvent.getChangedValues().size() > 0) {
			pm.set(PreferenceEnum.DOCLEARMARKERS, newDelimiterClear);
			pm.set(PreferenceEnum.MARKERBEGIN, newDelimiterBegin);
			pm.set(PreferenceEnum.MARKEREND, newDelimiterEnd);
			pm.save();
			if (!pm.success()) {
				throw new UserlandException("Failed to save preferences");
			}
			pm.proliferate(session);
			LogToolbox.sendEvent(delimiterEvent);
		}

		// Always called; saveCSRConfig itself skips writing when the serialized rules match the
		// file.
		SettingCSRRules csrRules = (SettingCSRRules)section.getSetting(ServerSetting.COMPREHENSIVE_SR_RULES);
		saveCSRConfig(session, csrRules);
		
		return new ServerSettingResult();
	}

	/**
	 * Parses the file, validates it against the XSD, then converts it, so a file that violates the
	 * schema is discarded as a whole rather than read in part. Every failure path returns an empty
	 * Rule.
	 */
	Rule readCSRConfig() {
		try {
			var parserFactory = DocumentBuilderFactory.newInstance();
			// the rules file never needs a DOCTYPE; refusing it blocks external entities
			parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			var parser = parserFactory.newDocumentBuilder();
			Document document;
			// The stream is closed by try-with-resources as soon as parsing ends, before
			// validation starts.
			try (var input = new FileInputStream(CSR_CONFIG_FILE.toFile())) {
				document = parser.parse(input);
			}
			
			Validator validator = getCSRValidator();
			DOMSource domSource = new DOMSource(document);
			validator.validate(domSource);
			
			var root = new Rule();
			// The root element's name sets the root's allow flag, exactly as it does for nested
			// rules.
			readRule(root, document.getDocumentElement());
			return root;
		} catch (FileNotFoundException e) {
			// FileNotFoundException is an IOException, so this branch must stay ahead of the
			// general catch. A missing file is logged only as info and gives the default empty
			// Rule.
			Helper.INFOLOG("SettingCSRRules configuration file not found, returning factory default settings");
		} catch (SAXException | ParserConfigurationException | IOException | IMException e) {
			Helper.ERRORLOG("SettingCSRRules", "Parsing " + CSR_CONFIG_FILE + " failed: " + Helper.throwable2String(e));
		}
		return new Rule();
	}

	/**
	 * Recursive. The allow flag is true only for an element named "allow", so "deny" and any other
	 * name give false. Child allow and deny elements become child rules in document order, filter
	 * elements become filters, and other nodes such as whitespace text fall through the switch.
	 * For example, <allow><deny><filter>…</filter></deny></allow> gives an allow root with one
	 * deny child that holds one filter.
	 */
	private void readRule(Rule rule, final Node node) throws IMException {
		rule.setAllow("allow".equals(node.getNodeName()));
		NodeList nodes = node.getChildNodes();
		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Node child = nodes.item(i);
				switch (child.getNodeName()) {
				case "allow":
				case "deny":
					Rule childRule = new Rule();
					readRule(childRule, child);
					rule.addRule(childRule);
					break;
				case "filter":
					rule.addFilter(readFilter(child));
					break;
				}
			}
		}
	}

	/**
	 * If an attribute or value element is repeated, the last one wins. Text is trimmed, so
	 * indentation inside the elements does not end up in the filter.
	 */
	private Filter readFilter(final Node node) throws IMException {
		String attribute = null;
		String value = null;
		NodeList nodes = node.getChildNodes();
		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Node child = nodes.item(i);
				switch (child.getNodeName()) {
				case "attribute":
					attribute = child.getTextContent().trim();
					break;
				case "value":
					value = child.getTextContent().trim();
					break;
				}
			}
		}
		
		var att = Attribute.fromConfigValue(attribute, null);
		// A filter whose attribute does not map to an Attribute, or which has no value element,
		// throws an IMException. The exception passes up through readRule to readCSRConfig, which
		// then drops the whole file and returns an empty Rule.
		if (att == null || value == null) {
			String msg = "Inproper filter; attribute: '" + attribute + "'; value: '" + value + "'";
			Helper.ERRORLOG("SettingCSRRules", msg);
			throw new IMException(msg);
		}

		return new Filter(att, value);
	}
	
	/**
	 * Builds a document from the rule tree, validates it, serializes it and writes it only if it
	 * differs from the file's current text. All errors are logged and not thrown, so saveSettings
	 * still returns a result when this fails.
	 */
	private void saveCSRConfig(Session session, SettingCSRRules csrRules) {
		try {
			var parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			Document newDocument = parser.newDocument();
			ruleToXmlDocument(csrRules.getRoot(), newDocument, null);
			DOMSource source = new DOMSource(newDocument);
			Validator validator = getCSRValidator();
			// Validation happens before any write, so a tree that violates the schema never
			// reaches the file.
			validator.validate(source);
			
			var transformerFactory = TransformerFactory.newInstance();
			var transformer = transformerFactory.newTransformer();
			// Leaving out the declaration keeps the serialized text comparable, as a plain string,
			// with the file content read below.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			
			StringWriter xmlWriter = new StringWriter();
			StreamResult xmlResult = new StreamResult(xmlWriter);
			transformer.transform(source, xmlResult);
			String xmlRules = xmlWriter.toString();

			Path configFile = CSR_CONFIG_FILE.toPath();
			
			// In case we can't read the existing config file the file can be incomplete and
			// we want to write it new anyway
			String origContent = null;
			if (Files.exists(configFile)) {
				try {
					origContent = Files.readString(configFile);
				} catch (IOException ignore) {
				}
			}
			else {
				// empty rules file is equivalent to <allow />
				origContent = "<allow/>";
			}
			// Treated as changed when the existing file could not be read (null) or its text
			// differs. A missing file is compared against "<allow/>", so output equal to that text
			// is not written.
			boolean changed = origContent == null || !(origContent.equals(xmlRules));
			if (changed) {
				// First write to temp file, then replace configuration file with temp file for atomicity
				Path tempFile = configFile.resolveSibling(".tmp" + configFile.getFileName());
				// The temporary file sits in the same directory, named with a ".tmp" prefix
				// (comprehensivesr.xml becomes .tmpcomprehensivesr.xml), so the atomic move can
				// replace the target. If the move is not supported, the resulting IOException is
				// caught and logged below.
				Files.writeString(tempFile, xmlRules);
				Files.move(tempFile, configFile, StandardCopyOption.ATOMIC_MOVE);
				
				// Send log event
				ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createComprehensiveSREvent("DicomSrvToolbox", session.getUser().getUserId(), session.getSessionId());
				// Sent only after the file has been replaced. Proliferation to other servers comes
				// next.
				LogToolbox.sendEvent(event);
				
				// Proliferate
				CSR_CONFIG_FILE.proliferate(session, ProliferateFileResource.ProliferateMode.NORMAL);
			}
			else {
				Helper.INFOLOG("SettingCSRRules: no change in Comprehensive SR processing rules");
			}
		} catch (ParserConfigurationException | SAXException | IOException | TransformerException e) {
			// Errors are only logged; the previous file stays in place unless the move already
			// succeeded.
			Helper.ERRORLOG("SettingCSRRules", "Error while saving Comprehensive SR processing rules: " + Helper.throwable2String(e));
		}
	}
	
	// Helper for saving the configuration.
	private void filterToXmlDocument(final Filter filter, final Document document, final Element parent) {
		// Writes <filter><attribute>…</attribute><value>…</value></filter> using the attribute's
		// config value, which is the shape readFilter reads back.
		var xmlFilter = document.createElement("filter");
		parent.appendChild(xmlFilter);

		var xmlAttribute = document.createElement("attribute");
		xmlAttribute.appendChild(document.createTextNode(filter.getAttribute().getConfigValue()));
		xmlFilter.appendChild(xmlAttribute);

		var xmlValue = document.createElement("value");
		xmlValue.appendChild(document.createTextNode(filter.getValue()));
		xmlFilter.appendChild(xmlValue);
	}

	// Helper for saving the configuration.
	private void ruleToXmlDocument(final Rule rule, final Document document, final Element parent) {
		// The element name mirrors readRule: "allow" when the flag is set, otherwise "deny".
		var xmlRule = document.createElement(rule.isAllow() ? "allow" : "deny");
		// A null parent marks the root, which becomes the document element itself.
		if (parent == null) {
			document.appendChild(xmlRule);
		}
		else {
			parent.appendChild(xmlRule);
			
			// Filters are emitted only for nested rules; the root element receives child rules
			// only.
			rule.getFilters().forEach(f -> filterToXmlDocument(f, document, xmlRule));
		}
		
		// Children are written recursively in list order, so the rule order is kept in the file.
		rule.getRules().forEach(r -> ruleToXmlDocument(r, document, xmlRule));
	}
}
