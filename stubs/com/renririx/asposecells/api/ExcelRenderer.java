/*
 * Stand-in for com.renririx.asposecells.api.ExcelRenderer of the Office renderer jar (outside
 * code, created by class name by app.filter.office.asp.xlsx.ExcelRenderer and driven by method
 * name). It reads the cell values of each sheet of an XLSX workbook, one line a row, and lays
 * them out on US Letter pages as the Word stand-in lays out paragraphs (see TextPageRenderer).
 * In sheet view each sheet is one page holding all its rows; binary .xls files are not read.
 * Sheets are counted from 0, pages from 1.
 */
package com.renririx.asposecells.api;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.renririx.ooxml.api.TextPageRenderer;

public class ExcelRenderer extends TextPageRenderer {

	private static final float PAGE_WIDTH = 612f;
	private static final float PAGE_HEIGHT = 792f;

	/** Each sheet: its name, its rows as lines, which rows are hidden, its first page and page count. */
	private static class Sheet {
		String name;
		List rows = new ArrayList();
		List hidden = new ArrayList();
		int firstPage;
		int pageCount;
	}

	private final List sheets = new ArrayList();
	private boolean showGridlines = false;
	private boolean sheetViewMode = false;
	private boolean showHiddenCells = false;
	private boolean forcedPageMode = false;
	/** The largest sheet sheet view shows, in inches (0: no limit). */
	private double maxSheetViewWidth = 0;
	private double maxSheetViewHeight = 0;
	private boolean debug = false;
	/** The page (or, in sheet view, the sheet's page) last sized or waited for: renderExcel paints it. */
	private int currentPage = 1;

	public ExcelRenderer() {
	}

	public int setShowGridlines(boolean value) {
		showGridlines = value;
		return 0;
	}

	public int setSheetViewMode(boolean value) {
		sheetViewMode = value;
		return 0;
	}

	public int setShowHiddenCells(boolean value) {
		showHiddenCells = value;
		layout();
		return 0;
	}

	public void setForcedPageMode(boolean value) {
		forcedPageMode = value;
	}

	public void setMaxSheetViewHeight(double value) {
		maxSheetViewHeight = value;
	}

	public void setMaxSheetViewWidth(double value) {
		maxSheetViewWidth = value;
	}

	public void setDebug(boolean value) {
		debug = value;
	}

	/** Reads an XLSX workbook; returns 0, or 32 when it is not one. */
	public int openExcelDoc(InputStream in) {
		openStarted();
		try {
			Map parts = readPackage(in);
			byte[] workbook = (byte[]) parts.get("xl/workbook.xml");
			if (workbook == null) {
				log("No xl/workbook.xml in the package");
				return STATUS_FATAL;
			}
			final Map targets = new HashMap();
			byte[] rels = (byte[]) parts.get("xl/_rels/workbook.xml.rels");
			if (rels != null) {
				parse(rels, new DefaultHandler() {
					public void startElement(String uri, String localName, String qName, Attributes a) {
						if (qName.endsWith("Relationship")) {
							targets.put(a.getValue("Id"), a.getValue("Target"));
						}
					}
				});
			}
			final List strings = new ArrayList();
			byte[] shared = (byte[]) parts.get("xl/sharedStrings.xml");
			if (shared != null) {
				strings.addAll(readParagraphs(shared, "si", "t"));
			}
			final List names = new ArrayList();
			final List ids = new ArrayList();
			parse(workbook, new DefaultHandler() {
				public void startElement(String uri, String localName, String qName, Attributes a) {
					if (qName.equals("sheet")) {
						names.add(a.getValue("name"));
						ids.add(a.getValue("r:id"));
					}
				}
			});
			for (int i = 0; i < names.size(); i++) {
				String target = (String) targets.get(ids.get(i));
				String part = target == null ? "xl/worksheets/sheet" + (i + 1) + ".xml"
						: target.startsWith("/") ? target.substring(1) : "xl/" + target;
				Sheet sheet = new Sheet();
				sheet.name = (String) names.get(i);
				byte[] xml = (byte[]) parts.get(part);
				if (xml != null) {
					readRows(xml, strings, sheet);
				}
				if (debug) {
					log("Sheet " + i + " \"" + sheet.name + "\": " + sheet.rows.size() + " rows from " + part);
				}
				sheets.add(sheet);
			}
			layout();
			return STATUS_OK;
		} catch (Exception e) {
			log("Unable to read the workbook: " + e.getMessage());
			return STATUS_FATAL;
		} finally {
			openEnded();
		}
	}

