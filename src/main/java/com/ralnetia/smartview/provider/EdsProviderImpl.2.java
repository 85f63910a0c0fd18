package com.ralnetia.smartview.provider;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.datasource.EssCalcRunTimeSubVarDesc;
import com.ralnetia.api.datasource.EssCalcStatus;
import com.ralnetia.api.datasource.EssOlapFileObjectProperties;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssOutlineProperties;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.api.session.IEssCustomMessageHandler;
import com.ralnetia.server.framework.EssOlapDataQueryService;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.TimeMe;
import com.hyperion.dsf.server.framework.DsfLoggingService;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Runs calc and MDX scripts and lists server objects through pooled sessions borrowed per dbID.
 * Most calls retry up to five times, passing failed attempts to handleExceptionForFailOver, and
 * return the session in a finally block on every pass.
 */
public class EdsProviderImpl implements IProvider, IProviderAdmin {
	
	// Lists the server file objects of the given type, e.g. calc scripts
	@Override
	public EssOlapFileObjectProperties[] listObjects(String dbID,
			String appName, int fileType) throws EssException {
		// Starts as an empty array, not null, so a loop that ends without a success still hands
		// callers something they can iterate.
		EssOlapFileObjectProperties[] result = new EssOlapFileObjectProperties[0];

		EssOlapFileObjectProperties[] props = null;

		SVSession currSession = null;

		boolean success = false;
		int failCount = 0;
		// There are at most five tries. failCount grows only through the catch, so a success
		// leaves the loop at once.
		while (!success && failCount < 5) {
			try {
				EssOrbPlugin orbPlugin;
				currSession = SVSession.borrowSession(dbID);
				orbPlugin = currSession.getOrbPlugin();
				long ctx = EssOlapDataQueryService.getMainContextHandle(currSession.getCubeViewConnection());
				props = orbPlugin.essMainListObjects(ctx, fileType, currSession.getAppName(), appName);
				success = true;
				result = props;
			} catch (EssException ex) {
				// retried on the next pass until the tries are used up
				handleExceptionForFailOver(currSession, ex, true, failCount++);
			} finally {
				SVSession.returnSession(currSession);
			}
		}

		return result;
	}
	
	/**
	 * Runs a named calc script with an already built prompt string, adding the selected grid range
	 * as runtime substitution variables when one is given.
	 */
	public EssCalcStatus executeCalcAlt(String dbID, String calcScript, String db, String promptStr, EssGValue[][] selRange) throws EssException {
		EssCalcStatus status = null;

		SVSession currSession = null;

		boolean success = false;
		int failCount = 0;
		while (!success && failCount < 5) {
			try {
				currSession = SVSession.borrowSession(dbID);
				EssOrbPlugin orbPlugin = (EssOrbPlugin) currSession.getOrbPlugin();
				EssGConnection gconn = (EssGConnection) currSession.getCubeViewConnection();
				long ctx = EssOlapDataQueryService.getMainContextHandle(gconn);
				String rtsv = null;
				// With no selection, promptStr goes to the server unchanged.
				if (selRange != null) {
					rtsv = EssOlapDataQueryService.getCalcRangeAsRtsv(gconn, selRange);
					String script = promptStr;
					if (script != null) {
						// If the marker name appears, the range text replaces it in place;
						// otherwise it is appended. With prompts "a=1;" and no marker, the result
						// is "a=1;" followed by the range text.
						if (script.contains("_ess_auto_smartview_grid")) {
							script = EssOlapDataQueryService.replaceGridRtsv(script, rtsv);
						} else {
							script = script + rtsv;
						}					
					} else {
						script = rtsv;
					}
					promptStr = script;
				}
				status = orbPlugin.essMainCalcFile(ctx, ctx, currSession.getAppName(), db, calcScript, true, promptStr, false);
				success = true;
			} catch (EssException ex) {
                            // retried on the next pass until the tries are used up
                            handleExceptionForFailOver(currSession, ex, true, failCount++);
			} catch (EssMAPIException e) {
				// This failure is not retried; it goes out at once as an EssException carrying
				// only the message text.
				throw new EssException(e.getErrorMessage());
			} finally {
				SVSession.returnSession(currSession);
			}
		}
		return status;
	}
	
