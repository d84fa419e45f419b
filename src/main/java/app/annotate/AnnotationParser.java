/*
 * Turns the text lines of an annotation file into annotation objects. parseAnnotations may first
 * hex-decode the input and drop leading junk, then walks bracketed sections such as [LINE] or
 * [TEXT]; it reads "key = value" lines through lookupParamFull and the parse*Param helpers, builds
 * each annotation with the host's factory, and applies common page, security, date, font and
 * tooltip settings. The errorMessage field is shared state: once set, every later lookup and parse
 * in that section yields a default, and any section error stops the collected annotations being
 * added. A DOCUMENT section writes static SecurityEntry defaults that later sections read, so
 * section order matters.
 */
package app.annotate;

import annotate.api.AnnotationList;
import annotate.api.DerivedAnnotation;
import annotate.api.Exporter;
import app.awt.ListCursor;
import app.awt.ObjectList;
import app.awt.Renderer2;
import app.awt.ShapePolygon;
import app.awt.StringSplitter;
import app.document.DocumentParameters;
import app.font.FontSpec;
import version.res.Messages;
import ji.secure.SecurityEntry;
import ji.secure.SecuritySettings;
import app.util.ConfigStore;
import app.util.GeneralUtil;
import app.util.PageRange;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;
import valritor.logging.jiLogManager;
import valritor.util.StringUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parser class for jiAnnotate annotation strings.
 */
public class AnnotationParser {

  /**
   * Identifies the document source; it is passed to every configuration, logging, note-counter and
   * message lookup, so settings and counters stay separate per source.
   */
  private final String sourceId;
  /**
   * Security mode from the constructor. Value 0 selects the read/write/append permission path in
   * DOCUMENT sections and applySecurityInfo. A value GeneralUtil.isDiscoverMode accepts selects
   * the edit/delete path, and any other value selects the permission-list path.
   */
  private final int mode;
  /**
   * Error text for the section being parsed; it is reset to null when each section starts. While
   * it is non-null, lookupParamFull returns null and the parse helpers return their defaults, so
   * the rest of the section reads as empty and the parse ends with abort set.
   */
  private String errorMessage = null;
  /**
   * Substitution entries taken from the host's viewport at construction. When this is null, the
   * page local in parseAnnotations stays -1, so no substitution is ever applied.
   */
  private final Renderer2 substitutions;
  /**
   * Kept separately from the encoding parameter of parseAnnotations: this value goes to the list
   * refresh and is the last fallback user in tooltip formats, while lookups use the parameter.
   */
  private final String encoding;
  private final boolean includeHidden;
  /**
   * Because lookupParamFull stops before incrementing on a match, this then equals the matched
   * line's index; collectCustomProperties and applySecurityMissing resume from it to find repeated
   * keys in order.
   */
  private int paramIndex = 0;        // Index of the line last examined during a call to lookupParamFull()
  /**
   * Holds the trimmed line in its original case. collectPoints and parseFieldTextFull hand it on
   * as a raw parameter line.
   */
  private String matchedLine = null;  // The last line matched during a call to lookupParamFull()
  private final boolean turkishLocale;
  private final AnnotationHost context;
  private final SimpleDateFormat dateFormat;

  // Annotation types that cannot be saved in Wang format
  public static final int[] unsupportedTypes = {5, 17, 14, 8, 2, 3, 12};


  /**
   * Construct a new AnnotationParser.
   * @param sourceId ----------- The source id.
   * @param mode --------------- The security mode.
   * @param encoding ----------- Stored value passed on to the annotation list and used as the last
   *                              fallback user for custom tooltips.
   * @param includeHidden ------ Passed on to the annotation list when it is refreshed.
   * @param context ------------ Supplies the text substitutions to use.
   */
  public AnnotationParser(String sourceId, int mode, String encoding, boolean includeHidden,
                          AnnotationHost context, Object doc, SimpleDateFormat dateFormat) {
    this.sourceId = sourceId;
    this.mode = mode;
    this.encoding = encoding;
    this.includeHidden = includeHidden;
    this.dateFormat = dateFormat;
    this.context = context;
    // The viewport is read once here and kept for every later substitution through
    // applySubstitutions.
    this.substitutions = context.getViewport();
    // Only the country code is checked, so any default locale whose country starts with "tr"
    // enables ASCII key folding in lookupParamFull.
    this.turkishLocale = StringUtil.toLowerCaseAscii(Locale.getDefault().getCountry()).startsWith("tr");
  }


