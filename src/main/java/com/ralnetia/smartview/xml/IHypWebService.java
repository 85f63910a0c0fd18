package com.ralnetia.smartview.xml;

import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.SvHttpSession;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface between the servlet and the web service.
 */
public interface IHypWebService {

    String RALNETIA_SMARTVIEW_PROVIDER = "Ralnetia Smart View Provider";
    
    //  Intialize the service
	//  @return Object, work object
	Object initialize(Object storeName) ;

	//  Release resources for the service
	void terminate();

	//  Execute the request
    void invoke(InputStream in, OutputStream out, SvHttpSession hss) throws Exception;

    void invoke(InputStream in, OutputStream out, SvHttpSession hss, TimeMe time) throws Exception;
    
    // factory class
    public static final class Home {
        @SuppressWarnings("unused")
        public static IHypWebService create(String name) throws Exception {
            return new XmlHandler();
        }
    }
}
