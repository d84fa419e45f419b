package app.applet;

import app.document.DocumentFlags;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.GeneralUtil;
import valritor.logging.jiLogManager;
import valritor.util.AppletCallback;

/**
 * The JavaScript security policy applying to a single application instance
 */
public class SecurityPolicy 
{
	private String applicationName;
	private DenialListener denialListener;
	
	// By default most JavaScript method groups are accessible; general and annotation methods must be enabled.
	// This set of extra security flags controls finer access to the methods as required.
	private boolean annotationsEnabled=false, generalEnabled=false;
	private boolean fileEnabled=true, fileSaveEnabled=true, fileLoadEnabled=true;
	private boolean guiEnabled=true, clipboardEnabled=true, printEnabled=true, eventHandlerEnabled=true;

	/**
	 * The logger is passed into the security object to report on denials; this optional parameter returns
	 * the security result as a string
	 */
	interface DenialListener
	{
		/**
		 * Called to log a JavaScript method denial
		  *
		 * @param denialReason The reason why this method has been denied to the caller
		 */
		public void onDenied(String denialReason);
	}

	/**
	 * Creates the security object
  	 *
	 * @param applicationName Name of the application the javascript references e.g. jiApplet
	 * @param denialListener Optional object to form a denial message to the user; can be null if no reporting is required
	 */
	public SecurityPolicy(String applicationName, DenialListener denialListener)
	{
		this.denialListener=denialListener;
		this.applicationName=applicationName;
	}
	 
	/**
	 * This method will check the current application policy to see if the specified method is allowed to be called
  	 *
	 * @param methodName Method being invoked
	 * @param securityMethod Security category of the method
	 * @return True is the method can be invoke
	 */
	public boolean check(String methodName, int securityMethod)
	{
		boolean pass=false;
		// Each category number maps to one flag. Any unrecognised number is denied.
		switch (securityMethod)
		{
			case 7 :
				if (jiLogManager.isTrace(31))
					jiLogManager.logText(applicationName, ">JS: Checking security: eventhandler");
				pass=eventHandlerEnabled;
				break;	
			case 1 :
				if (jiLogManager.isTrace(31))
					jiLogManager.logText(applicationName, ">JS: Checking security: file");
				pass=fileEnabled;
				break;	
			case 3 :
				if (jiLogManager.isTrace(31))
					jiLogManager.logText(applicationName, ">JS: Checking security: file save");
				pass=fileSaveEnabled;
				break;	
			case 2 :
				if (jiLogManager.isTrace(31))
					jiLogManager.logText(applicationName, ">JS: Checking security: file load");
				pass=fileLoadEnabled;
				break;	
			case 4 :
				if (jiLogManager.isTrace(31))
					jiLogManager.logText(applicationName, ">JS: Checking security: gui");
				pass=guiEnabled;
				break;	
			case 5 :
				if (jiLogManager.isTrace(31))
					jiLogManager.logText(applicationName, ">JS: Checking security: clipboard");
				pass=clipboardEnabled;
				break;	
			case 6 :
				if (jiLogManager.isTrace(31))
					jiLogManager.logText(applicationName, ">JS: Checking security: print");
				pass=printEnabled;
				break;	
			case 9 :
				if (jiLogManager.isTrace(31))
					jiLogManager.logText(applicationName, ">JS: Checking security: general");
				pass=generalEnabled;
				break;	
			case 8 :
				if (jiLogManager.isTrace(31))
					jiLogManager.logText(applicationName, ">JS: Checking security: annotations");
				pass=annotationsEnabled && Environment.isAnnotationsAllowed(applicationName);
				break;	
			case 10 :
				// Category 10 is not traced and checks the annotations license, not the
				// per-application allowance used by 8.
				pass=annotationsEnabled && Environment.hasAnnotationsLicense();
				break;	
			default :
				if (jiLogManager.isTrace(31))
					jiLogManager.logText(applicationName, ">JS: Checking security: *unrecognised*");
				pass=false;
				break;	
		}
		// Every denial, including an unknown category, goes through reportDenial.
		if (!pass)
		{
			if (jiLogManager.isTrace(31))
				jiLogManager.logText(applicationName, ">JS: Security result: DENIED");
			reportDenial(methodName, securityMethod);
		}
		else
		{
			if (jiLogManager.isTrace(31))
				jiLogManager.logText(applicationName, ">JS: Security result: ALLOWED");
		}
		return pass;
	}
	
