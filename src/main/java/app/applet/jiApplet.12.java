package app.applet;

import java.awt.Color;
import java.net.URL;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.document.PageList;
import ji.document.pool.DocumentPoolFactory;
import app.util.ConfigStore;
import app.util.GeneralUtil;
import ji.v1base.jiAppletContainer;
import ji.v1event.AppEventSink;

import valritor.logging.jiLogManager;
import valritor.logging.jiTraceParameterProvider;
import valritor.util.AppletCallback;

/**
 * Commands called from JavaScript. Most do nothing until isReady6() is true, and commands that
 * change documents also require a permissions.check level.
 */
public class jiApplet extends jiAppletContainer implements AppEventSink, AppletCallback, jiTraceParameterProvider {

	/** The main viewer compnent */
	private DocumentViewer document=null;

	private DocumentPoolFactory.PooledDocument pool=null;

	private String baseFilename=null;
	private String pageCount=null;
	private String defaultMessage=null;
	private String[] names=null;
	private String[] docThumbParams=null;
	private String[] altNames=null;
	private String bundleText = null;
	private String edition=null;
	private String[] foreColors=null;

	private SecurityPolicy permissions;

	private ConfigStore settings=null;

	/** Pages set from JavaScript */
	Object[] pageObjects=null;
	URL[] separatorUrls=null;
	Object[] savedPages=null;

	String[] labelTexts=null;
	Color[] labelColors=null;

	String[] altLabelTexts=null;
	Color[] altLabelColors=null;

	String[] docLabelTexts=null;
	Color[] docLabelColors=null;

	private boolean traceEnabled = false;

	private String[] firstStrings;
	private String[] secondStrings;
	private String[] thirdStrings;

	/**
	 * Runs later than its request; nothing happens once the applet is closed. The viewer gets
	 * focus only when ready and present, otherwise the container does.
	 */
	final class FocusRequester implements Runnable {
    	public void run() {
    		if (!closed) {
	    		if (isReady6()) {
	    			if (document!=null) document.requestFocus();
	    			else jiApplet.super.requestFocus();
	    		} else jiApplet.super.requestFocus();
    		}
    	}
	}


	public void useOverrideForeColorArray() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: useOverrideForeColorArray()");