	/**
	 * Runs a server-side MDX script. Runtime prompts are joined into one string, and a fixed set
	 * of flags is sent with the call.
	 */
	public EssCalcStatus executeMdxScript(String dbID, String scriptName, String db, Vector rtpVal) throws EssException {

		SVSession currSession = SVSession.borrowSession(dbID);

		String aliasStr = currSession.getCurrentAliasTableName();

		EssCalcStatus status = null;

		String promptStr = null;
		// Each prompt becomes "name=value;". Prompts a=1 and b=2 give "a=1;b=2;". A null or empty
		// vector sends a null prompt string.
		if (rtpVal != null && !rtpVal.isEmpty()) {
			StringBuffer modifiedScript = new StringBuffer();
			Iterator it = rtpVal.iterator();
			RTPrompt rtPrompt = null;
			while (it.hasNext()) {
				rtPrompt = (RTPrompt) it.next();
				modifiedScript.append(rtPrompt.getName());
				modifiedScript.append('=');
				modifiedScript.append(rtPrompt.getVal());
				modifiedScript.append(';');
			}
			promptStr = modifiedScript.toString();
		}

		boolean isCascacdingCalc = false;

		boolean isRecalc = false;

		boolean isDynamicCalc = false;

		boolean isDynamicCalc2 = false;

		// MDX execution flag bits
		long flags = 4;
		// The four booleans below are always false, so their bits never get set. With 4, 8 and 3
		// always ORed in, flags comes to 15 whether or not the alias or member-type bits are
		// added.
		flags |= ((aliasStr != null && !aliasStr.equals("none")) ? 1 : 0);
		flags |= isCascacdingCalc ? 32 : 0;
		flags |= isRecalc ? 64 : 0;
		flags |= isDynamicCalc ? 512 : 0;
		flags |= isDynamicCalc2 ? 128 : 0;

		if (currSession.getOutlineInfoCache().getOutlineProps().enableMemberType) {
			flags |= 5L;
		}

		flags |= 8L;

		int scriptTO = 3;

		flags |= (new Integer(scriptTO)).intValue();

		// The alias table is switched only for a non-empty name other than "none".
		if (aliasStr != null && aliasStr.length() != 0 && !aliasStr.equals("none")) {
			setActiveAliasTable(dbID, aliasStr);
		}

		boolean success = false;
		int failCount = 0;
		while (!success && failCount < 5) {
			try {
				long ctx;
            	EssOrbPlugin orbPlugin = currSession.getOrbPlugin();
            	ctx = EssOlapDataQueryService.getMainContextHandle(currSession.getCubeViewConnection());
            	status = orbPlugin.essMainMdxFile(ctx, ctx, currSession.getAppName(), db, scriptName, promptStr, flags);
            	success = true;
			} catch (EssException ex) {
                // retried on the next pass until the tries are used up
                handleExceptionForFailOver(currSession, ex, true, failCount++);
			} finally {
				SVSession.returnSession(currSession);
			}
		}
		SVSession.returnSession(currSession);
		return status;
	}

	/* Runs the default calc or the named calc script with its runtime prompts */
	@Override
	public EssCalcStatus executeCalc(String dbID, String calcScript, String db, Vector rtpVal, boolean usingXlat, boolean maxl, EssGValue[][] selRange) throws EssException {

		// The session is borrowed here only to read the cube name; the actual calc borrows its own
		// session inside the called methods.
		SVSession currSession = SVSession.borrowSession(dbID);

		EssCalcStatus status = null;
		
		// See if we need to call default calc or custom calc
		if (calcScript != null && calcScript.equalsIgnoreCase("Default") && currSession.getCubeName().equals(db)) {
			status = (EssCalcStatus)performCubeViewOperation(dbID, (EssGValue[][]) null, 14, null,
					new String[] {null, db}, 0, null);
		} else {
		
			String promptStr = null;
			// Same prompt format as executeMdxScript: "name=value;" per prompt, or null when there
			// are none.
			if (rtpVal != null && !rtpVal.isEmpty()) {
				StringBuffer modifiedScript = new StringBuffer();
				Iterator it = rtpVal.iterator();
	
				RTPrompt rtPrompt = null;
	
				while (it.hasNext()) {
					rtPrompt = (RTPrompt) it.next();
					modifiedScript.append(rtPrompt.getName());
					modifiedScript.append('=');
					modifiedScript.append(rtPrompt.getVal());
					modifiedScript.append(';');
				}
				promptStr = modifiedScript.toString();
			}
				
			status = executeCalcAlt(dbID, calcScript, db, promptStr, selRange);
		}

		SVSession.returnSession(currSession);

		return status;
	}
	
