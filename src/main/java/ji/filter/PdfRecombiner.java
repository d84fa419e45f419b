/*
 * Rebuilds a page file marked "%Partial" in place by splicing in fonts and images fetched from the
 * page's source URL and by turning resource markers into PDF indirect references. recombine holds
 * a file lock, checks the header with isPartialDocument, then calls recombinePage. recombinePage
 * snapshots the page to a temp file, recreates the page file for writing, and streams the snapshot
 * through recombineContent, which recurses into each fetched resource. An optional first pass with
 * no output only gathers uncached resource URLs for one bulk request. A failed rebuild copies the
 * snapshot back, and the shared PageImage collects request, cache and byte counters from every
 * pass and from the resolver.
 */
package ji.filter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.document.FileLocks;
import app.image.PageImage;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import ji.logging.jiLogger;
import app.net.CacheValue;
import app.net.Connection2;
import version.res.ResourceLoader;
import app.util.ConfigStore;
import app.util.GeneralUtil;
import ji.v1event.CompletionListener;
import valritor.logging.jiLogManager;

// The PDF rebuilder is used to take a PDF with missing resources and rebuild
// it with requests for the missing resources.  It is also used to
// re-import resources that have been removed in process.
//
// The PDF resources use the following resource specifications:-
//
//   %*!*@@Ref fontfile-obj-gen:checksum					-- imports a font file
//   %*!*@@Ref font-x										-- imports a font
//   %*!*@@Ref image-x										-- imports an image
//   %*!*@@Resource@Name type;name;width;height;obj;gen		-- becomes /Name obj gen R
//
public class PdfRecombiner
{
	/**
	*	Prefix of a resource reference.
	*/
	public static String resourcePrefix			= "*!*@@Resource@";


	/**
	*	Carriage return line feed
	*/
	private static final byte crlf []			= "\r\n".getBytes();



   /**
    * Method to rebuild a document, allowing for partial content
	*/
	public static PageImage recombine(FilterRequest request, String sourceIdentity, jiLogger requestLogger) throws Exception
	{
		// Returns null when the document isn't partial, when the request has no description, or
		// when the rebuild fails; only a successful rebuild returns the filled PageImage.
		PageImage stats 		= null;
		String lockId			= sourceIdentity;
		String description		= null;

		if (request != null)
		{
			description 		= request.description;
			// Without a request the source identity itself serves as the lock id, and no lock is
			// acquired, although it is still released in the finally block.
			lockId				= FileLocks.acquireLock(request, sourceIdentity, requestLogger);
		}

		try
		{
			// Synchronizes on whatever object acquireLock returned, so concurrent rebuilds that
			// get the same lock object run one at a time.
			synchronized(lockId)
			{
				// Do not attempt to rebuild a complete document
				if (isPartialDocument(request, sourceIdentity))
				{
					if (jiLogManager.isTrace(30))
						requestLogger.log("recombining to " + description);

					try
					{
						if (request != null && request.description != null)
						{
							// The PageImage is created inside the condition so the object
							// recombinePage fills is the one returned; on failure the reference is
							// dropped and null is returned.
							if (recombinePage(request, stats = new PageImage(), requestLogger) == false)
							{
								requestLogger.log("recombining page " + request.pageNumber + " failed#1!!!");
								return(stats = null);
							}
						}
					}
					catch (Exception ex)
					{
						if (jiLogManager.isTrace(30))
							requestLogger.log("recombining failed#2");
						jiLogManager.handleException(sourceIdentity, ex);
						return(stats = null);
					}
				}
			}
		}
		finally
		{
			// Runs on the early returns inside the try as well, so every path releases the lock.
			FileLocks.releaseLock(lockId);
		}

		return(stats);
	}




