/*
 * Holds built-in definition tables for three toolbars (type 1 main, 2 page, 3 annotation) and
 * turns user-supplied comma-separated lines into extra "custom" rows for each. Lines are collected
 * per toolbar by addEntry; load then runs buildSet for each list, which calls parseEntries and
 * addCustomRow to fill a row table and the shared label and slot vectors, and wraps the resulting
 * index lists in a CustomRows model. buildToolbar later hands the static table plus those custom
 * rows to ElementLoader, and setFor, slotsFor and labelAt read what load produced, so addEntry
 * must precede load and load must precede those calls.
 */
package app.document;

import java.awt.Dimension;
import java.util.StringTokenizer;
import java.util.Vector;

import app.graphic.ToolbarItem;
import app.util.GeneralUtil;
import app.util.Tagged;

/**supplies and holds all prebuilt configs so they can be used and reused
* efficiently and easily by all UI Elements
*/


public class ToolbarBuilder implements Tagged
{

  /**
   * Custom row tables produced by load, one per toolbar; each stays null until load succeeds for
   * that toolbar and is reset to null by reset.
   */
  private String[][] mainRows=null, pageRows=null, annotRows=null;

  /**
   * Static tables share one layout: two leading two-value rows, then rows of a name, an
   * eleven-field comma string and a two-value string; addCustomRow emits rows in the same shape so
   * both can be passed to ElementLoader together.
   */
  private static String[][] mainToolbarDefs = {{"22", "19"}, {"20", "17"},
      {"link", "0, 1, 55, 0, 1, 0, 1, 1245, 1245, 1, 0", "0, 0"},
      {"spacer", "0, 0, 0,  0, 0, 0, 1, 0, 0, 0, 0", "0, 1"},
      {"annedit", "0, 1, 39,  0, 1, 1, 1, 431, 432, 0, 1", "0, 1"},
      {"spacer", "0, 0, 0,  1, 0, 0, 1, 0, 0, 0, 0", "0, 1"},
      {"firstd", "0, 1, 43,  1, 0, 1, 1, 98, 98, 1, 1", "0, 1"},
      {"prevd", "0, 1, 38,  1, 0, 1, 1, 97, 97, 1, 1", "0, 1"},
      {"nextd", "0, 1, 37,  1, 0, 1, 1, 96, 96, 1, 1", "0, 1"},
      {"lastd", "0, 1, 42,  1, 0, 1, 1, 99, 99, 1, 1", "0, 1"},
      {"spacer", "0, 0, 0,  1, 0, 0, 1, 0, 0, 0, 0", "0, 1"},
      {"saverotation", "0, 1, 58, 0, 0, 1, 1, 1521, 1521, 1, 0", "0, 1"},
      {"open", "0, 1, 0,  1, 0, 1, 1, 101, 101, 1, 0", "0, 1"},
      {"close", "0, 1, 1,  1, 0, 0, 1, 102, 102, 0, 0", "0, 1"},
      {"save", "0, 1, 2,  1, 0, 0, 1, 104, 104, 1, 0", "0, 1"},
      {"saveattachments", "0, 1, 56, 0, 0, 0, 1, 1310, 1310, 1, 0", "0, 1"},
      {"viewinnativeapp", "0, 1, 57, 0, 0, 0, 1, 1375, 1375, 1, 0", "0, 1"},
      {"spacer", "0, 0, 0,  1, 0, 0, 1, 0, 0, 0, 0", "0, 1"},
      {"print", "0, 1, 3,  1, 0, 0, 1, 367, 367, 1, 0", "0, 1"},
      {"spacer", "0, 0, 0,  1, 0, 0, 1, 0, 0, 0, 0", "0, 1"},
      {"crop", "0, 1, 30, 0, 1, 0, 1, 107, 107, 0, 0", "0, 0"},
      {"undo", "0, 1, 31, 0, 0, 0, 1, 108, 108, 0, 1", "0, 0"},
      {"spacersmall", "0, 0, 0,  1, 0, 0, 1, 0, 0, 0, 0", "0, 0"},
      {"zoomarea", "0, 1, 4,  1, 1, 0, 1, 106, 106, 0, 0", "0, 1"},
      {"spacersmall", "0, 0, 0,  1, 0, 0, 1, 0, 0, 0, 0", "0, 1"},
      {"zoomin", "0, 1, 5,  1, 0, 0, 1, 114, 114, 0, 0", "0, 1"},
      {"zoomout", "0, 1, 6,  1, 0, 0, 1, 115, 115, 0, 0", "0, 1"},
      {"spacersmall", "0, 0, 0,  1, 0, 0, 1, 0, 0, 0, 0", "0, 1"},
      {"magnify", "0, 1, 7,  1, 1, 0, 1, 119, 120, 0, 0", "0, 1"},
      {"zoom100", "0, 1, 8,  1, 0, 0, 1, 121, 121, 0, 0", "0, 1"},
      {"spacersmall", "0, 0, 0,  1, 0, 0, 1, 0, 0, 0, 0", "0, 1"},
      {"ftow", "0, 1, 9,  1, 1, 1, 1, 116, 116, 0, 0", "0, 1"},
      {"ftoh", "0, 1, 10, 1, 1, 1, 1, 117, 117, 0, 0", "0, 1"},
      {"best", "0, 1, 11, 1, 1, 1, 1, 118, 118, 0, 0", "0, 1"},
      {"spacersmall", "0, 0, 0,  1, 0, 0, 1, 0, 0, 0, 0", "0, 1"},
      {"rotr", "0, 1, 12, 1, 0, 0, 1, 122, 122, 0, 0", "0, 1"},
      {"rotl", "0, 1, 13, 1, 0, 0, 1, 123, 123, 0, 0", "0, 1"},
      {"rotv", "0, 1, 40, 1, 0, 0, 1, 548, 548, 0, 0", "0, 1"},
      {"spacersmall", "0, 0, 0,  1, 0, 0, 1, 0, 0, 0, 0", "0, 1"},
      {"fliph", "0, 1, 14, 0, 1, 0, 1, 124, 125, 0, 0", "0, 1"},
      {"flipv", "0, 1, 15, 0, 1, 0, 1, 126, 127, 0, 0", "0, 1"},
      {"spacersmall", "0, 0, 0,  1, 0, 0, 1, 0, 0, 0, 0", "0, 1"},
      {"invert", "0, 1, 16, 1, 1, 1, 1, 128, 129, 0, 0", "0, 1"},
      {"spacersmall", "0, 0, 0,  1, 0, 0, 1, 0, 0, 0, 0", "0, 1"},
      {"adjustimage", "0, 1, 54, 0, 0, 0, 1, 1031, 1031, 0, 0", "0, 1"},
      {"spacersmall", "0, 0, 0,  1, 0, 0, 1, 0, 0, 0, 0", "0, 1"},
      {"help", "0, 1, 41,  1, 0, 1, 1, 553, 553, 1, 0", "0, 1"},
      {"springy", "0, 0, 0,  1, 0, 0, 1, 0, 0, 0, 0", "0, 1"},
      {"newwin", "0, 1, 17, 1, 1, 0, 1, 130, 130, 1, 0", "0, 0"}};