	/**
	 * Registers an in-progress job record through classes loaded by reflection, so this code
	 * compiles without the jobs framework. Any failure is logged and swallowed, so the script
	 * still runs, and the returned object may then be null.
	 */
	private Object addJobStatus(List<Object> inputList, SVSession session, String jobType, Map<String, Object> output){
		
		Map<String, Object> input = new LinkedHashMap<String, Object>();
		
		Object jobStatus = null; 
		long jobId = -1;
		
		try{
			
			Class jfd_class	= Class.forName("oracle.ralnetia.admin.jobs.framework.constants.JsonFieldDef");
			String errorMessage = (String)jfd_class.getDeclaredField("ERROR_MESSAGE").get(null);
			Class jobtypeEnum	= Class.forName("oracle.ralnetia.admin.jobs.framework.constants.JobTypeEnum");
			Object obj	= Enum.valueOf(jobtypeEnum, jobType);
			Method dstMethod = obj.getClass().getMethod("getMsgKey");
			String type	= (String)dstMethod.invoke(obj);
			
			// Used as the key of the input map, so job types without a named field store their
			// input under the empty key.
			String jobInputInfo = ""; // stays empty for job types without a named input field
			
			if(jobType.equals("CALC_EXECUTION")) {

				Field ess_input = jfd_class.getDeclaredField("CALC_SCRIPT_NAME");
				jobInputInfo = (String)ess_input.get(null);
				
				// Setting custom message handler to get the calc warnings
				Class calcMessageHandlerClass	= Class.forName("oracle.ralnetia.mda.japi.message.JobMessageHandler");		
				Object messageHandler = calcMessageHandlerClass.newInstance();
				EssOrbPlugin orbPlugin = (EssOrbPlugin)session.getOrbPlugin();
				orbPlugin.setMessageHandler((IEssCustomMessageHandler) messageHandler);
				
			} else if(jobType.equals("MDX_SCRIPT")) {
				
				Class jobClass = Class.forName("oracle.ralnetia.admin.jobs.types.MDXScriptJob");
				Field ess_input = jobClass.getDeclaredField("SCRIPT");
				jobInputInfo = (String)ess_input.get(null);
				
			}
			
			// inputList must hold at least one element. The first one is both the job input and
			// the job file name.
			input.put(jobInputInfo, inputList.get(0));
			// This same map is passed later to updateJobStatus, which overwrites this key with the
			// final messages.
			output.put(errorMessage, ""); // Empty error message in the beginning
			
			Class jh_class	= Class.forName("oracle.ralnetia.admin.jobs.framework.util.RalnetiaJobsHelper");

			Class ejs_class	= Class.forName("oracle.ralnetia.admin.jobs.framework.util.RalnetiaJobStatus");
			Class statusEnum	= Class.forName("oracle.ralnetia.admin.jobs.framework.constants.JobStatusEnum");
			Object obj_status	= Enum.valueOf(statusEnum, "IN_PROGRESS");
			Method dtMethod = obj_status.getClass().getMethod("getCode");
			int code	= (Integer)dtMethod.invoke(obj_status);

			Method dgmMethod = obj_status.getClass().getMethod("getMsgKey");
			String description	= (String)dgmMethod.invoke(obj_status);							

			jobStatus = ejs_class.newInstance();
			jobId = (Long)jh_class.getMethod("createJobID").invoke(null);
			String jobfileName = "";
			
			Method job_id_setter = jobStatus.getClass().getMethod("setJOB_ID", long.class);
			job_id_setter.invoke(jobStatus, jobId);

			Method appNameSetter = jobStatus.getClass().getMethod("setAppName", String.class);
			appNameSetter.invoke(jobStatus, session.getAppName());

			Method dbNameSetter = jobStatus.getClass().getMethod("setDbName", String.class);
			dbNameSetter.invoke(jobStatus, session.getCubeName());

			Method userNameSetter = jobStatus.getClass().getMethod("setUserName", String.class);
			userNameSetter.invoke(jobStatus, session.getUserName());

			Method jobTypeSetter = jobStatus.getClass().getMethod("setJobtype", String.class);
			jobTypeSetter.invoke(jobStatus, type);

			Method jobfileNameSetter = jobStatus.getClass().getMethod("setJobfileName", String.class);
			jobfileNameSetter.invoke(jobStatus, inputList.get(0));

			Method jobInputInfoSetter = jobStatus.getClass().getMethod("setJobInputInfo", Object.class);
			jobInputInfoSetter.invoke(jobStatus, input);			
			
			Method jobOutputInfoSetter = jobStatus.getClass().getMethod("setJobOutputInfo", Object.class);
			jobOutputInfoSetter.invoke(jobStatus, output);								

			// Start and end times are both set to now. The end time is set again when the job
			// reaches a final state.
			Method inProgressSetter = jobStatus.getClass().getMethod("setStartTime", Date.class);
			inProgressSetter.invoke(jobStatus, new Date(System.currentTimeMillis()));								

			Method endTimeSetter = jobStatus.getClass().getMethod("setEndTime", Date.class);
			endTimeSetter.invoke(jobStatus, new Date(System.currentTimeMillis()));												

			Method statusCodeSetter = jobStatus.getClass().getMethod("setStatusCode", int.class);
			statusCodeSetter.invoke(jobStatus, code);

			Method statusMsgSetter = jobStatus.getClass().getMethod("setStatusMessgae", String.class);
			statusMsgSetter.invoke(jobStatus, description);											

			Method jhUpdater = jh_class.getMethod("addJobStatus", ejs_class);
			jhUpdater.invoke(null, jobStatus);
			
		}catch(Exception e){
			DsfLoggingService.sm_logError(e);
			jobId = -1;
		}
		
		return jobStatus;

	}
	