	/**
	*	Method to detect whether the PDF document is partial.
	*/
	public static boolean isPartialDocument(FilterRequest request, String soursrcIdentity) throws Exception
	{
		// Errors while opening or reading are logged and swallowed, so an unreadable file counts
		// as not partial.
		FileHandle handle 	= null;
		boolean result 		= false;
		String description	= (request == null) ? null : request.description;

		try
		{
			if (description != null)
			{
				handle 		= null;

				try
				{
					handle 					= new FileHandle(description, false, false, 0, soursrcIdentity);

					// Only the first 100 bytes are searched, so the "%Partial" marker must sit
					// within the file's header.
					byte header []			= new byte[100];

					handle.read(header);

					if (header != null && (new String(header)).indexOf("%Partial") > -1)
						result 			= true;
				}
				finally
				{
					if (handle != null) handle.close();
					handle = null;
				}
			}
		}
		catch (Exception ex)
		{
			if (jiLogManager.isTrace(30))
			{
				jiLogManager.logText(soursrcIdentity, "unable to detect partial doc");
			}
			jiLogManager.handleException(soursrcIdentity, ex);
		}

		return(result);
	}

	/**
	*	Prepare a page that may require reconstruction
	*/
	public static boolean recombinePage(FilterRequest request, PageImage stats, jiLogger requestLogger) throws Exception
	{
		// Returns true only after both the writing pass and the optional cache commit finish; any
		// false result leaves the page file restored from its snapshot, provided a snapshot was
		// made.
		boolean result						= false;
		// The page's source URL becomes the resolver's base URL, to which resource query
		// parameters are appended.
		String url							= request.source.toString();
		String output						= request.description;
		CompletionListener listener			= request.listener;
		DocumentViewer document				= request.document;
		String lsrcIdentity					= request.logSource;
		int pageNumber						= request.pageNumber;

		FileHandle input					= null;
		FileHandle augmentedInput			= null;
		Connection2 connection				= null;
		String uniqueInput					= null;
		ResourceResolver resolver			= null;
		boolean restoreInput				= false;
		boolean inputCopied					= false;
		long operationTime					= System.currentTimeMillis();

		try
		{
			// A missing page file, or a path that isn't a regular file, is logged and returns
			// false without creating a snapshot or touching the file.
			if (!FileHandle.exists(output, lsrcIdentity) ||
				!FileHandle.isFile(output, lsrcIdentity))
			{
				if (!FileHandle.exists(output, lsrcIdentity))
					jiLogManager.logText(lsrcIdentity, "Missing source file for page " + pageNumber);
				else if (!FileHandle.isFile(output, lsrcIdentity))
					jiLogManager.logText(lsrcIdentity, "Source is not a file for page " + pageNumber);
			}
			else
			{
				uniqueInput					= CacheDirectory.getInstance(lsrcIdentity).createTempPath();

				try
				{
					connection 				= new Connection2(lsrcIdentity);

					// Cache entry for the page itself; entries for downloaded resources are
					// attached to it and it is committed once the rebuild succeeds.
					CacheValue response 	= connection.getCacheValue(url, lsrcIdentity);

					// Prepare the source as a unique input file
					if (request.input != null && request.input.getPath().toLowerCase().equals(output.toLowerCase()))
					{
						request.input.close();
						restoreInput	= true;
					}

					// The page is read from this copy because the page path itself is deleted and
					// recreated as the output below.
					FileHandle.copy(output, uniqueInput, document, lsrcIdentity);
					// Set only after the copy exists, so the failure path never copies back a
					// snapshot that was never written.
					inputCopied				= true;
					input 					= new FileHandle(uniqueInput, false, false, 0, lsrcIdentity);
					augmentedInput 		= null;


					try
					{
						connection.addListener(listener);
						resolver = new UrlResourceResolver(url, stats, listener, connection, response, requestLogger);

						FileHandle.delete(output, lsrcIdentity);
						augmentedInput 		= new FileHandle(output, true, false, 0, lsrcIdentity);

						// Collect the missing resources first and fetch them in one bulk request
						if (Connection2.hasFlag(lsrcIdentity, request.graphicsDevice, "bulkresourcerequest") &&
							ConfigStore.getBoolean(DocumentParameters.bulkResourceRequests, lsrcIdentity))
						{
							// Snapshot of the counters, because the collecting pass moves one
							// count from cached to downloaded for every URL it queues; e.g. two
							// queued fonts raise fontsDownloaded by 2 and lower fontsCached by 2,
							// and a failed bulk request puts both back.
							int fontsCached = stats.fontsCached;
							int imagesCached = stats.imagesCached;
							int fontsDownloaded = stats.fontsDownloaded;
							int imagesDownloaded = stats.imagesDownloaded;
							Vector urls			= new Vector();

							// Collecting pass: with a null output nothing is written and resources
							// are only checked against the cache; the seek rewinds the snapshot so
							// the writing pass starts from byte 0.
							recombineContent(input, null, resolver, lsrcIdentity, listener, document, connection, pageNumber, 0, stats, urls, jiLogManager.isTrace(30), requestLogger);
							input.seek(0L);

							// Resource URLs are only queued when the base URL is valid, since the
							// resolver returns null URLs otherwise, so the array is empty in that
							// case.
							URL urlArray []		= new URL[urls.size()];

							if (GeneralUtil.isValidUrl(resolver.getBaseUrl()))
							{
								for (int n = 0; n < urls.size(); n++) urlArray[n] =
									new URL(((String) urls.elementAt(n)).toString());
							}

							// One request to the base URL with "&bulkresourcerequest=true" carries
							// every queued resource URL; the byte counters are added whether or
							// not it succeeds.
							CacheValue bulkResponse	=
								connection.bulkRequest(
								18,
								new URL(resolver.getBaseUrl() + "&bulkresourcerequest=true"),
								urlArray,
								false,
								true,
								"resources",
								"noconmsg",
								connection.getTimeout(),
								true,
								document, listener, false, null, false);
							stats.totalBytes += connection.getTotalBytes();
							stats.cachedBytes += connection.getCachedBytes();
							stats.networkBytes += connection.getNetworkBytes();

							if (bulkResponse == null)
							{
								// The bulk request failed, restore the counters
								stats.fontsCached = fontsCached;
								stats.imagesCached = imagesCached;
								stats.fontsDownloaded = fontsDownloaded;
								stats.imagesDownloaded = imagesDownloaded;
							}
							else if (response != null)
							{
								// A successful bulk response is attached to the page's cache entry
								// so it is committed with it.
								response.attach(bulkResponse);
							}
						}

						// Writing pass: every marker is resolved through the resolver's fetch
						// methods and written to the recreated page file.
						recombineContent(input, augmentedInput, resolver, lsrcIdentity, listener, document, connection, pageNumber, 0, stats, null, jiLogManager.isTrace(30), requestLogger);

						// The resolver's response is the page entry passed to it above, read
						// before release clears it, and it is committed only when caching is
						// enabled.
						if (
							Connection2.isCacheEnabled(lsrcIdentity) &&
							(response = resolver.getResponse()) != null)
						{
							response.commit();
						}

						result = true;
					}
					catch (Exception ex)
					{
						// Swallowed here so the finally blocks below still run; result stays
						// false, which triggers the restore from the snapshot.
						jiLogManager.logText(lsrcIdentity, "Failed#4 to rebuild page " + pageNumber);
						ex.printStackTrace();
					}
					finally
					{
						try
						{
							if (resolver != null) resolver.release();
						}
						catch (Exception ex) {}
					}
				}
				catch (Exception ex)
				{
					jiLogManager.logText(lsrcIdentity, "Failed#5 to start rebuild page " + pageNumber);
					ex.printStackTrace();
				}
				finally
				{
					// Only a successful rebuild deletes the snapshot here; on failure it is kept
					// so the outer finally block can copy it back.
					if (result == true)
					{
						try
						{
							if (input != null) input.close();
							if (uniqueInput != null && FileHandle.exists(uniqueInput, lsrcIdentity)) FileHandle.delete(uniqueInput, lsrcIdentity);
						}
						catch (Exception ex)
						{
							if (jiLogManager.isTrace(30))
							{
								jiLogManager.logText(lsrcIdentity, "Couldn't delete temporary reconstruction page " + pageNumber + " file: " + ex.getMessage());
							}
						}
					}

					try
					{
						// The connection is detached and closed whatever the outcome, and close
						// errors are ignored.
						connection.removeListener(listener);
						connection.close();
						connection = null;
					}
					catch (Exception ex)
					{
					}
				}
			}

			if (jiLogManager.isTrace(30))
				jiLogManager.logText(lsrcIdentity, "time taken to parse doc = " + (System.currentTimeMillis() - operationTime) + "ms");
		}
		finally
		{
			// Input may already be closed after success; both handles are closed before any file
			// is deleted or copied.
			if (input != null) input.close();
			if (augmentedInput != null) augmentedInput.close();
			input = augmentedInput = null;

			// On failure the partly written page is deleted and the snapshot copied back over it,
			// then the snapshot is deleted; e.g. an exception halfway through the writing pass
			// leaves a truncated page that is replaced by the original.
			if (result == false)
			{
				if (inputCopied && FileHandle.exists(output, lsrcIdentity))
					FileHandle.delete(output, lsrcIdentity);
				if (inputCopied)
					FileHandle.copy(uniqueInput, output, document, lsrcIdentity);
				try
				{
					if (FileHandle.exists(uniqueInput, lsrcIdentity))
						FileHandle.delete(uniqueInput, lsrcIdentity);
				}
				catch (Exception ex)
				{
					if (jiLogManager.isTrace(30))
					{
						jiLogManager.logText(lsrcIdentity, "Couldn't delete temporary reconstruction page " + pageNumber + " file: " + ex.getMessage());
					}
				}
			}

			// Restore the input
			if (restoreInput)
			{
				// Reopens the request's handle on the page path, which now holds either the
				// rebuilt page or the restored original.
				request.input = new FileHandle(output, false, false, 0, lsrcIdentity);
			}
		}

		return(result);
	}