  private static String[][] pageToolbarDefs = {{"22", "19"}, {"20", "17"},
      {"page", "0, 1, 18, 1, 1, 0, 0, 136, 136, 0, 0", "0, 1"},
      {"thumbs", "0, 1, 19, 1, 1, 0, 1, 131, 131, 0, 0", "0, 0"},
      {"twopage", "0, 1, 20, 1, 1, 0, 1, 137, 137, 0, 0", "0, 0"},
      {"thumbsleft", "0, 1, 21, 1, 1, 0, 1, 132, 132, 0, 0", "0, 1"},
      {"thumbsbottom", "0, 1, 22, 1, 1, 0, 1, 133, 133, 0, 0", "0, 0"},
      {"thumbsright", "0, 1, 23, 1, 1, 0, 1, 134, 134, 0, 0", "0, 0"},
      {"thumbstop", "0, 1, 24, 1, 1, 0, 1, 135, 135, 0, 0", "0, 0"},
      {"spacerlarge", "0, 0, 0,  1, 0, 0, 1, 0, 0, 0, 0", "1, 1"},
      {"sepk", "0, 1, 26, 1, 1, 0, 1, 399, 399, 0, 0", "1, 1"},
      {"sepc", "0, 1, 27, 1, 1, 0, 1, 400, 400, 0, 0", "1, 1"},
      {"sepm", "0, 1, 28, 1, 1, 0, 1, 401, 401, 0, 0", "1, 1"},
      {"sepy", "0, 1, 29, 1, 1, 0, 1, 402, 402, 0, 0", "1, 1"},
      {"spacer", "0, 0, 0,  1, 0, 0, 1, 0, 0, 0, 0", "1, 1"},
      {"sepall", "0, 1, 25, 1, 1, 0, 1, 408, 408, 0, 0", "1, 1"},
      {"springy", "0, 0, 0,  1, 0, 0, 1, 0, 0, 0, 0", "0, 1"},
      {"adjust", "0, 1, 32, 1, 1, 0, 1, 148, 148, 1, 0", "0, 0"},
      {"savemode", "0, 1, 59, 0, 1, 0, 0, 1697, 1697, 1, 0", "0, 0"},
      {"burnmode", "0, 1, 60, 0, 1, 0, 1, 1696, 1696, 1, 0", "0, 0"},
      {"batchmode", "0, 1, 61, 0, 1, 0, 0, 1766, 1766, 1, 0", "0, 0"},
      {"fnmode", "0, 1, 36, 0, 0, 0, 1, 0, 0, 1, 0", "0, 0"}};

