package app.applet;

import java.awt.Point;
import java.awt.Rectangle;
import java.net.URL;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.util.ConfigStore;
import app.util.GeneralUtil;
import ji.v1base.jiAppletContainer;
import ji.v1event.AppEventSink;

import valritor.logging.jiLogManager;
import valritor.logging.jiTraceParameterProvider;
import valritor.util.AppletCallback;

// Scripting-facing accessors that forward view, find, rotation, magnifier and PDF settings
// to the document viewer.
public class jiApplet extends jiAppletContainer implements AppEventSink, AppletCallback, jiTraceParameterProvider {

	/**
	 * This stays null until a viewer is attached. Each accessor checks isViewerReady before it
	 * touches it.
	 */
	private DocumentViewer document = null;

	private String baseFilename = null;
	private String[] names = null;

	private String[] altNames = null;
	private String edition = null;
	// Rotations collected by setRotationArray and handed to the viewer by applyRotationArray
	int[] rotations = null;

	private boolean traceEnabled = false;
	private String[] extraArgs;

	private String[] extraNames;
	String logName = null;

	public void setHyperlink(String address, boolean sameWindow) {
		// Every entry point logs only when trace level 31 is on. Each line is prefixed with
		// traceEnabled and ">JS:".
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setHyperlink(" + address + ", " + sameWindow + ")");
		if (isViewerReady()) {
			// The address is resolved against the code base. An address that does not resolve is
			// ignored, and no link is opened.
			Object lurl = GeneralUtil.resolveUrl(getCodeBase(), address, logName);
			if (lurl != null)
				document.openLink((URL) lurl, getAppletContext(), sameWindow);
		}
	}

