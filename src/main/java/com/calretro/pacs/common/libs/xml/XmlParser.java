/*
 * Loads an XML document from a file path or URI, optionally validates it against a schema, and
 * then answers queries on the parsed DOM: nodes by tag name, named attributes and trimmed text
 * values. The constructor parses, loads the schema and validates, in that order. Validation
 * messages are gathered into a ParseError, and its error count decides whether the query methods
 * return anything. Separate static helpers build new documents with a root and child elements, and
 * write a Document to a file as indented XML.
 */
package com.calretro.pacs.common.libs.xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlParser {

    /**
     * Separator inside each childAttributes string, as in "id=5".
     */
    public static final String ATTRIBUTE_NAME_VALUE_DELIM = "=";

    // info about xml and it's schema
    private Schema schema;
    private Document xmlDocument;
    /**
     * Null means no validation took place because no schema was given; the query methods then run
     * without restriction.
     */
    private ParseError parseError;

    // predefined error internal class
    private static class ParseError {

        /**
         * Messages are joined with this delimiter and split on it again in toString. A message
         * that itself contains "/" is therefore printed as several lines.
         */
        private final static String MESSAGE_DELIMITER = "/";

        /**
         * Zero means no errors, a positive number counts ordinary errors, and -1 marks a fatal
         * error.
         */
        private int errorCount = 0;
        private int warningCount = 0;
        private StringBuilder sbErrorMessages = new StringBuilder();
        private StringBuilder sbWarningMessages = new StringBuilder();

        private void fatalErrorOccurred(String fatalErrorString) {

            // in case of fatal eror we do not count errors
            errorCount = -1;

            if (sbErrorMessages.length() != 0)
                sbErrorMessages.append(ParseError.MESSAGE_DELIMITER);

            sbErrorMessages.append("Fatal error: ").append(fatalErrorString);
        }

        private void errorOccurred(String errorString) {
            errorCount++;

            if (sbErrorMessages.length() != 0)
                sbErrorMessages.append(ParseError.MESSAGE_DELIMITER);

            sbErrorMessages.append(errorString);
        }

        private void warningOccurred(String warningString) {
            warningCount++;

            if (sbWarningMessages.length() != 0)
                sbWarningMessages.append(ParseError.MESSAGE_DELIMITER);

            sbWarningMessages.append(warningString);
        }

        @Override
        public String toString() {
            StringBuilder sbResult = new StringBuilder();

            // if there are no errors
            if (errorCount >= 0 && errorCount <= 0) {
                sbResult.append("Validate passed.");
            }
            // in case of errors process them
            else {

                // in case of fatal errors process this info and return result
                if(errorCount < 0)
                    sbResult.append("Failed with fatal error:");
                // if normal errors appeared
                else
                    sbResult.append("Failed with errors. Errors:");

                String errorMessagesArray = sbErrorMessages.toString();
                // Empty pieces left by splitting are skipped.
                for(String strErrorMessage : errorMessagesArray.split(MESSAGE_DELIMITER))
                    if(strErrorMessage != null && strErrorMessage.length() != 0)
                        sbResult.append("\n").append(strErrorMessage);

                // if there was a fatal error - return immediately
                if(errorCount < 0)
                    return sbResult.toString();

                // if there was usual errors, we add information about their count
                sbResult.append("\nNumber of errors: " + this.errorCount);
            }

            // process warnings if there are any
            if(warningCount > 0) {
                if(sbResult.length() > 0)
                    sbResult.append("\n");

                sbResult.append("Warnings:");
                String warningMessagesArray = sbWarningMessages.toString();
                for(String strWarningMessage : warningMessagesArray.split(MESSAGE_DELIMITER))
                    if(strWarningMessage != null && strWarningMessage.length() != 0)
                        sbResult.append("\n").append(strWarningMessage);

                sbResult.append("\nNumber of warnings: " + this.warningCount);
            }

            return sbResult.toString();
        }
    }

    public XmlParser(String xmlFilePath, String schemaFilePath)
            throws SAXException, IOException, ParserConfigurationException {
        // A null schema language becomes W3C XML Schema in loadSchemaFile.
        this(xmlFilePath, schemaFilePath, null);
    }

    public XmlParser(String xmlFilePath, String schemaFilePath, String schemaLanguage)
            throws SAXException, IOException, ParserConfigurationException {

        // A null or empty XML path leaves the document null. A null or empty schema path leaves
        // the schema null, and validateXml then records that no validation happened.
        xmlDocument = parseXml(xmlFilePath);
        schema = loadSchemaFile(schemaFilePath, schemaLanguage);

        validateXml();
    }

    //#### PUBLIC AUXILIARY-STATIC METHODS ####
    private Document parseXml(String xmlFilePath)
            throws ParserConfigurationException, SAXException, IOException {

        // Uses read mode, so a null or empty path yields null instead of an empty document.
        return createOrGetDocument(xmlFilePath, false);
    }

    public static void writeDocumentToXmlFile(String xmlFilePath, Document document)
            throws IOException, TransformerException {

        // Null or empty input returns silently, with nothing written.
        if(document == null || xmlFilePath == null || xmlFilePath.isEmpty())
            return;

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource source = new DOMSource(document);

        File xmlFile = new File(xmlFilePath);

        // Missing parent directories are created first, because FileWriter creates the file but
        // not its directories. An existing file is overwritten.
        if (!xmlFile.isFile()) {
            File parentDirFile = xmlFile.getParentFile();
            if (parentDirFile != null)
                parentDirFile.mkdirs();

            xmlFile.createNewFile();
        }

        try (FileWriter out = new FileWriter(xmlFilePath)) {
            StreamResult result = new StreamResult(out);

            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(source, result);
        }
    }

    /**
     * With bCreate true the path is ignored and a new empty document is returned. With bCreate
     * false a non-empty path is required: a path naming an existing file is parsed as that file.
     * Any other string goes to parse(String), which reads it as a URI.
     */
    public static Document createOrGetDocument(String xmlFilePath,
        boolean bCreate) throws ParserConfigurationException, SAXException, IOException {

        Document resultDocument = null;

        if(!bCreate && (xmlFilePath == null || ("").equals(xmlFilePath)))
            return null;

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Namespace-aware parsing keeps prefixes and namespace URIs on the nodes.
        dbFactory.setNamespaceAware(true);
        // do not resolve external entities or external DTDs
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbFactory.setXIncludeAware(false);
        dbFactory.setExpandEntityReferences(false);
        DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();

        if (bCreate) {
            resultDocument = documentBuilder.newDocument();
        }
        else {
            // a path that is no file is read as a URL (a resource in the jar)
            resultDocument = new File(xmlFilePath).isFile() ? documentBuilder.parse(new File(xmlFilePath)) : documentBuilder.parse(xmlFilePath);
        }

        return resultDocument;
    }

    /**
     * A Document accepts a single root element, so this is meant for a freshly created document.
     * With a schemaName such as "layout.xsd", the root declares the xsi namespace and gets
     * xsi:noNamespaceSchemaLocation="layout.xsd".
     */
    private static Element generateRootElement(Document document, String tagName, String schemaName) {
        if (document == null || tagName == null || tagName.isEmpty())
            return null;

        document.setXmlVersion("1.0");
        Element rootElement = document.createElement(tagName);

        if(rootElement == null)
            return null;
        if(schemaName != null && !schemaName.isEmpty()) {
            // branch of code for Xml files generated with XML-scheme (corresponding xsd file)
            rootElement.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xsi",
                XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI);
            rootElement.setAttribute("xsi:noNamespaceSchemaLocation", schemaName);
        }

        document.appendChild(rootElement);

        return rootElement;
    }

    /**
     * Each attribute string must be name=value. "id=5" sets id="5". "a=b=c" splits into three
     * parts and is skipped. "=5" has an empty name and is skipped. "id=" splits into one part,
     * since split drops trailing empty strings, and is skipped. The child is appended before its
     * attributes and text are set.
     */
    public static Element generateChildElement(Document document, Element parentElement,
        String childTagName, String childContent, String ...childAttributes) {
        if (document == null || parentElement == null || childTagName == null || childTagName.isEmpty())
            return null;

        Element childElement = document.createElement(childTagName);

        if(childElement == null)
            return null;

        parentElement.appendChild(childElement);

        if(childAttributes != null)
            for(String attrString : childAttributes) {

                if(attrString == null || !attrString.contains(ATTRIBUTE_NAME_VALUE_DELIM))
                    continue;

                String attrName = null;
                String attrValue = null;

                String[] attrNameValueArray = attrString.split(ATTRIBUTE_NAME_VALUE_DELIM);

                if(attrNameValueArray == null || attrNameValueArray.length != 2)
                    continue;
                else {
                    attrName = attrNameValueArray[0];
                    attrValue = attrNameValueArray[1];

                    if(attrName == null || attrName.isEmpty() || attrValue == null)
                        continue;
                }

                Attr attr = document.createAttribute(attrName);
                attr.setValue(attrValue);
                childElement.setAttributeNode(attr);
            }

        // Content is trimmed, so whitespace-only content leaves the element without text.
        if(childContent != null)
            childContent = childContent.trim();

        if(childContent != null && !childContent.isEmpty())
            childElement.setTextContent(childContent);

        return childElement;
    }

    /**
     * Returns null when tagName is null or empty, because no root can then be made.
     */
    public static Document generateDocumentAndRootElement(String tagName, String schemaName)
        throws ParserConfigurationException, SAXException, IOException {

        Document document = createOrGetDocument(null, true);
        Element rootElement = generateRootElement(document, tagName, schemaName);

        if(rootElement == null)
            return null;

        return document;
    }


    //#### PRIVATE METHODS ####
    private synchronized Schema loadSchemaFile(String schemaFilePath, String schemaLanguage)
        throws SAXException
    {
        // A null or empty schema path returns null, which later makes validateXml skip validation.
        Schema resultSchema = null;
        String language     = schemaLanguage;

        if(schemaFilePath == null || ("").equals(schemaFilePath))
            return null;

        // if no language was set
        if(language == null || ("").equals(language))
            // set standard language for validation
            language = XMLConstants.W3C_XML_SCHEMA_NS_URI;

        SchemaFactory schemaFactory = SchemaFactory.newInstance(language);
        // A path naming an existing file is loaded as that file. Otherwise it becomes a
        // StreamSource system id and is resolved as a URI.
        resultSchema = new File(schemaFilePath).isFile() ? schemaFactory.newSchema(new File(schemaFilePath)) : schemaFactory.newSchema(new StreamSource(schemaFilePath));

        return resultSchema;
    }

    /**
     * Ordinary errors and warnings are recorded and validation carries on, so all of them are
     * collected. A fatal error is recorded and then rethrown, which makes the constructor throw.
     */
    private synchronized void validateXml()
        throws SAXException, IOException
    {
        if(schema == null) {
            parseError = null;
            return;
        }

        Validator validator = schema.newValidator();

        parseError = new ParseError();

        validator.setErrorHandler(new ErrorHandler() {
            public void fatalError(SAXParseException spe) throws SAXException {
                parseError.fatalErrorOccurred(spe.getMessage());
                // Rethrowing stops validation. The SAXException leaves through validate and the
                // constructor, so the caller never receives this parser.
                throw spe;
            }

            public void error(SAXParseException spe) throws SAXException {
                parseError.errorOccurred(spe.getMessage());
            }

            public void warning(SAXParseException spe) throws SAXException {
                parseError.warningOccurred(spe.getMessage());
            }
        });

        validator.validate(new DOMSource(xmlDocument));
    }


    //#### PUBLIC METHODS ####
    public String getValidateResult() {
        // Returns "Was not validated." when no schema was loaded. Otherwise it returns the report
        // built by ParseError.toString.
        if (parseError == null)
            return "Was not validated.";
        else
            return parseError.toString();
    }

    /**
     * Warnings never count as errors, but a fatal -1 does. When no validation took place, the flag
     * passed in is returned as the answer.
     */
    public boolean isXmlValidateError(boolean bErrorIfNotValidated) {

        if (parseError == null)
            if(bErrorIfNotValidated)
                return true;
            else
                return false;
        else
            return parseError.errorCount != 0;
    }

    /**
     * Collects matching descendants of a Document or Element in document order, comparing tag
     * names with DOM getElementsByTagName. It returns null after validation errors, for any other
     * node type, or when nothing matches, never an empty array.
     */
    public Node[] getAllNodes(Node node, String tagName) {

        NodeList nodeList = null;
        Node[] resultNodes = null;

        // no extraction if parsing error exists or node is absent
        if ((parseError != null && parseError.errorCount != 0) ||
                node == null || tagName == null || "".equals(tagName))
            return null;

        if (node instanceof Document)
            nodeList = ((Document) node).getElementsByTagName(tagName);
        else if (node instanceof Element)
            nodeList = ((Element) node).getElementsByTagName(tagName);

        resultNodes = getNodesFromList(nodeList);

        return resultNodes;
    }

    public Node[] getAllNodes(String tagName) {
        return getAllNodes(xmlDocument, tagName);
    }

    /**
     * DOM getAttribute returns an empty string for a missing attribute, so an absent name maps to
     * "" rather than null. The result is null for a non-element node, or when every requested name
     * is null or empty.
     */
    public Map<String, String> getAttributes(Node node, String ... attributeNames) {
        HashMap<String, String> attributesMap = null;

        // no extraction if parsing error exists or node is absent
        if ((parseError != null && parseError.errorCount != 0) ||
                node == null || attributeNames == null)
            return null;

        Element element = null;

        if (node instanceof Element)
            element = (Element) node;
        else
            return null;

        attributesMap = new HashMap<String, String>();

        for (String strAttributeName : attributeNames) {

            if(strAttributeName == null || ("").equals(strAttributeName))
                continue;

            attributesMap.put(strAttributeName, element.getAttribute(strAttributeName));
        }

        if(!attributesMap.isEmpty())
            return attributesMap;
        else
            return null;
    }

    /**
     * Reads only the direct children's node values, trimmed, and drops empty ones. Child elements
     * contribute nothing, since their node value is null. For <a> x <b/>y </a> the result is ["x",
     * "y"]. It returns null instead of an empty array.
     */
    public String[] getAllValues(Node node) {

        LinkedList<String> valueList = null;

        // no extraction if parsing error exists or node is absent
        if (node == null || (parseError != null && parseError.errorCount != 0))
            return null;

        if(node instanceof Element) {
            Element element = (Element) node;
            NodeList childNodeList = element.getChildNodes();

            valueList = new LinkedList<> ();

            if (childNodeList == null)
                return null;

            for (int i = 0; i < childNodeList.getLength(); i++) {
                Node currNode = childNodeList.item(i);

                if (currNode != null) {
                    String strValue = currNode.getNodeValue();

                    if (strValue != null) {
                        strValue = strValue.trim();

                        if (!strValue.isEmpty())
                            valueList.addLast(strValue);
                    }
                }
            }
        }

        if(valueList == null || valueList.isEmpty())
            return null;
        else
            return valueList.toArray(new String[0]);
    }

    /**
     * Copies the live NodeList into an array and skips null items. It returns null when nothing is
     * left.
     */
    private Node[] getNodesFromList(NodeList nodeList) {

        LinkedList<Node> lList = null;

        if (nodeList == null)
            return null;

        lList = new LinkedList<> ();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node currNode = nodeList.item(i);

            if (currNode == null)
                continue;
            else
                lList.add(nodeList.item(i));
        }

        if(lList.isEmpty())
            return null;
        else
            return lList.toArray(new Node[0]);
    }
}
