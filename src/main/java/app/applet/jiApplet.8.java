package app.applet;

import java.applet.Applet;
import java.awt.Color;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;

import app.awt.ObjectList;
import app.document.DocEvent;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.document.PageList;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.FilePath;
import app.util.GeneralUtil;
import app.util.ReflectiveInvoker;
import ji.v1base.jiAppletContainer;
import ji.v1event.AppEvent;
import ji.v1event.AppEventSink;
import valritor.logging.jiLogManager;
import valritor.logging.jiTraceParameterProvider;
import valritor.util.AppletCallback;

/**
 * Applet container that configures a document viewer from applet parameters and relays viewer
 * events to page script handlers, other applets, a server handler and a click URL.
 */
public class jiApplet extends jiAppletContainer implements AppEventSink, AppletCallback, jiTraceParameterProvider {
   private final int noIndex = -1;
   private DocumentViewer document = null;
   private Applet parentApplet = null;
   private String description = null;
   private String filename = null;
   private String baseFilename = null;
   private String pageCount = null;
   private String fileList = null;
   private String fileDir = null;
   private String defaultMessage = null;
   private String eventFilterParam = null;
   private String pageNumber = null;
   private String[] names = null;
   private String[] pageParams = null;
   private String[] extraParams = null;
   private String[] backParams = null;
   private String backgroundImagePage = null;
   private String pageRotation = null;
   private String backUrlParam = null;
   private String[] backArgs = null;
   private String loadUrlParam = null;
   private String[] altNames = null;
   private String indexList = null;
   private String documentIndexList = null;
   private String closeUrlParam = null;
   private String fileBase = null;
   private String docBase = null;
   private String eventHandler = null;
   private String eventHandlerParam = null;
   private String serverEventHandler = null;
   private String imageParam = null;
   private String imageTypeParam = null;
   private String clickTarget = null;
   private String resourcePath = null;
   private String brightness = null;
   private String annotationSourceFlag = null;
   private boolean launchQuickstart = false;
   private boolean closed = false;
   private String foreColor = null;
   private String[] foreColors = null;
   private String mayScript = null;
   private String appName = null;
   private String companyName = null;
   private String dialogParam = null;
   private String annotationStart = null;
   private String annotationFile = null;
   private String annotationTemplate = null;
   private String annotationEncoding = null;
   private boolean linkEnabled = false;
   private String imageSave = null;
   private String imageSaveServlet = null;
   private String imageSavePost = null;
   private String primaryFlag = null;
   private String defaultAnnotationSelection = null;
   private boolean opening = false;
   private boolean openCompleted = false;
   private boolean destroying = false;
   private boolean pendingOpen = false;
   private String imageAdjustmentPermissions = null;
   private String[] extraArgs;
   private String[] extraNames;
   private String[] extraLabels;
   private String[] extraFields;
   private String[] extraValues;
   private CommandProcessor eventDispatcher = null;
   private ObjectList eventFilterTable = null;
   private ObjectList eventAcceptTable = null;
   String logName = null;
   PageList currentDoc;

   private class StringHolder {
      String value = null;
   }

   /**
    * Does nothing once closed. Gives focus to the viewer when it exists and may take focus;
    * otherwise super.requestFocus is called, bypassing any override in this class.
    */
   final class FocusRequester implements Runnable {
      public void run() {
         if (!jiApplet.this.closed) {
            if (jiApplet.this.canFocusDocument()) {
               if (jiApplet.this.document != null) {
                  jiApplet.this.document.requestFocus();
               } else {
                  jiApplet.super.requestFocus();
               }
            } else {
               jiApplet.super.requestFocus();
            }
         }
      }
   }

