/*
 * Holds drill-through state for one SVSession; the constructor leaves an empty table, both UMC
 * flags false and the running flag true, and all other fields null.
 */
package com.ralnetia.smartview.provider;

import com.hyperion.cp.clients.admin.dtclient.dtReport;

import java.util.ArrayList;
import java.util.Hashtable;

public class BPMDrillThroughInfo {

	private SVSession session;
	private String BPMUrl;
	private String exportModelName;
	private Hashtable emcTable ;
	private dtReport dtRep;
	private String UMC;
	private boolean checkedUMC;
	private boolean isBPMUMC;
	private ArrayList DTReportList;
	private boolean isBPMRunning;
	
	/**
	 * Two capture groups: the text between the url tags and the name inside the model tags.
	 */
	private static final String UMC_PATTERN_TO_MATCH = "\\b.*\\<url\\>(.*)\\<\\/url\\> \\<model\\> \\<name\\>(.*)\\<\\/name\\> \\<\\/model\\>.*\\b";
	
	BPMDrillThroughInfo (SVSession session){
		this.session = session;
		emcTable =  new Hashtable();
		checkedUMC = false;
		isBPMUMC = false;
		isBPMRunning = true;
	}
}