	/**
	 * Moves a job record to its final state. It does nothing for an id of -1, and it logs any
	 * reflection failure, including a null jobStatus, instead of throwing. status must name a
	 * JobStatusEnum constant.
	 */
	private void updateJobStatus(String jobType, String status, Map<String, Object> output, Object jobStatus, SVSession session, String scriptName) {
		
		long jobId = -1;
		String errorInfo="";
		
		try{

			Method getJobID = jobStatus.getClass().getMethod("getJOB_ID");
			jobId = (Long)getJobID.invoke(jobStatus);			
			
			if(jobId == -1)
				return;
			
			String errorMessage;
			Class jfd_class	= Class.forName("oracle.ralnetia.admin.jobs.framework.constants.JsonFieldDef");
			Field ess_input = jfd_class.getDeclaredField("ERROR_MESSAGE");
			errorMessage = (String)ess_input.get(null);
			
			if(jobType.equals("CALC_EXECUTION")) {
				
				IEssCustomMessageHandler messageHandler = ((EssOrbPlugin) session.getOrbPlugin()).getMessageHandler();

				Method msgGetter = messageHandler.getClass().getMethod("getMessages");
				String errorMsg = (String)msgGetter.invoke(messageHandler);

				// errorMsg will contain all the messages that were returned by the previous calc execution
				errorInfo = (errorMsg==null?"":errorMsg); 
				
				// A calc that did not fail but left messages is reported as finished with warnings
				// rather than completed.
				if(!status.equals("FAILED") && !errorInfo.isEmpty()) {
					status = "COMPLETED_WITH_WARNINGS";
				}
				
				output.put(errorMessage, errorInfo);

			} else if(jobType.equals("MDX_SCRIPT")) {
				
				// For MDX jobs this parameter carries the error text; launchBusinessRule passes
				// the exception string here.
				errorInfo=scriptName;
				output.put(errorMessage, errorInfo);					
					
			}
			
			Class statusEnum	= Class.forName("oracle.ralnetia.admin.jobs.framework.constants.JobStatusEnum");
			Object obj_status	= Enum.valueOf(statusEnum, status);
			Method dtMethod = obj_status.getClass().getMethod("getCode");
			int code	= (Integer)dtMethod.invoke(obj_status);

			Method dgmMethod = obj_status.getClass().getMethod("getMsgKey");
			String description	= (String)dgmMethod.invoke(obj_status);							
			
			// Setting EndTime as job status is either success or fail, both of which are the final states of the job
			Method endTimeSetter = jobStatus.getClass().getMethod("setEndTime", Date.class);
			endTimeSetter.invoke(jobStatus, new Date(System.currentTimeMillis()));																					

			Method statusCodeSetter = jobStatus.getClass().getMethod("setStatusCode", int.class);
			statusCodeSetter.invoke(jobStatus, code);

			Method statusMsgSetter = jobStatus.getClass().getMethod("setStatusMessgae", String.class);
			statusMsgSetter.invoke(jobStatus, description);																
			
			Method jobOutputInfoSetter = jobStatus.getClass().getMethod("setJobOutputInfo", Object.class);
			jobOutputInfoSetter.invoke(jobStatus, output);																

			Class[] param = new Class[]{long.class, Class.forName("oracle.ralnetia.admin.jobs.framework.util.RalnetiaJobStatus")};
			Object[] args = new Object[]{jobId, jobStatus};
			Class apiClass = Class.forName("oracle.ralnetia.admin.jobs.framework.util.RalnetiaJobsHelper");

			Method update_status = apiClass.getMethod("updateJobStatus", param);				
			update_status.invoke(null, args);

		}catch(Exception e){
			DsfLoggingService.sm_logError(e);
		}		
		
		
	}
	