		try {
			if (isReady6() && foreColors!=null) {

				Color[] tempF=new Color[foreColors.length];

				try {

					// A parse failure ends the loop; entries from that index on stay null and the
					// partial palette is still applied.
					for (int c = 0; c < foreColors.length; c++) {
						tempF[c]=GeneralUtil.parseColor(foreColors[c]);
					}
				}
				catch(Exception e) {};

				document.setPalette(tempF);
			}
		}
		catch(Exception e) {}
	}

	/**
	 * This command is for JavaScript use only. It displays the image background colour dialog
	 */
	public final void showImageBackColorDialog() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: showImageBackColorDialog()");
		if (isReady6()) document.showFirstDialog();
	}

	/**
	 * This command is for JavaScript use only. It displays the image foreground colour dialog
	 */
	public final void showImageForeColorDialog() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: showImageForeColorDialog()");
		if (isReady6()) document.showSecondDialog();
	}

	/**
	 * This command is for JavaScript use only. It sets whether annotations are sticky
	 */
	public void setStickyAnnotations(boolean flag) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setStickyAnnotations(" + flag + ")");
		if (isReady6()) document.setFlag(DocumentParameters.STICKY_ANNOTATIONS, flag);
	}

	/**
	 * This command opens a file name or URL, resolved against the code base, at the given page.
	 */
	public void openFile(final String name, final int page) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: openFileName(" + name + ", " + page + ")");
		if (!isReady6() || !permissions.check("openFile", 2)) return;
		// The name resolves against the code base to a String file name or a URL; null means
		// nothing is opened.
		final Object o=GeneralUtil.getUrlObject(getCodeBase(), name, logName);
		if (o==null) return;
		// Navigation is turned off before the open and is not turned back on here.
		if (document.isNavEnabled()) document.setNavigationEnabled(false);
		try {
			if (o instanceof String) document.openFileAt((String) o, page);
			else document.openUrl((URL) o, page);
		}
		catch(Exception e) { e.printStackTrace(); }	
	}

	/**
	 * This command opens a document from a byte array at the given page.
	 */
	public void openByteArray(final byte[] data, final int page) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: openByteStream(<data>, " + page + ")");
		if (!isReady6()) {
			if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: openByteStream(<data>, " + page + ") failed - JS not ready");
			return;
		}
		// All three permission levels must pass; a denied call returns before the null-data check,
		// so it logs nothing.
		if (!permissions.check("openByteStream", 2) || !permissions.check("openByteStream", 3) || !permissions.check("openByteStream", 9)) {
			return;
		} else if (data==null) {
			if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: openByteStream(<data>, " + page + ") failed - empty data");
			return;
		}
		document.openBytes(data, page);
	}

	/**
	 * This command opens a list from a file name or URL, resolved against the code base, at the given page.
	 */
	public void openList(final String name, final int page) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: openList(" + name + ", " + page + ")");
		if (!isReady6() || !permissions.check("openList", 2)) return;
		final Object o=GeneralUtil.getUrlObject(getCodeBase(), name, logName);
		if (o==null) return;
		if (o instanceof String) document.openFileName((String) o, page);
		else document.openDocumentUrl((URL) o, page);
	}

	/**
	 * This command reloads the current list.
	 */
	public void reloadList() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: reloadList()");
		if (isReady6() && permissions.check("reloadList", 2)) document.reloadDocument2();
	}

	/** 
	 * This command creates a document array of the given size
	 */
	public void initializeDocumentArray(final int size) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: initializeDocumentArray(" + size + ")");
		if (!isReady6() || !permissions.check("initializeDocumentArray", 2)) return;
		// The open document is closed and the old list disposed before it is replaced; the source
		// data is then cleared so the viewer does not keep the previous source.
		closeDocumentInternal(false);
		if (currentDoc!=null) currentDoc.dispose();
		currentDoc=new PageList(size, 0);
		document.setSourceData(null);
	}


	/** 
	 * This command sets one document within the document array
	 */
	public void setDocumentArray(final String name, final int id) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setDocumentArray(" + name + ", " + id + ")");
		if (!isReady6() || !permissions.check("setDocumentArray", 2)) return;
		if (currentDoc==null) {
			jiLogManager.logText(logName, "Attempt to use setDocumentArray(" + name + ", " + id + ") method without a multiple document setup");
		} else if (id<0 || id>=currentDoc.size()) {
			jiLogManager.logText(logName, "Could not set document " + id + " as it is outside the range of the document array.");
		} else try {
			currentDoc.setEntry(id, name);
		} catch(Exception e) {
			jiLogManager.handleException(logName, e);
			jiLogManager.logText(logName, "Could not set document " + id + " because " + e.toString());
		};
	}


	/**
	 * This command opens the set document array
	 */
	public void openDocumentArray(int startAt) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: openDocumentArray(" + startAt + ")");
		if (!isReady6() || !permissions.check("openDocumentArray", 2)) return;
		if (currentDoc==null) {
			if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, "Attempt to use openDocumentArray(" + startAt + ") method without a multiple document setup");
			return;
		}
		try {
			if (currentDoc.size()>0) {
				// Opening is refused while any entry is still unset; the log names the first entry
				// listMissing reports.
				final String missing=currentDoc.listMissing();
				if (missing!=null) {
					jiLogManager.logText(logName, traceEnabled + ">JS: Error - openDocumentArray(), document " + missing + " not defined.");
				} else {

					// Selection is reset to none before the list is shown and a document is
					// opened.
					currentDoc.select(-1);
					// The document list is only filled when SHOW_DOCUMENT_LIST is on, and
					// docThumbParams take precedence over the entries' own values.
					if (settings.isEnabled(DocumentParameters.SHOW_DOCUMENT_LIST)) {
						if (docThumbParams!=null) {
							document.applyItems(docThumbParams, true);
						} else {
							if (settings.isEnabled(DocumentParameters.LOAD_DOCUMENT_PARAMETERS)) {
								// The list is locked so its size and entries stay consistent while
								// parameters are loaded for every entry.
								synchronized(currentDoc) {
									final int size=currentDoc.size();
									for (int c=0; c<size; c++) loadDocumentParameters(currentDoc, c, true);
								}
								document.openPages(currentDoc, true);
							} else {
								document.applyItems(currentDoc.getValues(), false);
							}
						}
					}

					// startAt is 1-based and clamped into the list, so with 5 entries startAt 3
					// opens index 2, startAt 0 opens index 0 and startAt 9 opens index 4.
					openDoc(Math.max(Math.min(startAt-1, currentDoc.size()-1), 0));
				}
			} else {
				jiLogManager.logText(logName, traceEnabled + ">JS: Error - openDocumentArray(), documents not defined.");
			}
		} catch(Exception e) {
			jiLogManager.handleException(logName, e);
		}
	}

	/** 
	 * This command sets up a bulk JS queue.
	 */
	public void createBulkJSQueue() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: createNewBulkJSQueue()");
		if (isReady6() && document!=null) document.createBulkQueue();
	}

	/** 
	 * This closes a bulk JS queue and sends it to be executed.
	 */
	public void executeBulkJSQueue(boolean finishedDocument) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: executeBulkJSQueue(" + finishedDocument + ")");
		if (isReady6() && document!=null) document.executeBulkQueue(finishedDocument);
	}

	/** 
	 * This command creates a page array of the given size
	 */
	public void initializePageArray(final int size) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: initializePageArray(" + size + ")");
		if (!isReady6() || !permissions.check("initializePageArray", 2)) return;
		// The bulk queue opened here is executed by openPageArray, so page array updates are sent
		// as one batch.
		if (document.isEnabled(DocumentParameters.BULK_JS_QUEUE)) document.createBulkQueue();
		closeDocumentInternal(false);
		pageObjects=new Object[size];
		// Dropping the thumbs array makes openPageArray open pages alone;
		// initializePageAndThumbsArray allocates both at the same size so they open as pairs.
		savedPages=null;
	}

	/** 
	 * This command creates a page array and a thumb array of the given size
	 */
	public void initializePageAndThumbsArray(final int size) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: initializePageAndThumbsArray(" + size + ")");
		if (!isReady6() || !permissions.check("initializePageAndThumbsArray", 2)) return;
		closeDocumentInternal(false);
		pageObjects=new Object[size];
		savedPages=new Object[size];
	}

	/** 
	 * This command creates the label arrays
	 */
	public void initializeLabels(final int size) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: initializeLabels(" + size + ")");
		if (!isReady6()) return;
		labelTexts=new String[size];
		altLabelTexts=new String[size];
		labelColors=new Color[size];
		altLabelColors=new Color[size];
	}

	/** 
	 * This command creates a separator array of the given size
	 */
	public void initializeSeparatorArray(final int size) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: initializeSeparatorArray(" + size + ")");
		if (!isReady6()) return;
		separatorUrls=new URL[size];
	}

	/**
	 * This command sets the URL, file type and annotation flag used when saving an image
	 */
	public final void setImageSaveURL(final String url, final int fileType, final boolean annotations) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setImageSaveURL(" + url + "," + fileType + "," + annotations + ")");
		if (isReady6() && permissions.check("setImageSaveURL", 3) && document!=null) document.setFileInfo(url, fileType, annotations);
	}

	public void clearLabels() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: clearLabels()");
		try {
			labelTexts=null;
			altLabelTexts=null;
			if (labelColors!=null) {
				// Entries are cleared in place before the reference is dropped, so any other
				// holder of the same array also sees them cleared.
				for (int c=0;c<labelColors.length;c++)
					labelColors[c]=null;
			}
			if (altLabelColors!=null) {
				for (int c=0;c<altLabelColors.length;c++)
					altLabelColors[c]=null;
			}
			labelColors=null;
			altLabelColors=null;
		} catch(Exception e) {};


		try {
			if (document!=null) document.setLabels(null, null, null, null);
		} catch(Exception e) {};

	}

	public void setLabel(final String text, final String color, final String altLabelText, final String altLabelColor, final int id) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setLabel(" + text + ", " + color + ", " + altLabelText + ", " + altLabelColor + ", " + id + ")");
		try {
			// Labels must first be sized by initializeLabels; a null array or an id out of range
			// throws and is silently ignored. A null or empty text keeps the earlier entry, while
			// a null color clears it.
			if (text!=null && !GeneralUtil.isEmpty(text)) labelTexts[id]=text;
			if (altLabelText!=null && !GeneralUtil.isEmpty(altLabelText)) altLabelTexts[id]=altLabelText;
			if (color!=null) labelColors[id]=GeneralUtil.parseColor(color);
			else labelColors[id]=null;
			if (altLabelColor!=null) altLabelColors[id]=GeneralUtil.parseColor(altLabelColor);
			else altLabelColors[id]=null;

		} catch(Exception e) {};
	}

	public void useLabels() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: useLabels()");
		try {
			boolean alwaysRelease=false;
			// Main labels are passed only if at least one text is non-empty; for example ["", "A"]
			// passes both arrays, while all-empty texts pass null texts and colors.
			if (labelTexts!=null) {
				for (int c=0;c<labelTexts.length;c++) {
					if (!GeneralUtil.isEmpty(labelTexts[c])) {
						alwaysRelease=true;
						break;
					}
				}
			}
			boolean canRelease=false;
			// Alternate labels follow the same rule, independently of the main ones.
			if (altLabelTexts!=null) {
				for (int c=0;c<altLabelTexts.length;c++) {
					if (!GeneralUtil.isEmpty(altLabelTexts[c])) {
						canRelease=true;
						break;
					}
				}
			}
			String[] texts=null;
			String[] altTexts=null;
			Color[] colors=null;
			Color[] altColors=null;
			if (alwaysRelease) { texts=labelTexts; colors=labelColors;}
			if (canRelease) { altTexts=altLabelTexts; altColors=altLabelColors;}
			document.setLabels(texts, colors, altTexts, altColors);

		} catch(Exception e) {};
	}


	public void clearDocLabels() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: clearDocLabels()");
		try {
			docLabelTexts=null;
			// Colors are cleared in place for any other holder of this array before the reference
			// is dropped.
			if (docLabelColors!=null) {
				for (int c=0;c<docLabelColors.length;c++)
					docLabelColors[c]=null;
			}
			docLabelColors=null;
		} catch(Exception e) {};


		try {
			if (document!=null) document.setDocLabels((String[]) null, (Color[]) null);
		} catch(Exception e) {};

	}

	public void initializeDocLabels(final int size) {
		try {
			if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: initializeDocLabels(" + size + ")");
			if (!isReady6()) return;
			docLabelTexts=new String[size];
			docLabelColors=new Color[size];
		} catch(Exception e) {};
	}

	public void setDocLabel(final String text, final String color, final int id) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setDocLabel(" + text + ", " + color + ", " + id + ")");
		try {
			// Requires initializeDocLabels first; errors are swallowed. An empty text keeps the
			// earlier entry, and a null color clears it.
			if (text!=null && !GeneralUtil.isEmpty(text)) docLabelTexts[id]=text;
			if (color!=null) docLabelColors[id]=GeneralUtil.parseColor(color);
			else docLabelColors[id]=null;
		} catch(Exception e) {};
	}

	public void useDocLabels() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: useDocLabels()");
		try {
			boolean alwaysRelease=false;
			// Document labels are passed only when at least one text is non-empty, otherwise null.
			if (docLabelTexts!=null) {
				for (int c=0;c<docLabelTexts.length;c++) {
					if (!GeneralUtil.isEmpty(docLabelTexts[c])) {
						alwaysRelease=true;
						break;
					}
				}
			}
			String[] texts=null;
			Color[] colors=null;
			if (alwaysRelease) { texts=docLabelTexts; colors=docLabelColors;}
			document.setDocLabels(texts, colors);

		} catch(Exception e) {};
	}

	/** 
	 * This command sets one page within the pages array
	 */
	public void setPageArray(final String url, final int id) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setPageArray(" + url + ", " + id + ")");
		if (!isReady6() || !permissions.check("setPageArray", 2)) return;
		if (pageObjects==null) {
			jiLogManager.logText(logName, "Could not set page " + id + " as the page array has not been initialized.");
		} else if (id<0 || id>=pageObjects.length) {
			jiLogManager.logText(logName, "Could not set page " + id + " as the page number is outside the size of the initialized array.");
		} else try {
			final Object o = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
			// Page entries may hold either a String file name or a URL, as getUrlObject returns
			// them.
			if (o!=null) pageObjects[id]=o;
		} catch (Exception e) {
			jiLogManager.logText(logName, "Could not set page " + id + " because " + e.toString());
		};
	}

	/** 
	 * This command sets one separator within the separator array
	 */
	public void setSeparatorArray(final String url, final int id) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setSeparatorArray(" + url + ", " + id + ")");
		if (!isReady6()) return;
		if (separatorUrls==null) {
			jiLogManager.logText(logName, "Could not set separator " + id + " as the separator array has not been initialized.");
		} else if (id<0 || id>=separatorUrls.length) {
			jiLogManager.logText(logName, "Could not set separator " + id + " as the separator index is outside the size of the initialized array.");
		} else try {
			final Object o = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
			// Only URL results are kept; a name that resolves to a String leaves the separator
			// entry unchanged.
			if (o!=null && o instanceof URL) separatorUrls[id]=(URL) o;
		} catch (Exception e) {
			jiLogManager.logText(logName, "Could not set separator " + id + " because " + e.toString());
		};
	}

	/** 
	 * This command sets one thumb within the thumbs array
	 */
	public void setThumbsArray(final String url, final int id) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setThumbsArray(" + url + ", " + id + ")");
		if (!isReady6() || !permissions.check("setThumbsArray", 2)) return;
		if (savedPages==null) {
			jiLogManager.logText(logName, "Could not set thumb " + id + " as the thumbs array has not been initialized.");
		} else if (id<0 || id>=savedPages.length) {
			jiLogManager.logText(logName, "Could not set thumb " + id + " as the thumb index is outside the size of the initialized array.");
		} else try {
			final Object o = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
			// Thumb entries are stored in the same form as page entries and matched to them by
			// index.
			if (o!=null) savedPages[id]=o;
		} catch (Exception e) {
			jiLogManager.logText(logName, "Could not set thumb " + id + " because " + e.toString());
		};
	}

	/** 
	 * This command opens the page array, together with the thumbs array when one is set
	 */
	public void openPageArray(final int startAt) {
		try {
			if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: openPageArray(" + startAt + ")");
			if (!isReady6() || !permissions.check("openPageArray", 2)) return;

			if (document.isNavEnabled()) document.setNavigationEnabled(false);

			// With a thumbs array both are opened as pairs; with neither array nothing is opened,
			// but the bulk queue is still run.
			if (pageObjects!=null && savedPages!=null) document.openPairs(pageObjects, savedPages, startAt);
			else if (pageObjects!=null) document.openObjects(pageObjects, startAt);

			// Executes the bulk queue created in initializePageArray, with finishedDocument set to
			// false.
			if (document.isEnabled(DocumentParameters.BULK_JS_QUEUE)) document.executeBulkQueue(false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openSeparatorArray() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: openSeparatorArray()");
		if (!isReady6()) return;
		if (separatorUrls!=null) document.setObjects(separatorUrls);
	}

	public final void makeThumbnailVisible(int n) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: makeThumbnailVisible(" + n + ")");
		if (!isReady6()) return;
		try { document.setCurrentPage(n); } catch(Exception e) {}
	}

	public void selectPage(int n) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: selectPage(" + n + ")");
		if (!isReady6()) return;
		try { document.setZoomLevel2(n); } catch(Exception e) {}
	}

	public final int getPrefetchPages() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: getPrefetchPages()");
		// Returns 0 when not ready or when the lookup fails.
		if (!isReady6()) return(0);
		int i=0;
		try { i=document.lookupInt(DocumentParameters.PREFETCH_PAGES);  } catch(Exception e) {}
		return(i);
	}

	public void setPrefetchPages(int n) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setPrefetchPages(" + n + ")");
		if (!isReady6()) return;
		try { document.setIntOption(DocumentParameters.PREFETCH_PAGES, n); } catch(Exception e) {}
	}

	

	public final int getPrefetchThumbs() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: getPrefetchThumbs()");
		// Returns 0 when not ready or when the lookup fails.
		if (!isReady6()) return(0);
		int i=0;
		try { i=document.lookupInt(DocumentParameters.PREFETCH_THUMBS);  } catch(Exception e) {}
		return(i);
	}

	public void setPrefetchThumbs(int n) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setPrefetchThumbs(" + n + ")");
		if (!isReady6()) return;
		try { document.setIntOption(DocumentParameters.PREFETCH_THUMBS, n); } catch(Exception e) {}
	}

	public void setPage(int n) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setPage(" + n + ")");
		if (isReady6()) try {
			// The shared timings are reset before every page change; x and z both take the current
			// time.
			GeneralUtil.timings.x=System.currentTimeMillis();
			GeneralUtil.timings.y=0;
			GeneralUtil.timings.z=System.currentTimeMillis();
			GeneralUtil.timings.counter=0;

			document.setLimit(n);
		} catch(Exception e) {};
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setPage(" + n + ") finished");
	}

	public void nextPage() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: nextPage()");
		if (isReady6()) try {
			GeneralUtil.timings.x=System.currentTimeMillis();
			GeneralUtil.timings.y=0;
			GeneralUtil.timings.z=System.currentTimeMillis();
			GeneralUtil.timings.counter=0;

			// Moves relative to the current page; this method does no range check, and setLimit
			// receives the value as computed.
			document.setLimit(document.getCurrentPage4()+1);
		} catch(Exception e) {};
	}

	public void previousPage() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: previousPage()");
		if (isReady6()) try {
			GeneralUtil.timings.x=System.currentTimeMillis();
			GeneralUtil.timings.y=0;
			GeneralUtil.timings.z=System.currentTimeMillis();
			GeneralUtil.timings.counter=0;

			document.setLimit(document.getCurrentPage4()-1);
		} catch(Exception e) {};
	}

	public int getPage() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: getPage()");
		int result=0;

		if (isReady6()) {
			final int position=document.getPagePosition();
			final int current=document.getCurrentPage4();
			if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: p=" + position + ", a=" + current);
			// When ready the result is never below 1; the position is only logged. When not ready
			// it is 1 if a source is set, else 0.
			result=Math.max(current, 1);
		} else if (document.getCurrentSource()!=null) result=1;

		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: getPage() result " + result);

		return(result);

	}

	public final String getPageObject() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: getPageObject()");
		if (isReady6()) {
			final Object o=document.getCurrentObject();
			// Null means there is no current object; "unknown" means the applet is not ready.
			return(o==null?null:o.toString());
		} else return("unknown");
	}

	public final String[] getPageObjects() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: getPageObjects()");
		// Page object names are only returned when traceEnabled is true, the second flag for
		// logName is not set and level 9 is granted; otherwise null.
		if (!traceEnabled || GeneralUtil.isSecondFlagSet(logName)) return(null);
		if (!permissions.check("getPageObjects", 9)) return(null);
		return(document.getPageObjectNames());
	}

	String logName=null;
	PageList currentDoc=null;
	  
	
}
