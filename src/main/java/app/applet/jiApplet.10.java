package app.applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

import app.awt.ObjectList;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.document.pool.DocumentPoolFactory;
import ji.fileio.AppletBounds;
import ji.fileio.DocumentStore;
import ji.fileio.FileHandle;
import version.res.MessageFile;
import version.res.Messages;
import version.res.ProductMessages;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.FilePath;
import app.util.GeneralUtil;
import app.util.OrderedProperties;
import ji.v1base.jiAppletContainer;
import ji.v1event.AppEventSink;
import ji.v1event.CompletionListener;

import valritor.io.DirectoryLister;
import valritor.logging.jiLogManager;
import valritor.logging.jiTraceParameterProvider;
import valritor.util.AppletCallback;

/**
 * Applet container hosting a DocumentViewer. main also runs it standalone in a window, or as a
 * batch tester over a directory tree.
 */
public class jiApplet extends jiAppletContainer implements AppEventSink, AppletCallback, jiTraceParameterProvider {

	private static DocumentStore documentStore;
	private DocumentViewer document = null;
	private DocumentPoolFactory.PooledDocument pool = null;
	static DocumentPoolFactory.GlobalDocumentPool appletPool;
	private boolean documentPoolEnabled = false;
	private String title = null;
	private String names[] = null;
	private String pageParams[] = null;
	private String docThumbParams[] = null;
	private String adVersion = null;
	private String cacheKey = null;
	private String[] altNames = null;
	private String[] annotationTypes = null;
	private String fileName = null;
	private String edition = null;
	Object[] pageObjects = null;
	Object[] savedPages = null;
	private boolean traceEnabled = false;
	private String[] extraArgs, extraNames, extraNamesC, fieldList4, fieldList5, errorList, fieldList7, fieldList8, fieldList9;
	private OrderedProperties cache = null;
	public Hashtable htmlParamsList = new Hashtable();
	private static boolean timingEnabled = false;
	private static int debugLevel = 0;
	private static int instanceCount = 1;
	String logName = null;

	
	
	// Requests focus for the document view when it is ready, otherwise for the applet itself
	final class FocusRequester implements Runnable {

