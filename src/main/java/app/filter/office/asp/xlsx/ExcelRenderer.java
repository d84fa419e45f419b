/*
 * Specialises DocumentRenderer for spreadsheets: it fixes the target class and the "[MSExcel] "
 * log prefix, and then pushes display settings to the target. The constructor sends gridline,
 * sheet view and hidden-cell flags, plus forced page mode when it is requested. It then sends the
 * maximum sheet view size and the debug flag, both read from ConfigStore. The remaining methods
 * forward sheet, page and layout queries through the inherited proxy. Integer and Double results
 * map null to -1, while the boolean queries map null to a fixed default.
 */
package app.filter.office.asp.xlsx;

import com.renririx.io.api.StreamUtilities;
import com.renririx.util.api.MultiFormatImageDecoder;
import com.renririx.util.api.StatusListener;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.InputStream;

import app.awt.LongPoint;
import app.document.DocumentFlags;
import app.filter.office.DocumentRenderer;
import app.util.ConfigStore;
import ji.fileio.AppletBounds;
import ji.fontfinder.JavaFontFinder;
import ji.logging.jiLogger;

public class ExcelRenderer extends DocumentRenderer {

	private AppletBounds pageLayout = null;

	/**
	 * The superclass constructor must finish first, because every setting below is sent through
	 * the proxy it creates.
	 */
	public ExcelRenderer(String name, MultiFormatImageDecoder imageDecoder, StreamUtilities streamUtilities, jiLogger logger, StatusListener statusListener, JavaFontFinder fontFinder, boolean showGridlines, boolean sheetViewMode, boolean showHiddenCells, boolean forcePageMode) throws Exception {

		super("com.renririx.asposecells.api.ExcelRenderer", "Excel renderer", name, imageDecoder, streamUtilities, logger, "[MSExcel] ", statusListener, fontFinder);

		if (proxy == null) {
			logMessage("Unable to create Excel renderer 3");
			throw new Exception("Unable to create Excel renderer 3");
		}

		logMessage("Setting show gridlines: " + showGridlines);
		proxy.invokeByName1("setShowGridlines", new Boolean(showGridlines));

		logMessage("Setting sheet view mode: " + sheetViewMode);
		proxy.invokeByName1("setSheetViewMode", new Boolean(sheetViewMode));

		logMessage("Setting show hidden cells: " + showHiddenCells);
		proxy.invokeByName1("setShowHiddenCells", new Boolean(showHiddenCells));

		// Forced page mode is sent only when it is requested; false leaves the target's own
		// setting in place.
		if (forcePageMode) {
			logMessage("Setting forced page mode: true");
			proxy.invokeByName1("setForcedPageMode", new Boolean(true));
		}

		// The sheet view size limits are read from ConfigStore under this renderer's name.
		double shvHeight = ConfigStore.getDouble(name, DocumentFlags.SHEET_VIEW_MAX_HEIGHT);
		logMessage("Setting maximum height for sheet view mode: " + shvHeight);
		proxy.invokeByName1("setMaxSheetViewHeight", new Double(shvHeight));

		double shvWidth = ConfigStore.getDouble(name, DocumentFlags.SHEET_VIEW_MAX_WIDTH);
		logMessage("Setting maximum width for sheet view mode : " + shvWidth);
		proxy.invokeByName1("setMaxSheetViewWidth", new Double(shvWidth));
		
		boolean debugOn = ConfigStore.getBoolean(DocumentFlags.DEBUG_FLAG, name);
		logMessage("Setting debug mode : " + debugOn);
		proxy.invokeByName1("setDebug", new Boolean(debugOn));
		
	}

	@Override
	public int convert(InputStream stream, String requestLdId) throws Exception {

		Integer integ = (Integer) proxy.invokeByName1(requestLdId, stream);

		if (integ == null) {
			return -1;
		} else {
			return integ.intValue();
		}
	}

	/**
	 * Calls the target's showHiddenCells with no arguments and returns its Integer result, or -1
	 * when that result is null.
	 */
	public int getShowHiddenCells() throws Exception {
		Integer integ = (Integer) proxy.invokeNoArgsByName("showHiddenCells");

		if (integ == null) {
			return -1;
		} else {
			return integ.intValue();
		}
	}

	/**
	 * These setters let the flags sent by the constructor be changed later. Each returns the
	 * target's Integer status, or -1 when the target returns null.
	 */
	public int setShowGridlines(boolean sg) throws Exception {
		Integer integ = (Integer) proxy.invokeByName1("setShowGridlines", new Boolean(sg));

		if (integ == null) {
			return -1;
		} else {
			return integ.intValue();
		}

	}

	public int setSheetViewMode(boolean svm) throws Exception {
		Integer integ = (Integer) proxy.invokeByName1("setSheetViewMode", new Boolean(svm));

		if (integ == null) {
			return -1;
		} else {
			return integ.intValue();
		}
	}

	public int setShowHiddenCells(boolean shc) throws Exception {
		Integer integ = (Integer) proxy.invokeByName1("setShowHiddenCells", new Boolean(shc));

		if (integ == null) {
			return -1;
		} else {
			return integ.intValue();
		}
	}

	public int hideHiddenCells() throws Exception {
		Integer integ = (Integer) proxy.invokeNoArgsByName("hideHiddenCells");

		if (integ == null) {
			return -1;
		} else {
			return integ.intValue();
		}
	}

