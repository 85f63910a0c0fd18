/*
 * Maps a small XML document to a launch-prompt description with type, description, allow-missing,
 * dimension, choice and hide-prompt values. JAXB fills the fields through the annotated setters,
 * with the root element svLaunch. valueOf parses the XML string through a StAX reader and returns
 * the unmarshalled object.
 */
package com.ralnetia.smartview.provider;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

@XmlRootElement
public class SvLaunch {
  /**
   * These defaults remain for any element absent from the XML, e.g. choice stays "single" and type
   * stays "string".
   */
  String description = "No description";
  boolean allowMissing = false;
  String dimension = null;
  String choice = "single";
  String type = "string";
  boolean hidePrompt = false;
  
  @XmlElement
  public void setType(String n) {
      type = n;
  }
  
  public String getType() {
      return type;
  }
  
  @XmlElement
  public void setDescription(String n) {
    description = n;
  }
  
  public String getDescription () {
    return description;
  }
  
  @XmlElement
  public void setAllowMissing(boolean n) {
    allowMissing = n;
  }
  
  public boolean getAllowMissing() {
    return allowMissing;
  }
  @XmlElement
  public void setDimension(String n) {
      dimension = n;
  }
  
  public String getDimension() {
    return dimension;
  }
  
  @XmlElement
  public void setChoice(String n) {
      choice = n;
  }
  
  public String getChoice() {
    return choice;
  }

  @XmlElement
  public void setHidePrompt(boolean n) {
    hidePrompt = n;
  }
  
  public boolean getHidePrompt() {
    return hidePrompt;
  }

  public static SvLaunch valueOf(String xml) throws JAXBException {
    // A new JAXBContext is built on every call.
    JAXBContext jc = JAXBContext.newInstance(SvLaunch.class);
    Unmarshaller unmarshaller = jc.createUnmarshaller();
    // parse without DTDs or external entities
    XMLInputFactory xif = XMLInputFactory.newInstance();
    xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    try {
      XMLStreamReader reader = xif.createXMLStreamReader(new StringReader(xml));
      return (SvLaunch) unmarshaller.unmarshal(reader);
    } catch (XMLStreamException e) {
      // Stream errors are wrapped so that callers handle only JAXBException.
      throw new JAXBException(e);
    }
  } 
}