	/**
	 * Renders the logging line
	  *
	 * @param methodName Name of the method being blocked
	 */
	private final void reportDenial(String methodName, int securityMethod)
	{
		try
		{
			// For annotation categories the listener is told only when annotations are disabled.
			// When they are enabled and licensed, the denial is only logged; when they are enabled
			// and unlicensed, nothing is reported.
			if (securityMethod==8 || securityMethod==10)
			{
				if (!annotationsEnabled)
				{
					String error="You do not have sufficient privileges to call the "+methodName+"() Javascript method.";
					jiLogManager.logText(applicationName, error);
					if (denialListener!=null) denialListener.onDenied(error);
				}
				else if (Environment.hasAnnotationsLicense())
				{
					String error="You do not have sufficient privileges to call the "+methodName+"() Javascript method. Annotations license: "+Environment.hasAnnotationsLicense()+". Annotations enabled: "+ConfigStore.getBoolean(DocumentFlags.ANNOTATIONS_ENABLED, applicationName);
					jiLogManager.logText(applicationName, error);
				}
			}
			else if (securityMethod==7)
			{
				// Event handler denials are logged but never passed to the listener.
				String error="You do not have sufficient privileges to call the event handler";
				jiLogManager.logText(applicationName, error);
			}
			else
			{
				String error="You do not have sufficient privileges to call the "+methodName+"() Javascript method.";
				jiLogManager.logText(applicationName, error);
				if (denialListener!=null) denialListener.onDenied(error);
			}
		}
		catch (Exception e)
		{ }
	}
	
	/**
	 * Reads in any parameters from the applet/active control host environment
	  *
	 * @param callback The host callback object used to access parameter values
	 */
	public void loadParameters(AppletCallback callback)
	{
		// Each parameter is read separately with the current value as fallback, so one failure
		// leaves that flag unchanged and the others still load.
		try
		{ fileEnabled=GeneralUtil.parseBoolean(callback.getParameterWithDefault("javascriptExtensionsFile", null), fileEnabled); } 
		catch (Exception e) { }

		// Cover of grouped javascript extension setting
		try
		{ fileSaveEnabled=GeneralUtil.parseBoolean(callback.getParameterWithDefault("javascriptExtensionsFileSave", null), fileEnabled); } 
		catch (Exception e) { }

		// Cover of grouped javascript extension setting
		try
		{ fileLoadEnabled=GeneralUtil.parseBoolean(callback.getParameterWithDefault("javascriptExtensionsFileLoad", null), fileEnabled); } 
		catch (Exception e) { }

		try
		{ guiEnabled=GeneralUtil.parseBoolean(callback.getParameterWithDefault("javascriptExtensionsGUI", null), guiEnabled); } 
		catch (Exception e) { }

		try
		{ clipboardEnabled=GeneralUtil.parseBoolean(callback.getParameterWithDefault("javascriptExtensionsClipboard", null), clipboardEnabled); } 
		catch (Exception e) { }

		try
		{ printEnabled=GeneralUtil.parseBoolean(callback.getParameterWithDefault("javascriptExtensionsPrint", null), printEnabled); } 
		catch (Exception e) { }

		try
		{ eventHandlerEnabled=GeneralUtil.parseBoolean(callback.getParameterWithDefault("javascriptExtensionsEventHandler", null), eventHandlerEnabled); } 
		catch (Exception e) { }

		try
		{ generalEnabled=GeneralUtil.parseBoolean(callback.getParameterWithDefault("javascriptExtensions", null), generalEnabled); } 
		catch (Exception e) { }

		try
		{ annotationsEnabled=GeneralUtil.parseBoolean(callback.getParameterWithDefault("annotationJavascriptExtensions", null), annotationsEnabled); } 
		catch (Exception e) { }
	}
}
