/*
 * SAX callbacks turn an XML reply into a flat JSONObject. startElement counts open root elements
 * and, once inside one, marks a wanted element as current and clears the text buffer. characters
 * appends text only while an element is current, and endElement stores the buffer under that name
 * and clears current.
 */
package com.garrovo.my2c2psdk.utils;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of the named elements found inside the root element into a JSONObject, keyed
 * by element name. Elements outside the root, or not named in keys, are left out.
 */
public class XmlResponseHandler extends DefaultHandler {

    private final Set<String> keys;
    private final String root;
    private final JSONObject result = new JSONObject();
    private final StringBuilder text = new StringBuilder();
    /**
     * Counts open root elements, so nested roots keep collection on until the outermost one
     * closes. At depth 0 nothing is collected.
     */
    private int rootDepth;
    private String current;

    public XmlResponseHandler(Set<String> keys, String root) {
        this.keys = keys;
        this.root = root;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String name = elementName(localName, qName);
        // The root name is tested first, so a key that equals the root name is never collected.
        if (name.equals(root)) {
            rootDepth++;
        } else if (rootDepth > 0 && keys.contains(name)) {
            current = name;
            text.setLength(0);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (current != null) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = elementName(localName, qName);
        if (name.equals(root)) {
            rootDepth--;
        } else if (name.equals(current)) {
            try {
                // A key seen twice inside the root keeps only its last text, because put replaces
                // the earlier value.
                result.put(current, text.toString());
            } catch (JSONException e) {
                throw new SAXException(e);
            }
            current = null;
        }
    }

    public JSONObject getResult() {
        return result;
    }

    /**
     * A parser that is not namespace-aware may report an empty localName, so qName is used in that
     * case.
     */
    private static String elementName(String localName, String qName) {
        return localName == null || localName.isEmpty() ? qName : localName;
    }
}
