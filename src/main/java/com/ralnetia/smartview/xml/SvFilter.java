/*
 * Servlet filter that passes each request down the chain and, when tracing is on, logs how many
 * wall-clock milliseconds the rest of the chain took. Any exception from the chain is logged and
 * rethrown wrapped in a RuntimeException.
 */
package com.ralnetia.smartview.xml;

import com.ralnetia.smartview.util.EssLogger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 *  Filter class. Logs the request time when tracing is enabled
 */
public class SvFilter implements Filter {

    /**
     * Stored by both init and setFilterConfig; doFilter never reads it.
     */
    FilterConfig config;

    public void setFilterConfig(FilterConfig config) {
        this.config =  config;
    }

    public FilterConfig getFilterConfig() {
        return config;
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain){
        try {
			if (EssLogger.isTrace()) {
				long start = System.currentTimeMillis();
				chain.doFilter(request, response);
				long end = System.currentTimeMillis();
				EssLogger.logTrace("Request time: " + (end-start));
			}
            else {
            	chain.doFilter(request, response);
            }
		} catch (Exception e) {
            EssLogger.writeException(e);
            throw new RuntimeException(e);
		}
    }

    public void destroy() {
        EssLogger.logDebug("reached destroy");
    }

    public void init(FilterConfig config) {
        this.config = config;
    }
}