  /**
   * Takes the passed Annotation string array and creates a list of Annotations that represent its data.
   * @param annotationLines ----- The Annotation string array.
   * @param wangSave ------------ If true, annotation is being saved for a Wang file, in which case some
   *                              annotation types are not allowed.
   * @return -------------------- The parsed annotations in an AnnotationList instance.
   */
  public final AnnotationList parseAnnotations(AnnotationHost host, CompletionListener context, String encoding, String[] annotationLines,
                                               boolean enableDefaults, boolean allowStampResize, boolean wangSave) throws Exception {

    // Created lazily when the first section completes without error. If a later section aborts,
    // the list is returned created but with nothing added, and it stays null when no section
    // succeeds.
    AnnotationList annotationList = null;

    if (host != null) {
      host.setErrorMessage((String)null);
    }

    // rotateDocument switches on the page-rotation custom section, security model 2, fn-prefixed
    // security keys, f_points polygons, the font attributes taken from custom properties and the
    // XSL version check at the end.
    boolean rotateDocument = host.isFileNet();
    // readLine takes the same value as discoverMode. It gates CUSTOMBYTES decoding, reading
    // hyperlinks from those bytes, and keeping the raw stamp resource line instead of the resource
    // value.
    boolean readLine = GeneralUtil.isDiscoverMode(mode, sourceId);
    boolean discoverMode = GeneralUtil.isDiscoverMode(mode, sourceId);
    boolean abort = false;
    boolean processing = false;
    boolean fontApplied = false;
    boolean setFontFlag = false;
    // When coordinates are in inches on a server format, geometry is built from placeholder points
    // and the original "key = value" lines are stored with addRawParam for later conversion.
    boolean weAreInches = "inches".equals(host.lookupItem(DocumentParameters.UNITS));
    boolean inchesRendered = weAreInches && host.isServerFormat();

    if (annotationLines != null) {

      // These values carry over between sections unless the loop resets them. rotation, id,
      // documentId, version and transp are never reset per section; lineWidth is.
      int annotationPage = 0;
      int rotation = 0; // Stores the rotation parameter associated with the last annotation
      boolean transp = false;
      int lineWidth = 0;
      Color color = null;
      String id = null;
      int version = 0;
      // These selection settings are reset again at the start of every section; the values here
      // only cover code that runs before the first section.
      boolean selectable = ConfigStore.getBoolean(DocumentParameters.DEFAULT_SELECTABLE, sourceId);
      Color selectColor = StampTypes.defaultSelectColor;
      String selector = StampTypes.defaultSelector;
      boolean blankOutImage = false;
      // A page of -1 or 0 means no substitution: every helper substitutes only when page > 0.
      int page = -1;
      boolean templateFlag = false;
      String documentId = null;
      boolean trackProgress = true;
      // Progress events are only sent once parsing has run for more than a second from this time,
      // so short files raise no progress events.
      long workingFrom = System.currentTimeMillis();

      // Trace level 12 dumps every non-null input line before any decoding, so the log shows the
      // data exactly as received.
      if (jiLogManager.isTrace(12)) {
        jiLogManager.logText(sourceId, "");
        jiLogManager.logText(sourceId, "Original Annotation Data:");
        if (annotationLines != null) {
          for (int i = 0;i < annotationLines.length;i++) {
            if (annotationLines[i] != null) {
              jiLogManager.logText(sourceId, annotationLines[i]);
            }
          }
        }
        jiLogManager.logText(sourceId, "End Original Annotation Data");
        jiLogManager.logText(sourceId, "");
        jiLogManager.logText(sourceId, "");
      }


      //
      // Decode byte encoded annotation strings if required
      //
      try {
        // Input counts as hex-encoded when the first line's first six characters (or all of them
        // if shorter) are all letters or digits after lowercasing. A plain section header fails at
        // once on its "[".
        if ((annotationLines.length > 0) && (annotationLines[0] != null) && !GeneralUtil.isEmpty(annotationLines[0])) {
          int len = Math.min(annotationLines[0].length(), 6);
          boolean prob = true;
          for (int j = 0;j < len;j++) {
            // Lowercases the whole line for each character checked; only the character at position
            // j is used.
            char c = annotationLines[0].toLowerCase().toCharArray()[j];
            if ((c < '0' || c > '9') && (c < 'a' || c > 'z')) {
              prob = false;
              break;
            }
          }
          if (prob) {
            ObjectList list = new ObjectList("jiAnnotate8");
            for (int i = 0;i < annotationLines.length;i++) {
              String data = annotationLines[i];
              String c = "";
              // Each two hex digits form one character code. A line of odd length or with a
              // non-hex pair throws, and the catch below logs it; annotationLines is replaced only
              // after the whole list is built, so a failure leaves the input unchanged.
              for (int j = 0;j < data.length();j += 2) {
                String b = data.substring(j, j + 2);
                int val = Integer.valueOf(b, 16);
                // Codes 13 and 10 (carriage return and line feed) end a decoded line. The line
                // gathered so far is trimmed, cleaned and kept if non-empty, so one hex string can
                // expand into several lines.
                if ((val != 13) && (val != 10)) {
                  c += (char)val;
                }
                else {
                  if (c != null) {
                    String vc = GeneralUtil.cleanLine(GeneralUtil.trim(c));
                    if (!GeneralUtil.isEmpty(vc)) {
                      list.add(vc);
                    }
                  }
                  c = "";
                }
              }
              // Keeps any text after the last line break of each encoded string.
              if ((c != null) && (c.length() > 0)) {
                String vc = GeneralUtil.cleanLine(GeneralUtil.trim(c));
                if (!GeneralUtil.isEmpty(vc)) {
                  list.add(vc);
                }
              }
            }
            // The decoded lines replace the input. Entries that are empty or start with "//" stay
            // null in the new array and are skipped later as empty lines.
            if (list.size() > 0) {
              annotationLines = new String[list.size()];
              for (int i = 0;i < list.size();i++) {
                String vc = GeneralUtil.cleanLine(GeneralUtil.trim((String)list.elementAt(i)));
                if (!GeneralUtil.isEmpty(vc) && !vc.startsWith("//")) {
                  annotationLines[i] = vc;
                }
              }
            }
          }
        }
      }
      catch (Exception e) {
        // A decoding failure is logged and parsing continues with the lines as they were received.
        jiLogManager.handleException(sourceId, e);
      }


      //
      // Eliminate any junk from the start of the annotation data (comments, quotes, etc)
      //
      boolean junkRemoved = false;
      for (int i = 0;i < annotationLines.length;i++) {
        if (!GeneralUtil.isEmpty(annotationLines[i])) {
          annotationLines[i] = GeneralUtil.unquote(annotationLines[i]);
          if (!junkRemoved && (annotationLines[i].indexOf("[") >= 0)) {
            junkRemoved = true;
            if (i > 0) {
              for (int j = 0;j < i;j++) {
                annotationLines[j] = null;
              }
            }
          }
        }
      }


      //
      // Process the corrected annotation data array
      //
      Vector v = new Vector(Math.max(annotationLines.length / 5, 10));
      // Set when an ordinal custom property is read; ordinal numbering runs at the end only if at
      // least one was found.
      boolean orderTagFound = false;
      // Stays true until a recognised section header is seen. If it is still true at the end and
      // no [empty] marker was found, the data is reported as not in the required format.
      boolean typeTagMissing = true;
      boolean emptyMarker = false;
      int countToReport = annotationLines.length;
      int totalCount = 0;
      // A progress step is every fiftieth of the line count, with a minimum of one. For example,
      // 500 lines give a step of 10 lines, and each report gives 100 * lines consumed / 500.
      int onePercent = Math.max(countToReport / 50, 1);
      int remainder = onePercent;
      for (int iii = 0;iii < annotationLines.length;iii++) {

        // Remembers where this pass began, so the progress code can count the lines the section
        // skip consumed.
        int startAt = iii;
        try {

          if (GeneralUtil.isEmpty(annotationLines[iii])) {
            continue;
          }

          String customBytes = "";

          if (jiLogManager.isTrace(12)) {
            jiLogManager.logText(sourceId, " \n");
          }

          //
          // Get the type tag if it exists
          //
          String typeIdentifier = GeneralUtil.getTypeTag(annotationLines[iii], true);

          if (jiLogManager.isTrace(12)) {
            jiLogManager.logText(sourceId, "Type:" + typeIdentifier);
          }

          Annotation parsedAnnotation = null;

          if (typeIdentifier != null) {
            // Headers are compared in lowercase from here on. The marker helpers rely on
            // typeMarker producing the same form, because they compare with equals.
            String typeTag = normalizeKey(typeIdentifier);
            // Clears the previous section's error so this section's lookups work again.
            errorMessage = null;
            boolean foundTransparent = false;
            int width = 0;
            int height = 0;

            try {
              String text;

              // The page is looked up with page -1 so that no substitution is applied to it. A
              // range specification becomes -3; the value is kept only when substitutions exist,
              // and it becomes the substitution page for every later lookup in the section.
              page = -1;
              text = lookupParam("page", annotationLines, iii + 1, false, -1, encoding);
              if (text != null) {
                int pageValue;
                if (PageRange.isRangeSpec(text)) {
                  pageValue = -3;
                }
                else {
                  pageValue = parseIntParam(text, "page", -1);
                }
                if (substitutions != null) {
                  page = pageValue;
                }
              }

              // The template flag is reset and reread for every section, and applied only after
              // completeParse.
              templateFlag = false;
              text = lookupParam("template", annotationLines, iii + 1, false, 0, encoding);
              if (!GeneralUtil.isEmpty(text)) {
                templateFlag = parseBoolParam(text, "template", 0);
              }

              // Stays null unless the section gives fillcolor; the NOTE, REDACT and polygon
              // branches substitute their own defaults, and the ARROW branch falls back to the
              // stroke colour.
              Color fillColor = null;
              text = lookupParam("fillcolor", annotationLines, iii + 1, false, page, encoding);
              if (!GeneralUtil.isEmpty(text)) {
                fillColor = parseColorParam(text, "fillcolor", host, page);
                if (host.getBooleanParam(DocumentParameters.CONVERT_COLORS)) {
                  fillColor = GeneralUtil.convertColor(fillColor);
                }
              }

              // color restarts at black and lineWidth at 0 for every section: a section that
              // sets no linewidth takes the default, not the previous section's width.
              color = Color.black;
              lineWidth = 0;
              if (host.getBooleanParam(DocumentParameters.CONVERT_COLORS)) {
                color = GeneralUtil.convertColor(color);
              }
              text = lookupParam("color", annotationLines, iii + 1, false, page, encoding);
              if (!GeneralUtil.isEmpty(text)) {
                color = parseColorParam(text, "color", host, page);
                if (host.getBooleanParam(DocumentParameters.CONVERT_COLORS)) {
                  color = GeneralUtil.convertColor(color);
                }
              }

              // A section without linewidth keeps the 0 set just above; parseIntParam returns 0
              // for null anyway.
              text = lookupParam("linewidth", annotationLines, iii + 1, false, page, encoding);
              if (text != null) {
                lineWidth = parseIntParam(text, "linewidth", page);
              }

              // If anything precedes the "[" in the tag, it is cut off so that the marker
              // comparisons see a tag starting with "[".
              int idx = typeTag.indexOf("[");
              if (idx > 0) {
                typeTag = typeTag.substring(idx);
              }
              // The selection settings restart from the configured defaults so that one section's
              // SELECTABLE or SELECTOR never leaks into the next.
              selectable = ConfigStore.getBoolean(DocumentParameters.DEFAULT_SELECTABLE, sourceId);
              selectColor = StampTypes.defaultSelectColor;
              selector = StampTypes.defaultSelector;
              blankOutImage = false;

              text = lookupParam("SELECTABLE", annotationLines, iii + 1, false, page, encoding);
              if (text != null) {
                selectable = parseBoolParam(text, "SELECTABLE", page);
              }

              text = lookupParam("BLANKOUTIMAGE", annotationLines, iii + 1, false, page, encoding);
              if (text != null) {
                blankOutImage = parseBoolParam(text, "BLANKOUTIMAGE", page);
              }

              text = lookupParam("SELECTCOLOR", annotationLines, iii + 1, false, page, encoding);
              if (text != null) {
                selectColor = parseColorParam(text, "SELECTCOLOR", host, page);
              }

              text = lookupParam("SELECTOR", annotationLines, iii + 1, false, page, encoding);
              if (text != null) {
                jiLogManager.logAnnotText(sourceId, "SELECTOR = " + text);
                selector = text;
              }

              // Custom bytes are space-separated decimal byte values. decodeByteList turns them
              // into a string of "key=value;" pairs, which getPresenceFlag later reads for the
              // hyperlink settings.
              if (readLine) {
                text = lookupParam("CUSTOMBYTES", annotationLines, iii + 1, false, page, encoding);
                if (text != null) {
                  jiLogManager.logAnnotText(sourceId, "CUSTOMBYTES = " + text);
                  customBytes = decodeByteList(text);
                }
              }

              if (jiLogManager.isTrace(12)) {
                jiLogManager.logText(sourceId, "Annotation: FN0..: " + typeTag);
              }
              if (jiLogManager.isTrace(12)) {
                jiLogManager.logText(sourceId, "Annotation: FN0A..." + rotateDocument);
              }
              if (jiLogManager.isTrace(12)) {
                jiLogManager.logText(sourceId, "Annotation: FN0B..." + host.isServerFormat());
              }
              if (jiLogManager.isTrace(12)) {
                jiLogManager.logText(sourceId, "Annotation: FN0C..." + discoverMode);
              }
              // A [version] section only records xslversion. The end of the parse compares it with
              // 400002 to decide whether to warn about the XSL version, and it does not create an
              // annotation.
              if (isVersionMarker(typeTag)) {
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Version section");
                }

                text = lookupParam("xslversion", annotationLines, iii + 1, false, page, encoding);
                if (text != null) {
                  version = parseIntParam(text, "xslversion", page);
                }
                typeTagMissing = false;
              }
              else if (hasTypeMarker(typeTag, 18)) {
                jiLogManager.logAnnotText(sourceId, "Remove section");
                typeTagMissing = false;
              }
              else if (hasTypeMarker(typeTag, 16)) {
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Custom section");
                }

                // Every non-empty line up to the next header is kept verbatim, with substitutions
                // applied, as the custom section's data.
                String[] custom = collectValues(annotationLines, iii, page);

                boolean pr = false;

                // A custom section becomes a page-rotation annotation only with rotateDocument,
                // the PAGE_ROTATION setting and a rotation key all present; otherwise a plain
                // Custom annotation holds the lines.
                if (rotateDocument && host.getBooleanParam(DocumentParameters.PAGE_ROTATION)) {
                  String sRotation = lookupParam("rotation", annotationLines, iii + 1, false, page, encoding);
                  if (sRotation != null) {
                    pr = true;
                    rotation = parseIntParam(sRotation, "rotation", page);
                  }
                }

                if (pr) {
                  parsedAnnotation = host.getAnnotationFactory().createCustom("pagerotation", host);
                  Annotation dAnnot = parsedAnnotation;
                  dAnnot.setRotation(rotation);
                  dAnnot.setSectionData(16, custom);
                  dAnnot.setPageRotation(true);

                  if (rotateDocument && host.isServerFormat()) {
                    String fnId = resolveText(lookupParam("fnid", annotationLines, iii + 1, false, page, encoding), "fnid", page);
                    if (fnId != null) {
                      dAnnot.setFnId(fnId);
                    }
                  }
                  if (discoverMode) {
                    String sAnnotation = resolveText(lookupParam("fnannotatedid", annotationLines, iii + 1, false, page, encoding),
                                                     "fnannotatedid", page);
                    if (sAnnotation != null) {
                      dAnnot.setAnnotatedId(sAnnotation);
                    }
                  }
                  // Creation info is applied before the security entries, and modification info
                  // after them; both return an id, and the later one replaces the earlier one in
                  // id.
                  id = createCreationInfo(encoding, annotationLines, dAnnot, page, iii,
                                          host.getBooleanParam(DocumentParameters.USE_CREATED_ID), rotateDocument);

                  dAnnot.setSecurityModel(2);

                  // applySecurityInfo reads fn-prefixed keys and falls back to the static
                  // SecurityEntry defaults, which a DOCUMENT section earlier in the data may have
                  // set.
                  applySecurityInfo(dAnnot, host, encoding, annotationLines, enableDefaults, page, iii);
                  id = applyModificationInfo(encoding, annotationLines, dAnnot, page, iii, rotateDocument);
                }
                else {
                  parsedAnnotation = host.getAnnotationFactory().createCustom("Custom", host);
                  parsedAnnotation.setSectionData(16, custom);
                }
                typeTagMissing = false;
              }
              else if (hasTypeMarker(typeTag, 20)) {
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Annot Info section");
                }
                String[] info = collectValues(annotationLines, iii, page);

                // The PAGE key is read from the collected section lines starting at index 0 with
                // page -1, so no substitution applies, and a missing or non-numeric value gives
                // -1.
                int thisPage = GeneralUtil.parseIntOrDefault(lookupParam("PAGE", info, 0, false, -1, encoding), -1);

                parsedAnnotation = host.getAnnotationFactory().createAnnotInfo(thisPage, host);
                parsedAnnotation.setSectionData(20, info);
                typeTagMissing = false;
              }
              else if (hasTypeMarker(typeTag, 17)) {
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Document section");
                }
                String[] info = collectValues(annotationLines, iii, page);

                boolean found = false;
                // Only the first line starting with "ID" counts. The value is taken from the fifth
                // character on, which fits the form "ID = value": "ID = abc" gives "abc", while a
                // bare "ID" gives an empty id.
                for (int docInfo = 0;docInfo < info.length;docInfo++) {
                  if (info[docInfo].startsWith("ID")) {
                    if (info[docInfo].length() > 3) {
                      documentId = info[docInfo].substring(4).trim();
                    }
                    else {
                      documentId = "";
                    }
                    found = true;
                    if (jiLogManager.isTrace(12)) {
                      jiLogManager.logText(sourceId, "Document ID = " + documentId);
                    }
                    break;
                  }
                }

                // A DOCUMENT section without an ID line sets both abort and the error, so nothing
                // from the parse is added to the list.
                if (!found) {
                  abort = true;
                  errorMessage = "No Document ID Tag present";
                }
                parsedAnnotation = host.getAnnotationFactory().createDocumentInfo(host);
                parsedAnnotation.setSectionData(17, info);
                // The default permissions set here are stored in static fields of SecurityEntry.
                // They are shared with every later section and every other parser, and only
                // sections that come after this one see them.
                if (rotateDocument && host.isServerFormat()) {
                  if (mode == 0) {
                    String value = lookupParamFull("fndefaultclientpermission", annotationLines, iii + 1, false, true, page, encoding);
                    if (value != null) {
                      jiLogManager.logAnnotText(sourceId, "fndefaultclientpermission = " + value);
                      SecurityEntry.defaultClientPermission = value;
                    }
                    value = lookupParamFull("fndefaultread", annotationLines, iii + 1, false, true, page, encoding);
                    if (value != null) {
                      jiLogManager.logAnnotText(sourceId, "fndefaultread = " + value);
                      SecurityEntry.defaultRead = value;
                    }
                    value = lookupParamFull("fndefaultreadtype", annotationLines, iii + 1, false, true, page, encoding);
                    if (value != null) {
                      jiLogManager.logAnnotText(sourceId, "fndefaultreadtype = " + value);
                      // isGroupType returns 1 for values starting with "group" and 0 otherwise.
                      SecurityEntry.defaultReadType = isGroupType(value);
                    }
                    value = lookupParamFull("fndefaultwrite", annotationLines, iii + 1, false, true, page, encoding);
                    if (value != null) {
                      jiLogManager.logAnnotText(sourceId, "fndefaultwrite = " + value);
                      SecurityEntry.defaultWrite = value;
                    }
                    value = lookupParamFull("fndefaultwritetype", annotationLines, iii + 1, false, true, page, encoding);
                    if (value != null) {
                      jiLogManager.logAnnotText(sourceId, "fndefaultwritetype = " + value);
                      SecurityEntry.defaultWriteType = isGroupType(value);
                    }
                    value = lookupParamFull("fndefaultappend", annotationLines, iii + 1, false, true, page, encoding);
                    if (value != null) {
                      jiLogManager.logAnnotText(sourceId, "fndefaultappend = " + value);
                      SecurityEntry.defaultAppend = value;
                    }
                    value = lookupParamFull("fndefaultappendtype", annotationLines, iii + 1, false, true, page, encoding);
                    if (value != null) {
                      jiLogManager.logAnnotText(sourceId, "fndefaultappendtype = " + value);
                      SecurityEntry.defaultAppendType = isGroupType(value);
                    }
                  }
                  else if (GeneralUtil.isDiscoverMode(mode, sourceId)) {
                    String value = lookupParamFull("fndefaulteditsecurity", annotationLines, iii + 1, false, true, page, encoding);
                    if (value != null) {
                      SecurityEntry.defaultEditSecurity = parseBoolParam(value, "fndefaulteditsecurity", page);
                    }
                    value = lookupParamFull("fndefaultdelete", annotationLines, iii + 1, false, true, page, encoding);
                    if (value != null) {
                      SecurityEntry.defaultDelete = parseBoolParam(value, "fndefaultdelete", page);
                    }
                  }
                  else {
                    // In other modes the fndefault permission quadruples become the default
                    // permission list that initSecurity uses for new annotations, and the client
                    // permission decides the host's admin flag.
                    GeneralUtil.setDefaultPermissions(applySecurityMissing("fndefault", annotationLines, iii + 1, page, encoding));
                    String clientPermission = lookupParamFull("fndefaultclientpermission", annotationLines, iii + 1, false, true, page, encoding);
                    if (clientPermission != null) {
                      jiLogManager.logAnnotText(sourceId, "fndefaultclientpermission = " + clientPermission);
                      SecurityEntry.defaultClientPermission = clientPermission;
                    }

                    // Compares case-insensitively with "admin"; any other client permission clears
                    // the admin flag.
                    if (SecurityEntry.defaultClientPermission.toLowerCase().equals("admin".toLowerCase())) {
                      host.setAdmin(true);
                    }
                    else {
                      host.setAdmin(false);
                    }
                  }
                }
                typeTagMissing = false;
              }
              else if (isEmptyMarker(typeTag)) {
                emptyMarker = true;
                if (!host.getBooleanParam(DocumentParameters.SUPPORT_CHECK_ANNOTATIONS)) {
                  if (jiLogManager.isTrace(12)) {
                    jiLogManager.logText(sourceId, "Empty annotations file");
                  }
                  return null;
                }
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Found an empty marker, but continuing to parse in case there are other annotations");
                }
              }
              else if (hasTypeMarker(typeTag, 4)) { // A LINE section has been detected...
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Annotation: LINE...");
                }
                // Line endpoints are required, so a missing x1, y1, x2 or y2 sets the section
                // error.
                ShapePolygon shape = parseLinePoints(annotationLines, iii, "x1", "y1", "x2", "y2", inchesRendered, page, encoding);
                // A non-zero rulertool value makes a ruler instead of a plain line; when rulertool
                // is absent, parseBoolParam returns false.
                if (parseBoolParam(lookupParam("rulertool", annotationLines, iii + 1, false, page, encoding), "ruler", page)) {
                  parsedAnnotation = host.getAnnotationFactory().createRuler(color, lineWidth, shape, host);
                }
                else {
                  parsedAnnotation = host.getAnnotationFactory().createLine(color, lineWidth, shape, host);
                }

                // With inch coordinates the shape holds only placeholder points, so the four
                // original coordinate lines are stored raw for later conversion.
                if (inchesRendered) {
                  parsedAnnotation.addRawParam(parseFieldText("x1", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("y1", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("x2", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("y2", annotationLines, iii + 1, false, page, encoding));
                }
                typeTagMissing = false;
              }
              else if (hasTypeMarker(typeTag, 5)) { // An ARROW section has been detected...
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Annotation: ARROW...");
                }
                ShapePolygon shape = parseLinePoints(annotationLines, iii, "x1", "y1", "x2", "y2", inchesRendered, page, encoding);

                // Unless native line widths are configured, rotateDocument data outside discover
                // mode has its width doubled; for example, linewidth 3 becomes 6.
                if (!ConfigStore.getBoolean(DocumentParameters.NATIVE_LINE_WIDTH, sourceId) && rotateDocument && !discoverMode) {
                  lineWidth = (int)(lineWidth * 2.0);
                }

                int multiplier = 1;
                text = lookupParam("arrowheadsize", annotationLines, iii + 1, false, page, encoding);
                if (text != null) {
                  multiplier = parseIntParam(text, "arrowheadsize", page);
                }

                // The arrow is filled with fillcolor if given, otherwise with the stroke colour.
                Color bgc = null;
                if (fillColor != null) {
                  bgc = fillColor;
                }
                else if (color != null) {
                  bgc = color;
                }

                parsedAnnotation = host.getAnnotationFactory().createArrow(bgc, lineWidth, multiplier, shape, host);
                if (inchesRendered) {
                  parsedAnnotation.addRawParam(parseFieldText("x1", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("y1", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("x2", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("y2", annotationLines, iii + 1, false, page, encoding));
                }
                typeTagMissing = false;
              }
              else if (hasTypeMarker(typeTag, 13)) { // A HIGHLIGHT section has been detected...
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Annotation: HIGHLIGHT...");
                }
                // A highlight gets only the fill colour; color and linewidth are applied later by
                // the common step.
                Rectangle rect = parseRectangle(annotationLines, iii, "x", "y", "width", "height", inchesRendered, page, encoding, false);
                parsedAnnotation = host.getAnnotationFactory().createHighlight(fillColor, host, rect);
                if (inchesRendered) {
                  parsedAnnotation.addRawParam(parseFieldText("x", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("y", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("width", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("height", annotationLines, iii + 1, false, page, encoding));
                }
                typeTagMissing = false;
              }
              else if (hasTypeMarker(typeTag, 1)) { // A RECTANGLE section has been detected...
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Annotation: RECTANGLE...");
                }
                Rectangle rect = parseRectangle(annotationLines, iii, "x", "y", "width", "height", inchesRendered, page, encoding, false);

                parsedAnnotation = host.getAnnotationFactory().createRectangle(fillColor, color, lineWidth, host, rect);
                if (inchesRendered) {
                  parsedAnnotation.addRawParam(parseFieldText("x", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("y", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("width", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("height", annotationLines, iii + 1, false, page, encoding));
                }
                typeTagMissing = false;
              }
              else if (hasTypeMarker(typeTag, 11)) { // A REDACTION section has been detected...
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Annotation: REDACT...");
                }
                // With allowImageSize set, a width or height written as an image placeholder comes
                // back as -123123, but only when x (or y) is 0.
                Rectangle rect = parseRectangle(annotationLines, iii, "x", "y", "width", "height", inchesRendered, page, encoding, true);
                String widthStr = null;
                // For a placeholder the raw text is kept as a width expression, so the size can be
                // resolved from the image later.
                if (rect.width == -123123) {
                  widthStr = lookupParam("width", annotationLines, iii + 1, true, page, encoding);
                }
                String heightStr = null;
                if (rect.height == -123123) {
                  heightStr = lookupParam("height", annotationLines, iii + 1, true, page, encoding);
                }

                // When no fillcolor is given, a redaction takes the configured redaction fill
                // colour.
                if (fillColor == null) {
                  fillColor = host.getColorParam(DocumentParameters.REDACT_FILL_COLOR);
                  if (host.getBooleanParam(DocumentParameters.CONVERT_COLORS)) {
                    fillColor = GeneralUtil.convertColor(fillColor);
                  }
                }
                parsedAnnotation = host.getAnnotationFactory().createRedaction(fillColor, color, lineWidth, host, rect);
                text = lookupParam("reverseredact", annotationLines, iii + 1, false, page, encoding);
                if (text != null) {
                  parsedAnnotation.setReverseRedact(parseBoolParam(text, "reverseredact", page));
                }
                if (widthStr != null) {
                  parsedAnnotation.setWidthExpression(widthStr);
                }
                if (heightStr != null) {
                  parsedAnnotation.setHeightExpression(heightStr);
                }
                if (inchesRendered) {
                  parsedAnnotation.addRawParam(parseFieldText("x", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("y", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("width", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("height", annotationLines, iii + 1, false, page, encoding));
                }
                typeTagMissing = false;
              }
              else if (hasTypeMarker(typeTag, 8)) { // A NOTE section has been detected...
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Annotation: NOTE...");
                }
                Rectangle rect = parseRectangle(annotationLines, iii, "x", "y", "width", "height", inchesRendered, page, encoding, false);

                // The text is looked up with page 0 and resolved with page 0, so note text never
                // gets page substitutions, and its case is preserved.
                String value = lookupParamFull("text", annotationLines, iii + 1, false, true, 0, encoding);
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Text1 encoding = " + encoding);
                }
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Text1 = " + value);
                }
                String sText;
                if (value != null) {
                  sText = resolveText(value, "text", 0);
                }
                else {
                  sText = "";
                }
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Text2 = " + value + ", " + sText);
                }
                // A missing text key gives an empty note rather than an error.
                String noteText = GeneralUtil.normalizeText(sText);
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Text3 = " + value + ", " + noteText);
                }

                if (fillColor == null) {
                  fillColor = host.getColorParam(DocumentParameters.NOTE_FILL_COLOR);
                  if (host.getBooleanParam(DocumentParameters.CONVERT_COLORS)) {
                    fillColor = GeneralUtil.convertColor(fillColor);
                  }
                }

                // The note counter is read before createNote, so the value can be restored below
                // when the data supplies its own noteid.
                int noteId = GeneralUtil.getNoteCounter(sourceId);

                boolean rectangular = host.getBooleanParam(DocumentParameters.RECTANGULAR_NOTES);

                // The rectangular setting from the data overrides the configured default except in
                // discover mode.
                if (!discoverMode) {
                  String manual = lookupParam("rectangular", annotationLines, iii + 1, false, page, encoding);
                  if (manual != null) {
                    rectangular = parseBoolParam(manual, "rectangular", page);
                  }
                }
                parsedAnnotation = host.getAnnotationFactory().createNote(fillColor, host, rect, true, noteText, rectangular);

                String noteIdText = lookupParamFull("noteid", annotationLines, iii + 1, false, false, page, encoding);
                if (noteIdText != null) {
                  jiLogManager.logAnnotText(sourceId, "noteid = " + noteIdText);
                  parsedAnnotation.setNoteId(noteIdText);
                  // An explicit noteid restores the counter to its value before creation. Outside
                  // rotateDocument, a larger numeric noteid then raises it; for example, counter 4
                  // and noteid 9 leave the counter at 9.
                  GeneralUtil.setNoteCounter(sourceId, noteId);
                  if (!rotateDocument) {
                    int newNoteId = GeneralUtil.getNoteCounter(sourceId);
                    if (GeneralUtil.isNumeric(noteIdText)) {
                      int val = GeneralUtil.parseIntOrDefault(noteIdText, newNoteId);
                      if (newNoteId < val) {
                        GeneralUtil.setNoteCounter(sourceId, val);
                      }
                    }
                  }
                }

                if (inchesRendered) {
                  parsedAnnotation.addRawParam(parseFieldText("x", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("y", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("width", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("height", annotationLines, iii + 1, false, page, encoding));
                }
                typeTagMissing = false;
              }
              else if (hasTypeMarker(typeTag, 2)) { // An OVAL section has been detected...
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Annotation: OVAL...");
                }

                Rectangle rect = parseRectangle(annotationLines, iii, "x", "y", "width", "height", inchesRendered, page, encoding, false);
                parsedAnnotation = host.getAnnotationFactory().createOval(fillColor, color, lineWidth, host, rect);

                if (inchesRendered) {
                  parsedAnnotation.addRawParam(parseFieldText("x", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("y", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("width", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("height", annotationLines, iii + 1, false, page, encoding));
                }
                typeTagMissing = false;
              }
              else if (hasTypeMarker(typeTag, 7)) { // A TEXT section has been detected...
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Annotation: TEXT...");
                }

                // The anchor point comes from x and y, which are required unless inch coordinates
                // apply.
                Point pt = parsePoint(annotationLines, iii, "x", "y", inchesRendered, page, encoding);
                String value = lookupParamFull("text", annotationLines, iii + 1, false, true, 0, encoding);
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Text1 encoding = " + encoding);
                }
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Text1 = " + value);
                }
                String sText;
                if (value != null) {
                  sText = resolveText(value, "text", 0);
                }
                else {
                  sText = "";
                }
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Text2 = " + value + ", " + sText);
                }
                String annotationText = GeneralUtil.normalizeText(sText);
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Text3 = " + value + ", " + annotationText);
                }
                // fontheight is required and clamped to at least 1, so a value of 0 becomes 1.
                int fontHeight = Math.max(parseIntParam(lookupParamFull("fontheight", annotationLines, iii + 1, true, false, page, encoding),
                                                        "fontheight", page), 1);

                double aScale = 1.0;

                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Annotation: FN8..." + fillColor);
                }
                // The configured text colour is used only when color is null; color is reset to
                // black per section, so it normally wins.
                Color bgClr = host.getColorParam(DocumentParameters.TEXT_COLOR);
                if (color != null) {
                  bgClr = color;
                }
                int textLineWidth = host.lookupInt(DocumentParameters.TEXT_LINE_WIDTH);
                parsedAnnotation = host.getAnnotationFactory().createText(fillColor, bgClr, textLineWidth, host);
                parsedAnnotation.setContent(id, 7, 0, annotationText, pt.x, pt.y, false);
                parsedAnnotation.setFontHeight(fontHeight);
                // Text height is anchored with mode 0 for rotateDocument data and with mode 1
                // otherwise.
                int anchor = 1;
                if (rotateDocument) {
                  anchor = 0;
                }
                parsedAnnotation.setTextHeight(fontHeight, anchor);

                if (rotateDocument) {
                  // A non-zero fnstamp turns rotateDocument text into a stamp.
                  String stamp = lookupParam("fnstamp", annotationLines, iii + 1, false, page, encoding);
                  if (stamp != null && parseBoolParam(stamp, "fnstamp", page)) {
                    ((DerivedAnnotation)parsedAnnotation).setStamp(true);
                  }
                }

                // A missing scale leaves the annotation unchanged, and a present but non-numeric
                // value sets the error.
                String scale = lookupParam("scale", annotationLines, iii + 1, false, page, encoding);
                if (!GeneralUtil.isEmpty(scale)) {
                  parsedAnnotation.setScale(parseDoubleParam(scale, "scale", page));
                }

                String fontSpec = lookupParam("fontspec", annotationLines, iii + 1, false, page, encoding);

                String fontSource = lookupParamFull("fontsource", annotationLines, iii + 1, false, true, page, encoding);
                if (!GeneralUtil.isEmpty(fontSource) && jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "FONTSOURCE = " + fontSource);
                }

                if (!GeneralUtil.isEmpty(fontSpec)) {
                  boolean strike = false;
                  boolean underline = false;
                  String vText = lookupParam("strikethrough", annotationLines, iii + 1, false, page, encoding);
                  if (!GeneralUtil.isEmpty(vText) && parseBoolParam(vText, "strikethrough", page)) {
                    strike = true;
                  }
                  vText = lookupParam("underline", annotationLines, iii + 1, false, page, encoding);
                  if (!GeneralUtil.isEmpty(vText) && parseBoolParam(vText, "underline", page)) {
                    underline = true;
                  }

                  // fontspec needs at least a name and a style, as in "Arial, 1". The style is
                  // read as an integer, and a bad number falls back to 0 (plain).
                  StringTokenizer t = new StringTokenizer(fontSpec, ",");
                  if (t.countTokens() >= 2) {
                    parsedAnnotation.setFontSpec(fontSpec);
                    String fontName = GeneralUtil.trim(t.nextToken());
                    int style = GeneralUtil.parseIntOrDefault(GeneralUtil.trim(t.nextToken()), 0);
                    if (jiLogManager.isTrace(12)) {
                      jiLogManager.logText(sourceId, "FONTSPEC = " + fontSpec);
                    }
                    // A FontException stops nothing here: it records its message with the host and
                    // sets setFontFlag, which suppresses the font substitution warning at the end.
                    try {
                      // fontApplied is overwritten on every call, so the warning at the end
                      // reflects the latest font resolution of the parse.
                      fontApplied = applyFontToAnnotation(host, parsedAnnotation, fontName, style, fontSource, fontHeight, strike, underline, context, sourceId);
                    }
                    catch (FontException e) {
                      setFontFlag = true;
                      host.setErrorMessage(e.getMessage());
                    }
                  }
                  else {
                    jiLogManager.logText(sourceId, "Annotation font error! (incorrect format spec - need 'name' and 'style' properties): " + fontSpec);
                  }
                }
                else {
                  // Without fontspec, fonttype is resolved by the font manager and only
                  // strikethrough is applied; underline is only honoured with fontspec.
                  if (!GeneralUtil.isEmpty(fontSource)) {
                    parsedAnnotation.setFontSource(fontSource);
                  }
                  String fontType = lookupParam("fonttype", annotationLines, iii + 1, false, page, encoding);
                  if (!GeneralUtil.isEmpty(fontType)) {
                    parsedAnnotation.setFont(host.getFontManager().resolveFont(context, sourceId, fontType, false));
                  }

                  String vText = lookupParam("strikethrough", annotationLines, iii + 1, false, page, encoding);
                  if (!GeneralUtil.isEmpty(vText) && parseBoolParam(vText, "strikethrough", page)) {
                    parsedAnnotation.setStrikethrough(true);
                  }
                }

                // The alignment key is honoured only when right alignment is enabled in the
                // configuration, and only the value "right" has an effect.
                if (ConfigStore.getBoolean(DocumentParameters.RIGHT_ALIGNMENT, sourceId)) {
                  String alignment = lookupParam("alignment", annotationLines, iii + 1, false, page, encoding);
                  if (!GeneralUtil.isEmpty(alignment)) {
                    alignment = resolveText(alignment, "alignment", page);
                    if (!GeneralUtil.isEmpty(alignment) && alignment.equalsIgnoreCase("right")) {
                      parsedAnnotation.setAlignment(1);
                    }
                  }
                }

                // textalignment accepts "right" (1) and "centre" (2) in any case; other values are
                // ignored.
                String textAlignment = lookupParam("textalignment", annotationLines, iii + 1, false, page, encoding);
                if (!GeneralUtil.isEmpty(textAlignment)) {
                  textAlignment = resolveText(textAlignment, "textalignment", page);
                  if (!GeneralUtil.isEmpty(textAlignment)) {
                    if (textAlignment.equalsIgnoreCase("right")) {
                      parsedAnnotation.setTextAlignment(1);
                    }
                    if (textAlignment.equalsIgnoreCase("centre")) {
                      parsedAnnotation.setTextAlignment(2);
                    }
                  }
                }

                // Scale is the ratio of the requested height to the resolved font's size; for
                // example, a height of 24 with a 12-point font gives 2.0.
                if (fontHeight != 0) {
                  aScale = (double)fontHeight / parsedAnnotation.getFont().size;
                }
                // Non-rotateDocument text always gets the font scale; rotateDocument text gets it
                // only when the host scales text in extended text mode.
                if (!rotateDocument || (host.isScaleText() && host.getBooleanParam(DocumentParameters.EXTENDED_TEXT_MODE))) {
                  parsedAnnotation.setFontScale(aScale);
                }

                // An explicit border key wins. Otherwise, outside rotateDocument, a transparent
                // text has no border and an opaque one has a border.
                text = lookupParamFull("border", annotationLines, iii + 1, false, false, page, encoding);
                if (text != null) {
                  parsedAnnotation.setBorder(parseBoolParam(text, "border", page));
                }
                else if (!rotateDocument) {
                  transp = parseBoolParam(lookupParam("transparent", annotationLines, iii + 1, false, page, encoding), "transparent", page);
                  if (transp) {
                    parsedAnnotation.setBorder(false);
                  }
                  else {
                    parsedAnnotation.setBorder(true);
                  }
                }
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Annotation: FN1..." + rotateDocument);
                }

                // For rotateDocument data, transparent with a white fill or no fill becomes fully
                // transparent, while any other fill becomes semi-transparent. foundTransparent
                // then stops the f_text_backmode custom property from overriding this.
                if (rotateDocument) {
                  String transparencyText = lookupParam("transparent", annotationLines, iii + 1, false, page, encoding);
                  if (transparencyText != null) {
                    foundTransparent = true;
                    transp = parseBoolParam(transparencyText, "transparent", page);
                    if (jiLogManager.isTrace(12)) {
                      jiLogManager.logText(sourceId, "Annotation: FN2..." + transp);
                    }
                    if (jiLogManager.isTrace(12)) {
                      jiLogManager.logText(sourceId, "Annotation: FN2A..." + fillColor);
                    }
                    if (transp) {
                      if (fillColor != null) {
                        if (fillColor.equals(Color.white)) {
                          if (jiLogManager.isTrace(12)) {
                            jiLogManager.logText(sourceId, "Annotation: FN3...");
                          }
                          parsedAnnotation.setTransparent(true);
                        }
                        else {
                          if (jiLogManager.isTrace(12)) {
                            jiLogManager.logText(sourceId, "Annotation: FN4...");
                          }
                          parsedAnnotation.setTransparent(false);
                          parsedAnnotation.setSemiTransparent(true);
                        }
                      }
                      else {
                        parsedAnnotation.setTransparent(true);
                      }
                    }
                    else {
                      parsedAnnotation.setTransparent(false);
                    }
                  }
                }
                else {
                  // Outside rotateDocument only the semitransparent key is read here; the
                  // transparent key is applied in the common step below.
                  String transparencyText = lookupParam("semitransparent", annotationLines, iii + 1, false, page, encoding);
                  if (transparencyText != null) {
                    parsedAnnotation.setSemiTransparent(parseBoolParam(transparencyText, "semitransparent", page));
                  }
                }

                String sBorderColor = lookupParamFull("bordercolor", annotationLines, iii + 1, false, false, page, encoding);
                if (sBorderColor != null) {
                  Color c = parseColorParam(sBorderColor, "bordercolor", host, page);
                  if (host.getBooleanParam(DocumentParameters.CONVERT_COLORS)) {
                    c = GeneralUtil.convertColor(c);
                  }
                  parsedAnnotation.setBorderColor(c);
                }

                String sBorderWidth = lookupParamFull("borderwidth", annotationLines, iii + 1, false, false, page, encoding);
                if (sBorderWidth != null) {
                  parsedAnnotation.setBorderWidth(parseIntParam(sBorderWidth, "borderwidth", page));
                }

                // For inch coordinates the font and position lines are stored raw, in the order
                // fonttype, fontheight, x, y.
                if (inchesRendered) {
                  parsedAnnotation.addRawParam(parseFieldText("fonttype", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("fontheight", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("x", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("y", annotationLines, iii + 1, false, page, encoding));
                }
                // A text size is taken only when stamp resizing is allowed and both width and
                // height are present; otherwise the size stays derived from the font.
                if (allowStampResize) {
                  if (inchesRendered) {
                    String vw = parseFieldText("width", annotationLines, iii + 1, false, page, encoding);
                    String vh = parseFieldText("height", annotationLines, iii + 1, false, page, encoding);
                    if ((vw != null) && (vw.length() != 0) && (vh != null) && (vh.length() != 0)) {
                      parsedAnnotation.addRawParam(vw);
                      parsedAnnotation.addRawParam(vh);
                      parsedAnnotation.setSizeSpecified(true);
                    }
                  }
                  else {
                    String sWidth = lookupParam("width", annotationLines, iii + 1, false, page, encoding);
                    String sHeight = lookupParam("height", annotationLines, iii + 1, false, page, encoding);
                    if (!GeneralUtil.isEmpty(sWidth) && !GeneralUtil.isEmpty(sHeight)) {
                      width = parseIntParam(sWidth, "width", page);
                      height = parseIntParam(sHeight, "height", page);

                      // rotation here still holds the value left by an earlier section. When the
                      // swap setting applies to 90 or 270, the size is set swapped in the common
                      // step, using the width and height read here.
                      if (!DocumentParameters.isEnabled(sourceId, DocumentParameters.SWAP_ROTATED_SIZE) || ((rotation != 90) && (rotation != 270))) {
                        parsedAnnotation.setSize(width, height);
                        parsedAnnotation.setOriginalSize(width, height);
                      }
                      parsedAnnotation.setSizeSpecified(true);
                    }
                  }
                }
                typeTagMissing = false;
              }
              else if (hasTypeMarker(typeTag, 3)) { // A POLYGON section has been detected...
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Annotation: POLYGON...");
                }
                // With inch coordinates the shape holds three placeholder points so the size check
                // passes, and the real points are supplied afterwards through setPoints.
                ShapePolygon shape = parsePolygonPoints(annotationLines, iii, inchesRendered, page, encoding);
                // Points are read as x1/y1, x2/y2 and so on until one is missing. For example,
                // x1..x3 with y1..y2 gives two points, which fails this check.
                if (shape.size() > 2) {
                  parsedAnnotation = host.getAnnotationFactory().createPolygon(fillColor, color, lineWidth, host, shape);

                  if (inchesRendered) {
                    // rotateDocument data supplies inch points as one space-separated f_points
                    // value; other data keeps the individual x and y lines raw.
                    if (rotateDocument) {
                      parsedAnnotation.setPoints(parseFPoints(lookupParam("f_points", annotationLines, iii + 1, false, page, encoding)));
                    }
                    else {
                      parsedAnnotation.setPoints(collectPoints(annotationLines, iii, page, encoding));
                    }
                  }
                }
                else {
                  errorMessage = "polygons need at least 3 points";
                }
                typeTagMissing = false;
              }
              else if (hasTypeMarker(typeTag, 10)) { // A FREEHAND section has been detected...
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Annotation: FREEHAND...");
                }

                ShapePolygon shape = parsePolygonPoints(annotationLines, iii, inchesRendered, page, encoding);
                if (shape.size() > 2) {

                  if (!ConfigStore.getBoolean(DocumentParameters.NATIVE_LINE_WIDTH, sourceId) && rotateDocument && !discoverMode) {
                    lineWidth = (int)(lineWidth * 2.0);
                  }

                  parsedAnnotation = host.getAnnotationFactory().createFreehand(color, lineWidth, host, shape);
                  if (inchesRendered) {
                    String xOffset = lookupParam("xoffset", annotationLines, iii + 1, false, page, encoding);
                    String yOffset = lookupParam("yoffset", annotationLines, iii + 1, false, page, encoding);
                    String sWidth = lookupParam("width", annotationLines, iii + 1, false, page, encoding);
                    String sHeight = lookupParam("height", annotationLines, iii + 1, false, page, encoding);
                    // Freehand inch points need either all four of xoffset, yoffset, width and
                    // height, or none of them; a partial set is an error. With all four, those
                    // lines are stored before the points.
                    if ((xOffset == null) && (yOffset == null) && (sWidth == null) && (sHeight == null)) {
                      parsedAnnotation.setPoints(parseFPoints(lookupParam("f_points", annotationLines, iii + 1, false, page, encoding)));
                    }
                    else if ((xOffset != null) && (yOffset != null) && (sWidth != null) && (sHeight != null)) {
                      parsedAnnotation.addRawParam(parseFieldText("xoffset", annotationLines, iii + 1, false, page, encoding));
                      parsedAnnotation.addRawParam(parseFieldText("yoffset", annotationLines, iii + 1, false, page, encoding));
                      parsedAnnotation.addRawParam(parseFieldText("width", annotationLines, iii + 1, false, page, encoding));
                      parsedAnnotation.addRawParam(parseFieldText("height", annotationLines, iii + 1, false, page, encoding));
                      parsedAnnotation.setPoints(parseFPoints(lookupParam("f_points", annotationLines, iii + 1, false, page, encoding)));
                    }
                    else {
                      errorMessage = "To use relative free hand co-ordinates, you must specify xoffset, yoffset, width and height parameters";
                    }
                  }
                }
                else {
                  errorMessage = "freehand shapes need at least 3 points";
                }
                typeTagMissing = false;
              }
              else if (hasTypeMarker(typeTag, 6)) { // An OPEN POLYGON section has been detected...
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Annotation: OPENPOLYGON...");
                }
                ShapePolygon shape = parsePolygonPoints(annotationLines, iii, inchesRendered, page, encoding);
                if (shape.size() > 2) {
                  // A non-zero angletool makes an angle tool, and angletoolflip mirrors it on the
                  // x axis.
                  boolean angletool = parseBoolParam(lookupParam("angletool", annotationLines, iii + 1, false, page, encoding), "angletool", page);
                  boolean invertX = parseBoolParam(lookupParam("angletoolflip", annotationLines, iii + 1, false, page, encoding),
                                                   "angletoolflip", page);
                  if (angletool) {
                    parsedAnnotation = host.getAnnotationFactory().createAngleTool(color, lineWidth, host, shape, invertX);
                  }
                  else {
                    parsedAnnotation = host.getAnnotationFactory().createOpenPolygon(color, lineWidth, host, shape);
                  }

                  if (inchesRendered) {
                    if (rotateDocument) {
                      parsedAnnotation.setPoints(parseFPoints(lookupParam("f_points", annotationLines, iii + 1, false, page, encoding)));
                    }
                    else {
                      parsedAnnotation.setPoints(collectPoints(annotationLines, iii, page, encoding));
                    }
                  }
                }
                else {
                  errorMessage = "polygons need at least 3 points";
                }
                typeTagMissing = false;
              }
              else if (hasTypeMarker(typeTag, 12)) { // A POLYGON REDACTION section has been detected...
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Annotation: REDACTPOLYGON...");
                }
                ShapePolygon shape = parsePolygonPoints(annotationLines, iii, inchesRendered, page, encoding);
                if (shape.size() > 2) {
                  if (fillColor == null) {
                    fillColor = host.getColorParam(DocumentParameters.REDACT_FILL_COLOR);
                    if (host.getBooleanParam(DocumentParameters.CONVERT_COLORS)) {
                      fillColor = GeneralUtil.convertColor(fillColor);
                    }
                  }
                  parsedAnnotation = host.getAnnotationFactory().createRedactPolygon(fillColor, color, lineWidth, host, shape);

                  if (inchesRendered) {
                    if (rotateDocument) {
                      parsedAnnotation.setPoints(parseFPoints(lookupParam("f_points", annotationLines, iii + 1, false, page, encoding)));
                    }
                    else {
                      parsedAnnotation.setPoints(collectPoints(annotationLines, iii, page, encoding));
                    }
                  }
                }
                else {
                  errorMessage = "polygons need at least 3 points";
                }
                typeTagMissing = false;
              }
              else if (hasTypeMarker(typeTag, 14)) { // A POLYGON HIGHLIGHT section has been detected...
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Annotation: HIGHLIGHTPOLYGON...");
                }
                ShapePolygon shape = parsePolygonPoints(annotationLines, iii, inchesRendered, page, encoding);
                if (shape.size() > 2) {
                  if (fillColor == null) {
                    // A highlight polygon without fillcolor defaults to yellow, converted like the
                    // other colours when colour conversion is on.
                    fillColor = Color.yellow;
                    if (host.getBooleanParam(DocumentParameters.CONVERT_COLORS)) {
                      fillColor = GeneralUtil.convertColor(fillColor);
                    }
                  }
                  parsedAnnotation = host.getAnnotationFactory().createHighlightPolygon(fillColor, color, lineWidth, host, shape);

                  if (inchesRendered) {
                    if (rotateDocument) {
                      parsedAnnotation.setPoints(parseFPoints(lookupParam("f_points", annotationLines, iii + 1, false, page, encoding)));
                    }
                    else {
                      parsedAnnotation.setPoints(collectPoints(annotationLines, iii, page, encoding));
                    }
                  }
                }
                else {
                  errorMessage = "polygons need at least 3 points";
                }
                typeTagMissing = false;
              }
              else if (hasTypeMarker(typeTag, 9)) { // A STAMP section has been detected...
                if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "Annotation: STAMP...");
                }
                Point inchStamp = parsePoint(annotationLines, iii, "x", "y", inchesRendered, page, encoding);

