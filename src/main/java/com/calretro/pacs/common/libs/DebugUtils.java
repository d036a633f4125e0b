/*
 * Builds human-readable debug output. dumpObject renders any object as an indented text tree: it
 * walks the object's JavaBean properties through reflection and recurses into property values and
 * array elements. dumpRequest prints a servlet request's method, URI, headers and parameters to
 * standard output.
 */
package com.calretro.pacs.common.libs;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class DebugUtils {

    /**
     * Dumps the object with all its bean properties, recursively.
     */
    public static String dumpObject(Object o) {
        StringBuilder sb = new StringBuilder();
        dumpObject(sb, o, 0);
        return sb.toString();
    }

    /**
     * Each level adds four spaces, so level 2 gives eight spaces before the line.
     */
    private static void indent(StringBuilder out, int level) {
        for (int i = 0; i < level; i++) {
            out.append("    ");
        }
    }

    /**
     * Branches are tried in order: null, then boxed primitives and strings (printed by toString),
     * then Class objects (printed by name), then arrays, then any other object. Only the last case
     * falls through to the bean-property walk below.
     */
    private static void dumpObject(StringBuilder out, Object o, int level) {
        if (null == o) {
            out.append("null\n");
            return;
        } else if (o.getClass().isPrimitive() ||
                o instanceof Boolean ||
                o instanceof Character ||
                o instanceof Byte ||
                o instanceof Short ||
                o instanceof Integer ||
                o instanceof Long ||
                o instanceof Float ||
                o instanceof Double ||
                o instanceof String) {

            out.append(o.toString());
            out.append("\n");
            return;
        } else if (o.getClass().equals(Class.class)) {
            out.append("class(");
            out.append(((Class<?>) o).getName());
            out.append(")\n");
            return;
        } else if (o.getClass().isArray()) {

            // For an int array {5, 7} at level 0 this writes "int[]", then "    [0] 5" and "
            // [1] 7". Each element is dumped one level deeper than the array's own line.
            final int length = Array.getLength(o);
            out.append(o.getClass().getSimpleName());
            out.append("\n");

            for (int i = 0; i < length; i++) {
                Object elem = Array.get(o, i);

                indent(out, level + 1);
                out.append("[" + i + "] ");
                dumpObject(out, elem, level + 1);
            }
            return;
        } else {
            out.append(o.getClass().getName());
            out.append("\n");
        }
        // Raised after the class-name line so each property line is indented one step under its
        // owner.
        level++;

        try {
            BeanInfo bi = Introspector.getBeanInfo(o.getClass());
            for (PropertyDescriptor pd : bi.getPropertyDescriptors()) {
                // Skips the "class" property, which every bean exposes through getClass and which
                // would otherwise be printed for every object.
                if (pd.getName().compareTo("class") != 0) {
                    indent(out, level);
                    out.append(pd.getName());
                    out.append(": ");
                    Method readMethod = pd.getReadMethod();
                    // Write-only properties have no getter, so a placeholder is written instead of
                    // a value.
                    if (null != readMethod) {
                        Object value = pd.getReadMethod().invoke(o);
                        dumpObject(out, value, level);
                    } else {
                        out.append("***can't get value***\n");
                    }

                }
            }
        } catch (Exception e) {
            // Any introspection or getter failure ends the walk of this object's remaining
            // properties. Output already written stays in the buffer.
            e.printStackTrace();
        }
    }

    public static void dumpRequest(HttpServletRequest req) {
        System.out.println();
        System.out.println(req.getMethod() + " " + req.getRequestURI());

        System.out.println("Headers:");
        Enumeration enHeaderNames = req.getHeaderNames();
        while (enHeaderNames.hasMoreElements()) {
            final String headerName = (String) enHeaderNames.nextElement();
            System.out.println("- " + headerName + ": " + req.getHeader(headerName));
        }

        System.out.println("Parameters:");
        Enumeration enParamNames = req.getParameterNames();
        while (enParamNames.hasMoreElements()) {
            final String paramName = (String) enParamNames.nextElement();
            // getParameter returns only the first value of a parameter that has several.
            System.out.println("- " + paramName + ": " + req.getParameter(paramName));
        }

        System.out.println();
    }

}