  private static String[][] annotToolbarDefs = {{"22", "19"}, {"33", "17"},
      {"annrestore", "0, 3, 1,   1, 0, 0, 1, 448, 448, 0, 1, restore", "0, 0"},
      {"annload", "0, 3, 29,  0, 0, 0, 1, 1767, 1767, 0, 1, burn", "0, 0"},
      {"annburn", "0, 3, 27,  0, 0, 0, 1, 1063, 1063, 0, 1, burn", "0, 0"},
      {"annsave", "0, 3, 19,  1, 0, 0, 1,433, 433, 0, 1, save", "0, 0"},
      {"spacersmall", "0, 0, 1,   1, 1, 0, 1, 0, 0, 0, 1", "0, 1"},
      {"anndelete", "0, 3, 28,  0, 0, 0, 1, 451, 451, 0, 1, delete", "0, 0"},
      {"annselect", "0, 3, 18,  1, 1, 0, 1, 449, 449, 0, 1, select", "0, 0"},
      {"annline", "0, 3, 12,  1, 1, 0, 1, 446, 446, 0, 1, LINE", "0, 0"},
      {"annarrow", "0, 3, 11,  1, 1, 0, 1, 445, 445, 0, 1, ARROW", "0, 0"},
      {"anntext", "0, 3, 7,   1, 1, 0, 1, 442, 442, 0, 1, TEXT", "0, 0"},
      {"anntext2", "0, 3, 20,  1, 1, 0, 1, 443, 443, 0, 1, SOLIDTEXT", "0, 0"},
      {"annnote", "0, 3, 6,   1, 1, 0, 1, 441, 441, 0, 1, NOTE", "0, 0"},
      {"annhighlight", "0, 3, 3,   1, 1, 0, 1, 434, 434, 0, 1, HIGHLIGHT", "0, 0"},
      {"annhyperlink", "0, 3, 21,  1, 1, 0, 1, 435, 435, 0, 1, HYPERLINK", "0, 0"},
      {"annhighlightpoly", "0, 3, 2,   1, 1, 0, 1, 434, 434, 0, 1, HIGHLIGHTPOLY", "0, 0"},
      {"annrectangle", "0, 3, 16,  1, 1, 0, 1, 439, 439, 0, 1, RECTANGLE", "0, 0"},
      {"annsquare", "0, 3, 24,   1, 1, 0, 1, 782, 782, 0, 1, SQUARE", "0, 0"},
      {"annredact", "0, 3, 4,   1, 1, 0, 1, 436, 436, 0, 1, REDACT", "0, 0"},
      {"annredactpoly", "0, 3, 9,   1, 1, 0, 1, 436, 436, 0, 1, REDACTPOLY", "0, 0"},
      {"annpoly", "0, 3, 5,   1, 1, 0, 1, 437, 437, 0, 1, POLY", "0, 0"},
      {"annpolyopen", "0, 3, 14,  1, 1, 0, 1, 438, 438, 0, 1, OPENPOLY", "0, 0"},
      {"annoval", "0, 3, 17,  1, 1, 0, 1, 440, 440, 0, 1, OVAL", "0, 0"},
      {"anncircle", "0, 3, 25,   1, 1, 0, 1, 783, 783, 0, 1, CIRCLE", "0, 0"},
      {"annfreehand", "0, 3, 13,  1, 1, 0, 1, 447, 447, 0, 1, FREEHAND", "0, 0"},
      {"annstamp", "0, 3, 8,   1, 1, 0, 1, 444, 444, 0, 1, STAMP", "0, 0"},
      {"annruler", "0, 3, 22,   1, 1, 0, 1, 780, 780, 0, 1, RULER", "0, 0"},
      {"annangle", "0, 3, 23,   1, 1, 0, 1, 781, 781, 0, 1, ANGLE", "0, 0"}};

