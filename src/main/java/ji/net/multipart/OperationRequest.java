package ji.net.multipart;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ji.fileio.StreamDumper;
import ji.logging.jiLogger;

import app.util.TextUtil;

/**
 * This class wraps an InputStream, when that InputStream contains a 
 * multipart message.  The first parent, as populated after a subsequent
 * parse, contains one or more children containing the actual data.
 *
 */
public class OperationRequest extends MultipartContext
{
	// associated with the operation parameter in the input stream
	private MultipartParser params = null;
	private String operation = null;
	private String pendingArg = null;

	public OperationRequest(String name, BufferFactory factory, jiLogger logger)
	{
		super(name, factory, null, logger);
	}	
	
	public OperationRequest(String name, File file, jiLogger logger)
	{
		super(name, file, null, logger);
	}

	public String getClientType() 
	throws IOException
	{
		String ct = null;
		// Called for its side effect, which sets params once a root has been parsed.
		this.getParams();
		if (this.params != null)
		{
			ct = this.params.getParameter("clienttype");
		}
		return ct;
	}
	
	private String getOperation()
	throws IOException
	{
		this.getParams();
		// Only a non-null op is cached, so the lookup repeats while the parameter is missing.
		if (this.operation == null && this.params != null)
			this.operation = this.params.getParameter("op");
		
		return this.operation;
	}
		
	public String getAction() throws IOException
	{
		return actionOf(this.getOperation());
	}
	
	public String getSubAction() throws IOException
	{
		return subActionOf(this.getOperation());
	}
	
	/**
	 * Cuts at the first dot: "a.b.c" gives action "a" and sub-action "b.c". With no dot, both
	 * return the whole value. Null stays null. Both results go through TextUtil.toLowerCaseAscii.
	 */
	public static String actionOf(String op)
	{
		int i;
		if (op != null)
		{
			i = op.indexOf(".");
			if (i > -1)
				op = op.substring(0, i);
		}
			
		if (op != null)
			op = TextUtil.toLowerCaseAscii(op);
		
		return op;
	}
	
	public static String subActionOf(String op)
	{
		int i;
		if (op != null)
		{
			i = op.indexOf(".");
			if (i > -1)
				op = op.substring(i+1);
		}
			
		if (op != null)
			op = TextUtil.toLowerCaseAscii(op);
		
		return op;	
	}
	
	public MultipartParser getParams()
	{
		// Stays null until readRequest has parsed a root.
		if (this.params == null && this.root != null)
			this.params = new MultipartParser(this.root);
		return this.params;
	}		
	
	@Override
	public void release()
	{
		super.release();
		if (this.params != null)
			this.params.release();
	}
	
	public void readRequest(InputStream in)
	throws Exception
	{
		if (this.ready)
			in = this.saveDebugCopy(in);
		// partName is passed as the parser's boundary argument. this.headers is used in place of
		// stream headers only when its Content-Type carries a boundary.
		MultipartParser2 mp = new MultipartParser2(this.source, super.logger, this.partName);
		this.root = mp.parse(this.headers, in, true);		
	}
	
	/**
	 * Looks for an unused debug file name in the user's home directory and
	 * returns the stream as dumped by StreamDumper.
	 */
	private final InputStream saveDebugCopy(InputStream in)
	throws IOException
	{
		int index = 0;
		InputStream res = in;
		File dir = null, tempFile = null;
		dir = new File(System.getProperty("user.home") + "/viewone_debug");
		if (!dir.exists() || !dir.isDirectory())
		{
			dir.mkdirs();
		}
		do
		{	
			tempFile = new File(System.getProperty("user.home") + "/viewone_debug/" + this.partName + "_" + index++ + ".dat");
		}
			while (tempFile.exists());
		// The returned stream replaces the caller's, so parsing reads what StreamDumper hands
		// back.
		res = StreamDumper.dumpToFile(in, this.partName);
		return res;
	}
}
