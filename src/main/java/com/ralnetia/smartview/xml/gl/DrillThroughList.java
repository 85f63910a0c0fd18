/*
 * Turns a foldercontents XML response into a DrillThroughList that holds one Resource per resource
 * element, each with its URL and localized names, using Commons Digester rules. Callers pass the
 * raw response through cleanUp first to cut out the foldercontents element, then hand the result
 * to parse, which returns null on any failure. The parsed Resource objects sit in a Vector that
 * the getter exposes directly.
 */
package com.ralnetia.smartview.xml.gl;

import com.ralnetia.api.base.EssException;
import com.ralnetia.smartview.util.EssLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.apache.commons.digester.Digester;

public class DrillThroughList {
    /**
     * Raw Vector filled by addResource, which the Digester calls once per parsed resource element,
     * in document order.
     */
    Vector resources = new Vector(); // of Resource;

    public void addResource(Resource res){
        resources.add(res);
    }

    /**
     * Returns the live Vector, not a copy, so callers that modify it change this list.
     */
    public Vector getResources(){
        return resources;
    }

    /**
     * Parses a foldercontents document; returns null and logs the error if parsing fails.
     */
    public static DrillThroughList parse(String xml) {
        DrillThroughList dtl = null;
        // att and prop are parallel arrays: the XML attribute at each index is written to the bean
        // property at the same index, so xml:lang goes to setLang and value goes to setName on
        // LocalizedName.
        String[] att = {"xml:lang", "value"};
        String[] prop = {"lang", "name"};
        try {
            Digester digester = new Digester();
            digester.setValidating(false);
            digester.setUseContextClassLoader(true);
            // do not resolve external entities from the response
            digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
            digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // The root element becomes the object that digester.parse returns. Each resource
            // element is pushed as a Resource, its attributes are copied onto matching setters,
            // and its attribute children are added through addLocalizedName. The body text of
            // action/url is stored through setUrl, and the finished Resource is popped into the
            // list by addResource.
            digester.addObjectCreate("foldercontents", DrillThroughList.class);
            digester.addObjectCreate("foldercontents/resource", Resource.class);
            digester.addSetProperties("foldercontents/resource");
            digester.addObjectCreate("foldercontents/resource/attribute", LocalizedName.class);
            digester.addSetProperties("foldercontents/resource/attribute", att, prop);
            digester.addSetNext("foldercontents/resource/attribute", "addLocalizedName");
            digester.addBeanPropertySetter("foldercontents/resource/action/url", "url");
            digester.addSetNext("foldercontents/resource", "addResource");

            dtl = (DrillThroughList) digester.parse(new StringReader(xml));
        } catch (Throwable th) {
            // Logs the input XML first and then the stack trace captured as text, as two separate
            // entries.
            EssLogger.writeException(new EssException (xml));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            th.printStackTrace(new PrintStream(bos));
            try {
                bos.flush();
            } catch (IOException e) {
                //no op
            }
            EssLogger.writeException(new Exception(bos.toString()));
            dtl = null;
        }
        return dtl;
    }

    /**
     * Cuts the foldercontents element out of the response; if it is not found, removes all newline characters.
     */
    public static String cleanUp(String xml){
        // Only the first opening tag and the first closing tag are looked up. Example: for
        // "hdr<foldercontents ...>...</foldercontents>tail" with begin 3 and end 40, the substring
        // runs from 3 to 57, since the closing tag is 17 characters long, and hdr and tail are
        // dropped. If either tag is missing, or the closing tag comes first, only newlines are
        // removed. Null input is returned as null.
        if (xml != null){
            String foldercontents = "<foldercontents";
            String foldercontentsEnd = "</foldercontents>";
            int begin = xml.indexOf(foldercontents);
            int end = xml.indexOf(foldercontentsEnd);
            if (begin != -1 && end != -1 && begin < end){
                xml = xml.substring(begin, end + foldercontentsEnd.length());
            }else{
                xml = xml.replaceAll("[\r\n]", "");
            }
        }
        return xml;
    }

    public String toString(){
        StringBuffer sb = new StringBuffer();
        // Each resource is followed by a newline; an empty list yields an empty string.
        for (Iterator it = resources.iterator(); it.hasNext();) {
            sb.append(it.next().toString());
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Parses the sample through cleanUp and parse, prints the list and the first resource's name
     * for the Chinese locale, then exits.
     */
    public static void main(String[] args) {
        DrillThroughList gl = DrillThroughList.parse(DrillThroughList.cleanUp(DrillThroughList.sampleXML));
        System.out.println(gl);
        Resource res = ((Resource)gl.getResources().get(0));
        System.out.println(res.getLocalizedName(Locale.CHINA));
        System.exit(0);
    }

    public static final String sampleXML = "";
}
