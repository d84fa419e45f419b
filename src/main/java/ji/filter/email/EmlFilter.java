/*
 * Recognises and loads RFC 822 mail ("message/rfc822", extension eml) for the shared email filter
 * base class. decodeStream probes a file by parsing it into an EmlMessage and keeps that message
 * in the inherited messageSource field. createMessageSource builds a fresh EmlMessage from a
 * filter request for the base class to use. The remaining members report fixed ids, version
 * strings and localized titles, some of them switched by the FILTER_HELP document parameter.
 */
package ji.filter.email;

import lorvarix.filter.email.MessageSource;
import lorvarix.filter.email.AbstractEmailFilter;
import lorvarix.filter.email.eml.EmlMessage;

import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.filter.FilterRequest;
import ji.filter.FilterStrings;
import ji.fileio.FileHandle;
import app.util.PlatformInfo;
import ji.v1event.CompletionListener;

import valritor.logging.jiLogManager;

public class EmlFilter extends AbstractEmailFilter
{
// constructors *****************************************************************
	
	public EmlFilter()
	{
		super("Internet Message - RFC822");
	}
// public methods ***************************************************************

	@Override
	public boolean acceptsMimeType(final String type, final DocumentViewer parent)
	{
		// Matches only this exact string, so a type with a parameter suffix or in a different case
		// is rejected.
		return MIME_TYPE.equals(type);
	}
	
	@Override
	public int decodeStream(final FileHandle file, final String kind, final String title, final DocumentViewer parent, final boolean convert, final String requestId, final String requestType, final CompletionListener listener, final boolean unzip)
	{
// return mode of processing
		int result = 0;
		try
		{
			// The parsed message stays in messageSource even when it proves invalid, replacing any
			// earlier one.
			messageSource = new EmlMessage(file, parent, parent.getDocumentId(), listener, requestId);
			if(((EmlMessage)messageSource).isValid())
			{
				// A valid message yields 4 when checkMimeError reports a problem for this viewer
				// and 1 otherwise.
				if(checkMimeError(parent))
				{	result = 4;
				}
				else
				{	result = 1;
				}
			}
		}
		catch(Exception e)
		{	jiLogManager.handleException(lock, e);
		}
		return result;
	}
	
// protected methods ************************************************************

	@Override
	protected MessageSource createMessageSource(final FilterRequest input) throws Exception
	{
		return new EmlMessage(input.input, input.document, input.logSource, input.listener, input.source);
	}
	
	@Override
	public String getFilterId()
	{	return "jiFilterEML";
	}
	
	@Override
	protected String getBodyStyle()
	{	return FILE_EXTENSION;
	}

	@Override
	protected String getBodyText()
	{	return MIME_TYPE;
	}
	
// bound property methods *******************************************************
	
	public String getTitle()
	{	return FilterStrings.get(11, lock);
	}
	
	public String getVersion()
	{
		String version = "v1";
		if (DocumentParameters.isEnabled(lock, DocumentParameters.FILTER_HELP))
		{	version = "v1";
		}
		return version;
	}

	public String getHelpName()
	{
		String helpName = null;
		// With FILTER_HELP enabled the help name is the same string entry as the title (11);
		// otherwise entry 17 is used.
		if(DocumentParameters.isEnabled(lock, DocumentParameters.FILTER_HELP))
		{	helpName = FilterStrings.get(11, lock);
		}
		else
		{	helpName = FilterStrings.get(17, lock);
		}
		return helpName;
	}
	
	/**
	 * Example: with major version 1 this gives "v1:j" followed by the Java version string that
	 * PlatformInfo reports.
	 */
	public String getFullVersion()
	{	return "v" + getMajorVersion() + ":j" + PlatformInfo.getJavaVersion(lock);
	}

	@Override
	public String getFilterName()
	{	return "v1";
	}
	
	public int getMajorVersion()
	{	return 1;
	}

// constants ********************************************************************

	private static final String MIME_TYPE = "message/rfc822";
	
	private static final String FILE_EXTENSION = "eml";
}