	public EssCalcStatus executeCalcScript(String dbID, String calcScript, String db)
			throws EssException {
		EssCalcStatus status = null; 
		TimeMe timer = new TimeMe("IProvider.executeCalcScript");
		SVSession currSession = null;

		boolean success = false;
		int failCount = 0;
		while (!success && failCount < 5) {
			try {
				currSession = SVSession.borrowSession(dbID);				
				EssOrbPlugin orbPlugin = (EssOrbPlugin) currSession.getOrbPlugin();
				long ctx = EssOlapDataQueryService.getMainContextHandle(currSession.getCubeViewConnection());
				status = orbPlugin.essMainCalc(ctx, true, calcScript, db, null);
				success = true;
			} catch (EssException ex) {
                // retried on the next pass until the tries are used up
                handleExceptionForFailOver(currSession, ex, true, failCount++);
			} finally {
				EssLogger.logDebug("executeCalcScript returned : ");
				timer.print();
				SVSession.returnSession(currSession);
			}
		}
		return status;
	}
	
	/**
	 * Reads a script's text from the server. The name "rep", in any case, selects object type 4,
	 * and every other name selects type 2.
	 */
	public String getCalcScript(String dbID, String db, String scriptName)
			throws EssException {
		TimeMe timer = new TimeMe("IProvider.getCalcScript");
		String script = null;
		SVSession currSession = null;
		int failCount = 0;
		while (failCount < 5) {			
			try {		
				currSession = SVSession.borrowSession(dbID);
				EssOrbPlugin orbPlugin = (EssOrbPlugin) currSession.getOrbPlugin();
				long ctx = EssOlapDataQueryService.getMainContextHandle(currSession.getCubeViewConnection());
				if (scriptName.equalsIgnoreCase("rep")) {
	            	Serializable[] answer = orbPlugin.essMainGetObject(ctx, 4, currSession.getAppName(), currSession.getCubeName(), db, null, false);
	               	//Put the file in a string buffer
	               	int totalBufSize = ((Long)answer[0]).intValue();
	               	byte[] buf = new byte[totalBufSize];
	               	byte[] tmpBuf = (byte[])answer[1];
	               	// Large objects arrive in chunks. answer[0] is the total size and answer[1]
	               	// the first chunk. For a total of 10 with chunks of 4, 4 and 2, the loop
	               	// fetches twice more and stops at index 10.
	               	if (tmpBuf.length == totalBufSize) {
	               		// Bytes are decoded with the platform default charset.
	               		return new String(tmpBuf);
	               	}
	               	int index = 0;
	               	for (;;) {
	                   	System.arraycopy(tmpBuf, 0, buf, index, tmpBuf.length);
	                   	index += tmpBuf.length;
	                   	if (index >= totalBufSize) {
	                   		return new String(buf);
	                   	}
	                   	tmpBuf = orbPlugin.essMainGetObjectInternal(ctx);
	               	}			
	            } else {	            	
	            	Serializable[] answer = orbPlugin.essMainGetObject(ctx, 2, currSession.getAppName(), currSession.getCubeName(), db, null, false);
	           		//Put the file in a string buffer
	               	int totalBufSize = ((Long)answer[0]).intValue();
	               	byte[] buf = new byte[totalBufSize];
	               	byte[] tmpBuf = (byte[])answer[1];
	               	if (tmpBuf.length == totalBufSize) {
	               		return new String(tmpBuf);
	               	}
	               	int index = 0;
	               	for (;;) {
	                   	System.arraycopy(tmpBuf, 0, buf, index, tmpBuf.length);
	                   	index += tmpBuf.length;
	                   	if (index >= totalBufSize) {
	                   		return new String(buf);
	                   	}
	                   	tmpBuf = orbPlugin.essMainGetObjectInternal(ctx);
	               	}			
	            }
			} catch (EssException ex) {
                // retried on the next pass until the tries are used up
                handleExceptionForFailOver(currSession, ex, true, failCount++);
			} finally {
				if (script != null) {
					EssLogger.logDebug("getCalcScript returned : " + script);
				}
				timer.print();
				SVSession.returnSession(currSession);
			}
		}
		return script;		
	}
    
