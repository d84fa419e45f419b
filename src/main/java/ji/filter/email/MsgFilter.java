/*
 * Recognises and loads Outlook message files ("application/vnd.ms-outlook", extension msg) for the
 * shared email filter base class. decodeStream opens the file as an MsgMessage, stores it in the
 * inherited messageSource, and turns its class id into a result code kept in the inherited
 * errorMode field. createMessageSource later builds a new MsgMessage from a filter request. The
 * rest reports fixed ids, versions and localized titles, the help title chosen by the FILTER_HELP
 * parameter.
 */
package ji.filter.email;

import lorvarix.filter.email.MessageSource;
import lorvarix.filter.email.AbstractEmailFilter;
import lorvarix.filter.email.msg.MsgMessage;

import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.filter.FilterRequest;
import ji.filter.FilterStrings;
import ji.fileio.FileHandle;
import app.util.PlatformInfo;
import ji.v1event.CompletionListener;

import valritor.logging.jiLogManager;

public class MsgFilter extends AbstractEmailFilter
{
// constructors *****************************************************************
	
	public MsgFilter()
	{
		super("MS Outlook");
	}
	
	@Override
	public boolean acceptsMimeType(final String type, final DocumentViewer parent)
	{	return MIME_TYPE.equals(type);
	}
	
	@Override
	public int decodeStream(final FileHandle file, final String kind, final String title, final DocumentViewer parent, final boolean convert, final String requestId, final String requestType, final CompletionListener listener, final boolean unzip)
	{
// assume error
		errorMode = 0;
		try
		{
			messageSource = new MsgMessage(file, lock);
			// Only a match with the first class id constant marks a readable message: 4 when
			// checkMimeError flags the viewer, 1 otherwise. A match with the second constant gives
			// 2, and any other id leaves 0.
			if("0B0D0200-0000-0000-C000-000000000046".equals(((MsgMessage)messageSource).getClassId()))
			{
				if(checkMimeError(parent))
				{	errorMode = 4;
				}
				else
				{	errorMode = 1;
				}
			}
			else if("00000000-0000-0000-0000-000000000000".equals(((MsgMessage)messageSource).getClassId()))
			{	errorMode = 2;
			}
		}
		catch(Exception e)
		{
			// Parse failures are written to the log only at trace level 30 and are otherwise
			// dropped, and the call then returns 0.
			if(jiLogManager.isTrace(30))
			{	jiLogManager.logText(lock, "Invalid MSG file: " + e.getMessage());
			}
		}
		return errorMode;
	}
	
// protected methods ************************************************************

	@Override
	protected MessageSource createMessageSource(final FilterRequest input) throws Exception
	{
		return new MsgMessage(input.input, lock);
	}
	
	@Override
	public String getFilterId()
	{	return "jiFilterMSG";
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
	{	return FilterStrings.get(10, lock);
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
		// FILTER_HELP selects string entry 10, the same as the title, or entry 17 when it is
		// disabled.
		if(DocumentParameters.isEnabled(lock, DocumentParameters.FILTER_HELP))
		{	helpName = FilterStrings.get(10, lock);
		}
		else
		{	helpName = FilterStrings.get(17, lock);
		}
		return helpName;
	}
	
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

	private static final String MIME_TYPE = "application/vnd.ms-outlook";
	
	private static final String FILE_EXTENSION = "msg";
}
