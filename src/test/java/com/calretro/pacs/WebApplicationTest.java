/*
 * Parses web.xml and sun-jaxws.xml from the source tree and checks them against the compiled
 * classes, so the tests run with the project root as working directory. urlsByClass joins each
 * servlet-mapping to its class through the servlet name and checks the listeners along the way.
 * The first test walks each mapped class's interfaces for GWT relative paths, and the second
 * matches each JAX-WS endpoint against WSServlet's patterns and its WSDL file.
 */
package com.calretro.pacs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;
import javax.servlet.Servlet;
import javax.servlet.ServletContextListener;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The web application's descriptors: every servlet and listener of web.xml is a class of the build of the right
 * kind, each GWT RPC servlet stands at the URL that its client interfaces name relative to the module base
 * /Evo/evo/, and each web service of sun-jaxws.xml is under WSServlet with a WSDL that holds its service and port.
 */
public class WebApplicationTest
{
    private static final String WEBAPP = "src/main/webapp/WEB-INF/";

    private static Document parse(String file) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets the lookups below use the "*" wildcard, so elements match
        // whether or not the descriptor declares a namespace.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new File(file));
    }

    private static List<String> texts(Element parent, String tag)
    {
        List<String> result = new ArrayList<>();
        // Searches all descendants, not only direct children, and trims the whitespace around each
        // text.
        NodeList nodes = parent.getElementsByTagNameNS("*", tag);
        for (int i = 0; i < nodes.getLength(); i++)
            result.add(nodes.item(i).getTextContent().trim());
        return result;
    }

    private static Class<?> load(String name) throws ClassNotFoundException
    {
        // Passing false loads the class without running its static initializers, so a class whose
        // setup needs a running server can still be checked.
        return Class.forName(name, false, WebApplicationTest.class.getClassLoader());
    }

    /** The URL patterns of each servlet class of web.xml */
    private static Map<String, List<String>> urlsByClass() throws Exception
    {
        Element root = parse(WEBAPP + "web.xml").getDocumentElement();
        Map<String, String> classByName = new HashMap<>();
        NodeList servlets = root.getElementsByTagNameNS("*", "servlet");
        for (int i = 0; i < servlets.getLength(); i++)
            classByName.put(texts((Element) servlets.item(i), "servlet-name").get(0),
                    texts((Element) servlets.item(i), "servlet-class").get(0));
        Map<String, List<String>> urls = new HashMap<>();
        NodeList mappings = root.getElementsByTagNameNS("*", "servlet-mapping");
        for (int i = 0; i < mappings.getLength(); i++)
        {
            // A class mapped under several servlet names or mappings gets all their URL patterns
            // gathered in one list.
            String cls = classByName.get(texts((Element) mappings.item(i), "servlet-name").get(0));
            assertNotNull("mapping of an undeclared servlet", cls);
            urls.computeIfAbsent(cls, k -> new ArrayList<>()).addAll(texts((Element) mappings.item(i), "url-pattern"));
        }
        // Listeners are checked here too, so each test that calls this fails on a listener class
        // that is missing or not a ServletContextListener.
        for (String listener : texts(root, "listener-class"))
            assertTrue(listener, ServletContextListener.class.isAssignableFrom(load(listener)));
        return urls;
    }

    /**
     * Recurses into interfaces of interfaces and up the superclass chain, so a path declared on an
     * interface of a base class is found; an interface reached twice adds its path twice.
     */
    private static void relativePaths(Class<?> c, List<String> paths)
    {
        for (Class<?> i : c.getInterfaces())
        {
            if (i.isAnnotationPresent(RemoteServiceRelativePath.class))
                paths.add(i.getAnnotation(RemoteServiceRelativePath.class).value());
            relativePaths(i, paths);
        }
        if (c.getSuperclass() != null)
            relativePaths(c.getSuperclass(), paths);
    }

    @Test
    public void servletsStandWhereTheirCallersLook() throws Exception
    {
        Map<String, List<String>> urls = urlsByClass();
        // Counts every path found, so the total below changes when a service interface is added or
        // dropped.
        int rpc = 0;
        for (Map.Entry<String, List<String>> e : urls.entrySet())
        {
            Class<?> servlet = load(e.getKey());
            assertTrue(e.getKey(), Servlet.class.isAssignableFrom(servlet));
            List<String> paths = new ArrayList<>();
            relativePaths(servlet, paths);
            for (String path : paths)
            {
                // Each path is resolved against the module base: "../../EPVWeb/epvweb/epv" climbs
                // from /Evo/evo/ to / and gives /EPVWeb/epvweb/epv, which must be one of that
                // class's patterns.
                assertTrue(e.getKey() + " at " + path, e.getValue().contains(URI.create("/Evo/evo/").resolve(path).getPath()));
                rpc++;
            }
        }
        // the ten Evo services (skin from the shared layer's SkinService, remote_logging from GWT's logging) and the
        // viewer's five interfaces, all at ../../EPVWeb/epvweb/epv
        assertEquals(15, rpc);
        // The viewer's own base, /EPVWeb/epvweb/, resolves the same relative path to the same
        // /EPVWeb/epvweb/epv, so one pattern covers calls from both modules.
        assertTrue(urls.get("com.calretro.epvweb.server.EPVWebServiceImpl").contains(
                URI.create("/EPVWeb/epvweb/").resolve("../../EPVWeb/epvweb/epv").getPath()));
    }

    @Test
    public void webServicesHaveTheirWsdl() throws Exception
    {
        List<String> wsServlet = urlsByClass().get("com.sun.xml.ws.transport.http.servlet.WSServlet");
        NodeList endpoints = parse(WEBAPP + "sun-jaxws.xml").getDocumentElement().getElementsByTagNameNS("*", "endpoint");
        assertEquals(6, endpoints.getLength());
        for (int i = 0; i < endpoints.getLength(); i++)
        {
            Element endpoint = (Element) endpoints.item(i);
            assertTrue(endpoint.getAttribute("url-pattern"), wsServlet.contains(endpoint.getAttribute("url-pattern")));
            assertNotNull(load(endpoint.getAttribute("implementation")).getAnnotation(WebService.class));
            // the WSDLs are src/main/resources/wsdl, which install/web.sh lays into WEB-INF/wsdl
            Element wsdl = parse("src/main/resources/wsdl/" + endpoint.getAttribute("wsdl").replace("WEB-INF/wsdl/", ""))
                    .getDocumentElement();
            // QName.valueOf reads the "{namespace}local" form of the service and port attributes;
            // both namespaces must equal the WSDL's targetNamespace.
            String ns = wsdl.getAttribute("targetNamespace");
            QName service = QName.valueOf(endpoint.getAttribute("service"));
            QName port = QName.valueOf(endpoint.getAttribute("port"));
            assertEquals(ns, service.getNamespaceURI());
            assertEquals(ns, port.getNamespaceURI());
            // Only the first service element and its first port are compared with the names.
            Element s = (Element) wsdl.getElementsByTagNameNS("*", "service").item(0);
            assertEquals(service.getLocalPart(), s.getAttribute("name"));
            assertEquals(port.getLocalPart(), ((Element) s.getElementsByTagNameNS("*", "port").item(0)).getAttribute("name"));
        }
    }
}