		@Override
		public void run() {
			// Does nothing once the applet is closed.
			if (!closed) {
				if (isReady6()) {
					if (document != null) {
						document.requestFocus();
					} else {
						// jiApplet.super calls the jiAppletContainer version, which bypasses any
						// requestFocus override in this class.
						jiApplet.super.requestFocus();
					}
				} else {
					jiApplet.super.requestFocus();
				}
			}
		}
		
	}
	
	
	/**
	 * Tears down the hosted document viewer in a fixed order: open source, reload, stop, remove,
	 * return to the pool, then clear children and cached parameters.
	 */
	private void destroyImage() {
		GeneralUtil.startWatchdog(logName);
		if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
			jiLogManager.logText(logName, "A-DestroyImage1");
		}
		// Cleared first, so the JS trace lines logged after this point show false.
		traceEnabled = false;
		int step = 0;
		try {
			if (document != null) {
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "A-DestroyImage2");
				}
				document.openSource(this);
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "A-DestroyImage3-1");
				}
				// Each viewer call has its own catch so that a failure in one still lets the
				// removal and pool steps below run.
				try {
					document.forceReloadDocument();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "A-DestroyImage3-2");
				}
				try {
					// Passes true only when pooling is off, because a pooled document is handed to
					// appletPool below instead.
					document.stop(!documentPoolEnabled);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "A-DestroyImage4");
				}
				remove(document);
				if (documentPoolEnabled) {
					appletPool.getDocument(pool);
				}
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "A-DestroyImage4a");
				}
				GeneralUtil.removeAllChildren((Container) this, logName);
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "A-DestroyImage5");
				}
				GeneralUtil.startWatchdog(logName);
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "A-DestroyImage7");
				}
				if (cache != null) {
					cache.clear();
					cache = null;
				}
				if (htmlParamsList != null) {
					htmlParamsList.clear();
					htmlParamsList = null;
				}
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "A-DestroyImage8");
				}
				// Cleared last, so an exception in any earlier step leaves document set; the outer
				// catch then swallows it silently.
				document = null;
			}
		} catch (Exception e) {
		} finally {
			// The watchdog is restarted even when teardown failed.
			GeneralUtil.startWatchdog(logName);
		}
		if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
			jiLogManager.logText(logName, "A-DestroyImage9");
		}
	}
	
	
	public static void main(String[] args) {
		// Each call gets its own log name, "-ap1", then "-ap2" and so on, because instanceCount
		// starts at 1 and is post-incremented.
		String s = "-ap" + instanceCount++;
		GeneralUtil.initLogging(new Integer(0), s);
		GeneralUtil.prepareAgent(s);
		GeneralUtil.incrementRefCount();
		Messages.load(MessageFile.defaultFile());
		if (timingEnabled) {
			jiLogManager.setTrace(39, true);
			jiLogManager.logTime(s, "Start1");
		}
		
		try {
			// Arguments for iterating through all files and directories from the root directory
			String listFile = null;
			String logFile = null;
			String rootDir = null;
			String resDir = null;
			if ((args != null) && (args.length > 0)) {
				// debug= is looked for only from the second argument on, and the first match wins.
				// args[0] is kept for res= or a file name.
				for (int i = 1; i < args.length; i++) {
					String argLower1 = args[i];
					if (argLower1.startsWith("debug=")) {
						debugLevel = GeneralUtil.parseIntValue(argLower1.substring(6), 0);
						break;
					}
				}
			}
			if ((args != null) && (args.length > 0)) {
				// Values are cut from lowercased copies, so the resource, list, log and root paths
				// are lowercased too. This matters on case-sensitive file systems.
				String argLower1 = args[0].toLowerCase();
				if (argLower1.startsWith("res=")) {
					resDir = argLower1.substring(4);
				}
				// listfile= and rootdir= are read only when there are at least three arguments,
				// and logfile= only when there are four. Each must be in its fixed position.
				if (args.length > 2) {
					String argLower2 = args[1].toLowerCase();
					String argLower3 = args[2].toLowerCase();
					if (argLower2.startsWith("listfile=")) {
						listFile = argLower2.substring(9);
					}
					if (args.length > 3) {
						String argLower4 = args[3].toLowerCase();
						if (argLower4.startsWith("logfile=")) {
							logFile = argLower4.substring(8);
						}
					}
					// e.g. args[0] "res=resources", args[1] "listfile=c:\tmp\filelist.txt", args[2] "rootdir=c:\tmp"
					if (argLower3.startsWith("rootdir=")) {
						rootDir = argLower3.substring(8);
						jiLogManager.logText(s, " ");
						jiLogManager.logText(s, " - viewONE image search and test -");
						jiLogManager.logText(s, " ");
						jiLogManager.logText(s, "Using resource directory : " + resDir);
						jiLogManager.logText(s, "Using listfile : " + listFile);
						jiLogManager.logText(s, "Using rootdir : " + rootDir);
						if (logFile != null) {
							jiLogManager.logText(s, "Using logfile : " + logFile);
						}
					}
				} 
			}
			
			if (debugLevel == 1) {
				ConfigStore.setBoolean(DocumentParameters.DEBUG_FLAG, true, s);
			} else
			if (debugLevel == 2) {
				ConfigStore.setBoolean(DocumentParameters.REMOTE_DEBUG_FLAG, true, s);
			}
			
			String localePrompt = null;
			if (debugLevel == 1) {
			}

			// Without a res= first argument resDir is null, and new File(null) throws
			// NullPointerException, which ends main through the outer catch.
			Environment.setRootUrl(new File(resDir).toURL());
			documentStore = new DocumentStore(GeneralUtil.getLicenseFileName(s), null, false);
			documentStore.open(s, (CompletionListener)null, true);
			DocumentViewer viewer = createViewer(
					false,
					null, 
					null, 
					documentStore, 
					resDir, 
					null, 
					localePrompt, 
					s, 
					false);
			viewer.setInteractive(true);

			if (debugLevel == 1) {
			}
			viewer.setOverlayVisible(true);
			// Batch test mode: it walks the tree, writes a summary and always exits, so the window
			// below is never built.
			if (rootDir != null) {
				// Open every document under the root directory and log the results
				jiLogManager.logText(s, " ");
				jiLogManager.logText(s, "Starting...");
				FileHandle fhLog = null;
				if (logFile != null) {
					try {
						FileHandle.deleteIfExists(logFile, s);
					} catch (Exception d) {
					}
					try {
						fhLog = new FileHandle(logFile, true, false, 0, false, s);
					} catch (Exception e) {
						e.printStackTrace();
						// The process exits if the log file cannot be created.
						System.exit(0);
					}
				}				
				FileOutputStream fos = null;
				if (listFile != null) {
					try {
						// The list file is opened for appending, so failures from earlier runs are
						// kept.
						fos = new FileOutputStream(listFile, true);
					} catch (Exception e) {
						e.printStackTrace();
						System.exit(0);
					}
				}
				int dircount = 0;
				int totalCount = 0;
				int errorCount = 0;
				int errorPageCount = 0;
				long startTime = System.currentTimeMillis();
				long timeOK = 0;
				long timeError = 0;
				long timeTaken = 0;
				int imgCount = 0;
				// If the viewer fails to start, the walk is skipped but a summary with zero counts
				// is still written before exit.
				if (!viewer.startDocument((AppEventSink)null)) {
					jiLogManager.logText(s, "Problem starting.");
				} else {
					jiLogManager.logText(s, "Started OK...");
					jiLogManager.logText(s, " ");
					if (fhLog != null) {
						jiLogManager.logText(s, "Working...");
						jiApplet.logToStream(s, fhLog, "Searching...");
					} else {
						jiLogManager.logText(s, "Searching...");
					}
					jiApplet.logToStream(s, fhLog, " ");
					ObjectList list = new ObjectList("jiApplet3");
					ObjectList list1 = new ObjectList("jiApplet4");
					list.add(rootDir);
					String sep = FilePath.getSeparator();
					dircount = 1;
					int ms = 10000;
					String errorReason = "";
					startTime = System.currentTimeMillis();
					// Breadth-first walk: list is a queue of directories taken from the front, and
					// list1 holds the files of the current directory, which are all processed
					// before the next directory.
					while (list.size() > 0) {
						jiApplet.logToStream(s, fhLog, " ");
						int dircount1 = 0;
						int filecount = 0;
						String dir1 = (String)list.get(0);
						list.remove(0);
						String[] fileList = DirectoryLister.listFiles(dir1, s);
						if (fileList != null) {
							for (int j = 0; j < fileList.length; j++) {
								if (FileHandle.isDirectory(dir1 + sep + fileList[j], s)) {
									dircount++;
									dircount1++;
									list.add(dir1 + sep + fileList[j]);
								} else {
									totalCount++;
									imgCount++;
									filecount++;
									list1.add(dir1 + sep + fileList[j]);
								}
							}
							jiApplet.logToStream(s, fhLog, "---Directory--- ");
							jiApplet.logToStream(s, fhLog, " ");
							jiApplet.logToStream(s, fhLog, dir1 + " : " + dircount1 + " " + "subdirectories");
							jiApplet.logToStream(s, fhLog, dir1 + " : " + filecount + " " + "files");
							if (fhLog != null) {
								jiLogManager.logText(s, " ");
								jiLogManager.logText(s, "---Directory--- ");
								jiLogManager.logText(s, " ");
								jiLogManager.logText(s, dir1 + " : " + dircount1 + " " + "subdirectories");
								jiLogManager.logText(s, dir1 + " : " + filecount + " " + "files");
							}
							jiApplet.logToStream(s, fhLog, " ");
							int i = 0;
							int batchCount = 0;
							while (list1.size() > 0) {
								String tiff1 = (String)list1.get(0);
								list1.remove(0);
								// Blank paths are skipped here but were already counted in
								// totalCount and imgCount.
								if (!GeneralUtil.isBlankPath(tiff1)) {
									boolean ok = false;
									int count2 = 0;
									long time = System.currentTimeMillis();
									viewer.openFileAt(tiff1, 1);
									int loadCount = 0;
									try {
										// Polls every 100 ms and gives up once loadCount passes
										// ms, so a load times out after about 10.1 seconds. An
										// interrupt leaves the loop early with loadCount still
										// within ms, so it is treated as loaded and checked for
										// idle.
										while (!viewer.isReady3()) {
											Thread.sleep(100);
											loadCount += 100;
											if (loadCount > ms) {
												break;
											}
										}
									} catch (Exception e) {
									}
									if (loadCount > ms) {
										ok = false;
										errorReason = "failed to load";
									} else {
										ok = viewer.waitAndCheckIdle();
										// errorReason is only reported when ok is false.
										errorReason = DocumentViewer.getBuildId();
									}
									if (ok) {
										timeOK += System.currentTimeMillis() - time;
										// The getPageRotation value is logged as the page count
										// here. Pages after the first are loaded one at a time
										// through setLimit(p + 1).
										if (viewer.getPageRotation() > 1) {
											jiApplet.logToStream(s, fhLog, (i + 1) + ": " + tiff1 + " (" + viewer.getPageRotation() + " pages)");
										} else {
											jiApplet.logToStream(s, fhLog, (i + 1) + ": " + tiff1);
										}
										if (viewer.getPageRotation() > 1) {
											jiApplet.logToStream(s, fhLog, (i + 1) + ": OK Page 1");
											for (int p = 1; p < viewer.getPageRotation(); p++) {
												imgCount++;
												time = System.currentTimeMillis();
												viewer.setLimit(p + 1);
												loadCount = 0;
												while (!viewer.isDisplayReady()) {
													Thread.sleep(100);
													loadCount += 100;
													if (loadCount > ms) {
														break;
													}
												}
												if (loadCount > ms) {
													ok = false;
													errorReason = "page " + (p + 1) + " failed to load";
												} else {
													ok = viewer.waitAndCheckIdle();
													errorReason = DocumentViewer.getBuildId();
												}
												if (!ok) {
													timeError += System.currentTimeMillis() - time;
													// A failed later page marks the whole file as failed
													// and stops its remaining pages. For a 5 page file
													// failing on page 3, imgCount rises by 3 in all,
													// while errorCount and errorPageCount each rise by
													// 1.
													errorCount++;
													errorPageCount++;
													jiApplet.logToStream(s, fhLog, (i + 1) + ": FAILED PAGE" + " + " + (p + 1) + " (" + errorReason + ")");
													if (fos != null) {
														// Entries are numbered by the running failure count
														// and end in CRLF.
														fos.write(((errorCount + ": <PAGE " + (p + 1) + " " + tiff1 + "> (" + errorReason + ")\r\n")).getBytes());
													}
													break;
												} else {
													timeOK += System.currentTimeMillis() - time;
													jiApplet.logToStream(s, fhLog, (i + 1) + ": OK Page " + (p + 1));
												}
											} // end for pages
										} else {
											jiApplet.logToStream(s, fhLog, (i + 1) + ": OK");
										}
									} else {
										jiApplet.logToStream(s, fhLog, (i + 1) + ": " + tiff1);
										timeError += System.currentTimeMillis() - time;
										errorCount++;
										errorPageCount++;
										jiApplet.logToStream(s, fhLog, (i + 1) + ": FAILED" + " (" + errorReason + ")");
										if (fos != null) {
											fos.write(((errorCount + ": <" + tiff1 + "> (" + errorReason + ")\r\n")).getBytes());
										}
									}
									i++;
									batchCount++;
									// Progress is logged after every 10 files.
									if (batchCount > 9) {
										batchCount = 0;
										jiLogManager.logText(s, i + " of " + filecount + " " + "processed" + " " + "(" + errorCount + " " + "failed so far)");
									}								
									// Runs after every file, whether it passed or failed.
									viewer.refreshDocument();
								}
							}
							jiApplet.logToStream(s, fhLog, " ");
						} else {
							jiApplet.logToStream(s, fhLog, dir1 + " : " + 0 + " " + "subdirectories");
							jiApplet.logToStream(s, fhLog, dir1 + " : " + 0 + " " + "files");
						}
					}
				}
				jiApplet.logToStream(s, fhLog, " ");
				// Whole seconds; the fraction is dropped.
				long totalTime = (System.currentTimeMillis() - startTime) / 1000;
				jiApplet.logToStream(s, fhLog, "Complete.");
				jiApplet.logToStream(s, fhLog, " ");
				jiApplet.logToStream(s, fhLog, "Total directories processed : " + dircount);
				jiApplet.logToStream(s, fhLog, "Total files processed: " + totalCount);
				jiApplet.logToStream(s, fhLog, "Total files OK: " + (totalCount - errorCount));
				jiApplet.logToStream(s, fhLog, "Total images processed: " + imgCount);
				jiApplet.logToStream(s, fhLog, "Total images OK: " + (imgCount - errorPageCount));
				jiApplet.logToStream(s, fhLog, "Total files failed: " + (errorCount));
				jiApplet.logToStream(s, fhLog, "Total images failed: " + (errorPageCount));
				jiApplet.logToStream(s, fhLog, "Total time taken : " + totalTime + " seconds");
				jiApplet.logToStream(s, fhLog, "Total time processing OK images: " + (timeOK / 1000) + " seconds");
				jiApplet.logToStream(s, fhLog, "Total time processing failed images: " + (timeError / 1000) + " seconds");
				if ((imgCount - errorPageCount) > 0) {
					// timeOK / count is long division done before the cast, so the average is cut
					// to whole milliseconds: 2500 ms over 3 OK images gives 833, printed as 0.833
					// seconds. The guard above keeps the divisor above zero.
					jiApplet.logToStream(s, fhLog, "Average time per OK image: " + (((double)(timeOK / (imgCount - errorPageCount))) / 1000 ) + " seconds");
				}
				if (errorPageCount > 0) {
					jiApplet.logToStream(s, fhLog, "Average time per failed image: " + (((double)(timeError / errorPageCount)) / 1000) + " seconds");
				}
				// The summary is repeated to the main log only when a separate log file was
				// opened.
				if (fhLog != null) {
					jiLogManager.logText(s, "Complete.");
					jiLogManager.logText(s, " ");
					jiLogManager.logText(s, "Total directories processed : " + dircount);
					jiLogManager.logText(s, "Total files processed: " + totalCount);
					jiLogManager.logText(s, "Total files OK: " + (totalCount - errorCount));
					jiLogManager.logText(s, "Total images processed: " + (imgCount));
					jiLogManager.logText(s, "Total images OK: " + (imgCount - errorPageCount));
					jiLogManager.logText(s, "Total files failed: " + (errorCount));
					jiLogManager.logText(s, "Total images failed: " + (errorPageCount));
					jiLogManager.logText(s, "Total time taken : " + totalTime + " seconds");
					jiLogManager.logText(s, "Total time processing OK images: " + (timeOK / 1000) + " seconds");
					jiLogManager.logText(s, "Total time processing failed images: " + (timeError / 1000) + " seconds");
					if ((imgCount - errorPageCount) > 0) {
						jiLogManager.logText(s, "Average time per OK image: " + (((double)(timeOK / (imgCount - errorPageCount))) / 1000 ) + " seconds");
					}
					if (errorPageCount > 0) {
						jiLogManager.logText(s, "Average time per failed image: " + (((double)(timeError / errorPageCount)) / 1000) + " seconds");
					}
				}
				jiLogManager.logText(s, " ");
				try {
					if (fhLog != null) {
						fhLog.close();
					}
				} catch (Exception e) {
				}
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
				}
				try {
					viewer.stop(true);
					viewer.dispose();
					viewer = null;
				} catch (Exception e) { }
				System.exit(0);
			}

			String title = ProductMessages.messageFor(s);
			MainWindow sf = new MainWindow(title, viewer, s);
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			sf.getContentArea().setLayout(new BorderLayout());
			viewer.setEditing(true, true, false);
			AppletBounds bounds = new AppletBounds(s);
			Rectangle rect = bounds.getBounds();
			if (rect == null) {
				int width = dim.width / 2;
				int height = dim.height / 2;
				// The default window is half the screen, centred and raised by 20 pixels. A
				// 1920x1080 screen gives 960x540 at (480, 250).
				rect = new Rectangle((dim.width - width) / 2, -20 + (dim.height - height) / 2, width, height);
			}
			sf.setBounds(rect.x, rect.y, rect.width, rect.height);
			sf.getContentArea().add(viewer, BorderLayout.CENTER);
			viewer.setAllowRedraw(true);
			viewer.setFlipEnabled(true);
			viewer.setStandaloneMode(true);
			viewer.setPropertyFlag(DocumentParameters.STANDALONE_FLAG, true);
			GeneralUtil.setV2Flag(true);
			if (viewer != null) {
				viewer.setDocumentReady(true);
			}
			viewer.startDocument((AppEventSink)null);
			viewer.updateAnnotationButton();
			sf.setVisible(true);
			// If the viewer did not finish starting, the window is disposed and the process exits
			// with the status text logged.
			if (viewer.isFinished()) {
				if (viewer.hasEditRights()) {
					sf.setTitle(title + " - " + Messages.getMessage(81, s));
				}
				// Open a file passed as an argument
				if ((args != null) && (args.length > 0)) {
					// This check is case-sensitive, unlike the lowercased one above. With res=
					// first, the file must come as file=; otherwise args[0] itself is opened.
					if (args[0].startsWith("res=")) {
						// Look for a file= argument after the resource argument
						for (int i = 1; i < args.length; i++) {
							String argLower1 = args[i];
							// Only the first file= argument is opened, and its value keeps its
							// original case.
							if (argLower1.startsWith("file=")) {
								viewer.openFileAt(argLower1.substring(5), 1);
								break;
							}
						}
					} else {
						viewer.openFileAt(args[0], 1);
					}
				} 
				// Debugging code
				if (debugLevel == 1) {
					String[] images = new String[9];
					images[0] = "image:v1t.bmp";
					images[1] = "image:v1.bmp";
					images[2] = "image:v1tmono.bmp";
					images[3] = "image:manualp1.jpg";
					images[4] = "some text1<n>line2";
					images[5] = "image:http://docserver.example/SampleDemo/docs/filenet/signature1.tif";
					images[6] = "image:http://docserver.example/SampleDemo/docs/filenet/sig.tif";
					images[7] = "image:http://docs.example/samples/docs/mixed/signature.tif";
					images[8] = "image:http://docs.example/samples/docs/mixed/signer2.tif";
					String[] watermarks = new String[3];
					watermarks[0] = "<Watermark - 4 bit trans><white>";
					watermarks[1] = "<ViewONE Watermark><white>";
					watermarks[2] = "<ViewONE Watermark - 1 bit trans><white>";
					viewer.setTitle("test");
					ConfigStore.setBoolean(DocumentParameters.DEBUG_TEST_FLAG, true, s);
					ConfigStore.setBoolean(DocumentParameters.DEBUG_DOCUMENT_FLAG, true, s);
					DocumentViewer viewerCopy = viewer;
					viewer.gotoPage(1);
					viewer.openFileAt("D:/tmp1/sample1.docx", 1);
					if (viewer.getContext() == null) {
						if (viewer != null) {
							viewer.setDocumentReady(true);
						}
						viewer.disposePanels();
						viewer.updateLayout();
					}
				} else
				if (debugLevel == 2) {
					jiLogManager.setTrace(5, true);
					viewer.setEditing(true, true, false);
					viewer.openFileAt("http://localhost:8080/burner/burner?file=pdf.pdf", 1);
				} else
				if (debugLevel == 5) {
					jiLogManager.setTrace(30, true);
					if (viewer != null) {
						viewer.setDocumentReady(true);
					}
					viewer.disposePanels();
					viewer.updateLayout();
				} else {
					if (viewer != null) {
						viewer.setDocumentReady(true);
					}
					viewer.disposePanels();
					viewer.updateLayout();
				}
			} else {
				sf.setVisible(false);
				try {
					sf.removeNotify();
					sf.dispose();
				} catch (Exception e) {
				}
				jiLogManager.logText(s, "Start error: " + viewer.getStatusText());
				System.exit(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public boolean isMSJVM() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: isMSJVM()");
		}
		return GeneralUtil.isNetscape();
	}

	
	// Sets the print auto rotate option on the document
	public void setPrintAutoRotate(boolean autoRotate) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: setPrintAutoRotate(" + autoRotate + ")");
		}
		if (document != null) {
			document.setAutoRotateEnabled(autoRotate);
		}
	}

	
	// Sets the print job name
	public void setPrintJobName(String s) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: setPrintJobName(" + s + ")");
		}
		if (document != null) {
			document.setDocumentTitle(s);
		}
	}

	
	/**
	 * Returns the applet information
	 */
	@Override
	public String getAppletInfo() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: getAppletInfo()");
		}
		return getVersion();
	}

	
	/**
	 * Returns no parameter information
	 */
	@Override
	public String[][] getParameterInfo() {
		return(null);
	}

	
	/**
	 * Waits for any pending annotation save.
	 * 
	 */
	public void waitForAnnotationSave() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: waitForAnnotationSave()");
		}
		// Does nothing unless isReady6 holds.
		if (isReady6()) {
			document.waitForAnnotationSave();
		}
	}

	
	/**
	 * Closes the document.
	 * 
	 */
	public void closeDocument() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: closeDocument()");
		}
		closeDocumentInternal(true);
	}

	// Closes the document by refreshing it, or by reopening it lazily when flag is false
	private void closeDocumentInternal(boolean flag) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + " closeDocument() internal");
		}
		if (isReady6()) {
			// Saved page state is dropped before the document is refreshed or reopened.
			pageObjects = null;
			savedPages = null;
			if (flag) {
				document.refreshDocument();
			} else {
				document.reopenDocumentLazy();
			}
			// Runs after the refresh or reopen, so it covers any save those steps start.
			document.waitForAnnotationSave();
		}
	}

}
