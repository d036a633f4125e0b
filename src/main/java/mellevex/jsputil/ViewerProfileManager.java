package mellevex.jsputil;

import mellevex.users.UserDir;
import mellevex.users.UserFile;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ViewerProfileManager {

	public static class PropertyMap extends LinkedHashMap<String, String> {
		private static final long serialVersionUID = 1L;
	}
	
	static class BlockMap extends LinkedHashMap<String, PropertyMap> {
		private static final long serialVersionUID = 1L;
	}
	

	String m_user;
	BlockMap m_configSettings; 
	
	String profileDecode(String encodedValue) {
		if (encodedValue == null) return null;
		StringBuffer decodedValue = new StringBuffer(encodedValue.length()+1);
		char[] chars = encodedValue.toCharArray(); 
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (c == '\\') {
				i++;
				c = chars[i];
				switch (c) {
					case 'a' : c='\7'; break;
					case 'b' : c='\b'; break;
					case 't' : c='\t'; break;
					case 'n' : c='\n'; break;
					case 'v' : c='\u000B'; break;
					case 'f' : c='\f'; break;
					case 'r' : c='\r'; break;
					case '-' : c='='; break;
					case '+' : c='#'; break;
					case '(' : c='['; break;
					case ')' : c=']'; break;
					default: break;
				}
			}
			decodedValue.append(c);
		}
		return decodedValue.toString();
	}

	String profileEncode(String value) {
		if (value == null) return null;
		StringBuffer encodedValue = new StringBuffer(value.length()*2);
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			switch (c) {
				case '\u0007' : encodedValue.append('\\').append('a'); break;
				case '\b' : encodedValue.append('\\').append('b'); break;
				case '\t' : encodedValue.append('\\').append('t'); break;
				case '\n' : encodedValue.append('\\').append('n'); break;
				case '\u000B' : encodedValue.append('\\').append('v'); break;
				case '\f' : encodedValue.append('\\').append('f'); break;
				case '\r' : encodedValue.append('\\').append('r'); break;
				
				case '\"' : // fall through
				case '\'' : // fall through
				case '?' : // fall through
				case '\\' : encodedValue.append('\\').append(c); break;
				
				case '=' : encodedValue.append('\\').append('-'); break;
				case '#' : encodedValue.append('\\').append('+'); break;
				case '[' : encodedValue.append('\\').append('('); break;
				case ']' : encodedValue.append('\\').append(')'); break;
				
				default: encodedValue.append(c); break;
			}
		}
		return encodedValue.toString();
	}
	
	boolean profileExists;
	
	public ViewerProfileManager(String user) {
		m_user = user;
		profileExists = loadProfile();		
	}
	
	public boolean exists() {
		return profileExists;
	}
	
	private void DEBUG(String message) {
		Helper.DEBUG("ViewerProfileManager", message);
	}
	
	private boolean loadProfile() {
		UserFile profileFile = new UserDir(m_user).getUserFile("profile.ini");
		if (!profileFile.exists()) return false;
		try (BufferedReader buff = new BufferedReader(new FileReader(profileFile.toFile()))) {
			m_configSettings = new BlockMap();
			String line = buff.readLine();
			while (line != null) {
				if (line.startsWith("//") || line.startsWith("#")) {line = buff.readLine(); continue;}
				if (line.startsWith("[") && line.endsWith("]")) {
					String blockName = line.substring(1, line.length()-1);
					PropertyMap blockSettings = new PropertyMap();
					line = buff.readLine();
					while (line != null) {
						if (line.startsWith("//") || line.startsWith("#")) {line = buff.readLine(); continue;}
						int pos = line.indexOf("=");
						if (pos != -1) {
							blockSettings.put(profileDecode(line.substring(0, pos)), profileDecode(line.substring(pos+1, line.length())));
						} else if (line.startsWith("[") && line.endsWith("]")) {
							break;
						}
						line = buff.readLine();
					}
					m_configSettings.put(blockName, blockSettings);
				} else {
					line = buff.readLine();
				}
			}
			return true;
		} catch (Throwable th) {
			m_configSettings = null;
			DEBUG("Error in ViewerProfileManager. Reading profile file failed.");
			DEBUG(Helper.throwable2String(th));
			System.out.println(Helper.throwable2String(th));
			return false;
		}
	}
	
	public void createXML(Document doc, Element rootElement) {
		Element userElement = doc.createElement("user");
		rootElement.appendChild(userElement);
		
		Element hangingElement = doc.createElement("HangingProtocol");
		userElement.appendChild(hangingElement);
		
		parseLayoutSection(doc, hangingElement);
		parseRulesSection(doc, hangingElement);
	}
	
	private void parseLayoutSection(Document doc, Element rootElement) {
		PropertyMap blockSettings = m_configSettings.get("SavedLayouts");
		if (blockSettings != null) {
			Element layoutElement = doc.createElement("Layouts");
			rootElement.appendChild(layoutElement);
			
			Element typeElement = doc.createElement("XML");
			layoutElement.appendChild(typeElement);
			
			Element HPsElement = doc.createElement("HPs");
			typeElement.appendChild(HPsElement);
			
			String name,state;
			for (Iterator<String> it = blockSettings.keySet().iterator();it.hasNext();) {
				name = it.next();
				if (name.startsWith("~")) continue;
				
				Element HPElement = doc.createElement("HP");
				HPsElement.appendChild(HPElement);
				
				Element nameElement = doc.createElement("Name");
				nameElement.setTextContent(name);
				HPElement.appendChild(nameElement);
				
				state = blockSettings.get(name);
				
				Element stateElement = doc.createElement("State");
				stateElement.setTextContent(state);
				
				String modPrefix = "modality[";
				int modPos = state.indexOf(modPrefix);
				Element modElement = doc.createElement("Modality");
				boolean modFound = false;
				if (modPos != -1) {
					int modEndPos = state.substring(modPos).indexOf("]");
					if (modEndPos != -1) {
						String mods = state.substring(modPos+modPrefix.length(), modPos+modEndPos).trim();
						modElement.setTextContent(mods.replace(" ", ","));
						modFound = true;
					}
				}
				if (!modFound) {
					modElement.setTextContent("Default");
				}
				HPElement.appendChild(modElement);
				
				HPElement.appendChild(stateElement);
			}
		}
	}
	
	private void parseRulesSection(Document doc, Element rootElement) {
		PropertyMap blockSettings = m_configSettings.get("Rules");
		if (blockSettings != null) {
			String name,value;
			name = "HangingProtocolLearning";
			value = blockSettings.get(name);
			if (value != null) {
				addDoubleElement(doc, rootElement, "I", name, value);
			}

			name = "Rules";
			value = blockSettings.get(name);
			if (value != null) {
				addDoubleElement(doc, rootElement, "S", name, value);
			}
			
			// Clusters
			name = "Clusters";
			value = blockSettings.get(name);
			if (value != null) {
				addDoubleElement(doc, rootElement, "S", name, value);
			}
		}
	}

	
	public void addDoubleElement(Document doc, Element rootElement, String type, String name, String value) {
		Element realElement = doc.createElement(name);
		rootElement.appendChild(realElement);
		
		Element typeElement = doc.createElement(type);
		typeElement.setTextContent(value);
		realElement.appendChild(typeElement);
	}
	
}