	public static void recombineContent(FileHandle input, FileHandle output, ResourceResolver resolver, String lsrcIdentity, CompletionListener listener, Object document, Connection2 connection, int pageNumber, int depth, PageImage stats, Vector urls, boolean genLog, jiLogger requestLogger) throws Exception
	{
		String line							= null;

		if (depth > 10)
			throw new Exception("recombine error, depth");


		FileHandle resource					= null;
		boolean hasPartials					= false;
		boolean hasXref						= false;
		boolean hasStartXref				= false;
		boolean hasTrailer					= false;
		boolean instream					= false;
		// Position of the start of the current line, so a stream can be copied from the start of
		// its "stream" line.
		long offset							= input.getPosition();
		long streamStart					= 0;
		long streamLength					= 0;

		while ((line = input.readLine()) != null)
		{
			// Only the first "%Partial" line is dropped from the output; any later one is copied
			// like ordinary text.
			if (hasPartials == false && line.startsWith("%Partial"))
			{
				hasPartials = true;
			}
			else if (instream == false && line.startsWith("%*!*@@Ref "))
			{
				String resourceId 		= line.substring(("%*!*@@Ref ").length());

				if (resourceId != null)
				{
					if (genLog)
						requestLogger.log("importing file " + resourceId);

					resource 			= null;

					try
					{
						if (resourceId.startsWith("fontfile-"))
						{
							int dash						= -1;
							int nextDash					= -1;
							int colon						= -1;

							// Parses "fontfile-obj-gen:checksum"; e.g. "fontfile-12-0:ABCD" gives
							// dash 8, nextDash 11, colon 13, object "12", generation "0" and
							// checksum "ABCD".
							if (
								(dash = resourceId.indexOf("-")) > -1 &&
								resourceId.length() > dash + 1 &&
								(nextDash = resourceId.indexOf("-", dash + 1)) > -1 &&
								resourceId.length() > nextDash + 1 &&
								(colon = resourceId.indexOf(":", nextDash + 1)) > -1)

							{
								String objectNumber	= resourceId.substring(dash + 1, nextDash);
								String generation	= resourceId.substring(nextDash + 1, colon);

								String checksum		= null;

								if (resourceId.length() > colon + 1)
									checksum		= resourceId.substring(colon + 1, resourceId.length());

								// An empty checksum or "-1" is only logged here, but with no
								// resource in the writing pass it still ends with the "Unable to
								// obtain resource" exception below.
								if (!GeneralUtil.isEmpty(checksum))
								{
									if (!checksum.equalsIgnoreCase("-1"))
									{
										// Writes the object header, e.g. "12 0 obj\r\n", ahead of
										// the font file content that the recursion copies in.
										StringBuffer scope 			= new StringBuffer();

										scope.append(objectNumber);
										scope.append(" ");
										scope.append(generation);
										scope.append(" ");
										scope.append("obj");
										scope.append("\r\n");

										String scopeMarker			= scope.toString();

										if (output != null)
											output.write(scopeMarker.getBytes());

										// The lookup id uses only the checksum, so the object
										// number and generation affect nothing but the header
										// written above.
										String fontId 				= "fontfile-" + checksum;

										if (urls == null)
											resource			= resolver.fetchFont(fontId, listener, document, connection, true);
										else
										{
											String fontUrl 			= resolver.getFontUrl(fontId, true);

											if (GeneralUtil.isValidUrl(fontUrl))
											{
												// A true font is queued only when font-file caching
												// is on and neither the connection cache nor the
												// local font file copy holds it.
												if (connection.getCached(new URL(fontUrl)) == null && ConfigStore.getBoolean(DocumentParameters.cacheFontFiles, lsrcIdentity))
												{
													// Only the file's existence matters in the
													// collecting pass, so a found handle is closed at
													// once; finding it also counts a cache hit in the
													// resolver.
													FileHandle fontHandle = resolver.fetchEmbeddedFontFile(fontId, listener, document, connection);

													if (fontHandle == null)
													{
														urls.addElement(fontUrl);
														stats.fontsDownloaded++;
														stats.fontsCached--;
													}
													else
														fontHandle.close();
												}
											}
										}
									}
									else
										requestLogger.log("Invalid checksum specified " + checksum + " for page " + pageNumber);
								}
								else
									requestLogger.log("Invalid resource specification " + resourceId + " for page " + pageNumber);
							}
							else
								requestLogger.log("Invalid resource specification " + resourceId + " for page " + pageNumber);
						}
						else if (resourceId.startsWith("font-"))
						{
							// Plain fonts use the "&resource=" query rather than "&sresource=" and
							// are never kept as local font files.
							if (urls == null)
							{
								resource 		= resolver.fetchFont(resourceId, listener, document, connection, false);
							}
							else
							{
								String url 		= resolver.getFontUrl(resourceId, false);

								if (GeneralUtil.isValidUrl(url))
								{
									if (connection.getCached(new URL(url)) == null)
									{
										urls.addElement(url);
										stats.fontsDownloaded++;
										stats.fontsCached--;
									}
								}
							}
						}
						else if (resourceId.startsWith("image-"))
						{
							if (urls == null)
							{
								resource = resolver.fetchImage(resourceId, listener, document, connection);
							}
							else
							{
								String url = resolver.getImageUrl(resourceId);

								if (GeneralUtil.isValidUrl(url))
								{
									if (connection.getCached(new URL(url)) == null)
									{
										urls.addElement(url);
										stats.imagesDownloaded++;
										stats.imagesCached--;
									}
								}
							}
						}
						else
						{
							// An unknown type aborts both passes, so one bad marker fails the
							// whole rebuild.
							requestLogger.log("Unknown resource type: " + resourceId + " for page " + pageNumber);
							throw new Exception("Unknown resource type");
						}

						if (resource != null)
						{
							try
							{
								// Recursing lets a resource carry its own markers and streams; its
								// last line gets no line break there, so one is written after it.
								recombineContent(resource, output, resolver, lsrcIdentity, listener, document, connection, pageNumber, depth + 1, stats, urls, genLog, requestLogger);
							}
							finally
							{
								resource.close();
								resource = null;				
							}

							if (output != null) output.write(crlf);
						}
						else if (urls == null)
						{
							requestLogger.log("Unable to obtain resource: " + resourceId + " for page " + pageNumber);
							throw new Exception("Unable to obtain resource");
						}
					}
					finally
					{
						// Safety net that closes a resource handle still open when the block
						// exits.
						if (resource != null)
						{
							requestLogger.log("Resource was not closed correctly for page " + pageNumber + ", closing now...");
							resource.close();
							resource = null;
						}
					}
				}
			}
			else if (instream == false && line.startsWith("%*!*@@Resource"))
			{
				// The leading '%' is stripped so the text starts with resourcePrefix; an
				// unparsable marker or a null output ends the pass with an exception.
				String resourceUrl = toPdfReference(line.substring(1));

				if (resourceUrl == null || output == null)
				{
					requestLogger.log("Recombine error: " + line + " for page " + pageNumber);
					throw new Exception("recombine error");
				}

				output.write(resourceUrl.getBytes());
				output.write(crlf);
			}
			else if (instream == false && line.startsWith("stream"))
			{
				// Lines between "stream" and "endstream" match no branch, so they are neither
				// written nor scanned for markers.
				streamStart = offset;
				instream = true;
			}
			else if (instream == true && line.startsWith("endstream"))
			{
				// Copy the stream content as raw bytes
				if (output != null)
				{
					// Copies the stream as raw bytes, from the start of the "stream" line through
					// the end of the "endstream" line, so binary data bypasses the line-by-line
					// rewrite; flush comes first because output is written directly afterwards.
					output.flush();
					long here = input.getPosition();
					input.seek(streamStart);
					int markerLength = -1;
					int count = 0;
					// The copy is done in chunks of at most 51200 bytes; e.g. 120000 bytes are
					// read as 51200, 51200 and 17600, and the final seek returns to the line after
					// "endstream".
					int toprocess = (int) (here - streamStart);
					int partial = Math.min(51200, toprocess);
					byte buffer[] = new byte[partial];
					if ((count = input.read(buffer)) > 0)
					{
						while (toprocess > 0)
						{
							toprocess	-=	count;
							output.write(buffer, 0, count);
							if (toprocess <= 0) break;
							if ((count = input.read(buffer, 0, Math.min(partial, toprocess))) < 0) break;
						}
					}
					input.seek(here);
				}
				instream = false;
			}
			else if (instream == false)
			{
				if (line.length() > 0)
				{
					// The first character cheaply narrows the case-insensitive keyword checks that
					// record whether xref, trailer and startxref were seen.
					switch (Character.toLowerCase(line.charAt(0)))
					{
						case 's': {
								if (line.toLowerCase().startsWith("startxref"))
									hasStartXref	= true;
								break;
							}
						case 't': {
								if (line.toLowerCase().startsWith("trailer"))
									hasTrailer	= true;
								break;
							}
						case 'x': {
								if (line.toLowerCase().startsWith("xref"))
									hasXref	= true;
								break;
							}
					}
				}

				// Every copied line ends with CRLF whatever its original ending, except the
				// input's last line, whose break comes from the caller after the recursion.
				if (output != null)	output.write(line.getBytes());

				// Don't add a line feed to the last line
				if (input.getPosition() < input.length() && output != null)
					output.write(crlf);
			}

			offset	= input.getPosition();
		}


		// A partial PDF must have its xref, trailer and startxref and no open stream.
		if (hasPartials)
		{
			// Only input marked "%Partial" is checked, so resource files without the marker pass
			// even without xref or trailer.
			if (!hasXref || !hasTrailer || !hasStartXref || instream)
			{
				requestLogger.log("Found xref=" + hasXref + ", found trailer=" + hasTrailer + ", found startxref=" + hasStartXref + ", in stream=" + instream);
				throw new Exception("Rebuild failure");
			}
		}
	}


