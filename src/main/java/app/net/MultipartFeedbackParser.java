package app.net;

import java.io.InputStream;

import app.http.HttpMessage;
import ji.net.multipart.MultipartParser2;
import ji.net.multipart.Part;
import ji.v1event.CompletionListener;

/**
	MultipartFeedbackParser reads a multipart response through a MultipartParser2.
*/
public class MultipartFeedbackParser extends FeedbackProcessor {
	/** multipart handler */
	protected MultipartParser2 parser;

	/** completion listener */
	protected CompletionListener eventHandler;

	private boolean finished;
	private long offset;
	private HttpMessage httpRequest;
	
	/**
		Construct a MultipartFeedbackParser for the given request.

		@param aContext the server context the parser runs within
		@param aRequest the request whose response is parsed
		@param handler buffer handler for the multipart parts
		@param eventHandler completion listener
		@param logKey logging key
	*/
	public MultipartFeedbackParser(ServerContext aContext, HttpMessage aRequest, BufferedMultipartHandler handler, CompletionListener eventHandler, String logKey) {
		// The base class receives the response content type taken from the request.
		super(aContext, aRequest.getContentType(), logKey);
		
		this.httpRequest = aRequest;
		this.offset = 0;
		this.finished = false;
		this.eventHandler = eventHandler;
		// Parts are buffered through the given handler.
		parser = new MultipartParser2(handler, super.logger, logKey);
	}


	public Part getPart() {
		return parser.getRootPart();
	}

	@Override
	public void readStream(InputStream response) throws Exception 
	{
		// Parses the response in the context of the original request.
		parser.parse(httpRequest, response, true);
	}

	/** Returns true if the content was processed as a multipart stream */
	@Override
	public boolean isMultipart() {
		// A body that has not been parsed counts as not multipart.
		Part body = getPart();
		if (body == null) {
			return false;
		}
		else {
			return body.isMultipart();
		}
	}


	/**
		Not supported by this parser; always throws.
	*/
	@Override
	public void finish() throws Exception {
		// Always throws. Completion must not be routed through finish() for this parser.
		throw new Exception("saveAttachment() not supported by jiNetcacheMultipartFeedbackParser");
	}

	@Override
	public void close() {
		Part body = getPart();
		if (body != null) {
			// The parsed body is disposed before the base class closes.
			body.dispose();
		}
		super.close();
	}
}