    @Override
    public int getProcessState(String elsHostIPAddress) throws EssException {
        // For now we always succeed
        return 0;
    }
    
    @Override
    public RuleAndParam[] enumBusinessRules(String dbID, String dbName)
			throws EssException {

		EssOutlineProperties info = getOutlineInfo(dbID);

		EssOlapFileObjectProperties[] props = null;
		EssOlapFileObjectProperties[] mdxprops = null;
		int len = 1;
		// Outlines of type 3 offer no rules at all, not even the default entry.
		if (info.outlineType == 3) {
			return new IProvider.RuleAndParam[0];
		}

		props = listObjects(dbID, dbName, 2);
		mdxprops = listObjects(dbID, dbName, 8388608);

		if (props != null) len += props.length;
		if (mdxprops != null) len += mdxprops.length;
			
		// The layout is slot 0 for "Default", then calc scripts, then MDX scripts at the tail.
		// With 2 calc and 3 MDX scripts, len is 6 and the MDX entries fill slots 3 to 5.
		IProvider.RuleAndParam[] result = new IProvider.RuleAndParam[len];
		result[0] = new IProvider.RuleAndParam();
		result[0].name = "Default";
		result[0].type = "type";

		if (props != null) {
			for (int i = 0; i < props.length; i++) {
				result[i + 1] = new IProvider.RuleAndParam();
				result[i + 1].name = props[i].Name;
				result[i + 1].params = true;
				result[i + 1].type = "type";
			}
		}
		if (mdxprops != null) {
			int counter = result.length - mdxprops.length;
			for (int i = 0; i < mdxprops.length; i++) {
				result[counter] = new IProvider.RuleAndParam();
				result[counter].name = mdxprops[i].Name;
				result[counter].params = true;
				result[counter].type = "mdxcalc";
				counter++;
			}
		}
		return result;
	}
 
	@Override
	public RunTimePrompt[] enumRunTimePrompts(String dbID, String dbName, String calcName, String parmsCalcScript, String parmsCalcScriptDb) throws EssException {
		SVSession currSession = null;
		boolean success = false;
		int failCount = 0;
		while (!success && failCount < 5) {			
			try {
				ArrayList rtParams = null;
				currSession = SVSession.borrowSession(dbID);
				EssOrbPlugin orbPlugin = (EssOrbPlugin) currSession.getOrbPlugin();
				long ctx = EssOlapDataQueryService.getMainContextHandle(currSession.getCubeViewConnection());
				// The boolean argument is false only for MDX scripts.
				if (calcName.equals("mdxcalc")) {
					rtParams = orbPlugin.getCalcRunTimeSubVarsEx(ctx, currSession.getAppName(), dbName, parmsCalcScript, false, calcName);
				} else {
					rtParams = orbPlugin.getCalcRunTimeSubVarsEx(ctx, currSession.getAppName(), dbName, parmsCalcScript, true, calcName);
				}
				RunTimePrompt[] result = null;				
				
				// Maps each dimension's unique name to its display name, so a prompt's dimension
				// is shown as the user sees it. Names not found pass through unchanged.
				Hashtable allDims = new Hashtable();

				EssMemberProperties[] dims = listDimensions(dbID, parmsCalcScriptDb);

				for (int i = 0; i < dims.length; i++) {
					EssMemberProperties dimension = dims[i];
					allDims.put(dimension.szUniqueName, GridPrimitives.getMemberName(dimension, parmsCalcScriptDb));
				}
				
				result = new RunTimePrompt[rtParams.size()];
				Iterator it = rtParams.iterator();

				for (int i = 0; it.hasNext(); i++) {
					EssCalcRunTimeSubVarDesc rtDesc = (EssCalcRunTimeSubVarDesc) it.next();
					result[i] = new RunTimePrompt();
					result[i].name = rtDesc.getRTSVName();
					result[i].defVal = rtDesc.getRTSVValue();

					String calclimit = rtDesc.getRTSVLimit();
					// Without a limit string, the prompt's own name serves as its description. An
					// unparsable limit keeps the name with " (Bad Format)" appended instead of
					// failing the whole list.
					if (calclimit == null){
						result[i].description = result[i].name;
					} else {
						try {
							SvLaunch svp = SvLaunch.valueOf(calclimit);
							result[i].description = svp.getDescription();
							result[i].allowMissing = svp.getAllowMissing();
							result[i].choice = svp.getChoice();
							String currCDim = svp.getDimension();
							if (currCDim !=null && allDims.containsKey(currCDim) )
								currCDim = (String)allDims.get(svp.getDimension());
							result[i].dimension = currCDim;
							result[i].type = svp.getType();
							result[i].hidePrompt = svp.getHidePrompt();
						} catch (Exception e) {
							result[i].description = result[i].name + " (Bad Format)";
						}
					}
				}
				return result;
				
			} catch (EssException ex) {
                // retried on the next pass until the tries are used up
                handleExceptionForFailOver(currSession, ex, true, failCount++);
			} finally {
				SVSession.returnSession(currSession);
			}
		}
		return new RunTimePrompt[0];
	}
	