	public int showHiddenCells() {
		return showHiddenCells ? 1 : 0;
	}

	/** Lays the pages out again, leaving out hidden rows unless they are shown. */
	public int hideHiddenCells() {
		layout();
		return 0;
	}

	public boolean isHiddenCellsPresent() {
		for (int s = 0; s < sheets.size(); s++) {
			if (((Sheet) sheets.get(s)).hidden.contains(Boolean.TRUE)) {
				return true;
			}
		}
		return false;
	}

	public boolean isForcedPageMode() {
		return forcedPageMode;
	}

	public boolean isSheetViewMode() {
		return sheetViewMode;
	}

	public synchronized int blockForPage(int page) throws InterruptedException {
		currentPage = page;
		return super.blockForPage(page);
	}

	public synchronized float getPageWidth(int page) {
		currentPage = page;
		return super.getPageWidth(page);
	}

	public int getSheetCount() {
		return sheets.size();
	}

	public String getSheetName(int sheet) {
		return sheet(sheet).name;
	}

	/** The width (points) of the sheet shown as the view page (from 1) in sheet view. */
	public double getSheetWidth(int viewPage) {
		currentPage = viewPage;
		return maxSheetViewWidth > 0 ? Math.min(PAGE_WIDTH, maxSheetViewWidth * 72) : PAGE_WIDTH;
	}

	/** The height (points) of the sheet shown as the view page (from 1): all its rows. */
	public double getSheetHeight(int viewPage) {
		double height = 2 * margin() + visibleRows(sheet(viewPage - 1)).size() * lineHeight();
		return maxSheetViewHeight > 0 ? Math.min(height, maxSheetViewHeight * 72) : height;
	}

	public int getFirstPageForSheet(int sheet) {
		return sheet(sheet).firstPage;
	}

	public int getSheetPageCount(int sheet) {
		return sheet(sheet).pageCount;
	}

	public int getSheetForPage(int page) {
		for (int s = 0; s < sheets.size(); s++) {
			Sheet sheet = (Sheet) sheets.get(s);
			if (page >= sheet.firstPage && page < sheet.firstPage + sheet.pageCount) {
				return s;
			}
		}
		return -1;
	}

	/** The page's place in its sheet at dpi: "page,x offset,y offset,width,height,1". */
	public String getSheetLayoutForPage(int page, int dpi) {
		int s = getSheetForPage(page);
		if (s < 0) {
			return null;
		}
		Rectangle r = getPageBoundries(s, page - sheet(s).firstPage, dpi);
		return page + "," + r.x + "," + r.y + "," + r.width + "," + r.height + ",1";
	}

	/** The part of the sheet that its page (from 0 within the sheet) shows, at dpi. */
	public Rectangle getPageBoundries(int sheet, int pageInSheet, int dpi) {
		double f = dpi / 72.0;
		double rowsHeight = linesPerPage(PAGE_HEIGHT) * lineHeight();
		return new Rectangle(0, (int) (pageInSheet * rowsHeight * f), (int) (PAGE_WIDTH * f), (int) (rowsHeight * f));
	}

	/** The page of the sheet whose part holds the point (at dpi), or -1. */
	public int getPageForCoordinate(int sheet, long x, long y, int dpi) {
		Sheet s = sheet(sheet);
		for (int p = 0; p < s.pageCount; p++) {
			Rectangle r = getPageBoundries(sheet, p, dpi);
			if (y >= r.y && y < r.y + r.height) {
				return s.firstPage + p;
			}
		}
		return -1;
	}

	/** How far a point of the sheet moves up when the hidden rows above it are left out, at dpi. */
	public Point getHiddenCellAdjustment(int sheet, Point offset, int dpi) {
		if (showHiddenCells) {
			return new Point(0, 0);
		}
		Sheet s = sheet(sheet);
		double rowHeight = lineHeight() * dpi / 72.0;
		int above = 0;
		for (int r = 0; r < s.hidden.size() && margin() * dpi / 72.0 + r * rowHeight < offset.y; r++) {
			if (Boolean.TRUE.equals(s.hidden.get(r))) {
				above++;
			}
		}
		return new Point(0, (int) (-above * rowHeight));
	}