                // Stamp resource names keep their case unless lowercase resources are configured;
                // the resource key is required.
                boolean userStamps = !ConfigStore.getBoolean(DocumentParameters.LOWERCASE_RESOURCES, sourceId);
                String resource = lookupParamFull("resource", annotationLines, iii + 1, true, userStamps, page, encoding);
                boolean isBuiltin = false;
                // A resource starting with the image prefix, compared in ASCII lowercase, selects
                // a built-in stamp.
                if (!GeneralUtil.isEmpty(resource) && StringUtil.toLowerCaseAscii(resource).startsWith(GeneralUtil.getImagePrefix())) {
                  isBuiltin = true;
                }
                if (isBuiltin) {
                  parsedAnnotation = host.getAnnotationFactory().createBuiltinStamp(fillColor, host);
                }
                else {
                  parsedAnnotation = host.getAnnotationFactory().createStamp(fillColor, host);
                }

                // In readLine mode the whole resource line is stored raw and the content is set
                // with a null resource.
                if (readLine) {
                  parsedAnnotation.addRawParam(parseFieldTextFull("resource", annotationLines, iii + 1, false, userStamps, page, encoding));
                  resource = null;
                }

                parsedAnnotation.setContent(id, 9, 1, resource, inchStamp.x, inchStamp.y, allowStampResize);

                // OVERLAY only matters when present: a non-zero value clears underlay, and 0 sets
                // it.
                String overprint = lookupParam("OVERLAY", annotationLines, iii + 1, false, page, encoding);
                boolean selValue = parseBoolParam(overprint, "OVERLAY", page);
                if (overprint != null) {
                  parsedAnnotation.setUnderlay(!selValue);
                }

                String scale = lookupParam("scale", annotationLines, iii + 1, false, page, encoding);
                if (!GeneralUtil.isEmpty(scale)) {
                  parsedAnnotation.setScale(parseDoubleParam(scale, "scale", page));
                }

