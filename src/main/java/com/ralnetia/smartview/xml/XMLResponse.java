/*
 * Builds one XML message with an XMLWriter and sends it to an I/O writer. The constructor resets
 * the writer and starts the document. A caller then opens the root with startResponse or
 * startRequest, adds data, list and element calls, and calls submit, which closes the recorded
 * root, ends the document and closes the I/O writer. error instead writes an exception element
 * after a reset and ends any elements the writer still reports open. List values are joined with
 * "|".
 */
package com.ralnetia.smartview.xml;

import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.SvUtil;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Class to help write XML to client
 */
public class XMLResponse {

    private final XMLWriter writer;
    private final Writer ioWriter;

    /**
     * Holds the prefixed root name from startResponse or startRequest, so submit can close it.
     */
    private String name;

    // Tells the client whether escape sequences were added to list text
    // that contains the list separator.
    public static boolean s_checkForSpecialChars = false;

    private static final char[] separator = {
	'|'
    };
    private boolean firstListElement;

    /**
     * A SAXException from starting the document is logged and does not stop construction.
     */
    public XMLResponse(XMLWriter writer, Writer ioWriter) {
	this.writer = writer;
	this.ioWriter = ioWriter;
	try {
	    this.writer.reset();
	    this.writer.startDocument();
	} catch (SAXException e) {
	    EssLogger.writeException(e);
	}
    }

    public Writer getWriter() {
	return this.ioWriter;
    }

    public void startResponse(String name) throws SAXException {
	// startResponse("Foo") opens "res_Foo". A second start call replaces the stored name, so
	// submit closes only the most recent root.
	this.name = "res_" + name;
	this.writer.startElement(this.name);
    }

    public void startRequest(String name) throws SAXException {
	this.name = "req_" + name;
	this.writer.startElement(this.name);
    }

    public void data(String name, String value) throws SAXException {
	// A null value is written as an element with empty content.
	String v = value == null ? "" : value;

	this.writer.dataElement(name, v);
    }

    public void startList(String name) throws SAXException {
	AttributesImpl atts = new AttributesImpl();
	atts.addAttribute("", "enc", "", "", "1"); // marks the list text as encoded
	this.writer.startElement("", name, "", atts);
	this.firstListElement = true;
    }

    /**
     * The arguments are used as follows: the element is named by attrval2, and its two attributes
     * are named by name and attrval1, with values attrname1 and attrname2. No enc attribute is
     * added.
     */
    public void startList(String name, String attrname1, String attrval1,
	    String attrname2, String attrval2) throws SAXException {
	AttributesImpl atts = new AttributesImpl();
	atts.addAttribute("", name, "", "", attrname1);
	atts.addAttribute("", attrval1, "", "", attrname2);
	this.writer.startElement("", attrval2, "", atts);
	this.firstListElement = true;
    }

    public void startList(String attrname, String attrval, String name)
	    throws SAXException {
	AttributesImpl atts = new AttributesImpl();
	atts.addAttribute("", attrname, "", "", attrval);
	atts.addAttribute("", "enc", "", "", "1"); // marks the list text as encoded
	this.writer.startElement("", name, "", atts);
	this.firstListElement = true;
    }

    public void startList(String name, Attributes elemAts) throws SAXException {
	this.writer.startElement("", name, "", elemAts);
	this.firstListElement = true;
    }

    public void list(String[] names) throws SAXException {
	this.writer.characters(SvUtil.getSeperatedString(names));
    }

    /**
     * When addListElement is false, the names are joined with "|" into one text node, e.g.
     * ["m1","m2","m3"] becomes "m1|m2|m3". A null or empty array writes nothing.
     */
    public void list(String[] names, boolean addListElement)
	    throws SAXException {
	if (addListElement) {
	    list(names);
	} else {// format like 1 data e,g, names = member1 , member2, member3
	    // then write member1|member2|member3
	    if ((names != null) && (names.length > 0)) {
		StringBuilder tempName = new StringBuilder();
		for (String temp : names) {
		    tempName.append(temp).append(separator);
		}
		String name = tempName.toString();
		// The appended separator is always the last character, so cutting at its last index
		// removes only that trailing "|".
		name = name.substring(0, name.lastIndexOf(separator[0]));
		listSingleElement(name);
	    }
	}

    }

    public void listSingleElement(String body) throws SAXException {
	this.writer.characters(body);
    }

    public void endList(String name) throws SAXException {
	this.writer.endElement(name);
    }

    public void startElement(String name, Attributes elemAts)
	    throws SAXException {
	this.writer.startElement("", name, "", elemAts);
    }

    public void emptyElement(String name) throws SAXException {
	this.writer.emptyElement(name);
    }

    public void emptyElement(String name, Attributes elemAts)
	    throws SAXException {
	this.writer.emptyElement("", name, "", elemAts);
    }

    public void dataElement(String name, Attributes elemAts, String content)
	    throws SAXException {
	this.writer.dataElement("", name, "", elemAts, content);
    }

    public void startElement(String name) throws SAXException {
	this.writer.startElement(name);
    }

    public void endElement(String name) throws SAXException {
	this.writer.endElement(name);
    }

    /**
     * Without a started root the stored name becomes "" and only the document is ended. Because
     * the I/O writer is closed here, nothing can be written afterward.
     */
    public void submit() throws SAXException, IOException {
	if (this.name != null) {
	    this.writer.endElement(this.name);
	} else {
	    this.name = "";
	}

	this.writer.endDocument();
	this.writer.flush();
	this.ioWriter.close();
    }

    /**
     * A null message becomes "Provider Error: " plus the code, e.g. "Provider Error: 5". SAX and
     * I/O failures are logged rather than thrown. Unlike submit, this method does not close the
     * I/O writer.
     */
    public void error(int code, String message) {
	AttributesImpl atts = new AttributesImpl();
	atts.addAttribute("", "errcode", "", "", Integer.toString(code));
	atts.addAttribute("", "type", "", "", "error");

	this.writer.reset();

	try {
	    this.writer.startElement("", "exception", "", atts);

	    if (message == null) {
		message = "Provider Error: " + ((new Integer(code)).toString());
	    }

	    this.writer.dataElement("desc", message);
	    this.writer.endElement("exception");

	    // Ends every element name the writer hands back until isElementsEmpty reports true, so the
	    // document can be ended after an error raised partway through a reply.
	    while (!(this.writer.isElementsEmpty())) {
		String name = this.writer.getElement();
		if (name != null) {
		    this.writer.endElement(name);
		}
	    }

	    this.writer.endDocument();
	    this.writer.flush();
	} catch (SAXException e) {
	    EssLogger.writeException(e);
	} catch (IOException e) {
	    EssLogger.writeException(e);
	}
    }

}
