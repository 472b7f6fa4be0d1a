/*
 * Stand-in for the gateway platform: its XML helpers, on jdom2.
 */
package kd.ebg.egf.common.utils.xml;

import java.io.IOException;
import java.io.StringReader;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class JDomUtils {

    public static Element createRoot(String name) {
        return new Element(name);
    }

    public static Element addChild(Element parent, String name) {
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    /**
     * Adds a child holding text; null text leaves the child empty.
     */
    public static Element addChild(Element parent, String name, String text) {
        return addChild(parent, name).setText(text);
    }

    /**
     * The whole document, with an XML declaration naming the charset.
     */
    public static String root2String(Element root, String charset) {
        return "<?xml version=\"1.0\" encoding=\"" + charset + "\"?>" + element2StringPlain(root, charset);
    }

    /**
     * The element alone, without an XML declaration.
     */
    public static String element2StringPlain(Element element, String charset) {
        return new XMLOutputter(Format.getCompactFormat().setEncoding(charset)).outputString(element);
    }

    /**
     * Parses text that is already decoded, so the charset only names what it was read in.
     */
    public static Element string2Root(String xml, String charset) {
        try {
            return new SAXBuilder().build(new StringReader(xml)).getRootElement();
        } catch (JDOMException | IOException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