	/**
	*	Convert content into a PDF native reference.
	*/
	private static String toPdfReference(String url)
	{
		// Turns "*!*@@Resource@F1 font;Helv;0;0;15;0" into "/F1 15 0 R": the text before the first
		// space is the name and the fifth and sixth ';' fields are object and generation.
		if (url.startsWith(resourcePrefix))
		{
			try
			{
				int offset	= -1;
				if ((offset = url.indexOf(' ', resourcePrefix.length())) > -1)
				{
					String resourceId = url.substring(resourcePrefix.length(), offset);
					String properties = url.substring(offset + 1, url.length()).trim();

					StringTokenizer tokens = new StringTokenizer(properties, ";");

					String type = null;
					String name = null;
					long width = 0;
					long height = 0;
					long objectNumber = 0;
					long generation = 0;

					try
					{
						// Fields past the sixth are ignored and missing numeric fields stay 0;
						// type, name, width and height are parsed but not used in the result.
						int count = 0;

						while (tokens.hasMoreElements())
						{
							String token = tokens.nextToken();

							switch (count)
							{
								case 0: type		= token; break;
								case 1: name		= token; break;
								case 2: width		= Long.parseLong(token); break;
								case 3: height		= Long.parseLong(token); break;
								case 4: objectNumber = Long.parseLong(token); break;
								case 5: generation	= Long.parseLong(token); break;
							}

							count++;
						}

						return(
							"/" +
							resourceId +
							" " +
							objectNumber +
							" " +
							generation +
							" R");

					}
					catch (NumberFormatException ex)
					{
						// A non-numeric width, height, object or generation field yields null, as
						// does a marker with no space after the name.
						return(null);
					}
				}
			}
			catch (Exception ex)
			{
			}
		}

		return(null);
	}