   /**
    * Applies the applet parameters to the viewer in a fixed order, then opens at most one document
    * source. The whole parameter block is skipped when destroying or an open is pending. The steps
    * after it still run in that case, with openIssued false. The finally clause always clears
    * opening, marks the open as completed and calls shutdownViewer, even after an exception.
    */
   private final void startOpen(boolean interactive) throws Exception {
      try {
         boolean openIssued = false;
         // -1 is passed to scrollTo unchanged when there is no current document.
         int scrollX = -1;
         int scrollY = -1;
         if (!this.destroying && !this.pendingOpen) {
            if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
               jiLogManager.logText(this.logName, "A-Open1");
            }

            PageList doc;
            if ((doc = this.currentDoc) != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-Open2");
               }

               if (doc.shouldClearPageColors()) {
                  this.document.clearPageColors((int[])null);
               }

               scrollX = doc.getScrollX();
               scrollY = doc.getScrollY();
            }

            this.document.scrollTo(scrollX, scrollY);
            URL codeBase = this.getCodeBase();
            if (this.description != null) {
               this.document.setDocumentString(this.description);
            }

            if (this.annotationEncoding != null) {
               this.document.setDocumentKey(this.annotationEncoding);
            }

            // Only one save target is used. imageSave (mode 0) wins over imageSaveServlet (mode
            // 2), which wins over imageSavePost (mode 1).
            if (this.imageSaveServlet != null || this.imageSavePost != null || this.imageSave != null) {
               String saveTarget = null;
               int saveMode = 0;
               if (this.imageSave != null) {
                  saveTarget = this.imageSave;
               } else if (this.imageSaveServlet != null) {
                  saveMode = 2;
                  saveTarget = this.imageSaveServlet;
               } else if (this.imageSavePost != null) {
                  saveMode = 1;
                  saveTarget = this.imageSavePost;
               }

               boolean primary = false;
               if (this.primaryFlag != null) {
                  primary = parseBooleanParam(this.primaryFlag);
               }

               this.document.setFileInfo(saveTarget, saveMode, primary);
            }

            if (this.defaultAnnotationSelection != null) {
               this.document.setFocusEnabled(parseBooleanParam(this.defaultAnnotationSelection));
            }

            if (this.dialogParam != null) {
               ConfigStore.setBoolean(DocumentParameters.DIALOG_OPTION, parseBooleanParam(this.dialogParam), this.logName);
            }

            Object resolved;
            // getUrlObject yields either a String or a URL. Each branch casts so that the matching
            // overload is called. The annotation parameters pass through decodeParam first, but
            // the background and document values below do not.
            if (this.loadUrlParam != null && (resolved = GeneralUtil.getUrlObject(this.getFileBase(), GeneralUtil.decodeParam(this.loadUrlParam), this.logName)) != null) {
               if (resolved instanceof String) {
                  this.document.setAnnotationStream((Object)((String)resolved));
               } else {
                  this.document.setAnnotationStream((URL)resolved);
               }
            }

            if (this.annotationFile != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-Open3");
               }

               if ((resolved = GeneralUtil.getUrlObject(this.getFileBase(), GeneralUtil.decodeParam(this.annotationFile), this.logName)) != null) {
                  if (resolved instanceof String) {
                     this.document.setSourceData((Object)((String)resolved));
                  } else {
                     this.document.setSourceData((URL)resolved);
                  }
               }
            }

            if (this.annotationTemplate != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-Open4");
               }