	/**
	 * Paints the current page (in sheet view, the current sheet) scaled to pixelWidth pixels
	 * wide; the graphics are moved so that the band falls at its place on the page.
	 */
	public int renderExcel(Graphics2D g, int pixelWidth, Rectangle band, int dpi, boolean forPrint) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (forPrint) {
				g2.clip(band);
			}
			float scale;
			int rows;
			if (sheetViewMode && !forcedPageMode) {
				Sheet s = sheet(currentPage - 1);
				float[] size = { (float) getSheetWidth(currentPage), (float) getSheetHeight(currentPage) };
				scale = pixelWidth / size[0];
				List lines = visibleRows(s);
				paint(g2, lines, size, scale, new Rectangle(0, 0, (int) size[0], (int) size[1]));
				rows = lines.size();
			} else {
				scale = pixelWidth / getPageWidth(currentPage);
				render(g2, currentPage, scale, new Rectangle(0, 0, (int) PAGE_WIDTH, (int) PAGE_HEIGHT));
				rows = linesPerPage(PAGE_HEIGHT);
			}
			if (showGridlines) {
				g2.scale(scale, scale);
				g2.setColor(Color.lightGray);
				int lineHeight = lineHeight();
				for (int r = 0; r <= rows; r++) {
					int y = (int) (margin() + r * lineHeight);
					g2.drawLine((int) margin(), y, (int) (PAGE_WIDTH - margin()), y);
				}
			}
			return STATUS_OK;
		} finally {
			g2.dispose();
		}
	}

	/** Pages every sheet's visible rows, sheet after sheet. */
	private void layout() {
		clearPages();
		int perPage = linesPerPage(PAGE_HEIGHT);
		for (int s = 0; s < sheets.size(); s++) {
			Sheet sheet = (Sheet) sheets.get(s);
			List lines = wrap(visibleRows(sheet), PAGE_WIDTH - 2 * margin());
			sheet.firstPage = getPageCount() + 1;
			for (int start = 0; start < lines.size() || start == 0; start += perPage) {
				addPage(PAGE_WIDTH, PAGE_HEIGHT, lines.subList(start, Math.min(lines.size(), start + perPage)));
				if (lines.isEmpty()) {
					break;
				}
			}
			sheet.pageCount = getPageCount() + 1 - sheet.firstPage;
		}
	}

	private List visibleRows(Sheet sheet) {
		List rows = new ArrayList();
		for (int r = 0; r < sheet.rows.size(); r++) {
			if (showHiddenCells || !Boolean.TRUE.equals(sheet.hidden.get(r))) {
				rows.add(sheet.rows.get(r));
			}
		}
		return rows;
	}

	private Sheet sheet(int sheet) {
		return (Sheet) sheets.get(sheet);
	}

	/** Each row's cell values, joined by four spaces; a shared string is looked up, a value kept as written. */
	private static void readRows(byte[] xml, final List strings, final Sheet sheet) throws Exception {
		parse(xml, new DefaultHandler() {
			private final StringBuffer row = new StringBuffer();
			private final StringBuffer value = new StringBuffer();
			private String type;
			private boolean inValue = false;

			public void startElement(String uri, String localName, String qName, Attributes a) {
				if (qName.equals("row")) {
					row.setLength(0);
					sheet.hidden.add(Boolean.valueOf("1".equals(a.getValue("hidden")) || "true".equals(a.getValue("hidden"))));
				} else if (qName.equals("c")) {
					type = a.getValue("t");
					value.setLength(0);
				} else if (qName.equals("v") || qName.equals("t")) {
					inValue = true;
				}
			}

			public void endElement(String uri, String localName, String qName) {
				if (qName.equals("v") || qName.equals("t")) {
					inValue = false;
				} else if (qName.equals("c")) {
					String text = value.toString();
					if ("s".equals(type) && text.length() > 0) {
						text = (String) strings.get(Integer.parseInt(text.trim()));
					}
					if (text.length() > 0) {
						row.append(row.length() == 0 ? "" : "    ").append(text);
					}
				} else if (qName.equals("row")) {
					sheet.rows.add(row.toString());
				}
			}

			public void characters(char[] ch, int start, int length) {
				if (inValue) {
					value.append(ch, start, length);
				}
			}
		});
	}

	private static void parse(byte[] xml, DefaultHandler handler) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml), handler);
	}
}