  /**
   * Raw comma-separated lines queued by addEntry, one list per toolbar, consumed by load.
   */
  private Vector mainEntries=new Vector(), pageEntries=new Vector(),
      annotEntries=new Vector();
  /**
   * labels is shared by all three toolbars, so label indices keep growing across loads; access
   * values from every toolbar go into mainSlots and label text into pageSlots, because buildSet
   * always passes those two vectors.
   */
  private Vector labels=new Vector(), mainSlots=new Vector(), pageSlots=new Vector();

  DocumentModel mainSet, pageSet, annotSet;

  /**
   * Pairs the static table for the requested type with that toolbar's custom rows, which are null
   * if load has not run or found no entries; any type other than 1, 2 or 3 returns null.
   */
  ToolbarItem[] buildToolbar(int type, Dimension rowSize, Dimension gap,
                             Vector set, String dir){

    switch (type) {
      case 1:
        return ElementLoader.loadElements(mainToolbarDefs, //guidelines
                                          mainRows, //dimensional info
                                          rowSize, gap, set, dir);
      case 2:
        return ElementLoader.loadElements(pageToolbarDefs, //guidelines
                                          pageRows, //dimensional info
                                          rowSize, gap, set, dir);
      case 3:
        return ElementLoader.loadElements(annotToolbarDefs,
                                          annotRows, //dimensional info
                                          rowSize, gap, set, dir);

    }
    return null;

  }

  /**
   * Empties the vectors first, then drops every reference, including the static-free state built
   * by load, so the models and row tables become null.
   */
  public void reset(){

    clearVectors();

    if(mainEntries!=null)
      mainEntries.clear();

    if(pageEntries!=null)
      pageEntries.clear();

    if(annotEntries!=null)
      annotEntries.clear();

    mainEntries=null;

    pageEntries=null;

    annotEntries=null;

    mainRows=null;

    pageRows=null;
    annotRows=null;

    labels=null;
    mainSlots=null;
    pageSlots=null;


    mainSet=null;
    pageSet=null;
    annotSet=null;

  }

  /**
   * Exceptions from clearing are swallowed so reset always goes on to null the fields.
   */
  private final void clearVectors()
  {

    try {
      if(mainSlots!=null)
        mainSlots.clear();
      if(pageSlots!=null)
        pageSlots.clear();
      if(labels!=null)
        labels.clear();
    } catch (Exception e) {
    }
  }


  final public void load()
  {

    Object[] obj=buildSet(mainEntries, 1);
    // buildSet returns a two-element array on success, so only then are the model and rows
    // adopted; a null or empty entry list still yields two nulls, which set the model and rows to
    // null.
    if(obj.length==2){
      mainSet=(DocumentModel)obj[0];
      mainRows=(String[][])obj[1];
    }

    obj=buildSet(pageEntries, 2);
    if(obj.length==2){
      pageSet=(DocumentModel)obj[0];
      pageRows=(String[][])obj[1];
    }

    obj=buildSet(annotEntries, 3);
    if(obj.length==2){
      annotSet=(DocumentModel)obj[0];
      annotRows=(String[][])obj[1];
    }

  }

  /**builds the element set and rows from the given list of entries
   */
  private Object[] buildSet(Vector entries, int top){

    CustomRows elSet=null;
    String[][] rows=null;
    try {

      // A null list (for example after reset) produces no model and no rows rather than an error.
      if (entries == null)
        return new Object[]{
            elSet, rows
        };

      // With no entries nothing is built, so the toolbar shows only its static rows.
      if (entries.size() > 0) {

        // One row per entry plus row 0 for the header written by initHeader.
        rows = new String[entries.size() + 1][3];
        Vector slots = new Vector(), labels = new Vector();
        // The local slots vector receives label indices and the local labels vector receives
        // optional sixth tokens, matching parseEntries' mLabels and mSet parameters; if any line
        // was rejected its row stays unfilled, so the whole rows table is dropped while the model
        // is still built.
        if (parseEntries(mainSlots, pageSlots,
                         entries.size(), this.labels, rows, entries, slots, labels) !=
            entries.size())
          rows = null;
        elSet = new CustomRows(slots, labels, top);

      }
      return new Object[]{
          elSet, rows
      };
    } catch (Exception e) {
      e.printStackTrace();

    }
    // Reached only after an exception, which leaves the caller with null instead of a two-element
    // array.
    return null;
  }


  /**
   * Writes only row 0 with the same first pair as the static tables; the custom table has a single
   * header row.
   */
  public void initHeader(String[][] rows)
  {
    rows[0][0] = "22";
    rows[0][1] = "19";

  }