	/**
	*	The ResourceResolver is used to transform a manifest reference into
	*	a connection-specific resource URL.
	*/
	public static interface ResourceResolver
	{
		/**
		 * Implementations return null from the URL methods when a resource can't be addressed, and
		 * null from the fetch methods when it can't be obtained; the callers above depend on both.
		 */
		public CacheValue getResponse();
		public String getBaseUrl();
		public String getImageUrl(String manifestResource);
		public FileHandle fetchImage(String manifestResource, CompletionListener listener, Object document, Connection2 connection);
		public FileHandle fetchEmbeddedFontFile(String manifestResource, CompletionListener listener, Object document, Connection2 connection);
		public String getFontUrl(String manifestResource, boolean trueFont);
		public FileHandle fetchFont(String manifestResource, CompletionListener listener, Object document, Connection2 connection, boolean trueFont);
		public void release();
	}






	/**
	*	The UrlResourceResolver is used to resolve manifest resources into
	*	the true connection-specific URL.
	*/
	private static class UrlResourceResolver implements ResourceResolver
	{
		/**
		 * The PageImage is the one recombinePage fills, so every request and cache count made here
		 * appears in the returned result; release drops it and the page response.
		 */
		PageImage stats		= null;
		jiLogger logger;
		CacheValue response	= null;
		String baseUrl		= "";