	/**
	 * Calls the target's renderExcel with the sheet index, rectangle, page number and clip flag,
	 * with the ints and the boolean boxed. A null result maps to -1.
	 */
	public int renderSheet(Graphics2D g, int sheet, Rectangle r, int pageNum, boolean clipPage) throws Exception {
		Integer integ = (Integer) proxy.invokeByName5("renderExcel", g, new Integer(sheet), r, new Integer(pageNum), new Boolean(clipPage));

		if (integ == null) {
			return -1;
		} else {
			return integ.intValue();
		}
	}

	/**
	 * Returns the target's String unchanged, so the result can be null.
	 */
	public String getSheetName(int i) throws Exception {
		String integ = (String) proxy.invokeByName1("getSheetName", new Integer(i));

		return integ;
	}

	@Override
	public int blockForPage(int pageIndex) throws Exception {
		Integer integ = (Integer) proxy.invokeByName1("blockForPage", new Integer(pageIndex));

		if (integ == null) {
			return -1;
		} else {
			return integ.intValue();
		}
	}

	@Override
	public int getPageCount() throws Exception {
		Integer integ = (Integer) proxy.invokeNoArgsByName("getPageCount");

		if (integ == null) {
			return -1;
		} else {
			return integ.intValue();
		}
	}

	public int getSheetCount() throws Exception {
		Integer integ = (Integer) proxy.invokeNoArgsByName("getSheetCount");

		if (integ == null) {
			return -1;
		} else {
			return integ.intValue();
		}
	}

	/**
	 * Sheet sizes come back as Double; null gives -1.
	 */
	public double getSheetWidth(int sheetNum) throws Exception {
		Double masterWidth = (Double) proxy.invokeByName1("getSheetWidth", new Integer(sheetNum));
		
		if (masterWidth == null){
			return -1;
		} else {
			return masterWidth.doubleValue();
		}
	}
	
	public double getSheetHeight(int sheetNum) throws Exception {
		Double masterHeight = (Double) proxy.invokeByName1("getSheetHeight", new Integer(sheetNum));
		
		if (masterHeight == null){
			return -1;
		}else {
			return masterHeight.doubleValue();
		}
	}
	
	public int getFirstPageForSheet(int sheetNum) throws Exception {
		Integer firstPageNum = (Integer) proxy.invokeByName1("getFirstPageForSheet", new Integer(sheetNum));
		
		if (firstPageNum == null){
			return -1;
		} else {
			return firstPageNum.intValue();
		}
	}
	
	public int getSheetForPage(int pageIndex) throws Exception {
		Integer sheetIndex = (Integer) proxy.invokeByName1("getSheetForPage", new Integer(pageIndex));
		
		if (sheetIndex == null){
			return -1;
		} else {
			return sheetIndex.intValue();
		}
	}
	
	public String getSheetLayoutForPage(int pageIndex, int pageCount)throws Exception{
		// Unlike the other forwarders, this one goes through invokeByName2Rethrow, and the String
		// result is passed back unchanged.
		return (String)proxy.invokeByName2Rethrow("getSheetLayoutForPage", new Integer(pageIndex), new Integer(pageCount));
	}

	public Rectangle getPageBoundaries(int paperSize, int pageInSheet, int pageWidth) throws Exception {
		// The reflective name is spelled getPageBoundries; changing the string would change which
		// target method is looked up. The Rectangle result can be null.
		return (Rectangle) proxy.invokeByName3("getPageBoundries", new Integer(paperSize), new Integer(pageInSheet), new Integer(pageWidth));
	}

	public int getSheetPageCount(int sheetIndex) throws Exception {
		Integer integ = (Integer) proxy.invokeByName1("getSheetPageCount", new Integer(sheetIndex));
		if (integ == null) {
			return -1;
		} else {
			return integ.intValue();
		}
	}

	public int getPageForCoordinate(int sheet, long xCoord, long yCoord, int paperSize) throws Exception {
		// The coordinates are boxed as Long and the sheet and paper size as Integer, and a null
		// result maps to -1.
		Integer integ = (Integer)proxy.invokeByName4("getPageForCoordinate",new Integer(sheet),new Long(xCoord),new Long(yCoord),new Integer(paperSize));
		if (integ == null) {
			return -1;
		} else {
			return integ.intValue();
		}
	}	
	
	// Checks if hidden cells are present.
	public boolean isHiddenCellsPresent() throws Exception {
		// A null answer counts as no hidden cells present.
		Boolean resp = (Boolean) this.proxy.invokeNoArgsByName("isHiddenCellsPresent");
		if (resp != null) {
			return resp.booleanValue();
		} else {
			return false;
		}
	}
	
	public boolean isForcedPageMode()throws Exception {
		Boolean resp = (Boolean) this.proxy.invokeNoArgsByName("isForcedPageMode");
		if (resp != null) {
			return resp.booleanValue();
		} else {
			return false;
		}
	}
	
	/**
	 * Unlike the other boolean queries, a null answer defaults to true here.
	 */
	public boolean isSheetViewMode() throws Exception {
		Boolean resp = (Boolean) this.proxy.invokeNoArgsByName("isSheetViewMode");
		if (resp != null) {
			return resp.booleanValue();
		} else {
			return true;
		}
	}
	
	public LongPoint getHiddenCellAdjustment(int sheetIndex, LongPoint boundsOffset, int paperSize) throws Exception{
		// The offset's long coordinates are cast to int for the Point argument, so they must fit
		// in int range. The Point returned by the target is wrapped in a new LongPoint.
		Point resp = (Point) proxy.invokeByName3("getHiddenCellAdjustment", new Integer(sheetIndex), 
				new Point((int) boundsOffset.x, (int) boundsOffset.y), new Integer(paperSize));
		
		return new LongPoint(resp);
		
	}

}