  /**
   * adds one custom row built from a parsed entry
   */
  public void addCustomRow(Vector slots, Vector labels, String[][] rows, int i,
                           int labelSlot, String icons, String access,
                           String label, String enableState)
  {

    // Access and label text are appended before the row is written, so their positions follow the
    // order entries were parsed.
    slots.addElement(GeneralUtil.trim(access));
    labels.addElement(GeneralUtil.trim(label));

      // Writes row i+1 because row 0 holds the header; i is the entry's position in the input
      // list, not the count of accepted rows.
      rows[i + 1][0] = "custom";

      // Example: labelSlot 4, i 0, enableState "true", icons "x.gif" builds
      // "4,0,0,1,0,1,1,x.gif,x.gif,0,0"; icons is appended untrimmed.
      rows[i + 1][1] ="" + labelSlot;
      rows[i + 1][1] += "," + i; //custom
      rows[i + 1][1] += "," + "0";
      rows[i + 1][1] += "," + "1";
      rows[i + 1][1] += "," + "0";

      //check for custom disabled state

      int enabled = 1;
      // A null state keeps the row enabled; otherwise only a value equal to "true" after
      // lowercasing and trimming enables it, so "TRUE" gives 1 and "yes" gives 0.
      if (enableState != null) {
        if (GeneralUtil.trim(enableState.toLowerCase()).equals("true")) {
          enabled = 1;
        }
        else
          enabled = 0;
      }

      rows[i + 1][1] += "," + enabled;
      rows[i + 1][1] += "," + "1";
      rows[i + 1][1] += "," + icons;
      rows[i + 1][1] += "," + icons;
      rows[i + 1][1] += "," + "0";
      rows[i + 1][1] += "," + "0";
      rows[i + 1][2] = "0, 1";

    }

  /**extracts entries into menu info*/
  public int parseEntries(Vector slots, Vector menuSlots, int count, Vector labels, String[][] rows,
                          Vector entryArray, Vector mLabels, Vector mSet)
  {

    int rowCount = 0;
    initHeader(rows);
    if(count>0){

      // Lines are read in list order; each must be a String.
      for (int i = 0; i < count; i++) {
        String line=(String)entryArray.elementAt(i);

        StringTokenizer parts = new StringTokenizer(line,
                                                    ",");
        // StringTokenizer skips empty fields, so "a,,b,c,d" counts four tokens and is rejected;
        // only five or six non-empty fields are accepted.
        if (parts != null && (parts.countTokens() == 5 || parts.countTokens() == 6)) {

          String labelSlot = parts.nextToken(),
              imageFile = parts.nextToken(),
              access = parts.nextToken(),
              label = parts.nextToken(),
              enableState = parts.nextToken();

          // The first field is stored trimmed in the shared labels list and replaced by its index
          // there, which labelAt later resolves.
          labels.addElement(GeneralUtil.trim(labelSlot));
          labelSlot = String.valueOf(labels.size() - 1);

          //optional sixth token
          if (parts.countTokens() == 1) {
            // After five tokens are consumed, one remaining token means a sixth field was present;
            // its value and the label index are recorded as a pair in mSet and mLabels.
            mSet.add(GeneralUtil.trim(parts.nextToken()));
            mLabels.add(new Integer(Integer.parseInt(labelSlot)));
          }

          addCustomRow(slots, menuSlots, rows, i, Integer.parseInt(labelSlot), imageFile, access, label, enableState);

          rowCount++;
        }


      }

    }
    // Count of accepted lines; buildSet compares it with the input size to decide whether the row
    // table is complete.
    return rowCount;
  }

  /**
   * Locations other than 1, 2 or 3 are silently ignored.
   */
  public void addEntry(String entry, int location)
  {
    if (location == 1)
      mainEntries.addElement(entry);
    else if (location == 2)
      pageEntries.addElement(entry);
    else if (location == 3)
      annotEntries.addElement(entry);


  }

  /**
   * Index comes from the labelSlot field written into a custom row; the text is returned
   * lowercased though stored in original case.
   */
  public String labelAt(int i) //corresponds to labelSlot in csv
  {
    return ( (String) labels.elementAt(i)).toLowerCase();
  }

  /**
   * Type 3 and any other value return null, since only main and page slot vectors exist.
   */
  public Vector slotsFor(int type){
    switch(type){
      case 1:
        return mainSlots;
      case 2:
        return pageSlots;
    }
    return null;
  }

  /**
   * Each model is null until load has built it from at least one entry for that toolbar.
   */
  public DocumentModel setFor(int type){
    if(type==1)
      return mainSet;
    else if(type==2)
      return pageSet;
    else if(type==3)
      return annotSet;
    return null;
  }

}