               if ((resolved = GeneralUtil.getUrlObject(this.getFileBase(), GeneralUtil.decodeParam(this.annotationTemplate), this.logName)) != null) {
                  if (resolved instanceof String) {
                     this.document.setModel((Object)((String)resolved));
                  } else {
                     this.document.setModel((URL)resolved);
                  }
               }
            }

            int backgroundPage = 1;
            if (this.pageRotation != null) {
               this.document.setPageRotation(parseIntParam(this.pageRotation));
            }

            if (this.backgroundImagePage != null) {
               // The background page is at least 1, so "0" or "-3" both become 1.
               backgroundPage = Math.max(parseIntParam(this.backgroundImagePage), 1);
            }

            // A single background URL takes precedence over the backArgs list. Only this branch
            // sets openIssued.
            if (this.backUrlParam != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-OpenBack1");
               }

               if ((resolved = GeneralUtil.getUrlObject(this.getFileBase(), this.backUrlParam, this.logName)) != null) {
                  openIssued = true;
                  if (resolved instanceof String) {
                     this.document.loadBackground((Object)((String)resolved), backgroundPage);
                  } else {
                     this.document.loadBackground((Object)((URL)resolved), backgroundPage);
                  }
               }
            } else if (this.backArgs != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-OpenBack2");
               }

               Object[] backgrounds = new Object[this.backArgs.length];

               // One failing entry ends the loop. Later slots stay null, and the partly filled
               // array is still passed on. The other per-element loops in this method behave the
               // same way.
               try {
                  for(int i = 0; i < this.backArgs.length; ++i) {
                     backgrounds[i] = GeneralUtil.getUrlObject(this.getFileBase(), this.backArgs[i], this.logName);
                  }
               } catch (Exception ignored) {
               }

               this.document.setBackgroundData(backgrounds, backgroundPage);
            }

            Object located;
            // A single foreColor takes precedence over the foreColors list and goes to
            // setBackgroundColor rather than setPalette.
            if (this.foreColor != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-OpenForeCol1");
               }

               this.document.setBackgroundColor(GeneralUtil.parseColor(this.foreColor));
            } else if (this.foreColors != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-OpenForeCol12");
               }

               Color[] colors = new Color[this.foreColors.length];

               try {
                  for(int i = 0; i < this.foreColors.length; ++i) {
                     colors[i] = GeneralUtil.parseColor(this.foreColors[i]);
                  }
               } catch (Exception ignored) {
               }

               this.document.setPalette(colors);
            }

            int startPage = 1;
            if (this.pageNumber != null) {
               startPage = parseIntParam(this.pageNumber);
            }

            if (this.annotationStart != null) {
               this.document.setInitialFilterText(this.annotationStart);
            }

            if (this.indexList != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-Open5");
               }

               // The index lists, fileList and closeUrlParam resolve against the code base.
               // filename, baseFilename, pageParams, extraParams and backParams resolve against
               // getFileBase instead.
               if ((located = GeneralUtil.getUrlObject(codeBase, this.indexList, this.logName)) != null) {
                  this.document.setIndexSource(located);
               }
            }

            if (this.documentIndexList != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-Open5a");
               }

               if ((located = GeneralUtil.getUrlObject(codeBase, this.documentIndexList, this.logName)) != null) {
                  this.document.setDocumentIndexSource(located);
               }
            }

            this.document.setInteractive(interactive);
            // Open sources are tried in a fixed priority: fileDir, fileList, filename,
            // baseFilename with pageCount, then pageParams. Only the first one present is used.
            // None of this runs when isSecondFlagSet is true.
            if (!GeneralUtil.isSecondFlagSet(this.logName)) {
               if (this.fileDir != null) {
                  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                     jiLogManager.logText(this.logName, "A-Open6");
                  }

                  // fileDir is passed as text without URL resolution, and it counts as an issued
                  // open regardless of outcome.
                  this.document.insertText(this.fileDir, startPage);
                  openIssued = true;
               } else if (this.fileList != null) {
                  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                     jiLogManager.logText(this.logName, "A-Open7");
                  }

                  if ((located = GeneralUtil.getUrlObject(codeBase, this.fileList, this.logName)) != null) {
                     openIssued = true;
                     if (located instanceof String) {
                        this.document.openFileName((String)located, startPage);
                     } else {
                        this.document.openDocumentUrl((URL)located, startPage);
                     }
                  }
               } else if (this.filename != null) {
                  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                     jiLogManager.logText(this.logName, "A-Open8");
                  }

                  if ((located = GeneralUtil.getUrlObject(this.getFileBase(), this.filename, this.logName)) != null) {
                     openIssued = true;
                     if (located instanceof String) {
                        this.document.openFileAt((String)located, startPage);
                     } else {
                        this.document.openUrl((URL)located, startPage);
                     }
                  }
               } else if (this.baseFilename != null && this.pageCount != null) {
                  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                     jiLogManager.logText(this.logName, "A-Open9");
                  }

                  // Example: pageCount "3" fetches baseFilename with "&page=1", "&page=2" and
                  // "&page=3" appended. A count of zero or less opens nothing and keeps both
                  // fields.
                  int pages = parseIntParam(this.pageCount);
                  if (pages > 0) {
                     Object[] pageObjects = new Object[pages];

                     try {
                        for(int i = 0; i < pages; ++i) {
                           pageObjects[i] = GeneralUtil.getUrlObject(this.getFileBase(), this.baseFilename + "&page=" + (i + 1), this.logName);
                        }
                     } catch (Exception ignored) {
                     }

                     openIssued = true;
                     this.document.openObjectsFrom(this.baseFilename, pageObjects, startPage);
                     // Both fields are cleared after use, so a later call to startOpen no longer
                     // takes this branch.
                     this.pageCount = null;
                     this.baseFilename = null;
                  }
               } else if (this.pageParams != null) {
                  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                     jiLogManager.logText(this.logName, "A-Open10");
                  }

                  this.applyPageIndices();
                  if (this.pageParams != null) {
                     Object[] extraObjects = null;
                     if (this.extraParams != null) {
                        extraObjects = new Object[this.extraParams.length];

                        try {
                           for(int i = 0; i < this.extraParams.length; ++i) {
                              extraObjects[i] = GeneralUtil.getUrlObject(this.getFileBase(), this.extraParams[i], this.logName);
                           }
                        } catch (Exception ignored) {
                        }
                     }

                     Object[] pageObjects = new Object[this.pageParams.length];

                     try {
                        for(int i = 0; i < this.pageParams.length; ++i) {
                           pageObjects[i] = GeneralUtil.getUrlObject(this.getFileBase(), this.pageParams[i], this.logName);
                        }
                     } catch (Exception ignored) {
                     }

                     openIssued = true;
                     String docName = null;
                     if (this.currentDoc != null) {
                        docName = this.currentDoc.getName();
                     }

                     // When extraParams are present, pages are opened paired with their extra
                     // objects. The document name comes from currentDoc, or is null without one.
                     if (extraObjects != null) {
                        this.document.openPairsFrom(docName, pageObjects, extraObjects, startPage);
                     } else {
                        this.document.openObjectsFrom(docName, pageObjects, startPage);
                     }
                  }
               }

               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-Open11");
               }

               // The annotation source is applied exactly once: here, before waitForLoad, when
               // EARLY_ANNOTATION_SOURCE is on, or after the open block when it is off.
               if (this.annotationSourceFlag != null && ConfigStore.getBoolean(DocumentParameters.EARLY_ANNOTATION_SOURCE, this.logName)) {
                  this.document.setAnnotationSource(parseBooleanParam(this.annotationSourceFlag), null, -1, false);
               }

               // Loading must finish before the view is prepared and the close targets are set.
               this.document.waitForLoad();
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-Open12");
               }

               this.prepareDocumentView();
               // closeUrlParam takes precedence over the backParams list.
               if (this.closeUrlParam != null) {
                  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                     jiLogManager.logText(this.logName, "A-Open13");
                  }

                  if ((resolved = GeneralUtil.getUrlObject(codeBase, this.closeUrlParam, this.logName)) != null) {
                     if (resolved instanceof String) {
                        this.document.setCloseObject((Object)((String)resolved));
                     } else {
                        this.document.setCloseObject((Object)((URL)resolved));
                     }
                  }
               } else if (this.backParams != null) {
                  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                     jiLogManager.logText(this.logName, "A-Open14");
                  }

                  Object[] closeObjects = new Object[this.backParams.length];

                  try {
                     for(int i = 0; i < this.backParams.length; ++i) {
                        closeObjects[i] = GeneralUtil.getUrlObject(this.getFileBase(), this.backParams[i], this.logName);
                     }
                  } catch (Exception ignored) {
                  }

                  this.document.setObjects(closeObjects);
               }
            }
         }

         if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
            jiLogManager.logText(this.logName, "A-Open15 openIssued=" + openIssued);
         }

         if (!GeneralUtil.isSecondFlagSet(this.logName)) {
            // When nothing was opened, this wait replaces the one inside the open block. The
            // viewer is then marked ready and its loading and panel cleanup run. launchQuickStart
            // runs in both cases and is told whether an open was issued.
            if (!openIssued) {
               this.document.waitForLoad();
            }

            if (this.annotationSourceFlag != null && !ConfigStore.getBoolean(DocumentParameters.EARLY_ANNOTATION_SOURCE, this.logName)) {
               this.document.setAnnotationSource(parseBooleanParam(this.annotationSourceFlag), null, -1, false);
            }

            if (!openIssued) {
               if (this.document != null) {
                  this.document.setDocumentReady(true);
               }

               this.document.startLoading();
               this.document.disposePanels();
            }

            this.document.launchQuickStart(true, openIssued, this.launchQuickstart);
         }

         if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
            jiLogManager.logText(this.logName, "A-Open16");
         }
      } finally {
         this.opening = false;
         this.openCompleted = true;
         this.shutdownViewer();
      }

   }

   /**
    * Uses fileBase if given, otherwise the code base. With RESOLVE_DOCUMENT_BASE on, a
    * "<documentbase>" placeholder is substituted. With it off, fileBase must be an absolute URL,
    * or the URL constructor throws.
    */
   private URL getFileBase() throws Exception {
      if (this.fileBase != null) {
         URL url;
         if (ConfigStore.getBoolean(DocumentParameters.RESOLVE_DOCUMENT_BASE, this.logName)) {
            url = this.resolveUrl(this.fileBase, true);
         } else {
            url = new URL(this.fileBase);
         }

         if (jiLogManager.isTrace(24)) {
            jiLogManager.logText(this.logName, "FileBase Value: " + url.toString());
         }

         return url;
      } else {
         return this.getCodeBase();
      }
   }

   /**
    * Returns docBase, resolved the same way as getFileBase when RESOLVE_DOCUMENT_BASE is on.
    * Without docBase it falls back to resourcePath, which may be null.
    */
   private String getDocumentBaseString() throws Exception {
      if (this.docBase != null) {
         String base;
         if (ConfigStore.getBoolean(DocumentParameters.RESOLVE_DOCUMENT_BASE, this.logName)) {
            base = this.resolveUrl(this.docBase, false).toString();
         } else {
            base = this.docBase;
         }

         if (jiLogManager.isTrace(24)) {
            jiLogManager.logText(this.logName, "DocumentBase Value: " + base);
         }

         return base;
      } else {
         return this.resourcePath;
      }
   }

   // Replaces a "<documentbase>" placeholder with the parent of the page's document base.
   private URL resolveUrl(String spec, boolean asDirectory) throws Exception {
      // The placeholder match ignores case. If the placeholder is absent or the parent URL is
      // null, the spec is parsed as given.
      if (spec.toLowerCase(Locale.ENGLISH).indexOf("<documentbase>") != -1) {
         URL parent = GeneralUtil.getParentUrl(this.getDocumentBase(), this.logName);
         if (parent != null) {
            return GeneralUtil.resolveUrl(spec, "<documentbase>", parent, asDirectory, this.logName);
         }
      }

      return new URL(spec);
   }

   /**
    * Parses altNames as ints, with unparsable entries becoming 0. For example, {"2", "x"} gives
    * {2, 0}.
    */
   private final void applyPageIndices() {
      if (this.altNames != null) {
         int[] indices = new int[this.altNames.length];

         try {
            for(int i = 0; i < this.altNames.length; ++i) {
               indices[i] = GeneralUtil.parseIntWithDefault(this.altNames[i], 0);
            }
         } catch (Exception ignored) {
         }

         this.document.setPageColorsArray(indices);
      }

   }

   /**
    * Acts only when linking is enabled and the first open has completed. For this applet or its
    * parent applet, a new-window event goes to the main viewer. Otherwise it goes to the
    * sub-window viewer, but only while one is open, and is dropped if none is. Every other applet
    * on the page gets performLinkCommand by reflection if it has that method. A failure with one
    * applet is printed and the loop moves on to the next.
    */
   private void handleLinkCommand(AppEvent event) {
      if (this.linkEnabled && this.openCompleted) {
         try {
            if (this.getActualApplet() != null) {
               try {
                  Enumeration applets = this.getAppletContext().getApplets();

                  while(applets.hasMoreElements()) {
                     Applet applet = (Applet)applets.nextElement();
                     if (applet != null) {
                        boolean forward = true;
                        boolean isSelf = false;
                        if (applet.equals(this)) {
                           isSelf = true;
                        }

                        if (this.parentApplet != null && applet.equals(this.parentApplet)) {
                           isSelf = true;
                        }

                        if (isSelf) {
                           forward = false;
                           if (event.isNewWindow()) {
                              this.dispatchLinkEvent(event, this.appName, this.document);
                           } else if (this.document.isSubWindowOpen()) {
                              this.dispatchLinkEvent(event, this.appName, this.document.getSubWindowViewer());
                           }
                        }

                        if (forward) {
                           ReflectiveInvoker invoker = null;

                           try {
                              invoker = new ReflectiveInvoker(applet, this.logName);
                              Method method = invoker.findMethodByName("performLinkCommand");
                              if (method != null) {
                                 invoker.invoke(method, event, this.appName);
                              }
                           } catch (Exception e) {
                              e.printStackTrace();
                           } finally {
                              invoker.release();
                           }
                        }
                     }
                  }
               } catch (Exception e) {
                  jiLogManager.handleException(this.logName, e);
               }
            }
         } catch (Exception e) {
            jiLogManager.handleException(this.logName, e);
         }
      }

   }

   public final String javaScriptUpdate(AppEvent event) {
      return this.processJsEvent(event);
   }

   // Handles a viewer event for the page's script handlers; returns a status or error text.
   private final String processJsEvent(AppEvent event) {
      // Returns an empty string when closed or when there is nothing to report.
      String result = "";
      if (this.closed) {
         return result;
      } else {
         try {
            // Navigation events (16 to 19) set result code 20 and text such as "Doc 2 of 5". They,
            // and type 20, still continue to the handler dispatch below.
            if (event.getType() == 49) {
               this.handleLinkCommand(event);
            } else if (event.getType() == 16) {
               this.openNextDocument();
               event.setResultCode(20);
               event.setResult("Doc " + this.getDocIndex() + " of " + this.getNumDocs());
            } else if (event.getType() == 17) {
               this.openPreviousDocument();
               event.setResultCode(20);
               event.setResult("Doc " + this.getDocIndex() + " of " + this.getNumDocs());
            } else if (event.getType() == 18) {
               this.openFirstDocument();
               event.setResultCode(20);
               event.setResult("Doc " + this.getDocIndex() + " of " + this.getNumDocs());
            } else if (event.getType() == 19) {
               this.openLastDocument();
               event.setResultCode(20);
               event.setResult("Doc " + this.getDocIndex() + " of " + this.getNumDocs());
            } else if (event.getType() == 20) {
               this.openDoc(event.getIntArg());
            }

            // Type 11 runs script text directly. A handler of "*" routes it to onScript, anything
            // else to callCustomJSFunction. It returns before any other dispatch.
            if (event.getType() == 11) {
               boolean wildcardHandler = false;
               if (this.eventHandler != null && this.eventHandler.equals("*")) {
                  wildcardHandler = true;
               }

               if (wildcardHandler) {
                  this.onScript(event.getStringArg());
               } else {
                  this.callCustomJSFunction(event.getStringArg());
               }

               return result;
            } else if (this.eventHandler == null && this.serverEventHandler == null && this.eventHandlerParam == null && this.imageParam == null) {
               return result;
            } else if (this.eventHandler == null && this.serverEventHandler == null && this.eventHandlerParam != null && this.imageParam == null) {
               return "Javascript event handler has not been defined";
            } else if (this.eventHandler == null && this.serverEventHandler == null && this.imageParam == null) {
               return result;
            } else {
               // Without a MayScript parameter, dispatch stops unless an image click URL is set
               // and the event is not type 23. With the parameter present but scripting disabled,
               // dispatch always stops.
               if (this.mayScript == null) {
                  if (this.imageParam == null || event.getType() == 23) {
                     result = "The MayScript tag needs to be included in your HTML, and set to a value of 'TRUE' for your EventHandler to work (" + this.eventHandler + ").";
                     jiLogManager.logText(this.logName, result);
                     return result;
                  }
               } else if (!this.isScriptEnabled()) {
                  result = "The MayScript tag needs to be set to a value of 'TRUE' for your EventHandler to work (" + this.eventHandler + ").";
                  jiLogManager.logText(this.logName, result);
                  return result;
               }

               // Server forwarding skips types 34, 44 and 45. When an accept table exists, only
               // types listed in it (keyed by their decimal text) are forwarded. The event is
               // queued as DocEvent 174 on the dispatcher created by ensureHelper, not handled
               // here.
               if (this.serverEventHandler != null && event.getType() != 34 && event.getType() != 44 && event.getType() != 45 && (this.eventAcceptTable == null || this.eventAcceptTable != null && this.eventAcceptTable.contains((Object)("" + event.getType())))) {
                  this.ensureHelper();
                  this.eventDispatcher.enqueue(new DocEvent(174, event, this.serverEventHandler));
               }

               if (this.eventHandler != null) {
                  boolean propagate = false;
                  // Only event types listed in the filter table, keyed by decimal text, reach the
                  // page handler. Without a table, none do.
                  if (this.eventFilterTable != null && this.eventFilterTable.get("" + event.getType()) != null) {
                     propagate = true;
                  }

                  if (jiLogManager.isTrace(31)) {
                     jiLogManager.logText(this.logName, this.openCompleted + ">JS: Event propogate = " + propagate + ", event = " + event);
                  }

                  if (propagate) {
                     String text = event.getStringArg();
                     // Example: it's becomes it\'s, and a line break becomes \n, so the text can
                     // sit inside a quoted script string.
                     if (this.document.canEdit(DocumentParameters.ESCAPE_JS_STRINGS)) {
                        text = GeneralUtil.replaceText(text, "'", "\\'");
                        text = GeneralUtil.replaceText(text, "\n", "\\n");
                     }

                     Object[] args;
                     // JSON mode adds the event's JSON as a third handler argument.
                     if (this.document.canEdit(DocumentParameters.JSON_EVENT_HANDLER)) {
                        String json = event.getJsonArg();
                        args = new Object[3];
                        args[2] = json;
                        if (jiLogManager.isTrace(31)) {
                           jiLogManager.logText(this.logName, this.openCompleted + ">JS: JSON event handler chosen; third parameter = " + args[2]);
                        }
                     } else {
                        args = new Object[2];
                     }

                     args[0] = new Integer(event.getType());
                     args[1] = text;
                     // New-window events other than type 23 get " (NW)" appended, with null text
                     // treated as empty. For example, "abc" becomes "abc (NW)".
                     if (event.isNewWindow() && event.getType() != 23) {
                        if (args[1] == null) {
                           args[1] = "";
                        }

                        args[1] = (String)args[1] + " (NW)";
                     }

                     // The handler's return value becomes this method's result.
                     result = this.callEventHandler(this.eventHandler, args, event.getType());
                  }
               }

               // Image click URLs ignore types 23, 44 and 45. By default, type 7 triggers. When
               // eventFilterParam is true, type 8 triggers instead.
               if (this.imageParam != null && event.getType() != 23 && event.getType() != 44 && event.getType() != 45) {
                  boolean defaultTrigger = true;
                  boolean triggered = false;
                  if (this.eventFilterParam != null) {
                     defaultTrigger = !parseBooleanParam(this.eventFilterParam);
                  }

                  if (defaultTrigger) {
                     if (event.getType() == 7) {
                        triggered = true;
                     }
                  } else if (event.getType() == 8) {
                     triggered = true;
                  }

                  if (triggered) {
                     String targetType = event.getTargetType();
                     if (targetType != null && targetType.toLowerCase().equals("image")) {
                        boolean keyMatches = true;
                        // Only the first character of imageTypeParam is compared to the event's
                        // key, in both lower and upper case. A match also calls releaseEvents.
                        if (this.imageTypeParam != null) {
                           char[] lower = this.imageTypeParam.toLowerCase().toCharArray();
                           keyMatches = false;
                           if (event.getCharKey() == lower[0]) {
                              keyMatches = true;
                           }

                           char[] upper = this.imageTypeParam.toUpperCase().toCharArray();
                           if (event.getCharKey() == upper[0]) {
                              keyMatches = true;
                           }

                           if (keyMatches) {
                              GeneralUtil.releaseEvents();
                           }
                        }

                        if (keyMatches) {
                           // The URL is resolved against the code base before the placeholders are
                           // filled, then spaces are encoded. For example, "click?x=<x>&y=<y>"
                           // with x 10 and y 20 becomes "click?x=10&y=20". <fo> receives only the
                           // file name of the form object.
                           String clickTemplate = new String(this.imageParam);
                           String serverUrl = GeneralUtil.getUrlObject(this.getCodeBase(), clickTemplate, this.logName).toString();
                           serverUrl = GeneralUtil.replaceText(serverUrl, "<x>", "" + event.getX());
                           serverUrl = GeneralUtil.replaceText(serverUrl, "<y>", "" + event.getY());
                           serverUrl = GeneralUtil.replaceText(serverUrl, "<r>", "" + event.getRotation());
                           serverUrl = GeneralUtil.replaceText(serverUrl, "<f>", "" + event.getFormObject());
                           serverUrl = GeneralUtil.replaceText(serverUrl, "<fo>", "" + FilePath.fileName(event.getFormObject().toString()));
                           serverUrl = GeneralUtil.replaceText(serverUrl, "<z>", "" + event.getZ());
                           serverUrl = GeneralUtil.encodeFormSpaces(serverUrl, this.logName);
                           if (jiLogManager.isTrace(11)) {
                              jiLogManager.logText(this.logName, "Server object = " + serverUrl);
                           }

                           // The variant with clickTarget passes it as the target for opening the
                           // URL.
                           if (this.clickTarget != null) {
                              Environment.openClickUrl(new URL(serverUrl), this.clickTarget, this.document, null, this.logName, "AppletOpenOnClick1");
                           } else {
                              Environment.openClickUrl(new URL(serverUrl), this.document, null, this.logName, "AppletOpenOnClick2");
                           }
                        }
                     }
                  }
               }

               return result;
            }
         } catch (Exception e) {
            result = e.toString();
            e.printStackTrace();
            return result;
         }
      }
   }
}