	public String getSelection() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getSelection()");
		String sretval = "";
		try {
			if (isViewerReady()) {
				// Pages are reported 1-based and comma-separated, so {true, false, true} gives
				// "1,3". The result is empty when nothing is selected or the viewer is not ready.
				// An exception inside the loop returns whatever was built so far.
				boolean[] allSelected = document.getSelectedPages();
				if (allSelected != null) {
					for (int idx = 0; idx < allSelected.length; idx++) {
						if (allSelected[idx]) {
							if (sretval.length() > 0)
								sretval += ",";
							sretval += (idx + 1);
						}
					}
				}
			}
		} catch (Exception exx) {
		}
		return sretval;
	}

	public void clearHyperlink() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: clearHyperlink()");

		if (isViewerReady())
			document.openLink((URL) null, getAppletContext(), false);
	}

	public void invert() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: invert()");
		if (isViewerReady())
			document.setInverted(!document.isInverted());
	}

	public void setInverted(boolean invert) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setInverted()");
		if (isViewerReady())
			document.setInverted(invert);
	}

	public boolean isInverted() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isInverted()");
		if (isViewerReady())
			return document.isInverted();
		return false;
	}

	public void toggleAdjustTool() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: toggleAdjustTool()");
		if (isViewerReady())
			document.toggleSelectionAt(new Point(0, 0));
	}

	public boolean isAdjustToolVisible() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isAdjustTool()");
		if (isViewerReady())
			return document.isInSelectionMode();
		return false;
	}

	public void setAdjustToolVisible(boolean makeVisible) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setAdjustToolVisible(" + makeVisible + ")");
		if (isViewerReady())
			document.setSelectionAt(makeVisible, new Point(0, 0));
	}

	public void setEnhance(boolean sEnhance) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setEnhance(" + sEnhance + ")");
		if (isViewerReady())
			document.setViewModeFromFlag(sEnhance);
	}

	public boolean isEnhance() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isEnhance()");
		if (isViewerReady())
			return document.isPageMode();
		return false;
	}

	/**
	 * Values are clamped to 0..3 before use, so 7 becomes 3 and -5 becomes 0. A -1 keeps the mode
	 * enabled at level 0 only while refreshAfterScriptCall is set; without that flag -1 turns the
	 * mode off.
	 */
	public void setEnhanceMode(int viewModeValue) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setEnhance(" + viewModeValue + ")");
		if (isViewerReady()) {
			boolean haveValue = false;
			boolean lpublicMode = ConfigStore.getBoolean(DocumentParameters.refreshAfterScriptCall, logName);
			if (lpublicMode && viewModeValue == -1)
				haveValue = true;
			if (viewModeValue < 0)
				viewModeValue = 0;
			if (viewModeValue > 3)
				viewModeValue = 3;
			if (haveValue || viewModeValue != 0) {
				document.setViewMode(true, viewModeValue);
			} else {
				document.setViewMode(false, 0);
			}
		}
		// This refresh check runs outside the isViewerReady block.
		if (ConfigStore.getBoolean(DocumentParameters.refreshAfterScriptCall, logName)) {
			document.refreshDocument();
			if (jiLogManager.isTrace(31))
				jiLogManager.logText(logName, traceEnabled + ">JS: setEnhance(" + viewModeValue + ") finished");
		}
	}

	public int getEnhanceMode() {
		int sretval = 0;
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getEnhanceMode()");
		if (isViewerReady()) {
			if (document.isPageMode()) {
				sretval = document.getViewMode();
				// A -1 is reported for page mode at level 0 while refreshAfterScriptCall is set,
				// which matches the -1 accepted by setEnhanceMode.
				if (ConfigStore.getBoolean(DocumentParameters.refreshAfterScriptCall, logName) && sretval == 0) {
					sretval = -1;
				}
			} else
				sretval = 0;
		} else
			sretval = 1;
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getEnhanceMode() returning " + sretval);
		return sretval;
	}

	public void setFlip(int flipValue) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setFlip(" + flipValue + ")");
		if (isViewerReady())
			document.setOrientation(flipValue);
	}

	public int getFlip() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getFlip()");
		if (isViewerReady())
			return document.getOrientation();
		return 0;
	}

	public void setDocumentId(String docId) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setDocumentId(" + docId + ")");
		if (isViewerReady())
			document.setFilterText(docId);
	}

	public String getDocumentId() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getDocumentId()");
		if (isViewerReady())
			return document.getFilterText();
		return "";
	}

	public void setAllowTextRubberband(boolean allowTextSelect) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setAllowTextRubberband(" + allowTextSelect + ")");
		if (isViewerReady())
			document.setPropertyFlag(DocumentParameters.allowTextRubberband, allowTextSelect);
	}

	public void setShowExternalEmailImages(boolean noImagesFromEmail) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setShowExternalEmailImages(" + noImagesFromEmail + ")");
		// The flag is passed through unchanged and is not inverted.
		if (isViewerReady())
			document.setNotifyState(noImagesFromEmail);
	}
	
	public void setRotationAll(int sRotation) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setRotationAll(" + sRotation + ")");
		if (isViewerReady())
			document.selectAnnotation(sRotation);
	}
	public void setRotation(int sRotation) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setRotation(" + sRotation + ")");
		if (isViewerReady())
			document.selectPage(sRotation);
	}
	
	public final void setShowAnnotations(boolean sHiliteAll) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setShowAnnotations(" + sHiliteAll + ")");
		if (isViewerReady())
			document.setDoubleSided(sHiliteAll);
	}

	public final boolean isShowAnnotations() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isShowAnnotations()");
		if (isViewerReady())
			return document.hasDuplex();
		// Before the viewer is ready this reports true. isPrintDialog does the same.
		return true;
	}

	public void initializeRotationArray(int count) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: initializeRotationArray(" + count + ")");
		if (isViewerReady()) {
			try {
				// A negative count throws, and the exception is swallowed, so the earlier array,
				// or null, stays in place.
				rotations = new int[count];
			} catch (Exception arayex) {
			}
		}
	}

	/**
	 * pageId is a 0-based index into the array made by initializeRotationArray. The method returns
	 * false when no array exists, when the index is past the end, or when a negative index throws;
	 * the throw is logged.
	 */
	public boolean setRotationArray(int rotation, int pageId) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setRotation(" + rotation + "," + pageId + ")");
		boolean sretval = false;
		if (isViewerReady()) {
			try {
				if (rotations != null && rotations.length > pageId) {
					rotations[pageId] = rotation;
					sretval = true;
				}
			} catch (Exception exx) {
				jiLogManager.logText(logName, "Could not set rotation for " + pageId + " because " + exx.toString());
			}
		}
		return sretval;
	}

	/**
	 * This checks only that document is non-null, not isViewerReady. An empty or missing array is
	 * skipped. Slots never set stay 0, and the array is kept after it is handed over.
	 */
	public void applyRotationArray() {
		try {
			if (rotations != null && rotations.length > 0) {
				if (document != null) {
					document.setSelectedItems(rotations);
				}
			}
		} catch (Exception exx1) {
		}
	}

	public int getRotation() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getRotation()");
		int sretval = 0;
		if (isViewerReady()) {
			sretval = document.getSequence();
		}
		return sretval;
	}
	
	public final int getRotationTransformation(int srotation) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getRotationTransformation()");
		int sretval = 0;
		if (isViewerReady()) {
			// The argument is passed to getDisplayWidth, and the result is 0 before the viewer is
			// ready.
			sretval = document.getDisplayWidth(srotation);
		}
		return sretval;
	}
	public final void rotateClockwise() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: rotateClockwise()");
		if (isViewerReady()) {
			// The angle is not normalised here, so 270 is passed on as 360 and, in the other
			// direction, 0 becomes -90.
			document.selectPage(document.getSequence() + 90);
		}
	}
	public final void rotateAnticlockwise() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: rotateAnticlockwise()");
		if (isViewerReady())
			document.selectPage(document.getSequence() - 90);
	}
	
	public final void rotateCounterclockwise() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: rotateCounterclockwise()");
		// This delegates to rotateAnticlockwise, so two trace lines are written for one call.
		rotateAnticlockwise();
	}
	public final void rotate180() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: rotate180()");
		if (isViewerReady())
			document.goToEnd();
	}
	public void setScale(int scaleFactor) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setScale(" + scaleFactor + ")");
		if (isViewerReady()) {
			// Script scale 1 selects 1, 2 selects 0, and any other value selects 2. getScale maps
			// 1 back to 1, 0 back to 2 and everything else to 0.
			switch (scaleFactor) {
				case 1 :
					document.gotoPage(1);
					break;
				case 2 :
					document.gotoPage(0);
					break;
				default :
					document.gotoPage(2);
					break;
			}
			if (ConfigStore.getBoolean(DocumentParameters.refreshAfterScriptCall, logName)) {
				document.refreshDocument();
				if (jiLogManager.isTrace(31))
					jiLogManager.logText(logName, traceEnabled + ">JS: setScale(" + scaleFactor + ") finished");
			}
		}
	}

	public int getScale() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getScale()");
		if (isViewerReady()) {
			int nsretval = document.getRotation();
			if (nsretval == 1)
				return 1;
			if (nsretval == 0)
				return 2;
			return 0;
		}
		return 0;
	}

	public void setView(int viewMode) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setView(" + viewMode + ")");
		if (isViewerReady()) {
			// Script view numbers map to layout modes as 0->0, 1->6, 2->5, 3->1, 4->3, 5->2 and
			// 6->4. Other values are ignored, and getView holds the inverse table, so change both
			// together.
			switch (viewMode) {
				case 0 :
					document.setLayoutMode(0);
					break;
				case 1 :
					document.setLayoutMode(6);
					break;
				case 2 :
					document.setLayoutMode(5);
					break;
				case 3 :
					document.setLayoutMode(1);
					break;
				case 4 :
					document.setLayoutMode(3);
					break;
				case 5 :
					document.setLayoutMode(2);
					break;
				case 6 :
					document.setLayoutMode(4);
					break;
			}
		}
	}

	public void findMultiple(String[] searchWords, boolean matchCase, boolean useRegex) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: findMultiple("
				+ searchWords + ", " + matchCase + ", " + useRegex + ")");

		if (isViewerReady()) {
			// The query is built from the non-null words, each followed by a space. For example,
			// {"a b", "c"} becomes "a b" in quotes, then c, with a trailing space. A null array
			// still runs a search with an empty query.
			StringBuffer fsb = new StringBuffer();
			if (searchWords != null) {
				for (int idx = 0; idx < searchWords.length; idx++) {
					if (searchWords[idx] != null) {
						// Only words that contain a space are quoted. A match with indexOf(" ")
						// means the word has at least one character, so the charAt checks that
						// follow cannot go out of range.
						if (searchWords[idx].indexOf(" ") > -1) {
							if (searchWords[idx].indexOf("\"") > -1) {
								// A spaced word that already starts and ends with a quote is
								// passed through unchanged.
								if (searchWords[idx].charAt(0) == '"' && searchWords[idx].charAt(searchWords[idx].length() - 1) == '"') {
									fsb.append(searchWords[idx]);
								} else {
									fsb.append('"');
									fsb.append(searchWords[idx].replaceAll("\"", "\\\""));
									fsb.append('"');
								}
							} else {
								fsb.append('"');
								fsb.append(searchWords[idx]);
								fsb.append('"');
							}
						} else {
							fsb.append(searchWords[idx]);
						}
						fsb.append(' ');
					}
				}
			}
			// The last argument is true here and false in find.
			document.search(fsb.toString(), matchCase, useRegex, true);
		}
	}

	public void find(String toFind, boolean matchCase, boolean useRegex) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: find("
				+ toFind + ", " + matchCase + ", " + useRegex + ")");

		if (isViewerReady())
			document.search(toFind, matchCase, useRegex, false);
	}

	public void clearFindResults() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: clearFindResults()");
		if (isViewerReady()) {
			// The search index is read after the results are cleared and is passed back with the
			// mode switched off. cancelFind skips that second step.
			document.clearSearchResults();
			document.setModeAndRefresh(false, document.getSearchIndex());
		}
	}

	public void cancelFind() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: cancelFind()");
		if (isViewerReady())
			document.clearSearchResults();
	}
	public void nextFindResult() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: nextFindResult()");

		if (isViewerReady()) {
			// Both calls run, second argument true and then false. prevFindResult makes the same
			// pair with the first argument true.
			document.navigateNext(false, true);
			document.navigateNext(false, false);
		}
	}

	public void prevFindResult() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: prevFindResult()");
		if (isViewerReady()) {
			document.navigateNext(true, true);
			document.navigateNext(true, false);
		}
	}

	public int getView() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getView()");
		if (isViewerReady()) {
			// This is the inverse of the setView table, so a layout of 1 reads back as view 3. Any
			// layout not listed, and a viewer that is not ready, read back as 0.
			switch (document.getCurrentPage()) {
				case 1 :
					return 3;
				case 2 :
					return 5;
				case 3 :
					return 4;
				case 4 :
					return 6;
				case 5 :
					return 2;
				case 6 :
					return 1;
			}
		}
		return 0;
	}

	public void setScrollbars(boolean visible) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setScrollbars(" + visible + ")");
		if (isViewerReady())
			document.setZoomLock(visible);
	}

	public boolean isScrollbars() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isScrollbars()");
		if (isViewerReady())
			return document.hasSelection();
		return false;
	}

	public void setDraggingEnabled(boolean draggingEnabled) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setDraggingEnabled(" + draggingEnabled + ")");
		if (isViewerReady())
			document.setEditable(draggingEnabled);
	}

	public boolean isDraggingEnabled() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isDraggingEnabled()");
		if (isViewerReady())
			return document.isRecalcNeeded();
		return false;
	}

	public void setAreaZoomEnabled(boolean areaSelectEnabled) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setAreaZoomEnabled(" + areaSelectEnabled + ")");
		if (isViewerReady())
			document.setSelecting(areaSelectEnabled);
	}

	public boolean isAreaZoomEnabled() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isAreaZoomEnabled()");
		if (isViewerReady())
			return document.canZoomArea();
		return false;
	}

	public void setAreaZoom(boolean areaZoom) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setAreaZoom(" + areaZoom + ")");
		if (isViewerReady())
			document.setSmoothing(areaZoom);
	}
	public final void toggleAreaZoom() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: toggleAreaZoom()");
		if (isViewerReady())
			document.toggleSmoothing();
	}


	public boolean isAreaZoom() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isAreaZoom()");
		if (isViewerReady())
			return document.isZoomAreaSelected();
		return false;
	}

	public String getStates() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getStates()");
		if (isViewerReady())
			return document.getStateString();
		return "";
	}

	public void setStates(String modeString) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setStates(" + modeString + ")");
		if (isViewerReady()) {
			document.setStates(modeString);
			// With refreshAfterScriptCall set, the finished line is logged both here and after the
			// block.
			if (ConfigStore.getBoolean(DocumentParameters.refreshAfterScriptCall, logName)) {
				document.refreshDocument();
				if (jiLogManager.isTrace(31))
					jiLogManager.logText(logName, traceEnabled + ">JS: setStates(" + modeString + ") finished");
			}

		}
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setStates(" + modeString + ") finished");
	}

	public void setStatusBar(boolean setVisible) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setStatusBar(" + setVisible + ")");
		if (isViewerReady())
			document.setZoomDeferred(setVisible);

	}
	public boolean isStatusBar() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isStatusBar()");
		if (isViewerReady())
			return document.isAnnotateFlag();
		return false;
	}

	public void setPrinter(String printer) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setPrinter(" + printer + ")");

		if (isViewerReady())
			document.loadWithKeys(DocumentParameters.printerName, printer);
	}

	public void setPrintDialog(boolean sPrintDialog) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setPrintDialog(" + sPrintDialog + ")");

		if (isViewerReady())
			document.setPropertyFlag(DocumentParameters.printDialog, sPrintDialog);
	}

	public boolean isPrintDialog() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isPrintDialog()");

		if (isViewerReady())
			return document.isPrintable();
		// The default is true, unlike most of the boolean getters here.
		return true;
	}

	public void toggleMagnifier() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: toggleMagnifier()");
		if (isViewerReady())
			document.setMagnifierEnabled(!document.isMagnifierOn());
	}
	public void setMagnifier(boolean setVisible) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setMagnifier(" + setVisible + ")");
		if (isViewerReady()) {
			// The externalMagnifier flag is set before the state so that the state change sees the
			// flag. setMagnifierInternal makes the same pair with false.
			document.setPropertyFlag(DocumentParameters.externalMagnifier, true);
			document.setMagnifierState(setVisible, true);
		}
	}
	public boolean isMagnifier() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isMagnifier()");
		if (isViewerReady())
			return document.isMagnifierOn();
		return false;
	}
	public void setMagnifierInternal(boolean setVisible) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setMagnifierInternal(" + setVisible + ")");
		if (isViewerReady()) {
			document.setPropertyFlag(DocumentParameters.externalMagnifier, false);
			document.setMagnifierState(setVisible, false);
		}
	}
	public void setMagFactor(int magFactor) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setMagFactor(" + magFactor + ")");
		if (isViewerReady()) {
			document.setMagFactor(magFactor);
		}
	}
	public int getMagFactor() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getMagFactor()");
		if (isViewerReady()) {
			return document.getMagnificationFactor();
		}
		return 0;
	}
	public void setMagBounds(int sx, int sy, int sw, int sh) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setMagBounds(" + sx + ", " + sy + ", " + sw + ", " + sh + ")");
		if (isViewerReady()) {
			document.setMagBounds(new Rectangle(sx, sy, sw, sh));
		}
	}
	public void setPDFPixelDepth(int pdfPixelDepth) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setPDFPixelDepth(" + pdfPixelDepth + ")");
		if (isViewerReady()) {
			document.setPdfPixelDepth(pdfPixelDepth);
		}
	}
	public int getPDFPixelDepth() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getPDFPixelDepth()");
		if (isViewerReady()) {
			return document.getPdfPixelDepth();
		} else {
			// Before the viewer is ready, the PDF getters return the GeneralUtil defaults instead
			// of 0.
			return GeneralUtil.defaultPdfPixelDepth;
		}
	}
	public void setPDFResolution(int pdfResolution) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setPDFResolution(" + pdfResolution + ")");
		if (isViewerReady()) {
			document.setPdfResolution(pdfResolution);
		}
	}
	public int getPDFResolution() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getPDFResolution()");
		if (isViewerReady())
			return document.getPdfResolution();
		else
			return GeneralUtil.defaultPdfResolution;
	}
	public void setAutoLimitPDFResolution(boolean value) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setAutoLimitPDFResolution(" + value + ")");
		if (isViewerReady()) {
			document.setAutoLimitPdfResolution(value);
		}
	}
	public final boolean isAutoLimitPDFResolution() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isAutoLimitPDFResolution()");
		if (isViewerReady())
			return document.isAutoLimitPdfResolution();
		return GeneralUtil.defaultAutoLimitPdfResolution;
	}
	public final void setAutoLimitPDFMemoryValue(int value) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setAutoLimitPDFMemoryValue(" + value + ")");
		if (isViewerReady()) {
			document.setAutoLimitPdfMemory(value);
		}
	}

}