	@Override
	public EssCalcStatus launchBusinessRule(String dbID, String dbName, String calcName, String fileName, Vector rtPromptString, EssGValue[][] selRange) throws EssException {
		// Tracks a job record around the rule run. The record is created before execution and
		// updated on both success and EssException.
		Object jobStatus = null;
		String status = "COMPLETED";
		String errorMsg="";
		Map<String, Object> jobOutput = new LinkedHashMap<String, Object>();

		SVSession currSession = SVSession.borrowSession(dbID);

		EssCalcStatus summary = null;

		String jobType="";
		
		try{
			
			if (calcName.equals("mdxcalc")) {
				jobType = "MDX_SCRIPT"; 
				// MDX jobs record the file name with ".mdx" appended; calc jobs record the name as
				// given.
				jobStatus = addJobStatus(Arrays.asList(new Object[]{fileName+".mdx"}), currSession, jobType, jobOutput);
				summary =  executeMdxScript(dbID, fileName, dbName, rtPromptString);
			} else {
				jobType = "CALC_EXECUTION"; 
				jobStatus = addJobStatus(Arrays.asList(new Object[]{fileName}), currSession, jobType, jobOutput);
				summary =  executeCalc(dbID, fileName, dbName, rtPromptString, false, true, selRange);
			}
			
		} catch(EssException jase){
			// The record is marked FAILED before the exception is rethrown, so the caller still
			// sees the original error.
			status = "FAILED"; // If the driver returns with an exception, the status of the job should be FAILED
			
			if(jobType.equals("MDX_SCRIPT")) {
				errorMsg = jase.toString();
			}
			
			updateJobStatus(jobType, status, jobOutput, jobStatus, currSession, errorMsg);
			
			throw jase;
		}
		
		finally{
			SVSession.returnSession(currSession);
		}
		
		// status starts as "COMPLETED" and may become "COMPLETED_WITH_WARNINGS" inside
		// updateJobStatus.
		updateJobStatus(jobType, status, jobOutput, jobStatus, currSession, errorMsg);
		
		return summary;
	}
	
	@Override
	public EssCalcStatus executeCalcScriptAsString(String dbID, String calcScript, String db) throws EssException {
		return executeCalcScript(dbID, calcScript, db);
	}
	
	@Override
	public String getCalcScriptAsString(String dbID, String db, String script) throws EssException {
		return getCalcScript(dbID, db, script);
	}
	
	@Override
	public String[] getBusinessRuleStatus(String dbID, String statid) throws EssException {
		// Returns the same three labels whatever dbID and statid are passed.
		String[] statArr = new String[3];
		statArr[0] = "status"; statArr[1] = "message"; statArr[2] = "info";
		return statArr;
	}	

}
