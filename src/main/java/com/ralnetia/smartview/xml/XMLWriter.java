package com.ralnetia.smartview.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Small streaming XML writer used by XMLResponse. It keeps the stack of open elements so that an
 * error answer can close whatever is still open (XMLResponse.error).
 */
public class XMLWriter {

    private final Writer out;
    private final Deque<String> elements = new ArrayDeque<String>();
    private boolean documentEnded = false;

    public XMLWriter(Writer out) {
        this.out = out;
    }

    /**
     * Makes the writer ready for another document. Output already written stays written and the
     * open elements stay on the stack, so they can still be closed.
     */
    public void reset() {
        documentEnded = false;
    }

    public void startDocument() throws SAXException {
        documentEnded = false;
        write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    /**
     * Writes a final newline once; repeated calls write nothing.
     */
    public void endDocument() throws SAXException {
        if (!documentEnded) {
            documentEnded = true;
            write("\n");
        }
    }

    public void startElement(String name) throws SAXException {
        startElement("", name, "", null);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        String name = elementName(localName, qName);
        write("<" + name + attributes(atts) + ">");
        elements.push(name);
    }

    /**
     * Closes the named element. Elements opened after it are closed first; a name that is not
     * open is ignored, so the output stays well formed.
     */
    public void endElement(String name) throws SAXException {
        if (!elements.contains(name))
            return;
        String top;
        do {
            top = elements.pop();
            write("</" + top + ">");
        } while (!top.equals(name));
    }

    public void emptyElement(String name) throws SAXException {
        emptyElement("", name, "", null);
    }

    public void emptyElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        write("<" + elementName(localName, qName) + attributes(atts) + "/>");
    }

    public void dataElement(String name, String content) throws SAXException {
        dataElement("", name, "", null, content);
    }

    public void dataElement(String uri, String localName, String qName, Attributes atts, String content)
            throws SAXException {
        String name = elementName(localName, qName);
        write("<" + name + attributes(atts) + ">" + escape(content, false) + "</" + name + ">");
    }

    public void characters(String text) throws SAXException {
        write(escape(text, false));
    }

    public void flush() throws IOException {
        out.flush();
    }

    public boolean isElementsEmpty() {
        return elements.isEmpty();
    }

    /**
     * Returns the innermost open element, or null when none is open.
     */
    public String getElement() {
        return elements.peek();
    }

    private static String elementName(String localName, String qName) {
        return (qName != null && qName.length() > 0) ? qName : localName;
    }

    private static String attributes(Attributes atts) {
        if (atts == null || atts.getLength() == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < atts.getLength(); i++) {
            sb.append(' ').append(elementName(atts.getLocalName(i), atts.getQName(i)))
              .append("=\"").append(escape(atts.getValue(i), true)).append('"');
        }
        return sb.toString();
    }

    /**
     * Escapes markup characters (and, in attributes, quotes and line breaks); characters XML 1.0
     * cannot carry are dropped.
     */
    private static String escape(String s, boolean attribute) {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append(attribute ? "&quot;" : "\""); break;
                case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
                case '\r': sb.append("&#13;"); break;
                case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
                default:
                    if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF)
                        sb.append(c);
            }
        }
        return sb.toString();
    }

    private void write(String s) throws SAXException {
        try {
            out.write(s);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }
}