                // Fixed size comes from the configuration, but a valid explicit width and height
                // below turn it off.
                parsedAnnotation.setFixedSize(ConfigStore.getBoolean(DocumentParameters.FIXED_SIZE_STAMPS, sourceId));
                if (weAreInches && host.isServerFormat()) {
                  parsedAnnotation.addRawParam(parseFieldText("width", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("height", annotationLines, iii + 1, false, page, encoding));
                }
                else {
                  String sWidth = lookupParam("width", annotationLines, iii + 1, false, page, encoding);
                  if (!GeneralUtil.isEmpty(sWidth)) {
                    String sHeight = lookupParam("height", annotationLines, iii + 1, false, page, encoding);
                    if (!GeneralUtil.isEmpty(sHeight)) {
                      int w = parseIntParam(sWidth, "width", page);
                      int h = parseIntParam(sHeight, "height", page);

                      // Both dimensions must be positive; for example, width 200 and height 0 are
                      // logged and ignored.
                      if ((w > 0) && (h > 0)) {
                        if (jiLogManager.isTrace(12)) {
                          jiLogManager.logText(sourceId, "Using stamp width and height ( " + w + ", " + h + ")...");
                        }
                        parsedAnnotation.setStampSize(w, h);
                        parsedAnnotation.setFixedSize(false);
                      }
                      else {
                        jiLogManager.logText(sourceId, "*** Warning: Annotaion width/height for stamp is invalid and will be ignored (width=" + sWidth + ", height=" + sHeight + ")");
                      }
                    }
                    else {
                      jiLogManager.logText(sourceId, "*** Warning: Annotaion height for stamp is missing and so width will be ignored (width=" + sWidth + ")");
                    }
                  }
                }
                if (weAreInches && host.isServerFormat()) {
                  parsedAnnotation.addRawParam(parseFieldText("x", annotationLines, iii + 1, false, page, encoding));
                  parsedAnnotation.addRawParam(parseFieldText("y", annotationLines, iii + 1, false, page, encoding));
                }
                typeTagMissing = false;
              }
              else {
                if (typeTag != null) {
                  typeTag = typeTag.toUpperCase();
                }
                else {
                  typeTag = "";
                }
                // An unknown tag is an error only after some section has been recognised; before
                // that it is skipped silently, and the end-of-parse format check decides.
                if (!typeTagMissing) {
                  errorMessage = typeTag + " - This line must define annotation type (e.g. [LINE])";
                  jiLogManager.logText(sourceId, "--ERROR-- " + errorMessage);
                }
              }
            }
            catch (Exception e) {
              // Any exception while building the section becomes the section error, so the
              // annotation, even if created, is not added.
              jiLogManager.handleException(sourceId, e);
              errorMessage = e.toString();
            }

            if (parsedAnnotation != null) {
              parsedAnnotation.setEnableDefaults(enableDefaults);
              parsedAnnotation.setParsed(true);

              String text;
              // Custom (16) and document (17) sections skip this common step; custom sections get
              // their own page and property handling below, and document sections get none.
              if ((parsedAnnotation.getSectionType() != 16) && (parsedAnnotation.getSectionType() != 17)) {
                // Here page is required: a missing page sets the "missing PAGE parameter" error
                // and aborts. A range specification stores the range and a page of -3.
                text = lookupParam("page", annotationLines, iii + 1, true, page, encoding);
                if (PageRange.isRangeSpec(text)) {
                  annotationPage = -3;
                  parsedAnnotation.setPageRange(text);
                }
                else {
                  annotationPage = parseIntParam(text, "page", page);
                }
                String redactMode = lookupParamFull("redactionmode", annotationLines, iii + 1, false, false, page, encoding);
                if (redactMode != null) {
                  int iRedactMode = parseIntParam(redactMode, "redactionmode", page);
                  // Mode 0 makes the annotation burnable only. Mode 2 adds box redaction and then
                  // falls into mode 1, so both also burn and are burnable. Other numbers are
                  // logged and ignored.
                  switch (iRedactMode) {
                    case 0:
                      parsedAnnotation.setBurnable(true);
                      parsedAnnotation.setRedactionMode(iRedactMode);
                      break;

                    case 2:
                      parsedAnnotation.setBoxRedaction(true);
                    case 1:
                      parsedAnnotation.setBurn(true);
                      parsedAnnotation.setBurnable(true);
                      parsedAnnotation.setRedactionMode(iRedactMode);
                      break;

                    default:
                      if (jiLogManager.isTrace(12)) {
                        jiLogManager.logText(sourceId, "REDACTIONMODE value of " + iRedactMode + " is invalid, it is being ignored.");
                      }
                      break;
                  }
                }

                text = resolveText(lookupParamFull("label", annotationLines, iii + 1, false, true, page, encoding), "label", page);
                if (text != null) {
                  // For rotateDocument data on a server format, "<type>" in the label is replaced
                  // by the localized type name.
                  if (rotateDocument && host.isServerFormat()) {
                    parsedAnnotation.setLabel(GeneralUtil.replace(text, "<type>", typeName(parsedAnnotation.getAnnotationType(), sourceId)));
                  }
                  else {
                    parsedAnnotation.setLabel(text);
                  }
                }

                String aspectRatio = resolveText(lookupParam("aspectRatio", annotationLines, iii + 1, false, page, encoding), "aspectRatio", page);
                if (aspectRatio != null) {
                  // An aspect ratio must be two positive numbers separated by ":", such as "4:3";
                  // anything else sets the section error.
                  if (parseAspectRatio(aspectRatio) != null) {
                    parsedAnnotation.setAspectRatio(aspectRatio);
                  }
                  else {
                    errorMessage = "invalid aspect ratio value " + aspectRatio + ", expect format 1:1";
                  }
                }

                if (rotateDocument && host.isServerFormat()) {
                  String fnId = resolveText(lookupParam("fnid", annotationLines, iii + 1, false, page, encoding), "fnid", page);
                  if (fnId != null) {
                    ((DerivedAnnotation)parsedAnnotation).setFnId(fnId);
                  }
                }
                if (discoverMode) {
                  String sAnnotation = resolveText(lookupParam("fnannotatedid", annotationLines, iii + 1, false, page, encoding),
                                                   "fnannotatedid", page);
                  if (sAnnotation != null) {
                    ((DerivedAnnotation)parsedAnnotation).setAnnotatedId(sAnnotation);
                  }
                }

                // tooltiptransferencoding only matters in applyTooltip, where a present value
                // marks a hex-encoded tooltip.
                String transfer = lookupParamFull("tooltiptransferencoding", annotationLines, iii + 1, false, true, page, encoding);
                text = resolveText(lookupParamFull("tooltip", annotationLines, iii + 1, false, true, page, encoding), "tooltip", page);
                if (text != null) {
                  applyTooltip(parsedAnnotation, text, host, transfer);
                }

                String hyperlink;
                // In readLine mode hyperlink values come from the decoded custom bytes, and an
                // absent key there gives an empty string rather than null.
                if (readLine) {
                  hyperlink = getPresenceFlag("hyperlink", false, customBytes);
                }
                else {
                  hyperlink = lookupParamFull("hyperlink", annotationLines, iii + 1, false, true, page, encoding);
                }
                hyperlink = resolveText(hyperlink, "hyperlink", page);
                if (hyperlink != null) {
                  parsedAnnotation.setHyperlink(hyperlink);
                }

                String hyperlinkSettings;
                if (readLine) {
                  hyperlinkSettings = getPresenceFlag("hyperlinksettings", false, customBytes);
                }
                else {
                  hyperlinkSettings = lookupParam("hyperlinksettings", annotationLines, iii + 1, false, page, encoding);
                }
                hyperlinkSettings = resolveText(hyperlinkSettings, "hyperlinksettings", page);
                if (hyperlinkSettings != null) {
                  parsedAnnotation.setHyperlinkSettings(hyperlinkSettings, host);
                }

                text = lookupParam("cutout", annotationLines, iii + 1, false, page, encoding);
                if (text != null) {
                  parsedAnnotation.setCutout(parseBoolParam(text, "cutout", page));
                }

                text = resolveText(lookupParam("id", annotationLines, iii + 1, false, page, encoding), "id", page);
                if (text != null) {
                  parsedAnnotation.setId(text);
                }

                // color is black unless the section set it, so the stroke colour is reapplied to
                // every annotation type, including highlights.
                if (color != null) {
                  parsedAnnotation.setColor(color);
                }

                // With inch coordinates and native line widths, the linewidth line is also kept
                // raw; the numeric width set next is the parsed or doubled value.
                if (inchesRendered && ConfigStore.getBoolean(DocumentParameters.NATIVE_LINE_WIDTH, sourceId)) {
                  parsedAnnotation.addRawParam(parseFieldText("linewidth", annotationLines, iii + 1, false, page, encoding));
                }
                parsedAnnotation.setLineWidth(lineWidth);
                parsedAnnotation.setOutlineWidth(lineWidth);

                text = lookupParam("rotation", annotationLines, iii + 1, false, page, encoding);
                // A missing rotation parses to 0 but is applied only when present. From here
                // rotation is reused for textrotation and flip, and the next section starts with
                // whatever value it last held.
                rotation = parseIntParam(text, "rotation", page);
                if (text != null) {
                  parsedAnnotation.setRotation(rotation);
                }

                if (parsedAnnotation.getSectionType() == 7) {
                  text = lookupParam("textrotation", annotationLines, iii + 1, false, page, encoding);
                  rotation = parseIntParam(text, "textrotation", page);
                  // Reset to 0 applies only to an unlocked text rotation of exactly 45, for
                  // rotateDocument data in mode 0 with the reset option enabled.
                  if (!parsedAnnotation.isTextRotationLocked() && rotateDocument && mode == 0
                      && ConfigStore.getBoolean(DocumentParameters.RESET_TEXT_ROTATION, sourceId) && rotation == 45) {
                    if (jiLogManager.isTrace(12)) {
                      jiLogManager.logText(sourceId, "TEXTROTATION: Value Reset to 0");
                    }
                    rotation = 0;
                  }

                  if (text != null) {
                    parsedAnnotation.setTextRotation(rotation);
                  }
                }

                // The swap check sees textrotation for text sections and rotation for the rest;
                // width and height stay 0 unless the TEXT branch read them.
                if (DocumentParameters.isEnabled(sourceId, DocumentParameters.SWAP_ROTATED_SIZE) && ((rotation == 90) || (rotation == 270))) {
                  parsedAnnotation.setSize(height, width);
                  parsedAnnotation.setOriginalSize(height, width);
                }

                text = lookupParam("flip", annotationLines, iii + 1, false, page, encoding);
                rotation = parseIntParam(text, "flip", page);
                if (text != null) {
                  parsedAnnotation.setFlip(rotation);
                }

                text = lookupParam("invert", annotationLines, iii + 1, false, page, encoding);
                boolean invert = parseBoolParam(text, "invert", page);
                if (text != null) {
                  parsedAnnotation.setInvert(invert);
                }

                text = lookupParam("hash", annotationLines, iii + 1, false, page, encoding);
                long hash = parseLongParam(text, "hash", page);
                if (text != null) {
                  parsedAnnotation.setHash(hash);
                }

                // The transparent key is applied here for non-rotateDocument data, and in discover
                // mode only when the host supports transparency.
                if (!rotateDocument || discoverMode) {
                  boolean doTransparent = true;
                  if (discoverMode) {
                    if (jiLogManager.isTrace(12)) {
                      jiLogManager.logText(sourceId, "Annotation: FN5C..." + host.isTransparencySupported());
                    }
                    if (!host.isTransparencySupported()) {
                      if (jiLogManager.isTrace(12)) {
                        jiLogManager.logText(sourceId, "Annotation: FN5A..." + transp);
                      }
                      doTransparent = false;
                    }
                  }

                  if (doTransparent) {
                    text = lookupParam("transparent", annotationLines, iii + 1, false, page, encoding);
                    transp = parseBoolParam(text, "transparent", page);
                    if (jiLogManager.isTrace(12)) {
                      jiLogManager.logText(sourceId, "Annotation: FN5..." + transp);
                    }
                    if (text != null) {
                      parsedAnnotation.setTransparent(transp);
                    }
                  }
                }

                parsedAnnotation.setSelectable(selectable);
                parsedAnnotation.setSelectColor(selectColor);
                parsedAnnotation.setSelector(selector);
                parsedAnnotation.setBlankOutImage(blankOutImage);

                // In discover mode each annotation gets the ID from the most recent DOCUMENT
                // section, or null if none came earlier.
                if (discoverMode) {
                  parsedAnnotation.setDocumentId(documentId);
                }

                // id takes the createdid value, or null if absent.
                id = createCreationInfo(encoding, annotationLines, parsedAnnotation, page, iii,
                                        host.getBooleanParam(DocumentParameters.USE_CREATED_ID), rotateDocument);

                // rotateDocument data is forced to security model 2; other data reads
                // securityModel, and keeps the annotation's existing model if the key is absent.
                if (!rotateDocument) {
                  text = lookupParam("securityModel", annotationLines, iii + 1, false, page, encoding);
                  if (text != null) {
                    parsedAnnotation.setSecurityModel(parseIntParam(text, "securityModel", page));
                  }
                }
                else {
                  parsedAnnotation.setSecurityModel(2);
                }

                try {
                  // The initializing flag is set while permissions are loaded and cleared in the
                  // finally block even if a lookup throws.
                  parsedAnnotation.getSecurity().setInitializing(true);
                  if (parsedAnnotation.getSecurityModel() == 1) {
                    // Model 1 uses the simple form: edit controls both modify and delete, and view
                    // sets the view level.
                    text = lookupParam("edit", annotationLines, iii + 1, false, page, encoding);
                    if (text != null) {
                      boolean bEdit = parseBoolParam(text, "edit", page);
                      parsedAnnotation.getSecurity().setModify(bEdit);
                      parsedAnnotation.getSecurity().setDelete(bEdit);
                    }
                    text = lookupParam("view", annotationLines, iii + 1, false, page, encoding);
                    int iView = parseIntParam(text, "view", page);
                    if (text != null) {
                      parsedAnnotation.getSecurity().setView(iView);
                    }
                  }
                  else if (rotateDocument && host.isServerFormat()) {
                    applySecurityInfo(parsedAnnotation, host, encoding, annotationLines, enableDefaults, page, iii);
                  }
                  else {
                    try {
                      // Only the "init" attribute of the annotation defaults is applied. Failures
                      // are logged, not raised, so bad defaults do not stop the parse.
                      applyDefaultsString(parsedAnnotation, host.getAnnotationDefaults(), host, "init", false);
                    }
                    catch (Exception e) {
                      if (jiLogManager.isTrace(12)) {
                        jiLogManager.logText(sourceId, e.getMessage());
                      }
                    }

                    text = lookupParamFull("customsecurity", annotationLines, iii + 1, false, true, page, encoding);
                    if (text != null) {
                      if (jiLogManager.isTrace(12)) {
                        jiLogManager.logText(sourceId, "CUSTOMSECURITY = " + text);
                      }
                      // A customsecurity value becomes one extra security entry, added after the
                      // defaults.
                      SecurityEntry security = new SecurityEntry(text, 1, 0);
                      parsedAnnotation.getSecurity().addEntry(security);
                    }
                    text = lookupParam("read", annotationLines, iii + 1, false, page, encoding);
                    if (text != null) {
                      parsedAnnotation.getSecurity().setRead(parseBoolParam(text, "read", page));
                    }
                    text = lookupParam("modify", annotationLines, iii + 1, false, page, encoding);
                    if (text != null) {
                      parsedAnnotation.getSecurity().setModify(parseBoolParam(text, "modify", page));
                    }
                    text = lookupParam("execute", annotationLines, iii + 1, false, page, encoding);
                    if (text != null) {
                      parsedAnnotation.getSecurity().setExecute(parseBoolParam(text, "execute", page));
                    }
                    text = lookupParam("print", annotationLines, iii + 1, false, page, encoding);
                    if (text != null) {
                      parsedAnnotation.getSecurity().setPrint(parseBoolParam(text, "print", page));
                    }
                    text = lookupParam("delete", annotationLines, iii + 1, false, page, encoding);
                    if (text != null) {
                      parsedAnnotation.getSecurity().setDelete(parseBoolParam(text, "delete", page));
                    }
                    text = lookupParamFull("owner", annotationLines, iii + 1, false, true, page, encoding);
                    if (text != null) {
                      jiLogManager.logAnnotText(sourceId, "owner = " + text);
                      parsedAnnotation.getSecurity().setOwner(text);
                    }
                    else {
                      // Without an owner key the owner is cleared explicitly.
                      parsedAnnotation.getSecurity().setOwner(null);
                    }
                    text = lookupParam("passwordmodify", annotationLines, iii + 1, false, page, encoding);
                    if (text != null) {
                      jiLogManager.logAnnotText(sourceId, "passwordmodify = ****");
                      // Passwords are stored decoded. If decoding fails, modify (or
                      // modify-security) is revoked instead of leaving the permission open without
                      // its password.
                      try {
                        String sPW = GeneralUtil.decodePassword(text);
                        parsedAnnotation.getSecurity().setModifyPassword(sPW);
                      }
                      catch (Exception e) {
                        jiLogManager.logText(sourceId, "PASSWORDMODIFY: " + e.toString() + " on ****");
                        parsedAnnotation.getSecurity().setModify(false);
                      }
                    }
                    text = lookupParam("passwordsecurity", annotationLines, iii + 1, false, page, encoding);
                    if (text != null) {
                      jiLogManager.logAnnotText(sourceId, "passwordsecurity = ****");
                      try {
                        String sPW = GeneralUtil.decodePassword(text);
                        parsedAnnotation.getSecurity().setSecurityPassword(sPW);
                      }
                      catch (Exception e) {
                        jiLogManager.logText(sourceId, "PASSWORDSECURITY: " + e.toString() + " on ****");
                        parsedAnnotation.getSecurity().setModifySecurity(false);
                      }
                    }
                    text = lookupParam("passwordtext", annotationLines, iii + 1, false, page, encoding);
                    if (text != null) {
                      jiLogManager.logAnnotText(sourceId, "passwordsecurity = ****");
                      try {
                        String sPW = GeneralUtil.decodePassword(text);
                        parsedAnnotation.getSecurity().setTextPassword(sPW);
                      }
                      catch (Exception e) {
                        jiLogManager.logText(sourceId, "PASSWORDTEXT: " + e.toString() + " on ****");
                        parsedAnnotation.getSecurity().setModifySecurity(false);
                      }
                    }
                    text = lookupParam("modifysecurity", annotationLines, iii + 1, false, page, encoding);
                    if (text != null) {
                      parsedAnnotation.getSecurity().setModifySecurity(parseBoolParam(text, "modifysecurity", page));
                    }
                  }
                }
                finally {
                  parsedAnnotation.getSecurity().setInitializing(false);
                }

                // id now holds the modifiedid value, or null, and that is what the tooltip format
                // step receives as its second-choice user.
                id = applyModificationInfo(encoding, annotationLines, parsedAnnotation, page, iii, rotateDocument);

                text = lookupParam("pagesize", annotationLines, iii + 1, false, page, encoding);
                // pagesize is "width,height", for example "850,1100"; a missing value or one
                // without a comma gives null and leaves the size unchanged.
                Dimension pageSize = parseDimensionParam(text, "pagesize", page);
                if (pageSize != null) {
                  parsedAnnotation.setSize(pageSize, 1);
                  parsedAnnotation.setOriginalPageSize(pageSize);
                  if (jiLogManager.isTrace(12)) {
                    jiLogManager.logText(sourceId, "PAGESIZE = " + text);
                  }
                }
                else if (jiLogManager.isTrace(12)) {
                  jiLogManager.logText(sourceId, "PAGESIZE = null");
                }

                text = lookupParam("xres", annotationLines, iii + 1, false, page, encoding);
                if (text != null) {
                  // A non-numeric xres or yres throws past the section's own catch to the outer
                  // one, which aborts. Because the section skip is not reached, the loop then
                  // steps through the remaining lines one at a time.
                  double xres = Double.parseDouble(text);
                  jiLogManager.logText(sourceId, "xres = " + xres + " (" + text + ")");

                  String yresText = lookupParam("yres", annotationLines, iii + 1, false, page, encoding);
                  double yres;
                  if (yresText != null) {
                    yres = Double.parseDouble(yresText);
                    jiLogManager.logText(sourceId, "yres = " + yres + " (" + yresText + ")");
                  }
                  else {
                    // When only xres is given, the vertical resolution equals the horizontal one.
                    yres = xres;
                  }

                  parsedAnnotation.setResolution(xres, yres, 0);
                }

                // Collects every customproperty value in order; values keep their case.
                String[] customProps = collectCustomProperties(annotationLines, iii, page, encoding);

                if ((customProps != null) && (customProps.length > 0)) {

                  if (jiLogManager.isTrace(12)) {
                    for (int con = 0;con < customProps.length;con++) {
                      jiLogManager.logText(sourceId, "CUSTOMPROPERTY = " + customProps[con]);
                    }
                  }

                  try {
                    // With ordinal numbering, an F_ORDINAL property sets the ordinal and is not
                    // kept as a custom property.
                    if (host.isOrdinalNumbering()) {
                      String isVal = lookupParam("F_ORDINAL", customProps, 0, false, page, encoding);
                      if (isVal != null) {
                        parsedAnnotation.setOrdinal(parseIntParam(isVal, "F_ORDINAL", page));
                        orderTagFound = true;
                      }
                    }

                    if (ConfigStore.getBoolean(DocumentParameters.RIGHT_ALIGNMENT, sourceId)) {
                      String alignment = lookupParam("ALIGNMENT", customProps, 0, false, page, encoding);
                      if (!GeneralUtil.isEmpty(alignment)) {
                        alignment = resolveText(alignment, "ALIGNMENT", page);
                        if (!GeneralUtil.isEmpty(alignment) && alignment.equalsIgnoreCase("right")) {
                          parsedAnnotation.setAlignment(1);
                        }
                      }
                    }

                    String textAlignment = lookupParam("TEXTALIGNMENT", customProps, 0, false, page, encoding);
                    if (!GeneralUtil.isEmpty(textAlignment)) {
                      textAlignment = resolveText(textAlignment, "TEXTALIGNMENT", page);
                      if (!GeneralUtil.isEmpty(textAlignment)) {
                        if (textAlignment.equalsIgnoreCase("right")) {
                          parsedAnnotation.setTextAlignment(1);
                        }
                        if (textAlignment.equalsIgnoreCase("centre")) {
                          parsedAnnotation.setTextAlignment(2);
                        }
                      }
                    }

                    // If no transparent key was found, an F_TEXT_BACKMODE property decides
                    // transparency: a value of 1 is transparent with no border; any other number,
                    // or a bad one (read as 2), is opaque with a border.
                    if (rotateDocument && !foundTransparent) {
                      for (int con = 0;con < customProps.length;con++) {
                        String param = GeneralUtil.trim(customProps[con].toLowerCase());
                        if (param.startsWith("f_text_backmode")) {
                          String value = param.substring("f_text_backmode".length());
                          int idx2 = value.indexOf("=");
                          if (idx2 >= 0) {
                            if (GeneralUtil.parseIntOrDefault(value.substring(idx2 + 1), 2) == 1) {
                              parsedAnnotation.setTransparent(true);
                              parsedAnnotation.setBorder(false);
                            }
                            else {
                              parsedAnnotation.setTransparent(false);
                              parsedAnnotation.setBorder(true);
                            }
                          }
                        }
                      }
                    }
                  }
                  catch (Exception e) {
                  }

                  int count = customProps.length;
                  for (int cnt = 0;cnt < count;cnt++) {
                    String pr = customProps[cnt];
                    if (!host.isOrdinalNumbering()) {
                      parsedAnnotation.addCustomProperty(pr);
                    }
                    else if (!pr.trim().toUpperCase().startsWith("F_ORDINAL".toUpperCase())) {
                      parsedAnnotation.addCustomProperty(customProps[cnt]);
                    }
                  }
                }

                // completeParse runs after every setter, and only then is the template flag
                // applied.
                parsedAnnotation.completeParse();

                if (templateFlag) {
                  parsedAnnotation.setTemplate(true);
                }
              }
              else if (parsedAnnotation.getSectionType() == 16) {
                text = resolveText(lookupParamFull("label", annotationLines, iii + 1, false, true, page, encoding), "label", page);
                if (text != null && (!rotateDocument || !host.isServerFormat())) {
                  parsedAnnotation.setLabel(text);
                }
                // Custom sections do not require a page; a missing one parses to 0.
                annotationPage = 0;

                text = lookupParam("page", annotationLines, iii + 1, false, page, encoding);
                if (PageRange.isRangeSpec(text)) {
                  annotationPage = -3;
                  parsedAnnotation.setPageRange(text);
                }
                else {
                  annotationPage = parseIntParam(text, "page", page);
                }

                String[] customProps = collectCustomProperties(annotationLines, iii, page, encoding);

                if ((customProps != null) && (customProps.length > 0)) {

                  if (jiLogManager.isTrace(12)) {
                    for (int con = 0;con < customProps.length;con++) {
                      jiLogManager.logText(sourceId, "CUSTOMPROPERTY = " + customProps[con]);
                    }
                  }

                  for (String prop : customProps) {
                    parsedAnnotation.addCustomProperty(prop);
                  }
                }
              }
            }

            // Under the wangSave flag an unsupported type sets the error, and every allowed type
            // is marked modified.
            if (wangSave && parsedAnnotation != null) {
              if (!isSupportedType(parsedAnnotation.getAnnotationType())) {
                errorMessage = "Annotations of type " + typeTag + " are not allowed when Wang annotation saving has been specified";
              }
              else {
                parsedAnnotation.markModified(1);
              }
            }

            if (rotateDocument && parsedAnnotation != null) {
              try {
                // For rotateDocument data, font settings come from the F_FONT_* custom properties.
                // computeHeight is false, which makes applyFontToAnnotation only validate and fall
                // back, not set a new font.
                fontApplied = applyFontAttributes(parsedAnnotation, context, host, false, sourceId);
              }
              catch (FontException e) {
                setFontFlag = true;
                host.setErrorMessage(e.getMessage());
              }
            }

            // The section's annotation is dropped, and abort prevents every other collected
            // annotation from being added at the end.
            if (errorMessage != null) {
              abort = true;
              String upperTag;
              if (typeTag != null) {
                upperTag = typeTag.toUpperCase();
              }
              else {
                upperTag = "";
              }
              host.setErrorMessage(errorMessage);
              jiLogManager.logText(sourceId, "--ERROR-- " + upperTag + " - Annotation failed (" + errorMessage + ")");
            }
            else if (parsedAnnotation != null) {

              // annotationPage is the value from this section's page key, -3 for ranges.
              parsedAnnotation.setPage(annotationPage);

              if (ConfigStore.getString(DocumentParameters.TOOLTIP_FORMAT, sourceId) != null) {
                // The tooltip format runs last, so its "tooltip" tag can include the tooltip set
                // earlier in this section.
                applyTooltipFormat(parsedAnnotation, ConfigStore.getString(DocumentParameters.TOOLTIP_FORMAT, sourceId), id, this.encoding, host);
              }

              if (annotationList == null) {
                annotationList = host.getAnnotationFactory().createList(sourceId);
              }
              v.addElement(parsedAnnotation);

              if (jiLogManager.isTrace(12)) {
                jiLogManager.logText(sourceId, "Annotation OK");
              }
            }

            //
            // Skip to the line before the next section; the 'for' loop itself moves on by one.
            //
            iii = nextAnnotationIndex(annotationLines, iii + 1) - 1;
          }
        }
        catch (Exception e) {
          // Errors outside the per-section catch abort the whole parse but let the loop continue,
          // so later sections are still checked and logged.
          jiLogManager.handleException(sourceId, e);
          abort = true;
          host.setErrorMessage(e.toString());
        }

        if (trackProgress) {
          try {
            // Counts the lines the section skip passed over, so empty lines and stray lines
            // skipped one at a time add nothing.
            totalCount += iii - startAt;
            remainder -= iii - startAt;
            if (remainder <= 0) {
              remainder = onePercent;

              // Progress is sent only after one second has passed, and processing records that at
              // least one report went out.
              if ((System.currentTimeMillis() - workingFrom) > 1000L) {
                processing = true;
                reportProgress(host.getEventQueue(), 100 * totalCount / countToReport);
              }
            }
          }
          catch (Exception e) { ; }
        }
      }

      if (processing) {
        // Any listener that received progress gets a final 100 when the section loop ends.
        reportProgress(host.getEventQueue(), 100);
      }

      // Fails the parse when no recognised section header was seen at all, unless an [empty]
      // marker was present.
      if (typeTagMissing && !emptyMarker) {
        abort = true;
        host.setErrorMessage("Annotation data is not in the required format.");
        jiLogManager.logText(sourceId, "Annotation data is not in the required format.");
      }

      if (!abort && annotationList != null) {

        // setBatchMode returns the previous state, which the finally block restores even if adding
        // fails.
        boolean saveState = annotationList.setBatchMode(true);
        try {
          if (v.size() > 0) {
            annotationList.beginAdd(v.size(), host);
            // Annotations are moved out of the vector in their parse order, between beginAdd and
            // endAdd.
            while (v.size() > 0) {
              annotationList.add((Annotation) v.elementAt(0));
              v.removeElementAt(0);
            }
            annotationList.endAdd();
            // A refresh is done only when the host asks for it, using the constructor's encoding
            // and includeHidden values.
            if (host.isRefreshRequired()) {
              annotationList.refresh(this.encoding, includeHidden);
            }
          }
        }
        finally {
          annotationList.setBatchMode(saveState);
        }
      }

      // Numbering runs even when the parse aborted, provided an ordinal was found.
      if (host.isOrdinalNumbering() && orderTagFound) {
        numberAnnotations(annotationList);
      }

      if (jiLogManager.isTrace(12)) {
        jiLogManager.logText(sourceId, "End of file.");
        if (abort) {
          jiLogManager.logText(sourceId, "Parse complete (with errors).");
        }
        else {
          jiLogManager.logText(sourceId, "Parse complete.");
        }
      }

      // The version warning applies only to rotateDocument data on a server format with defaults
      // enabled; 400002 is the minimum the message itself states.
      if (rotateDocument && host.isServerFormat() && enableDefaults && version < 400002) {

        jiLogManager.logText(sourceId, "*** ANNOTATION VERSION ERROR: Incorrect XSL version: " + version);
        jiLogManager.logText(sourceId, "*** ANNOTATION VERSION ERROR: Require as least version: 400002");
        jiLogManager.logText(sourceId, "*** ANNOTATION VERSION ERROR: Annotations may not display correctly.");

        host.addEntry(Messages.get(479, sourceId),
                         "***** Incorrect XSL version, annotations may not display correctly *****\n Minimum XSL version: 400002\nBut found version: "
                         + version, null, 120, null, null, sourceId);
      }
    }

    if (processing) {
      // A listener that saw progress receives a final value of 1 after the parse.
      reportProgress(host.getEventQueue(), 1);
    }

    // The substitution warning appears only when the latest font call substituted, no
    // FontException occurred and the warning is not suppressed.
    if (fontApplied && !setFontFlag && !DocumentParameters.forSource(sourceId).getBoolean(DocumentParameters.SUPPRESS_FONT_WARNING)) {
      host.addEntry(Messages.get(479, sourceId), Messages.get(1526, sourceId), null, 120, null, null, sourceId);
    }

    return annotationList;
  }


  /**
   * ASCII uppercasing, independent of the default locale.
   */
  private static String upperCase(String s) {
    return GeneralUtil.toUpperAscii(s);
  }

  /**
   * ASCII lowercasing keeps keys and tags comparable in any locale, including the Turkish dotted
   * and dotless i.
   */
  private static String normalizeKey(String s) {
    return StringUtil.toLowerCaseAscii(s);
  }

  private final void reportProgress(CompletionListener listener, int percent) {
    try {
      if (listener != null) {
        // Sends an event of type 4 with the percentage as text; listener failures are ignored so
        // progress never stops a parse.
        listener.onCompletion(new Event2(this, 4, "" + percent));
      }
    }
    catch (Exception e) {}
  }

  /**
   * Reads createdid and createdate for the section at index and returns the created id, which the
   * caller keeps as id.
   */
  private final String createCreationInfo(String encoding, String[] lines, Annotation annotation, int page, int index,
                                          boolean useCreatedId, boolean fileNet) {
    String value = lookupParamFull("createdid", lines, index + 1, false, true, page, encoding);
    String createdId;
    if (value != null) {
      createdId = value;
      if (jiLogManager.isTrace(12)) {
        jiLogManager.logText(sourceId, "CREATEDID = " + createdId);
      }
    }
    else {
      createdId = null;
      if (jiLogManager.isTrace(12)) {
        jiLogManager.logText(sourceId, "CREATEDID = null");
      }
    }
    String dateText = lookupParam("createdate", lines, index + 1, false, page, encoding);
    // parseDateParam returns the current date for a missing or unparseable value, so the created
    // date is set only when the text is present.
    Date date = parseDateParam(dateText, "createdate", page, fileNet);
    if (dateText != null && date != null) {
      annotation.setCreated(date, createdId, false);
      annotation.setCreateDateString(dateText);
    }
    else if (useCreatedId && !GeneralUtil.isEmpty(createdId)) {
      annotation.setCreator(createdId, false);
    }
    return createdId;
  }

  /**
   * Reads modifieddate and modifiedid for the section at index and returns the modified id, or
   * null when absent.
   */
  private final String applyModificationInfo(String encoding, String[] lines, Annotation annotation, int page, int index, boolean fileNet) {
    String value = lookupParamFull("modifiedid", lines, index + 1, false, true, page, encoding);
    String modifiedId;
    if (value != null) {
      modifiedId = value;
      if (jiLogManager.isTrace(12)) {
        jiLogManager.logText(sourceId, "MODIFIEDID = " + modifiedId);
      }
    }
    else {
      modifiedId = null;
      if (jiLogManager.isTrace(12)) {
        jiLogManager.logText(sourceId, "MODIFIEDID = null");
      }
    }
    String dateText = lookupParam("modifieddate", lines, index + 1, false, page, encoding);
    Date date = parseDateParam(dateText, "modifieddate", page, fileNet);
    if (dateText != null && date != null) {
      annotation.setModified(date, modifiedId);
      annotation.setModifiedDateString(dateText);
    }
    return modifiedId;
  }

  /**
   * Fills the annotation's security from fn-prefixed keys. There are three paths by mode; the
   * first and last add a client-permission entry and optionally a note view level.
   */
  private final void applySecurityInfo(Annotation annotation, AnnotationHost host, String encoding, String[] lines,
                                       boolean enableDefaults, int page, int index) {
    if (mode == 0) {
      SecuritySettings security = annotation.getSecurity();
      String read = lookupParamFull("fnread", lines, index + 1, false, true, page, encoding);
      // Each missing key falls back to the static SecurityEntry default, which a DOCUMENT section
      // earlier in the data may have set.
      if (read == null) {
        read = SecurityEntry.defaultRead;
      }
      else {
        jiLogManager.logAnnotText(sourceId, "fnread = " + read);
      }
      String readTypeText = lookupParam("fnreadtype", lines, index + 1, false, page, encoding);
      int readType;
      if (readTypeText == null) {
        readType = SecurityEntry.defaultReadType;
      }
      else {
        jiLogManager.logAnnotText(sourceId, "fnreadtype = " + readTypeText);
        readType = isGroupType(readTypeText);
      }
      // Entries are added as read (0), write (1) and append (2), each with its user or group type.
      security.addEntry(new SecurityEntry(read, readType, 0, 0));
      String write = lookupParamFull("fnwrite", lines, index + 1, false, true, page, encoding);
      if (write == null) {
        write = SecurityEntry.defaultWrite;
      }
      else {
        jiLogManager.logAnnotText(sourceId, "fnwrite = " + write);
      }
      String writeTypeText = lookupParam("fnwritetype", lines, index + 1, false, page, encoding);
      int writeType;
      if (writeTypeText == null) {
        writeType = SecurityEntry.defaultWriteType;
      }
      else {
        jiLogManager.logAnnotText(sourceId, "fnwritetype = " + writeTypeText);
        writeType = isGroupType(writeTypeText);
      }
      security.addEntry(new SecurityEntry(write, writeType, 1, 0));
      String append = lookupParamFull("fnappend", lines, index + 1, false, true, page, encoding);
      if (append == null) {
        append = SecurityEntry.defaultAppend;
      }
      else {
        jiLogManager.logAnnotText(sourceId, "fnappend = " + append);
      }
      String appendTypeText = lookupParam("fnappendtype", lines, index + 1, false, page, encoding);
      int appendType;
      if (appendTypeText == null) {
        appendType = SecurityEntry.defaultAppendType;
      }
      else {
        jiLogManager.logAnnotText(sourceId, "fnappendtype = " + appendTypeText);
        appendType = isGroupType(appendTypeText);
      }
      security.addEntry(new SecurityEntry(append, appendType, 2, 0));
      String clientPermission = lookupParamFull("fnclientpermission", lines, index + 1, false, true, page, encoding);
      if (clientPermission == null) {
        clientPermission = SecurityEntry.defaultClientPermission;
      }
      else {
        jiLogManager.logAnnotText(sourceId, "fnclientpermission = " + clientPermission);
      }
      // The client permission is added as a type 2 entry with 99 in the third position and is also
      // recorded by name on the settings.
      SecurityEntry client = new SecurityEntry(clientPermission, 2, 99, 0);
      security.addEntry(client);
      security.setClientPermission(client.name);
      // A view level for notes (type 8) is read only when note view permissions are enabled.
      if (DocumentParameters.isEnabled(sourceId, DocumentParameters.NOTE_VIEW_PERMISSION) && annotation.getAnnotationType() == 8) {
        String view = lookupParam("view", lines, index + 1, false, page, encoding);
        if (view != null) {
          security.setView(parseIntParam(view, "view", page));
        }
      }
    }
    else if (GeneralUtil.isDiscoverMode(mode, sourceId)) {
      SecuritySettings security = annotation.getSecurity();
      SecuritySettings result;
      // With defaults enabled, edit permissions come from this section's keys on a copy of the
      // security settings; without them, initSecurity fills the settings as for a new annotation.
      if (enableDefaults) {
        result = buildEditSecurity(lines, index, page, security, encoding);
      }
      else {
        result = initSecurity(annotation, security, host);
      }
      // In this mode notes take a view level whenever view is present, without checking the note
      // view setting.
      if (annotation.getAnnotationType() == 8) {
        String view = lookupParam("view", lines, index + 1, false, page, encoding);
        if (view != null) {
          result.setView(parseIntParam(view, "view", page));
        }
      }
      annotation.setSecurity(result);
    }
    else {
      SecuritySettings security = annotation.getSecurity();
      // The fnpermission id/name/type/level groups become entries; the client permission is added
      // after them.
      SecurityEntry[] entries = applySecurityMissing("fn", lines, index + 1, page, encoding);
      for (int i = 0;i < entries.length;i++) {
        security.addEntry(entries[i]);
      }
      String clientPermission = lookupParamFull("fnclientpermission", lines, index + 1, false, true, page, encoding);
      if (clientPermission == null) {
        clientPermission = SecurityEntry.defaultClientPermission;
      }
      if (jiLogManager.isTrace(12)) {
        jiLogManager.logText(sourceId, "fnclientpermission = " + clientPermission);
      }
      SecurityEntry client = new SecurityEntry(clientPermission, 2, 99, 0);
      security.addEntry(client);
      security.setClientPermission(client.name);
      if (DocumentParameters.isEnabled(sourceId, DocumentParameters.NOTE_VIEW_PERMISSION) && annotation.getAnnotationType() == 8) {
        String view = lookupParam("view", lines, index + 1, false, page, encoding);
        if (view != null) {
          security.setView(parseIntParam(view, "view", page));
        }
      }
    }
  }

  /**
   * Gives a new annotation its initial security for the host's current mode, then appends a
   * client-permission entry for every mode. Callers that have no parser can use it because it is
   * public and static.
   */
  public static SecuritySettings initSecurity(Annotation annotation, SecuritySettings security, AnnotationHost host) {
    String sourceId = host.getSourceId();
    int securityMode = host.getSettings().getInt(DocumentParameters.MODE);
    if (securityMode == 0) {
      // New annotations get the static read, write and append defaults with 2 in the last
      // position, where entries parsed from data use 0.
      SecurityEntry read = new SecurityEntry(SecurityEntry.defaultRead, SecurityEntry.defaultReadType, 0, 2);
      SecurityEntry write = new SecurityEntry(SecurityEntry.defaultWrite, SecurityEntry.defaultWriteType, 1, 2);
      SecurityEntry append = new SecurityEntry(SecurityEntry.defaultAppend, SecurityEntry.defaultAppendType, 2, 2);
      security.addEntry(read);
      security.addEntry(write);
      security.addEntry(append);
      SecurityEntry client = new SecurityEntry(SecurityEntry.defaultClientPermission, 2, 99, 0);
      security.addEntry(client);
      security.setClientPermission(client.name);
    }
    else if (GeneralUtil.isDiscoverMode(securityMode, sourceId)) {
      // Edit is always allowed for a new annotation here; edit-security and delete come from the
      // static defaults.
      security.setEditPermissions(true, SecurityEntry.defaultEditSecurity, SecurityEntry.defaultDelete);
      Exporter dialog = host.createAnnotation(sourceId, host);
      if (dialog != null) {
        String docId = annotation.getDocumentId();
        String requestUrl = host.getSecurityUrl();
        String xml = null;
        // The exporter is asked for security XML only when a security URL exists. Its failures are
        // logged, and the annotation then gets no XML entry.
        if (requestUrl != null) {
          try {
            if (jiLogManager.isTrace(12)) {
              jiLogManager.logText(sourceId, "Calling P8 Security dialog for new annotation - docID=" + docId
                                             + " annotationID=null requestURL=" + requestUrl + " show:false");
            }
            xml = dialog.export(docId, null, requestUrl, false);
            if (jiLogManager.isTrace(12)) {
              jiLogManager.logText(sourceId, "XML returned from security dialog:" + xml);
            }
          }
          catch (Exception e) {
            if (jiLogManager.isTrace(12)) {
              jiLogManager.logText(sourceId, "Failed during call to Filenet Ce Security library: " + e.getMessage());
            }
            jiLogManager.handleException(sourceId, e);
          }
        }
        else if (jiLogManager.isTrace(12)) {
          jiLogManager.logText(sourceId, "Not initialising annotation security, no fnSecURL parameter specified");
        }
        if (xml != null) {
          SecurityEntry entry = new SecurityEntry(xml, 0, 0);
          annotation.getSecurity().addEntry(entry);
        }
        try {
          // finish is called even when export failed; errors there only reach the trace log.
          dialog.finish();
        }
        catch (Exception e) {
          if (jiLogManager.isTrace(12)) {
            jiLogManager.logText(sourceId, "Failed during call to clean up Ce Security library");
          }
        }
      }
    }
    else {
      SecurityEntry[] entries = GeneralUtil.getDefaultPermissions();
      if (entries != null) {
        for (int i = 0;i < entries.length;i++) {
          // The default permission entries are set to model 2 and given their name as display name
          // when they have none, then added.
          entries[i].model = 2;
          if (GeneralUtil.isEmpty(entries[i].displayName)) {
            entries[i].displayName = entries[i].name;
          }
          security.addEntry(entries[i]);
        }
      }
    }
    SecurityEntry client = new SecurityEntry(SecurityEntry.defaultClientPermission, 2, 99, 0);
    security.addEntry(client);
    security.setClientPermission(client.name);
    return security;
  }

  private boolean isVersionMarker(String s) {
    return s.equals("[version]");
  }

  private boolean isEmptyMarker(String s) {
    return s.equals("[empty]");
  }

  /**
   * typeMarker must give the same text as the normalized tag, since equals is exact; for example,
   * type 4 must match the tag "[line]".
   */
  private boolean hasTypeMarker(String s, int type) {
    return s.equals(typeMarker(type));
  }

  private String typeMarker(int type) {
    // typeKeyword gives null for codes it does not list.
    String s = GeneralUtil.convertCase(typeKeyword(type), 4, sourceId);
    return "[" + s + "]";
  }

  /**
   * Gives numbered annotations their note ids, page by page from page 1 to the highest page.
   * Annotations on page 0 or on a range (-3) are not visited.
   */
  private void numberAnnotations(AnnotationList list) {
    int count = list.size();
    int maxPage = -1;
    for (int i = 0;i < count;i++) {
      Annotation annotation = (Annotation) list.get(i);
      int annotationPage = annotation.getPage(0);
      maxPage = maxPage < annotationPage ? annotationPage : maxPage;
    }
    boolean renumber = DocumentParameters.isEnabled(sourceId, DocumentParameters.RENUMBER_NOTES);
    int next = -1;
    if (renumber) {
      // When renumbering, the shared note counter restarts at 1 before ids are assigned.
      GeneralUtil.setNoteCounter(sourceId, 1);
    }
    for (int p = 1;p <= maxPage;p++) {
      ObjectList pageList = list.getPageAnnotations(p, sourceId);
      ListCursor cursor = pageList.cursor();
      while (cursor.hasMore()) {
        Annotation annotation = (Annotation) pageList.get(cursor.next());
        if (annotation.isNumbered()) {
          int number = annotation.getNoteNumber();
          int assigned = number;
          // With renumbering, ids increase and never go below an annotation's own number. For
          // example, numbers -1, 5, 3 in page order become 1, 5, 6. Without renumbering, each
          // keeps its own number, even -1.
          if (renumber) {
            if (number == -1) {
              if (next == -1) {
                next = 1;
              }
            }
            else if (number > next) {
              next = number;
            }
            if (next > 0) {
              assigned = next;
              next++;
            }
          }
          annotation.setNoteId("" + assigned);
          // The shared note counter is raised to the largest id assigned, so new notes continue
          // after it.
          if (GeneralUtil.getNoteCounter(sourceId) < assigned) {
            GeneralUtil.setNoteCounter(sourceId, assigned);
          }
        }
      }
    }
  }

  /**
   * Puts a tooltip on the annotation, choosing between a template and a fixed tooltip by extended
   * text mode, the same host flag that sets rotateDocument in parseAnnotations, server format and
   * the transfer encoding.
   */
  public static void applyTooltip(Annotation annotation, String tooltip, AnnotationHost host, String transferEncoding) {
    String sourceId = host.getSourceId();
    // Outside extended text mode the value is a template, with "<type>" replaced only for that
    // host flag on server format.
    if (!host.getBooleanParam(DocumentParameters.EXTENDED_TEXT_MODE)) {
      if (host.isFileNet() && host.isServerFormat()) {
        annotation.setTooltipTemplate(GeneralUtil.replace(tooltip, "<type>", typeName(annotation.getAnnotationType(), sourceId)));
      }
      else {
        annotation.setTooltipTemplate(tooltip);
      }
    }
    else if (!host.isFileNet()) {
      annotation.setTooltipTemplate(tooltip);
    }
    else if (tooltip.indexOf("<type>") > -1) {
      annotation.setTooltipTemplate(GeneralUtil.replace(tooltip, "<type>", typeName(annotation.getAnnotationType(), sourceId)));
    }
    else if (host.isServerFormat() && transferEncoding != null) {
      annotation.setTooltip(GeneralUtil.fromHex(tooltip, 4));
    }
    else {
      annotation.setTooltip(tooltip);
    }
  }

  private final ShapePolygon parseLinePoints(String[] lines, int index, String x1Key, String y1Key, String x2Key, String y2Key,
                                             boolean inches, int page, String encoding) {
    ShapePolygon shape = new ShapePolygon();
    // Inch data gets the placeholder points (0,0) and (10000,10000); the caller stores the real
    // coordinate lines raw.
    if (inches) {
      shape.addPoint(0, 0);
      shape.addPoint(10000, 10000);
    }
    else {
      shape.addPoint(parseIntParam(lookupParam(x1Key, lines, index + 1, true, page, encoding), x1Key, page),
                     parseIntParam(lookupParam(y1Key, lines, index + 1, true, page, encoding), y1Key, page));
      shape.addPoint(parseIntParam(lookupParam(x2Key, lines, index + 1, true, page, encoding), x2Key, page),
                     parseIntParam(lookupParam(y2Key, lines, index + 1, true, page, encoding), y2Key, page));
    }
    return shape;
  }

  private final Rectangle parseRectangle(String[] lines, int index, String xKey, String yKey, String widthKey, String heightKey,
                                         boolean inches, int page, String encoding, boolean allowImageSize) {
    Rectangle rectangle;
    if (inches) {
      rectangle = new Rectangle(0, 0, 10000, 10000);
    }
    else {
      rectangle = new Rectangle();
      rectangle.x = parseIntParam(lookupParam(xKey, lines, index + 1, true, page, encoding), xKey, page);
      rectangle.y = parseIntParam(lookupParam(yKey, lines, index + 1, true, page, encoding), yKey, page);
      // A width placeholder is allowed only when x is 0, and a height placeholder only when y is
      // 0; otherwise it is a numeric error.
      rectangle.width = parseSizeParam(lookupParam(widthKey, lines, index + 1, true, page, encoding), widthKey, page,
                                       allowImageSize && rectangle.x == 0);
      rectangle.height = parseSizeParam(lookupParam(heightKey, lines, index + 1, true, page, encoding), heightKey, page,
                                        allowImageSize && rectangle.y == 0);
    }
    return rectangle;
  }

  private final Point parsePoint(String[] lines, int index, String xKey, String yKey, boolean inches, int page, String encoding) {
    Point point;
    // Inch data gets (0,0); the caller keeps the raw x and y lines.
    if (inches) {
      point = new Point(0, 0);
    }
    else {
      int x = parseIntParam(lookupParam(xKey, lines, index + 1, true, page, encoding), xKey, page);
      int y = parseIntParam(lookupParam(yKey, lines, index + 1, true, page, encoding), yKey, page);
      point = new Point(x, y);
    }
    return point;
  }

  /**
   * Returns the matched "x1 = …", "y1 = …" lines as written, alternately. It stops at the first
   * missing x, or after an x whose y is missing, in which case that lone x is still included.
   */
  private final ObjectList collectPoints(String[] lines, int index, int page, String encoding) {
    ObjectList list = new ObjectList("jiAnnotate7");
    int n = 1;
    while (true) {
      String xKey = "x" + n;
      String yKey = "y" + n;
      if (GeneralUtil.isEmpty(lookupParam(xKey, lines, index + 1, false, page, encoding))) {
        return list;
      }
      list.add(matchedLine);
      if (GeneralUtil.isEmpty(lookupParam(yKey, lines, index + 1, false, page, encoding))) {
        break;
      }
      list.add(matchedLine);
      n++;
    }
    return list;
  }

  /**
   * Splits space-separated numbers into alternating "Xn = value" and "Yn = value" lines; for
   * example, "10 20 30 40" gives X1, Y1, X2, Y2. A failure leaves whatever was built so far.
   */
  private final ObjectList parseFPoints(String points) {
    ObjectList list = new ObjectList("jiAnnotate7a");
    try {
      StringSplitter splitter = new StringSplitter(points, " ");
      if (splitter.getCount() > 0) {
        boolean isX = true;
        int n = 1;
        while (splitter.hasMoreTokens()) {
          String token = splitter.nextToken();
          if (isX) {
            list.add("X" + n + " = " + token);
          }
          else {
            list.add("Y" + n + " = " + token);
            n++;
          }
          isX = !isX;
        }
      }
    }
    catch (Exception e) {}
    return list;
  }

  /**
   * Finds every customproperty value in the section in order. Each search starts just after the
   * previous match, using paramIndex, so repeated keys are all returned.
   */
  private final String[] collectCustomProperties(String[] lines, int index, int page, String encoding) {
    ObjectList list = new ObjectList("jiAnnotate7a");
    int position = index;
    while (true) {
      String value = lookupParamFull("customproperty", lines, position + 1, false, true, page, encoding);
      if (GeneralUtil.isEmpty(value)) {
        String[] result = new String[list.size()];
        for (int i = 0;i < list.size();i++) {
          result[i] = (String) list.elementAt(i);
        }
        return result;
      }
      list.add(value);
      position = paramIndex;
    }
  }

  /**
   * Works on a copy of the settings, so the annotation keeps its old security until the caller
   * sets the result. A missing fnedit means no edit, while edit-security and delete fall back to
   * the static defaults.
   */
  private final SecuritySettings buildEditSecurity(String[] lines, int start, int page, SecuritySettings security, String encoding) {
    SecuritySettings result = security.copy();
    String editKey = "fnedit";
    String editText = lookupParam(editKey, lines, start + 1, false, page, encoding);
    boolean edit;
    if (editText == null) {
      edit = false;
    }
    else {
      edit = parseBoolParam(editText, editKey, page);
    }
    if (jiLogManager.isTrace(12)) {
      jiLogManager.logText(sourceId, editKey + " = " + edit);
    }
    String editSecurityKey = "fneditsecurity";
    String editSecurityText = lookupParam(editSecurityKey, lines, start + 1, false, page, encoding);
    boolean editSecurity;
    if (editSecurityText == null) {
      editSecurity = SecurityEntry.defaultEditSecurity;
    }
    else {
      editSecurity = parseBoolParam(editSecurityText, editSecurityKey, page);
    }
    if (jiLogManager.isTrace(12)) {
      jiLogManager.logText(sourceId, editSecurityKey + " = " + editSecurity);
    }
    String deleteKey = "fndelete";
    String deleteText = lookupParam(deleteKey, lines, start + 1, false, page, encoding);
    boolean delete;
    if (deleteText == null) {
      delete = SecurityEntry.defaultDelete;
    }
    else {
      delete = parseBoolParam(deleteText, deleteKey, page);
    }
    if (jiLogManager.isTrace(12)) {
      jiLogManager.logText(sourceId, deleteKey + " = " + delete);
    }
    result.setEditPermissions(edit, editSecurity, delete);
    return result;
  }

  /**
   * Reads repeated prefix+permission id/name/type/level groups. All four keys of a group are
   * searched from the same position, the next group starts after the level line, and any missing
   * field ends the list.
   */
  private final SecurityEntry[] applySecurityMissing(String prefix, String[] lines, int start, int page, String encoding) {
    ObjectList list = new ObjectList("jiAnnotate7b");
    int position = start - 1;
    while (true) {
      String idKey = prefix + "permissionid";
      String permissionId = lookupParamFull(idKey, lines, position + 1, false, true, page, encoding);
      if (jiLogManager.isTrace(12)) {
        jiLogManager.logText(sourceId, idKey + " = " + permissionId);
      }
      if (GeneralUtil.isEmpty(permissionId)) {
        break;
      }
      String nameKey = prefix + "permissionname";
      String permissionName = lookupParamFull(nameKey, lines, position + 1, false, true, page, encoding);
      if (jiLogManager.isTrace(12)) {
        jiLogManager.logText(sourceId, nameKey + " = " + permissionName);
      }
      if (GeneralUtil.isEmpty(permissionName)) {
        break;
      }
      String typeKey = prefix + "permissiontype";
      String permissionType = lookupParamFull(typeKey, lines, position + 1, false, true, page, encoding);
      if (jiLogManager.isTrace(12)) {
        jiLogManager.logText(sourceId, typeKey + " = " + permissionType);
      }
      if (GeneralUtil.isEmpty(permissionType)) {
        break;
      }
      String levelKey = prefix + "permissionlevel";
      String permissionLevel = lookupParamFull(levelKey, lines, position + 1, false, true, page, encoding);
      if (jiLogManager.isTrace(12)) {
        jiLogManager.logText(sourceId, levelKey + " = " + permissionLevel);
      }
      if (GeneralUtil.isEmpty(permissionLevel)) {
        break;
      }
      // Type text starting with "group" becomes type 1, anything else 0.
      SecurityEntry entry = new SecurityEntry(permissionName, permissionId, isGroupType(permissionType), permissionLevel, 0);
      list.add(entry);
      position = paramIndex;
    }
    SecurityEntry[] entries = new SecurityEntry[list.size()];
    for (int i = 0;i < list.size();i++) {
      entries[i] = (SecurityEntry) list.elementAt(i);
    }
    return entries;
  }

  /**
   * Returns the whole matched line for key, with the value lowercased, or "" when the key is
   * absent.
   */
  private final String parseFieldText(String key, String[] lines, int start, boolean required, int page, String encoding) {
    return parseFieldTextFull(key, lines, start, required, false, page, encoding);
  }

  /**
   * Returns the whole line that defines the given parameter, or an empty string if it is not present.
   */
  private final String parseFieldTextFull(String key, String[] lines, int start, boolean required, boolean keepCase, int page, String encoding) {
    // The matched line comes from the matchedLine field, which the preceding lookup has just set.
    if (!GeneralUtil.isEmpty(lookupParamFull(key, lines, start, required, keepCase, page, encoding))) {
      return matchedLine;
    }
    return "";
  }

  /**
   * Reads numbered points x1/y1, x2/y2 and so on until either value of a pair is missing; each
   * point is looked up from the section start.
   */
  private final ShapePolygon parsePolygonPoints(String[] lines, int index, boolean inches, int page, String encoding) {
    ShapePolygon shape = new ShapePolygon();
    if (!inches) {
      int n = 1;
      while (true) {
        String xKey = "x" + n;
        String yKey = "y" + n;
        String xText = lookupParam(xKey, lines, index + 1, false, page, encoding);
        String yText = lookupParam(yKey, lines, index + 1, false, page, encoding);
        if (GeneralUtil.isEmpty(xText) || GeneralUtil.isEmpty(yText)) {
          return shape;
        }
        shape.addPoint(parseIntParam(xText, xKey, page), parseIntParam(yText, yKey, page));
        n++;
      }
    }
    // Inch data gets three placeholder points so that callers' size checks pass; the real points
    // are set later.
    shape.addPoint(0, 0);
    shape.addPoint(1, 1);
    shape.addPoint(2, 2);
    return shape;
  }

  /**
   * Returns the index of the next line that is null or starts with "[" after trimming, or
   * lines.length when there is none.
   */
  private int nextAnnotationIndex(String[] lines, int start) {
    if (jiLogManager.isTrace(12)) {
      jiLogManager.logText(sourceId, "Next annotation...");
    }
    int i = start;
    try {
      for (;i < lines.length;i++) {
        String line = GeneralUtil.trim(lines[i]);
        if (line == null || line.startsWith("[")) {
          return i;
        }
      }
      return i;
    }
    catch (Exception e) {}
    return i;
  }

  /**
   * Matches "<imagewidth>" or "<imageheight>" in any ASCII case.
   */
  private final boolean isImageDimension(String s) {
    String lower = StringUtil.toLowerCaseAscii(s);
    return "<imagewidth>".equals(lower) || "<imageheight>".equals(lower);
  }

  private final int parseIntParam(String value, String name, int page) {
    return parseSizeParam(value, name, page, false);
  }

  /**
   * Parses a numeric parameter; if allowImageSize is set, an image width/height placeholder gives -123123.
   */
  private final int parseSizeParam(String value, String name, int page, boolean allowImageSize) {
    // An earlier error makes this return 0 at once, so later values in a failed section are
    // ignored.
    if (errorMessage == null) {
      if (value != null) {
        // Substitution runs before the numeric check, so a substituted placeholder can still parse
        // as a number.
        if (page > 0 && substitutions != null) {
          value = applySubstitutions(substitutions, page, value);
        }
        if (GeneralUtil.isNumeric(value)) {
          int result = GeneralUtil.parseIntOrDefault(value, 0);
          if (jiLogManager.isTrace(12)) {
            jiLogManager.logText(sourceId, name.toUpperCase() + " = " + result + " (" + value + ")");
          }
          return result;
        }
        // The image placeholder returns the -123123 marker, which the REDACT branch checks for.
        if (allowImageSize && isImageDimension(value)) {
          return -123123;
        }
        errorMessage = "Invalid " + name.toUpperCase() + " parameter - numeric required, found '" + value + "'";
        return 0;
      }
      return 0;
    }
    return 0;
  }

  /**
   * Works like parseIntParam but for long values such as hash; there is no placeholder case.
   */
  private final long parseLongParam(String value, String name, int page) {
    if (errorMessage == null) {
      if (value != null) {
        if (page > 0 && substitutions != null) {
          value = applySubstitutions(substitutions, page, value);
        }
        if (GeneralUtil.isNumeric(value)) {
          long result = GeneralUtil.parseLongOr(value, 0L);
          if (jiLogManager.isTrace(12)) {
            jiLogManager.logText(sourceId, name.toUpperCase() + " = " + result + " (" + value + ")");
          }
          return result;
        }
        errorMessage = "Invalid " + name.toUpperCase() + " parameter - numeric required, found '" + value + "'";
        return 0L;
      }
      return 0L;
    }
    return 0L;
  }

  private final double parseDoubleParam(String value, String name, int page) {
    if (errorMessage == null) {
      if (value != null) {
        if (page > 0 && substitutions != null) {
          value = applySubstitutions(substitutions, page, value);
        }
        if (GeneralUtil.isNumeric(value)) {
          // A missing or invalid value gives 1.0, the neutral scale.
          double result = GeneralUtil.parseDoubleOr(value, 1.0);
          if (jiLogManager.isTrace(12)) {
            jiLogManager.logText(sourceId, name.toUpperCase() + " = " + result + " (" + value + ")");
          }
          return result;
        }
        errorMessage = "Invalid " + name.toUpperCase() + " parameter - numeric required";
        return 1.0;
      }
      return 1.0;
    }
    return 1.0;
  }

  /**
   * Accepts numbers only: any non-zero number is true (for example "2"), 0 is false, and
   * non-numeric text sets the error and returns false.
   */
  private final boolean parseBoolParam(String value, String name, int page) {
    boolean result = false;
    if (errorMessage == null) {
      if (value != null) {
        if (page > 0 && substitutions != null) {
          value = applySubstitutions(substitutions, page, value);
        }
        if (GeneralUtil.isNumeric(value)) {
          int number = GeneralUtil.parseIntOrDefault(value, 0);
          if (number != 0) {
            result = true;
          }
          if (jiLogManager.isTrace(12)) {
            jiLogManager.logText(sourceId, name.toUpperCase() + " = " + number + " (" + value + ")");
          }
          return result;
        }
        errorMessage = "Invalid " + name.toUpperCase() + " parameter - numeric required - 0 or 1";
        return result;
      }
      return result;
    }
    return result;
  }

  private final Dimension parseDimensionParam(String value, String name, int page) {
    Dimension dimension = null;
    if (errorMessage == null) {
      try {
        if (page > 0 && substitutions != null) {
          value = applySubstitutions(substitutions, page, value);
        }
        // The value must contain a comma; each part that is not a number becomes 0, so "850,x"
        // gives 850 by 0.
        int comma = value.indexOf(",");
        if (comma >= 0) {
          int w = GeneralUtil.parseIntOrDefault(value.substring(0, comma), 0);
          int h = GeneralUtil.parseIntOrDefault(value.substring(comma + 1), 0);
          dimension = new Dimension(w, h);
        }
      }
      catch (Exception e) {}
    }
    return dimension;
  }

  /**
   * Never returns null: a missing value, a failed parse or an earlier section error all give the
   * current date.
   */
  private final Date parseDateParam(String value, String name, int page, boolean fileNet) {
    Date date = GeneralUtil.currentDate();
    if (errorMessage == null) {
      boolean trace = jiLogManager.isTrace(12);
      try {
        if (value == null) {
          return date;
        }
        String pattern = "dd MMM yyyy, kk:mm:ss, z";
        if (page > 0 && substitutions != null) {
          value = applySubstitutions(substitutions, page, value);
        }
        if (trace) {
          jiLogManager.logText(sourceId, "Date: Parsing Date String: " + value);
        }
        // The flagged path parses with an English pattern such as "dd MMM yyyy, kk:mm:ss, z". A
        // parse failure throws to the catch below, which returns the current date.
        if (fileNet) {
          if (trace) {
            jiLogManager.logText(sourceId, "Date: FileNet always use Locale.ENGLISH");
          }
          SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
          String dateText = value;
          if (fileNet) {
            // Characters 58 and 44 are ':' and ','. The last colon is removed when it follows the
            // last comma, so a zone written "+01:00" becomes "+0100".
            int lastColon = dateText.lastIndexOf(58);
            int lastComma = dateText.lastIndexOf(44);
            if (lastColon != -1 && lastColon > lastComma) {
              dateText = dateText.substring(0, lastColon) + dateText.substring(lastColon + 1);
            }
          }
          date = format.parse(dateText);
          if (trace) {
            jiLogManager.logText(sourceId, "Date: Parsed successfully.");
          }
        }
        else {
          Date parsed = null;
          date = GeneralUtil.currentDate();
          // With locale dates configured, the default locale is tried first, then the configured
          // locale if it differs; if that also fails, the current date is kept.
          if (ConfigStore.getBoolean(DocumentParameters.DEFAULT_LOCALE_DATES, sourceId)) {
            if (trace) {
              jiLogManager.logText(sourceId, "Date: Parsing using Default System Locale only - " + Locale.getDefault().toString());
            }
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            try {
              parsed = format.parse(value);
            }
            catch (ParseException e) {
              if (trace) {
                jiLogManager.logText(sourceId, "Date: Failed to parse date string using default system locale.");
              }
              Locale locale = GeneralUtil.parseLocale(sourceId);
              if (locale.equals(Locale.getDefault())) {
                throw e;
              }
              if (trace) {
                jiLogManager.logText(sourceId, "Date: Parsing using Current Locale: " + locale.toString());
              }
              parsed = new SimpleDateFormat(pattern, locale).parse(value);
            }
            if (trace) {
              jiLogManager.logText(sourceId, "Date: Parsed successfully.");
            }
          }
          else {
            StringBuffer failed = null;
            String successful = "";
            if (trace) {
              jiLogManager.logText(sourceId, "Date: Parsing using any available Locale.");
            }
            // Otherwise the default locale is tried, then the configured locale, then English,
            // then every available locale, until one parses. Duplicates of the default locale and
            // of the configured language are skipped.
            Locale[] locales = GeneralUtil.getAvailableLocales(sourceId, jiLogManager.isTrace(12));
            // -3, -2 and -1 try the default, current and English locales before the available ones
            for (int i = -3;i < locales.length && parsed == null;i++) {
              Locale locale;
              if (i == -3) {
                locale = Locale.getDefault();
                if (trace) {
                  jiLogManager.logText(sourceId, "Date: Parsing attempted using Default locale 1st: " + locale.toString());
                }
              }
              else if (i == -2) {
                locale = GeneralUtil.parseLocale(sourceId);
                if (locale == null || locale.equals(Locale.getDefault())) {
                  continue;
                }
                if (trace) {
                  jiLogManager.logText(sourceId, "Date: Parsing attempted using Current locale 2nd: " + locale.toString());
                }
              }
              else if (i == -1) {
                locale = Locale.ENGLISH;
                if (locale.equals(Locale.getDefault())
                    || locale.getLanguage().equals(GeneralUtil.parseLocale(sourceId).getLanguage())) {
                  continue;
                }
                if (trace) {
                  jiLogManager.logText(sourceId, "Date: Parsing attempted using ENGLISH Locale: " + locale.toString());
                }
              }
              else {
                locale = locales[i];
                if (trace && locale != null) {
                  jiLogManager.logText(sourceId, "Date: Parsing attempted using Locale: " + locale.toString());
                }
              }
              if (locale != null) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
                try {
                  parsed = format.parse(value);
                  successful = locale.toString();
                }
                catch (ParseException e) {
                  if (failed == null) {
                    failed = new StringBuffer();
                  }
                  else {
                    failed.append(", ");
                  }
                  failed.append(locale.toString());
                }
              }
            }
            if (trace) {
              if (failed != null) {
                jiLogManager.logText(sourceId, "Locales that failed to parse date '" + value + "' are " + failed.toString());
              }
              if (parsed != null) {
                jiLogManager.logText(sourceId, "Successful Locale for parsing date '" + value + "' is " + successful);
              }
            }
          }
          // If no locale parsed the value, date keeps the current date set above.
          if (parsed != null) {
            date = parsed;
          }
        }
        if (date != null) {
          if (trace) {
            String message = name.toUpperCase() + " = " + GeneralUtil.formatDate(date, (Locale) null) + " (" + value + ")";
            jiLogManager.logText(sourceId, message);
          }
          return date;
        }
        errorMessage = "Invalid " + name.toUpperCase() + " parameter - date required";
        return date;
      }
      catch (Exception e) {
        jiLogManager.handleException(sourceId, e);
        if (trace) {
          jiLogManager.logText(sourceId, "Date Error:" + e.toString());
        }
        return date;
      }
    }
    return date;
  }

  /**
   * Splits a packed colour value into alpha, red, green and blue using the masks and shifts from
   * colorMasks. A channel missing from the format is 0, except alpha, which becomes 255 (opaque).
   */
  private final int[] splitColorComponents(int value, String format) {
    int[] result = new int[4];
    int[] masks = colorMasks(format);
    int alphaMask = masks[0];
    int redMask = masks[1];
    int greenMask = masks[2];
    int blueMask = masks[3];
    // The unsigned shift keeps alpha in 0..255 even when its mask uses the sign bit.
    int alpha = (value & alphaMask) >>> masks[4];
    int red = (value & redMask) >>> masks[5];
    int green = (value & greenMask) >>> masks[6];
    int blue = (value & blueMask) >>> masks[7];
    if (alphaMask == 0) {
      alpha = 255;
    }
    if (redMask == 0) {
      red = 0;
    }
    if (greenMask == 0) {
      green = 0;
    }
    if (blueMask == 0) {
      blue = 0;
    }
    result[0] = alpha;
    result[1] = red;
    result[2] = green;
    result[3] = blue;
    return result;
  }

  /**
   * Returns the alpha, red, green and blue masks followed by their shifts for a format such as "argb".
   */
  public static final int[] colorMasks(String format) {
    // Only the last four letters count, left-padded with zeros. For "argb" the alpha mask is
    // 0xFF000000 with shift 24 and blue is 0xFF with shift 0; "bgr" pads to "0bgr", giving blue
    // 0xFF0000 shift 16, green 0xFF00 shift 8, red 0xFF shift 0 and no alpha.
    if (format == null) {
      return null;
    }
    int[] result = new int[8];
    String lower = GeneralUtil.trim(format.toLowerCase());
    String padded = "0000" + lower;
    String last = padded.substring(padded.length() - 4);
    int alphaIndex = last.indexOf("a");
    int redIndex = last.indexOf("r");
    int greenIndex = last.indexOf("g");
    int blueIndex = last.indexOf("b");
    int alphaMask;
    if (alphaIndex >= 0) {
      // A letter at position p gets the byte 3 - p counted from the low end, so the first position
      // is the most significant byte.
      alphaMask = 255 << 8 * (3 - alphaIndex);
    }
    else {
      alphaMask = 0;
    }
    int redMask;
    if (redIndex >= 0) {
      redMask = 255 << 8 * (3 - redIndex);
    }
    else {
      redMask = 0;
    }
    int greenMask;
    if (greenIndex >= 0) {
      greenMask = 255 << 8 * (3 - greenIndex);
    }
    else {
      greenMask = 0;
    }
    int blueMask;
    if (blueIndex >= 0) {
      blueMask = 255 << 8 * (3 - blueIndex);
    }
    else {
      blueMask = 0;
    }
    int alphaShift = 0;
    int redShift = 0;
    int greenShift = 0;
    int blueShift = 0;
    // Each shift is the index of the lowest set bit of its mask; masks of 0 keep shift 0.
    if (alphaMask != 0) {
      for (;(alphaMask >> alphaShift & 1) <= 0;alphaShift++) {}
    }
    if (redMask != 0) {
      for (;(redMask >> redShift & 1) <= 0;redShift++) {}
    }
    if (greenMask != 0) {
      for (;(greenMask >> greenShift & 1) <= 0;greenShift++) {}
    }
    if (blueMask != 0) {
      for (;(blueMask >> blueShift & 1) <= 0;blueShift++) {}
    }
    result[0] = alphaMask;
    result[1] = redMask;
    result[2] = greenMask;
    result[3] = blueMask;
    result[4] = alphaShift;
    result[5] = redShift;
    result[6] = greenShift;
    result[7] = blueShift;
    return result;
  }

  /**
   * True when the text is a colour format that colorMasks reads: one to four of the letters a, r,
   * g and b, each at most once, in any case, such as "argb" or "BGR".
   */
  public static final boolean parseColorMask(String format) {
    // For example, "argb" and "BGR" pass, while "aarg" (repeat), "rgbx" (unknown letter) and
    // "abgrx" (too long) fail.
    if (GeneralUtil.isEmpty(format)) {
      return false;
    }
    String lower = StringUtil.toLowerCaseAscii(format.trim());
    if (lower.length() == 0 || lower.length() > 4) {
      return false;
    }
    for (int i = 0;i < lower.length();i++) {
      char c = lower.charAt(i);
      // indexOf(c) != i rejects any letter that appeared earlier in the text.
      if ("argb".indexOf(c) < 0 || lower.indexOf(c) != i) {
        return false;
      }
    }
    return true;
  }

  /**
   * Parses a colour, and returns null without setting an error when the value is empty.
   */
  private final Color parseColorParam(String value, String name, AnnotationHost host, int page) {
    if (errorMessage == null) {
      if (!GeneralUtil.isEmpty(value)) {
        String format = host.getSettings().getString(DocumentParameters.COLOR_FORMAT);
        // On a server format with a configured colour format, the value is a packed integer split
        // per that format; Color(int) builds an opaque colour from the low 24 bits.
        if (host.isServerFormat() && format != null) {
          int[] parts = splitColorComponents(parseIntParam(value, name, page), format);
          int alpha = parts[0];
          int red = parts[1];
          int green = parts[2];
          int blue = parts[3];
          Color color = new Color((alpha << 24) + (red << 16) + (green << 8) + blue);
          if (jiLogManager.isTrace(12)) {
            jiLogManager.logText(sourceId, name.toUpperCase() + " = " + GeneralUtil.colorToString(color) + " (" + value + ")");
          }
          return color;
        }
        // Otherwise GeneralUtil.parseColor reads the text, and a null result sets the "color
        // required" error.
        Color color = GeneralUtil.parseColor(value);
        if (color != null) {
          if (jiLogManager.isTrace(12)) {
            jiLogManager.logText(sourceId, name.toUpperCase() + " = " + GeneralUtil.colorToString(color) + " (" + value + ")");
          }
          return color;
        }
        errorMessage = "Invalid " + name.toUpperCase() + " parameter - color required";
        return null;
      }
      return null;
    }
    return null;
  }

  /**
   * Returns the section's non-empty trimmed lines after index, up to the next header, with
   * substitutions applied when a page is known.
   */
  private final String[] collectValues(String[] lines, int index, int page) {
    ObjectList list = new ObjectList("jiAnnotate6");
    for (int i = index + 1;i < lines.length;i++) {
      String line = GeneralUtil.trim(lines[i]);
      if (!GeneralUtil.isEmpty(line)) {
        if (line.startsWith("[")) {
          break;
        }
        if (page > 0 && substitutions != null) {
          line = applySubstitutions(substitutions, page, line);
        }
        list.add(line);
      }
    }
    String[] result = new String[list.size()];
    for (int i = 0;i < list.size();i++) {
      result[i] = (String) list.elementAt(i);
    }
    return result;
  }

  private final String resolveText(String value, String name, int page) {
    if (errorMessage == null) {
      if (jiLogManager.isTrace(12)) {
        // At trace level, text values are also logged as character codes, which shows hidden or
        // unusual characters; id values are not logged.
        if (GeneralUtil.convertCase(name, 4, sourceId).equals("text")) {
          String codes = "";
          char[] chars = value.toCharArray();
          for (int i = 0;i < chars.length;i++) {
            if (codes.length() > 0) {
              codes = codes + "/";
            }
            codes = codes + "" + (int) chars[i] + "(" + chars[i] + ")";
          }
          jiLogManager.logText(sourceId, upperCase(name) + " = " + value);
          jiLogManager.logText(sourceId, upperCase(name) + "(codes) = " + codes);
        }
        if (!GeneralUtil.convertCase(name, 4, sourceId).equals("id")) {
          jiLogManager.logText(sourceId, upperCase(name) + " = " + value);
        }
      }
      // Substitution is the only change; with page 0 or -1 the value comes back as given.
      if (page > 0 && substitutions != null) {
        value = applySubstitutions(substitutions, page, value);
        if (jiLogManager.isTrace(12) && GeneralUtil.convertCase(name, 4, sourceId).equals("text")) {
          jiLogManager.logText(sourceId, "Text after subs = " + value);
        }
      }
      return value;
    }
    return value;
  }

  private final String lookupParam(String key, String[] lines, int start, boolean required, int page, String encoding) {
    return lookupParamFull(key, lines, start, required, false, page, encoding);
  }

  /**
   * Looks for "key = value" from the start line up to the next section, remembering the matched line.
   * If keepCase is set, the value keeps its original case.
   */
  private final String lookupParamFull(String key, String[] lines, int start, boolean required, boolean keepCase, int page, String encoding) {
    // Searches from start to the next header for a line that starts with the key and is followed
    // by "=". Prefix matches such as "x1 = 5" for key "x" fail the "=" test and are skipped.
    if (errorMessage == null) {
      String result = null;
      String lowerKey = GeneralUtil.convertCase(key, 4, sourceId);
      int i = start;
      paramIndex = i;
      while (result == null && i < lines.length) {
        String line = GeneralUtil.trim(lines[i]);
        if (!GeneralUtil.isEmpty(line)) {
          String original = line;
          // In the Turkish locale only the key part is lowercased by ASCII rules; the value after
          // "=" is lowercased by the locale.
          if (turkishLocale) {
            try {
              int eq = line.indexOf(61);
              if (eq > 0) {
                String name = line.substring(0, eq);
                String rest = line.substring(line.indexOf(61));
                line = normalizeKey(name);
                line = line + rest.toLowerCase();
              }
              else if (line.indexOf(91) == 0) {
                line = normalizeKey(line);
              }
            }
            catch (Exception e) {
              jiLogManager.handleException(sourceId, e);
            }
          }
          else {
            line = line.toLowerCase();
          }
          // A header ends the search, so keys never leak from the next section.
          if (line.startsWith("[")) {
            break;
          }
          if (line.startsWith(lowerKey)) {
            matchedLine = original;
            String remainder = GeneralUtil.trim(line.substring(lowerKey.length()));
            if (keepCase) {
              original = GeneralUtil.trim(original.substring(lowerKey.length()));
            }
            // An empty value does not count as found and the scan continues; a later line with the
            // same key can still match.
            if (remainder.startsWith("=")) {
              String value = GeneralUtil.trim(remainder.substring(1));
              if (keepCase) {
                original = GeneralUtil.trim(original.substring(1));
              }
              if (!GeneralUtil.isEmpty(value)) {
                if (keepCase) {
                  result = original;
                  break;
                }
                result = value;
                break;
              }
            }
          }
        }
        i++;
        paramIndex++;
      }
      // A required key that is missing or empty sets the error, and the caller receives null.
      if (required && GeneralUtil.isEmpty(result)) {
        errorMessage = "missing " + upperCase(key) + " parameter";
      }
      // Substitutions apply to the value found, including the original-case value.
      if (page > 0 && substitutions != null) {
        result = applySubstitutions(substitutions, page, result);
      }
      return result;
    }
    return null;
  }

  /**
   * Reads up to 256 space-terminated signed decimal tokens (each -128..127), turns them into
   * bytes, and decodes those bytes with the platform default charset.
   */
  private String decodeByteList(String text) {
    int index = text.indexOf(32, 0);
    int start = 0;
    String[] parts = new String[256];
    int count = 0;
    for (;index != -1 && count < 256;index = text.indexOf(32, start)) {
      parts[count] = text.substring(start, index);
      count++;
      start = index + 1;
    }
    byte[] bytes = new byte[count];
    for (int i = 0;i < count;i++) {
      bytes[i] = Byte.parseByte(parts[i]);
    }
    return new String(bytes);
  }

  /**
   * Returns the value of "key=value;" in the custom bytes data, or an empty string.
   */
  private String getPresenceFlag(String key, boolean unused, String data) {
    // The key is matched case-insensitively and must be followed directly by "=". The value runs
    // to the next ";" or the end, so "hyperlink=abc;x=1" gives "abc"; an absent key gives "".
    int index = GeneralUtil.convertCase(data, 4, sourceId).indexOf(GeneralUtil.convertCase(key, 4, sourceId) + "=");
    String value;
    if (index != -1) {
      int valueStart = index + (key.length() + 1);
      int end = data.indexOf(";", valueStart);
      if (end != -1) {
        value = data.substring(valueStart, end);
      }
      else {
        value = data.substring(valueStart);
      }
    }
    else {
      value = "";
    }
    return value;
  }

  /**
   * 1 marks a group entry and 0 a user entry for SecurityEntry.
   */
  private final int isGroupType(String s) {
    int type = 0;
    if (s != null && GeneralUtil.convertCase(s, 4, sourceId).startsWith("group")) {
      type = 1;
    }
    return type;
  }

  /**
   * Applies a named font from a font source to text (7) and stamp (9) annotations. It returns true
   * when a substitute font was used, and throws FontException when substitution is needed but not
   * allowed.
   */
  public static final boolean applyFontToAnnotation(AnnotationHost host, Annotation annotation, String fontName, int style, String fontSource,
                                                    int fontHeight, boolean strike, boolean underline, CompletionListener listener,
                                                    String sourceId) throws FontException {
    boolean substituted = false;
    if (annotation.getSectionType() == 7 || annotation.getSectionType() == 9) {
      if (!GeneralUtil.isEmpty(fontSource)) {
        if (DocumentParameters.forSource(sourceId).getBoolean(DocumentParameters.FONT_MODE)) {
          boolean checkOnly = false;
          // A height of -1 means check only: the source is validated and fallbacks are logged, but
          // the annotation's font is not changed.
          if (fontHeight == -1) {
            checkOnly = true;
          }
          // Sizes are capped at 667.
          int size = Math.min(fontHeight, 667);
          Font font = null;
          if (!GeneralUtil.isEmpty(fontSource)) {
            int sourceMode = DocumentParameters.forSource(sourceId).getInt(DocumentParameters.FONT_SOURCE_MODE);
            // A "v1bitmap" source means the viewer's built-in font, so no font loading is
            // attempted.
            if (!fontSource.equals("v1bitmap")) {
              try {
                if (host.getFontManager().isFontAvailable(fontSource)) {
                  // Source mode 1 refuses fonts the manager reports as available, and mode 2
                  // refuses known local fonts. Unless substitution is allowed this throws;
                  // otherwise the source is cleared and createFont tries without it.
                  if (sourceMode == 1) {
                    if (!DocumentParameters.forSource(sourceId).getBoolean(DocumentParameters.ALLOW_FONT_SUBSTITUTION)) {
                      jiLogManager.logAnnotText(sourceId,
                                                "ERROR: The viewer is not configured to use remote fonts which have been specified in the annotation data, substitutions are not allowed");
                      String message = Messages.get(1528, sourceId);
                      throw new FontException(message);
                    }
                    fontSource = null;
                  }
                }
                else if (host.getFontManager().isFontKnown(fontSource) && sourceMode == 2) {
                  if (!DocumentParameters.forSource(sourceId).getBoolean(DocumentParameters.ALLOW_FONT_SUBSTITUTION)) {
                    jiLogManager.logAnnotText(sourceId,
                                              "ERROR: The viewer is not configured to use local fonts which have been specified in the annotation data, substitutions are not allowed");
                    String message = Messages.get(1527, sourceId);
                    throw new FontException(message);
                  }
                  fontSource = null;
                }
                font = host.getFontManager().createFont(fontSource, style, size, listener, host.getParentComponent(), sourceId, jiLogManager.isTrace(12));
                if (font != null) {
                  if (!checkOnly) {
                    String loadedName = host.getFontManager().getFontName(font, Locale.ENGLISH);
                    // A loaded font whose name differs, ignoring case, from the requested name
                    // counts as substitution: the font spec is cleared and the annotation marked
                    // modified.
                    boolean mismatch = false;
                    if (fontName == null) {
                      mismatch = true;
                    }
                    else if (!loadedName.equalsIgnoreCase(fontName)) {
                      mismatch = true;
                    }
                    if (mismatch) {
                      fontName = host.getFontManager().getFontName(font, Locale.ENGLISH);
                      annotation.setFontSpec(null);
                      annotation.markModified(1);
                      substituted = true;
                    }
                    annotation.setFontSource(fontSource);
                  }
                }
                else {
                  if (!DocumentParameters.forSource(sourceId).getBoolean(DocumentParameters.ALLOW_FONT_SUBSTITUTION)) {
                    jiLogManager.logAnnotText(sourceId, "ERROR: Unable to find font file, substitutions are not allowed");
                    String message = Messages.get(1524, sourceId);
                    throw new FontException(message);
                  }
                  jiLogManager.logAnnotText(sourceId, "ERROR: Unable to find font file, using substitution");
                  substituted = true;
                }
              }
              catch (FontException e) {
                throw e;
              }
              catch (Exception e) {
                jiLogManager.handleException(sourceId, e);
              }
              // After a failed load under source mode 1 or 3, fallback mode 2 tries the best local
              // match. It keeps that match only if its name matches exactly; every other case
              // falls back to the built-in bitmap font.
              if (font == null && (sourceMode == 1 || sourceMode == 3)) {
                switch (DocumentParameters.forSource(sourceId).getInt(DocumentParameters.FONT_FALLBACK_MODE)) {
                  case 2: {
                    jiLogManager.logAnnotText(sourceId, "Attempting to revert to local font with name: '" + fontName + "'");
                    fontName = host.getFontManager().findFontPath(sourceId, fontName);
                    jiLogManager.logAnnotText(sourceId, "Best match: '" + fontName + "'");
                    font = new Font(fontName, style, size);
                    String loadedName = host.getFontManager().getFontName(font, Locale.ENGLISH);
                    boolean mismatch = false;
                    if (fontName == null) {
                      mismatch = true;
                    }
                    else if (!loadedName.equals(fontName)) {
                      mismatch = true;
                    }
                    if (mismatch) {
                      jiLogManager.logAnnotText(sourceId, "Font does not match, using default internal font");
                      if (!checkOnly) {
                        annotation.setFontSource("v1bitmap");
                      }
                      font = null;
                      break;
                    }
                    jiLogManager.logAnnotText(sourceId, "Using default font " + loadedName);
                    if (!checkOnly) {
                      annotation.setFontSource("local:" + loadedName);
                    }
                    break;
                  }
                  default:
                    jiLogManager.logAnnotText(sourceId, "Using default internal font");
                    if (!checkOnly) {
                      annotation.setFontSource("v1bitmap");
                    }
                    font = null;
                    break;
                }
              }
            }
            else {
              jiLogManager.logAnnotText(sourceId, "Processing a font with a v1bitmap FONTSOURCE, using default viewer font");
            }
          }
          else {
            jiLogManager.logAnnotText(sourceId, "Processing a font with no FONTSOURCE, using default viewer font");
          }
          // The strike and underline flags are applied first, and then a FontSpec built from the
          // loaded font or a resolved "arial" replaces the annotation's font.
          if (!checkOnly) {
            boolean stylesApplied = true;
            boolean strikeSet = false;
            boolean underlineSet = false;
            if (strike) {
              annotation.setStrikethrough(true);
              strikeSet = true;
            }
            if (underline) {
              annotation.setUnderline(true);
              underlineSet = true;
            }
            FontSpec spec;
            if (font != null) {
              spec = new FontSpec(fontName, size, font.isBold(), font.isItalic(), font.isPlain(), font);
              spec.family = host.getFontManager().getFontName(font, Locale.ENGLISH);
              spec.size = font.getSize();
              spec.originalSize = font.getSize();
              spec.bold = font.isBold();
              spec.italic = font.isItalic();
              spec.smoothing = font.isPlain();
              // In this FontSpec, underline is stored in the outlined field and strikethrough in
              // the shadowed field.
              spec.outlined = underlineSet;
              spec.shadowed = strikeSet;
              spec.cacheable = true;
            }
            else {
              jiLogManager.logAnnotText(sourceId, "Using internal viewer font");
              spec = host.getFontManager().resolveFont(listener, sourceId, "arial", true);
            }
            annotation.setFont(spec);
            if (!stylesApplied) {
              if (strike) {
                annotation.setStrikethrough(true);
              }
              if (underline) {
                annotation.setUnderline(true);
              }
            }
          }
        }
        else {
          // With font mode off, a specified source is refused unless substitution is allowed; then
          // the bitmap source and the "arial" font are used and the result is marked as
          // substituted.
          jiLogManager.logAnnotText(sourceId, "Font mode is disabled");
          if (!DocumentParameters.forSource(sourceId).getBoolean(DocumentParameters.ALLOW_FONT_SUBSTITUTION)) {
            jiLogManager.logAnnotText(sourceId,
                                      "ERROR: The viewer is not configured to use fonts which have been specified in the annotation data, substitutions are not allowed");
            String message = Messages.get(1529, sourceId);
            throw new FontException(message);
          }
          jiLogManager.logAnnotText(sourceId, "Using internal viewer font");
          annotation.setFontSource("v1bitmap");
          annotation.setFont(host.getFontManager().resolveFont(listener, sourceId, "arial", false));
          substituted = true;
          if (strike) {
            annotation.setStrikethrough(true);
          }
        }
      }
      else {
        jiLogManager.logAnnotText(sourceId, "No font source specified");
      }
    }
    return substituted;
  }

  /**
   * Builds the tooltip from a format containing tags such as &lt;user&gt;, &lt;date&gt; and &lt;tooltip&gt;.
   */
  public static void applyTooltipFormat(Annotation annotation, String format, String createdId, String fallbackUser, AnnotationHost host) {
    if (jiLogManager.isTrace(12)) {
      jiLogManager.logText(host.getSourceId(), "Setting custom annotation tooltip for " + annotation.toString());
    }
    if (format != null) {
      int opening = 0;
      int closing = 0;
      // A different count of "<" and ">" leaves the tooltip unchanged.
      for (int i = 0;i < format.length();i++) {
        if (format.charAt(i) == '<') {
          opening++;
        }
        else if (format.charAt(i) == '>') {
          closing++;
        }
      }
      if (opening != closing) {
        if (jiLogManager.isTrace(12)) {
          jiLogManager.logText(host.getSourceId(), "Error setting custom annotation tooltip due to unmatched brackets in string: " + format);
        }
        return;
      }
      // Splitting on "<" gives tokens of the form "tag>rest". For "By <user> on <date>", the
      // tokens are "By ", "user> on " and "date>".
      StringTokenizer tokenizer = new StringTokenizer(format, "<");
      StringBuffer buffer = new StringBuffer();
      boolean first = true;
      while (tokenizer.hasMoreTokens()) {
        String token = tokenizer.nextToken();
        String prefix = token.substring(0, token.length() - token.length());
        int close = token.indexOf(">");
        if (close > -1) {
          String tag = token.substring(0, close);
          String rest = token.substring(close + 1, token.length());
          buffer.append(prefix);
          // The user is the security owner, then createdId, then fallbackUser, otherwise empty;
          // with no security settings nothing is written for the tag.
          if (tag.equalsIgnoreCase("user")) {
            if (annotation.getSecurity() != null) {
              String user = annotation.getSecurity().getOwner();
              if (GeneralUtil.isEmpty(user)) {
                if (!GeneralUtil.isEmpty(createdId)) {
                  user = createdId;
                }
                else if (!GeneralUtil.isEmpty(fallbackUser)) {
                  user = fallbackUser;
                }
                else {
                  user = "";
                }
              }
              buffer.append(user);
            }
          }
          else if (tag.equalsIgnoreCase("date")) {
            Date date = annotation.getModifiedDate();
            if (date == null) {
              date = annotation.getCreateDate();
            }
            if (date != null) {
              buffer.append(GeneralUtil.formatDateTime(date, host.getSourceId()));
            }
          }
          else if (tag.equalsIgnoreCase("dateonly")) {
            Date date = annotation.getModifiedDate();
            if (date == null) {
              date = annotation.getCreateDate();
            }
            if (date != null) {
              buffer.append(GeneralUtil.formatDateOnly(date, host.getSourceId()));
            }
          }
          else if (tag.equalsIgnoreCase("creator")) {
            if (annotation.hasCreator()) {
              buffer.append(annotation.getCreator());
            }
          }
          else if (tag.equalsIgnoreCase("createdate")) {
            Date date = annotation.getCreateDate();
            if (date != null) {
              buffer.append(GeneralUtil.formatDateTime(date, host.getSourceId()));
            }
          }
          else if (tag.equalsIgnoreCase("createdateonly")) {
            Date date = annotation.getCreateDate();
            if (date != null) {
              buffer.append(GeneralUtil.formatDateOnly(date, host.getSourceId()));
            }
          }
          else if (tag.equalsIgnoreCase("tooltip")) {
            String tooltip = annotation.getTooltipText();
            if (tooltip != null) {
              buffer.append(tooltip);
            }
          }
          buffer.append(rest);
        }
        else {
          if (!first) {
            if (jiLogManager.isTrace(12)) {
              jiLogManager.logText(host.getSourceId(),
                                   "Error setting custom annotation tooltip due to bracket matching problem in string: " + format);
            }
            return;
          }
          buffer.append(token);
        }
        first = false;
      }
      annotation.setTooltip(buffer.toString());
    }
    else if (jiLogManager.isTrace(12)) {
      jiLogManager.logText(host.getSourceId(), "Error setting custom annotation tooltip due to empty string");
    }
  }

  /**
   * Replaces each substitution key in value in list order, so a later entry also sees text
   * inserted by an earlier one. Any exception returns the text replaced so far.
   */
  private final String applySubstitutions(Renderer2 renderer, int page, String value) {
    String result = value;
    if (renderer != null && value != null) {
      try {
        if (!GeneralUtil.isEmpty(result)) {
          String blank = ConfigStore.getString(DocumentParameters.BLANK_SUBSTITUTION, sourceId);
          ListCursor cursor = renderer.cursor();
          while (cursor.hasMore()) {
            Substitution substitution = (Substitution) renderer.get(cursor.next());
            // Entries apply only to their own page, except entries with a negative page, which
            // apply to every page.
            if (substitution.page != page && substitution.page >= 0) {
              continue;
            }
            // A value equal to the configured blank marker is changed to "" on the shared entry
            // itself, so later calls see the empty value.
            if (substitution.value != null && GeneralUtil.convertCase(substitution.value, 4, sourceId).equals(blank)) {
              substitution.value = "";
            }
            result = GeneralUtil.replace(result, substitution.key, substitution.value);
          }
        }
      }
      catch (Exception e) {}
    }
    return result;
  }

  /**
   * True unless the type is listed in unsupportedTypes.
   */
  public static boolean isSupportedType(int type) {
    boolean supported = true;
    for (int i = 0;i < unsupportedTypes.length && supported;i++) {
      if (unsupportedTypes[i] == type) {
        supported = false;
      }
    }
    return supported;
  }

  /**
   * Converts a stored font size into a pixel height. Units 0 are hundredths scaled by scale, with
   * a minimum of 6, and units 1 return size unchanged. For example, size 1200 at scale 1.0 gives
   * 12, or 20 with the flag, from 24 * 100 / 120.
   */
  public static final int computeFontHeight(int size, int units, double scale, boolean fileNet) {
    int height;
    if (units == 0) {
      if (fileNet) {
        height = Math.max((int) (size * 2.0 * scale / 100.0), 6) * 100 / 120;
      }
      else {
        height = Math.max((int) (size * scale / 100.0), 6);
      }
    }
    else {
      if (units != 1) {
        // Any units value other than 0 or 1 is rejected with a RuntimeException.
        throw new RuntimeException("Invalid units");
      }
      height = size;
    }
    return height;
  }

  /**
   * Maps type codes to section keywords; typeMarker brackets them for header matching, and codes
   * 15 and 19 have no keyword.
   */
  public static String typeKeyword(int type) {
    switch (type) {
      case 1:
        return "RECTANGLE";
      case 2:
        return "OVAL";
      case 3:
        return "POLYGON";
      case 4:
        return "LINE";
      case 5:
        return "ARROW";
      case 6:
        return "OPENPOLYGON";
      case 7:
        return "TEXT";
      case 8:
        return "NOTE";
      case 9:
        return "STAMP";
      case 10:
        return "FREEHAND";
      case 11:
        return "REDACT";
      case 12:
        return "REDACTPOLYGON";
      case 13:
        return "HIGHLIGHT";
      case 14:
        return "HIGHLIGHTPOLYGON";
      case 16:
        return "CUSTOM";
      case 17:
        return "DOCUMENT";
      case 18:
        return "REMOVE";
      case 20:
        return "ANNOTINFO";
      default:
        return null;
    }
  }

  /**
   * Reads F_FONT_NAME, bold, italic, underline, strikethrough and source from the annotation's
   * properties and passes them to applyFontToAnnotation. Nothing happens when no font name is set.
   */
  public static final boolean applyFontAttributes(Annotation annotation, CompletionListener listener, AnnotationHost host,
                                                  boolean computeHeight, String sourceId) throws FontException {
    boolean substituted = false;
    if (annotation.getSectionType() == 7 || annotation.getSectionType() == 9) {
      String fontName = annotation.getProperty("F_FONT_NAME");
      if (!GeneralUtil.isEmpty(fontName)) {
        String bold = annotation.getProperty("F_FONT_BOLD");
        String italic = annotation.getProperty("F_FONT_ITALIC");
        String underlineText = annotation.getProperty("F_FONT_UNDERLINE");
        String strikeText = annotation.getProperty("F_FONT_STRIKETHROUGH");
        String fontSource = annotation.getProperty("F_FONT_SOURCE");
        int style = Font.PLAIN;
        boolean underline = false;
        boolean strike = false;
        // Bold adds 1 (Font.BOLD) and italic adds Font.ITALIC, so both give 3, bold plus italic.
        if (bold != null && GeneralUtil.convertCase(bold, 4, sourceId).equals("true")) {
          style++;
        }
        if (italic != null && GeneralUtil.convertCase(italic, 4, sourceId).equals("true")) {
          style += Font.ITALIC;
        }
        if (underlineText != null && GeneralUtil.convertCase(underlineText, 4, sourceId).equals("true")) {
          underline = true;
        }
        // The strikethrough property is applied only once per annotation; the defined flag then
        // stops a later call from reading it again.
        if (!annotation.isStrikethroughDefined() && strikeText != null) {
          annotation.setStrikethroughDefined(true);
          if (GeneralUtil.convertCase(strikeText, 4, sourceId).equals("true")) {
            annotation.setStrikethrough(true);
          }
        }
        // Without computeHeight the height stays -1, which makes applyFontToAnnotation check only.
        int fontHeight = -1;
        if (computeHeight) {
          fontHeight = computeFontHeight(annotation.getFontSizeValue(), annotation.getFontUnits(), annotation.getFontScale(), host.isFileNet());
        }
        substituted = applyFontToAnnotation(host, annotation, fontName, style, fontSource, fontHeight, strike, underline, listener, sourceId);
      }
    }
    return substituted;
  }

  /**
   * "4:3" gives {4.0, 3.0}. A part that is not a number becomes 1.0, so "a:2" gives {1.0, 2.0},
   * while a non-positive part or anything other than two parts gives null.
   */
  public static final double[] parseAspectRatio(String ratio) {
    double[] result = null;
    if (!GeneralUtil.isEmpty(ratio)) {
      StringTokenizer tokenizer = new StringTokenizer(ratio, ":");
      if (tokenizer.countTokens() == 2) {
        String first = tokenizer.nextToken();
        String second = tokenizer.nextToken();
        result = new double[2];
        result[0] = GeneralUtil.parseDoubleOr(first, 1.0);
        result[1] = GeneralUtil.parseDoubleOr(second, 1.0);
        if (result[0] <= 0.0 || result[1] <= 0.0) {
          result = null;
        }
      }
    }
    return result;
  }

  /**
   * Returns the localized display name for types 1 to 14, and null for any other code.
   */
  public static final String typeName(int type, String sourceId) {
    String name = null;
    switch (type) {
      case 1:
        name = Messages.get(558, sourceId);
        break;
      case 2:
        name = Messages.get(565, sourceId);
        break;
      case 3:
        name = Messages.get(566, sourceId);
        break;
      case 4:
        name = Messages.get(554, sourceId);
        break;
      case 5:
        name = Messages.get(555, sourceId);
        break;
      case 6:
        name = Messages.get(567, sourceId);
        break;
      case 7:
        name = Messages.get(556, sourceId);
        break;
      case 8:
        name = Messages.get(559, sourceId);
        break;
      case 9:
        name = Messages.get(557, sourceId);
        break;
      case 10:
        name = Messages.get(568, sourceId);
        break;
      case 11:
        name = Messages.get(560, sourceId);
        break;
      case 12:
        name = Messages.get(561, sourceId);
        break;
      case 13:
        name = Messages.get(562, sourceId);
        break;
      case 14:
        name = Messages.get(564, sourceId);
        break;
      default:
        break;
    }
    return name;
  }

  public static final void applyDefaults(Annotation annotation, String defaults, AnnotationHost host, boolean showErrors) throws Exception {
    applyDefaultsString(annotation, defaults, host, null, showErrors);
  }

  /**
   * Sets burn flags from the host and defaults, then applies the "init" permission flags from an
   * annotationDefaults string of the form "type{name=value;…}". Errors are reported or logged and
   * then rethrown.
   */
  private static final void applyDefaultsString(Annotation annotation, String defaults, AnnotationHost host, String attribute,
                                                boolean showErrors) throws Exception {
    String error = null;
    boolean handled = false;
    String sourceId = host.getSourceId();
    try {
      if (annotation != null && defaults != null) {
        // Every path of this step sets handled, so the empty-defaults error below can only arise
        // when annotation or defaults is null.
        if (host.isBurnConfigured()) {
          handled = true;
          if (host.isBurnDefault()) {
            annotation.setBurn(isBurnable(host, annotation));
          }
          else {
            annotation.setBurnable(isBurnable(host, annotation));
          }
        }
        else if (isBurnable(host, annotation)) {
          handled = true;
          if (isBurnRequired(host, annotation)) {
            annotation.setBurn(true);
          }
          else {
            annotation.setBurn(isBurn(host, annotation));
          }
          annotation.setBurnable(true);
        }
        else {
          handled = true;
          annotation.setBurn(false);
          annotation.setBurnable(false);
        }
        StringTokenizer tokenizer = new StringTokenizer(defaults, "}");
        while (tokenizer.hasMoreElements()) {
          String section = tokenizer.nextToken();
          int brace = section.indexOf("{");
          // A section without "{" is a syntax error and ends the parse of the defaults.
          if (brace == -1) {
            error = Messages.get(1173, sourceId);
            break;
          }
          String typePart = section.substring(0, brace);
          String body = section.substring(brace + 1, section.length());
          String type = typePart.trim();
          if (!GeneralUtil.isEmpty(type)) {
            // "all" matches every annotation; other names match by type name or type key, as
            // configured.
            boolean matched = type.equals("all");
            if (!matched) {
              if (ConfigStore.getBoolean(DocumentParameters.MATCH_TYPE_NAME, sourceId)) {
                matched = annotation.matchesTypeName(type);
              }
              else {
                matched = annotation.matchesType(type);
              }
            }
            if (matched) {
              jiLogManager.logAnnotText(sourceId, "annotationDefaults specified type '" + type + "' is matched.");
              StringTokenizer attributes = new StringTokenizer(body.trim(), ";");
              while (attributes.hasMoreElements()) {
                String pair = attributes.nextToken();
                int eq = pair.indexOf(61);
                if (eq == -1) {
                  error = Messages.get(1173, sourceId);
                  break;
                }
                String name = pair.substring(0, eq).trim();
                String value = pair.substring(eq + 1, pair.length()).trim();
                if (!GeneralUtil.isEmpty(name) && !GeneralUtil.isEmpty(value)) {
                  // Only an attribute named init is acted on, and only when no attribute filter is
                  // given or the filter is init; other names are logged and skipped.
                  if (attribute != null && !attribute.equalsIgnoreCase(name) || !name.equalsIgnoreCase("init")) {
                    jiLogManager.logAnnotText(sourceId, "annotationDefaults unrecognised attribute name '" + name + "'");
                    continue;
                  }
                  boolean invalid = false;
                  if (host.getSecurityModel() == 2) {
                    SecuritySettings security = annotation.getSecurity();
                    if (security != null) {
                      // init needs security model 2 and a quoted list of at least 13 characters,
                      // the size of six flags with five commas and two quotes. For example,
                      // '1,1,0,1,0,0' sets read, modify and print on.
                      if (value.length() >= 13 && (value.startsWith("\"") && value.endsWith("\"")
                                                   || value.startsWith("'") && value.endsWith("'"))) {
                        handled = true;
                        String flags = value.substring(1, value.length() - 1);
                        if (!GeneralUtil.isEmpty(flags) && flags.indexOf(",") > -1) {
                          StringTokenizer flagTokens = new StringTokenizer(flags, ",");
                          // At most six 0/1 flags are read, in the order read, modify, execute,
                          // print, delete and modify security; any other value makes the list
                          // invalid.
                          for (int i = 0;flagTokens.hasMoreElements() && i < 6;i++) {
                            String flag = flagTokens.nextToken();
                            if (GeneralUtil.isEmpty(flag)) {
                              invalid = true;
                              jiLogManager.logAnnotText(sourceId, "annotationDefaults: invalid value for init parameter");
                              break;
                            }
                            String trimmed = flag.trim();
                            boolean enabled;
                            try {
                              int parsed = Integer.parseInt(trimmed);
                              if (parsed == 0) {
                                enabled = false;
                              }
                              else {
                                if (parsed != 1) {
                                  invalid = true;
                                  jiLogManager.logAnnotText(sourceId, "annotationDefaults: invalid value for init parameter");
                                  break;
                                }
                                enabled = true;
                              }
                            }
                            catch (NumberFormatException e) {
                              invalid = true;
                              jiLogManager.logAnnotText(sourceId, "annotationDefaults: invalid value for init parameter");
                              break;
                            }
                            switch (i) {
                              case 0:
                                security.setRead(enabled);
                                break;
                              case 1:
                                security.setModify(enabled);
                                break;
                              case 2:
                                security.setExecute(enabled);
                                break;
                              case 3:
                                security.setPrint(enabled);
                                break;
                              case 4:
                                security.setDelete(enabled);
                                break;
                              case 5:
                                security.setModifySecurity(enabled);
                                break;
                              default:
                                break;
                            }
                          }
                          // A seventh flag also makes the list invalid.
                          if (flagTokens.hasMoreElements()) {
                            invalid = true;
                            jiLogManager.logAnnotText(sourceId, "annotationDefaults: invalid value for init parameter");
                          }
                        }
                        else {
                          invalid = true;
                          jiLogManager.logAnnotText(sourceId, "annotationDefaults: invalid value for init parameter");
                        }
                      }
                      else {
                        invalid = true;
                        jiLogManager.logAnnotText(sourceId, "annotationDefaults: invalid value for init parameter");
                      }
                    }
                  }
                  else {
                    invalid = true;
                    jiLogManager.logAnnotText(sourceId, "annotationDefaults: invalid value for init parameter");
                  }
                  if (invalid) {
                    error = Messages.get(1193, sourceId);
                  }
                }
              }
              if (error != null) {
                break;
              }
              continue;
            }
            handled = true;
            jiLogManager.logAnnotText(sourceId, "annotationDefaults specified type '" + type + "' did not match annotation item.");
          }
        }
      }
      if (error == null && !handled && host != null && host.getDefaultsParameter() != null
          && !host.getBooleanParam(DocumentParameters.ALLOW_EMPTY_DEFAULTS)) {
        error = Messages.get(1174, sourceId);
        jiLogManager.logAnnotText(sourceId, "annotationDefaults: Empty property value");
      }
      // The message is wrapped at 70 characters and sent with the text naming the
      // annotationDefaults parameter.
      if (error != null) {
        try {
          error = GeneralUtil.wrapText(error, 70);
        }
        catch (Exception e) {}
        throw new Exception(error + "\n" + Messages.get(1175, sourceId) + " 'annotationDefaults'");
      }
      return;
    }
    catch (Exception e) {
      // With showErrors the host shows the error, otherwise it is only logged; either way the
      // exception is rethrown to the caller.
      if (showErrors) {
        host.reportError(e, Messages.get(569, sourceId), host == null ? null : host.getParentComponent(), 120, null, sourceId);
      }
      else {
        jiLogManager.handleException(sourceId, e);
      }
      throw e;
    }
  }

  public static boolean isBurnable(AnnotationHost host, Annotation annotation) {
    return checkBurnable(host, annotation, (BurnOptions) null);
  }

  /**
   * Starts from annotation.isMoved(), then the "burnable" attribute in the annotation defaults,
   * then options.burnable. The first true value wins.
   */
  public static boolean checkBurnable(AnnotationHost host, Annotation annotation, BurnOptions options) {
    boolean burnable = false;
    if (annotation != null) {
      burnable = annotation.isMoved();
    }
    if (!burnable && host != null) {
      burnable = getDefaultFlag(host, annotation, "burnable");
    }
    if (!burnable && options != null && options.burnable != null) {
      burnable = options.burnable;
    }
    return burnable;
  }

  private static boolean getDefaultFlag(AnnotationHost host, Annotation annotation, String attribute) {
    return readDefaultFlag(host, annotation, null, attribute);
  }

  /**
   * Reads a true/false attribute for the annotation (or the given type key) from the annotation defaults.
   */
  public static final boolean readDefaultFlag(AnnotationHost host, Annotation annotation, String typeKey, String attribute) {
    // Later matching sections override earlier ones: for a line annotation,
    // "all{burn=true}line{burn=false}" yields false.
    boolean flag = false;
    try {
      String defaults = host.getAnnotationDefaults();
      String sourceId = host.getSourceId();
      // Needs an annotation or a type key, plus defaults; otherwise the result is false.
      if ((annotation != null || typeKey != null) && defaults != null) {
        StringTokenizer tokenizer = new StringTokenizer(defaults, "}");
        while (tokenizer.hasMoreElements()) {
          String section = tokenizer.nextToken();
          int brace = section.indexOf("{");
          if (brace == -1) {
            jiLogManager.logAnnotText(sourceId, "unable to parse annotation defaults - missing {");
            return flag;
          }
          String typePart = section.substring(0, brace);
          String body = section.substring(brace + 1, section.length());
          String type = typePart.trim();
          if (!GeneralUtil.isEmpty(type)) {
            // The section type is uppercased before matching, and "ALL" matches anything.
            String upperType = upperCase(type);
            boolean matched;
            if (annotation != null) {
              if (ConfigStore.getBoolean(DocumentParameters.MATCH_TYPE_NAME, sourceId)) {
                matched = annotation.matchesTypeName(upperType);
              }
              else {
                matched = annotation.matchesType(upperType);
              }
            }
            else {
              matched = upperCase(typeKey).equals(upperType);
            }
            if (!matched && !upperType.equals("ALL")) {
              jiLogManager.logAnnotText(sourceId, "annotationDefaults specified type '" + type + "' did not match annotation item.");
              continue;
            }
            jiLogManager.logAnnotText(sourceId, "annotationDefaults specified type '" + type + "' is matched.");
            StringTokenizer attributes = new StringTokenizer(body.trim(), ";");
            while (attributes.hasMoreElements()) {
              String pair = attributes.nextToken();
              int eq = pair.indexOf(61);
              // A pair without "=" stops reading that section's attributes but not the later
              // sections.
              if (eq == -1) {
                jiLogManager.logAnnotText(sourceId, "unable to parse annotation defaults - missing =");
                break;
              }
              String name = pair.substring(0, eq).trim();
              String value = pair.substring(eq + 1, pair.length()).trim();
              // Any value other than "true", in any case, sets the flag to false.
              if (!GeneralUtil.isEmpty(name) && !GeneralUtil.isEmpty(value) && name.equalsIgnoreCase(attribute)) {
                jiLogManager.logAnnotText(sourceId, "annotationDefaults specified attribute '" + name + "' is matched.");
                if (value.equalsIgnoreCase("true")) {
                  flag = true;
                  jiLogManager.logAnnotText(sourceId, "annotationDefaults setting " + attribute + "=true");
                  continue;
                }
                flag = false;
                jiLogManager.logAnnotText(sourceId, "annotationDefaults setting " + attribute + "=false");
              }
            }
          }
        }
        return flag;
      }
    }
    catch (Exception e) {
      jiLogManager.handleException(host.getSourceId(), e);
    }
    return flag;
  }

  /**
   * True when the host burns everything, or when burning is allowed (or forced), burnable
   * annotations are set to burn and this annotation is burnable.
   */
  static boolean isBurnRequired(AnnotationHost host, Annotation annotation) {
    if (host != null) {
      if (host.isBurnAll()) {
        return true;
      }
      boolean allowed = host.isBurnAllowed();
      if (!allowed && host.getBooleanParam(DocumentParameters.FORCE_BURN)) {
        allowed = true;
      }
      if (allowed && host.getBooleanParam(DocumentParameters.BURN_BURNABLE) && annotation != null && isBurnable(host, annotation)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isBurn(AnnotationHost host, Annotation annotation) {
    return checkBurn(host, annotation, null);
  }

  /**
   * Starts from annotation.isExternal(), then the "burn" attribute in the annotation defaults,
   * then options.burn. The first true value wins.
   */
  public static boolean checkBurn(AnnotationHost host, Annotation annotation, BurnOptions options) {
    boolean burn = false;
    if (annotation != null) {
      burn = annotation.isExternal();
    }
    if (!burn && host != null) {
      burn = getDefaultFlag(host, annotation, "burn");
    }
    if (!burn && options != null && options.burn != null) {
      burn = options.burn;
    }
    return burn;
  }

  /**
   * Carries a localized message about a refused font or font substitution; parseAnnotations
   * catches it to record the message and suppress the substitution warning.
   */
  static class FontException extends Exception {
    public FontException(String s) {
      super(s);
    }
  }
}