		public UrlResourceResolver(String baseUrl, PageImage stats, CompletionListener listener, Connection2 connection, CacheValue response, jiLogger logger)
		{
			// The listener and connection arguments are not stored; each fetch method receives its
			// connection as a parameter instead.
			this.baseUrl		= baseUrl;
			this.stats			= stats;
			this.response		= response;
			this.logger			= logger;
		}

		public final CacheValue getResponse()
		{
			return(response);
		}

		public final void release()
		{
			stats				= null;
			response			= null;
		}

		/**
		 * Local font files are named after the manifest name plus ".tmp" in the "stream" area
		 * resolved by ResourceLoader.
		 */
		private final String buildTempPath(String manifestResource, String lsrcIdentity)
		{
			return(ResourceLoader.buildPath(manifestResource + ".tmp", "stream", lsrcIdentity));
		}

		/**
		 * Returns a handle on the locally kept font file and counts a cached font, or null when
		 * there is none or an error occurs.
		 */
		public final FileHandle fetchEmbeddedFontFile(String manifestName, CompletionListener listener, Object document, Connection2 connection)
		{
			FileHandle result	= null;

			try
			{
				String lsrcIdentity	= ((DocumentViewer) document).getDocumentId();
				String tempPath		= buildTempPath(manifestName, lsrcIdentity);

				if (tempPath != null && FileHandle.exists(tempPath, lsrcIdentity))
				{
					stats.fontsCached++;
					result = new FileHandle(tempPath, false, false, 0, ((DocumentViewer) document).getDocumentId());
					return(result);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			return(null);
		}

		/**
		 * True fonts use the "&sresource=" query and others "&resource="; an invalid base URL,
		 * such as a local file path, yields null.
		 */
		public final String getFontUrl(String manifestName, boolean trueFont)
		{
			String url = null;

			if (GeneralUtil.isValidUrl(getBaseUrl()))
			{
				if (trueFont)
					url = getBaseUrl() + "&sresource=" + manifestName;
				else
					url = getBaseUrl() + "&resource=" + manifestName;
			}

			return(url);
		}

		/**
		 * Counts a request, serves a true font from its local file when font caching is on, and
		 * otherwise downloads it, counting it as downloaded or cached according to the connection;
		 * it returns null for an invalid base URL or a failed download.
		 */
		public final FileHandle fetchFont(String manifestName, CompletionListener listener, Object document, Connection2 connection, boolean trueFont)
		{
			FileHandle result = null;
			String lsrcIdentity = ((DocumentViewer) document).getDocumentId();

			if (GeneralUtil.isValidUrl(getBaseUrl()))
			{
				stats.fontRequests++;

				if (trueFont && ConfigStore.getBoolean(DocumentParameters.cacheFontFiles, lsrcIdentity))
				{
					if ((result = fetchEmbeddedFontFile(manifestName, listener, document, connection)) != null)
						return(result);
				}

				String url			= null;

				if (trueFont)
					url = getBaseUrl() + "&sresource=" + manifestName;
				else
					url = getBaseUrl() + "&resource=" + manifestName;

				try
				{
					if (jiLogManager.isTrace(30))
						logger.log("retrieving font resource: " + url);

					String temp = connection.download(
						18,
						new URL(url),
						false,
						true,
						"resources",
						"noconmsg",
						connection.getTimeout(), false, document, null, null);

					if (temp != null)
					{
						if (!connection.wasCached())
						{
							stats.fontsDownloaded++;
							stats.totalBytes += connection.getTotalBytes();
							stats.cachedBytes += connection.getCachedBytes();
							stats.networkBytes += connection.getNetworkBytes();

							// Attaching the resource's cache entry to the page entry lets it be
							// committed together with the page.
							if (response != null)
								response.attach(connection.getCacheValue(url, lsrcIdentity));
						}
						else
							stats.fontsCached++;

						String tempPath = buildTempPath(manifestName, lsrcIdentity);

						if (trueFont && ConfigStore.getBoolean(DocumentParameters.cacheFontFiles, lsrcIdentity) && tempPath != null)
						{
							// The downloaded true font is moved to the local file and removed from
							// the connection cache, so later lookups find it through
							// fetchEmbeddedFontFile and not getCached.
							FileHandle.move(temp, tempPath, lsrcIdentity, true);
							connection.removeCached(new URL(url), lsrcIdentity);
							result = new FileHandle(tempPath, false, false, 0, lsrcIdentity);
						}
						else
						{
							result = new FileHandle(temp, false, false, 0, lsrcIdentity);
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}

			}
			else
			{
				if (jiLogManager.isTrace(30))
					logger.log("Can't construct partial PDF documents from local disc");
				result 			= null;
			}

			return(result);
		}

		public final String getImageUrl(String manifestName)
		{
			String url = null;

			if (GeneralUtil.isValidUrl(getBaseUrl()))
			{
				url = getBaseUrl() + "&resource=" + manifestName;
			}

			return(url);
		}

		/**
		 * Images are downloaded each time with no local file step; unlike fonts, a request is
		 * counted only once the download returns a file.
		 */
		public final FileHandle fetchImage(String manifestName, CompletionListener listener, Object document, Connection2 connection)
		{
			FileHandle result = null;
			String lsrcIdentity = ((DocumentViewer) document).getDocumentId();

			if (GeneralUtil.isValidUrl(getBaseUrl()))
			{
				String url			=
							getBaseUrl() +
							"&resource=" + manifestName;

				try
				{
					if (jiLogManager.isTrace(30))
						logger.log("retrieving image resource: " + url);

					String temp = connection.download(
						18,
						new URL(url),
						false,
						true,
						"resources",
						"noconmsg",
						connection.getTimeout(), false, document, null, null);

					if (temp != null)
					{
						stats.imageRequests++;

						if (!connection.wasCached())
						{
							stats.imagesDownloaded++;
							stats.totalBytes += connection.getTotalBytes();
							stats.cachedBytes += connection.getCachedBytes();
							stats.networkBytes += connection.getNetworkBytes();

							if (response != null)
								response.attach(connection.getCacheValue(url, lsrcIdentity));
						}
						else
						{
							stats.imagesCached++;
						}

						result = new FileHandle(temp, false, false, 0, lsrcIdentity);
					}
				}
				catch (MalformedURLException ex)
				{
					jiLogManager.handleException(lsrcIdentity, ex);
				}
				catch (Exception ex)
				{
					jiLogManager.handleException(lsrcIdentity, ex);
				}
			}
			else
			{
				if (jiLogManager.isTrace(30))
					logger.log("Can't construct partial PDF documents from local disc");
				result 			= null;
			}

			return(result);
		}

		public final String getBaseUrl()
		{
			return(baseUrl);
		}
	}
}
