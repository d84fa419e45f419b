/*
 * Decodes CCITT fax-coded bitmap data one strip at a time into lists of alternating white and
 * black run lengths, which a RowFilter writes row by row to an ImageSource sink. Call startDecode
 * first to size the buffers and choose the coding flags, then decodeWithRetry once per strip, and
 * release at the end to close the writer. decodeWithRetry drives decodeRow, which reads
 * Huffman-coded 1-D runs bit by bit and, when the flags call for it, hands two-dimensional rows to
 * decodeModeRow. Those two methods share the bit cursor, the run buffer and two reference-line
 * buffers held in fields, and they swap the buffers after each row so the row just decoded becomes
 * the reference for the next. If too few rows come out, decodeWithRetry repeats the strip under
 * other flag combinations.
 */
package app.decode;

import app.document.DocumentParameters;
import app.image.ImageSource;
import app.image.PageImage;
import app.image.RowFilter;
import ji.fileio.CacheDirectory;
import ji.fileio.ReversingStream;
import version.res.Messages;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.SyncBoolean;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;
import valritor.logging.jiLogManager;

/**
 * This class is used to decode TIFF CCITT G3 encoded data.
 *
 */
public class G3TiffDecoder {

    private boolean ready = false;
    /**
     * Set the first time the retry loop takes its case 9. Nothing here clears it, so that case
     * does its work at most once per decoder. While it is set, code lookups check their indexes
     * first and decodeRow skips rows whose runs add up to zero.
     */
    private boolean extraRetryUsed = false;
    /**
     * When true, decodeRow ends a row as soon as one run reaches the column count. It is chosen
     * from the extraEolMode setting in the last-resort retry.
     */
    private boolean eolExtraFound = false;
    /**
     * These static tables are shared by every instance and are filled in by the first constructor
     * call.
     */
    private static FaxCodeTables decoderTables = null;
    /**
     * Mode codes indexed by [number of bits read][value of those bits]. 7 means read another bit,
     * 6 ends the row, and the other entries name a mode or give a vertical offset.
     */
    private static int[][] modeTable = null;
    private static short[][] whiteCodes = null;
    private static short[][] blackCodes = null;
    /**
     * Either the white or the black code table, matching the colour of the run being read. It is
     * indexed by [code value][bit count].
     */
    private short[][] activeCodes = null;
    private CompletionListener listener = null;
    private Event2 progressEvent = null;
    private PageImage imageInfo = null;
    private ReversingStream inputStream = null;
    /**
     * Runs of the row being built, alternating in colour. Its length is twice the width, and at
     * most runCount entries are valid.
     */
    private short[] runLengths = null;
    /**
     * An int copy of the row's runs, allocated and used only when the sink is progressive.
     */
    private int[] lineRuns = null;
    private byte[] stripData = null;

    /**
     * Polled by decodeRow at each row end. requestCancel sets it from another caller, and
     * startDecode clears it.
     */
    private SyncBoolean cancelCheck = new SyncBoolean(ConfigStore.isSupportedPlatform());
    private int whiteMaxCodeLen = 0;
    private int blackMaxCodeLen = 0;
    private int progressStep = 0;
    private int columns = 0;
    private int progressCountdown = 0;
    private ImageSource lineSink = null;
    /**
     * Makes the reader skip to the next byte boundary after each EOL.
     */
    private boolean fillBitsBeforeRow = false;
    /**
     * In decodeRow, makes a 1-D row end once its runs add up to columns, even without an EOL code.
     */
    private boolean twoDimMode = false;
    /**
     * Makes decodeRow read one tag bit after every EOL. A 0 bit sends the next row to
     * decodeModeRow.
     */
    private boolean eolAligned = false;
    private int pagesDone = 0;
    private Object pageContext = null;
    private RowFilter lineWriter = new RowFilter();
    /**
     * Two buffers of changing positions: one for the row being decoded and one for the previous
     * row. Entry 0 holds -1, changes start at entry 1, and unused entries hold the width.
     */
    private short[][] refLines = null;
    private int refLength = 0;
    /**
     * The number of change entries recorded at the previous swap. It sets how much of a reused
     * buffer is reset to blank.
     */
    private int refCount = 0;
    /**
     * A blank reference line that every buffer reset copies from.
     */
    private short[] initialRefLine = null;
    /**
     * Index into refLines of the previous row. swapIndex points to the row being written, and the
     * two always hold 0 and 1 in some order.
     */
    private int currentIndex = 0;
    private int swapIndex = 1;
    private boolean useLineRuns = false;
    /**
     * Bit reader state: stripPos is the next byte to load and currentByte is the byte being
     * consumed. Bits are taken from bitIndex 7 down to 0, most significant first, and collected
     * into codeWord, whose length is codeBits.
     */
    private int stripPos = 0;
    private int codeBits = 0;
    private int codeMaxBits;
    private int totalLines;
    private int lastLine;
    private boolean isWhiteRun = true;
    private int currentLine;
    private int pixelsInRow = 0;
    private short runAccum = 0;
    private int bitIndex = 7;
    private int runCount = 0;
    private short codeValue = 0;
    private int codeWord = 0;
    /**
     * Pixels skipped in pass mode. They are added to the next run that decodeModeRow emits.
     */
    private short accumRun = 0;
    /**
     * Position in prevRef of the next candidate change on the reference line. Odd and even entries
     * alternate in colour, so stepping by 2 keeps the colour the same.
     */
    private int refIndex = 0;
    private int refCountCurrent = 0;
    private int colour = 0;
    /**
     * Current pixel position in the row, where the next run starts.
     */
    private short codingPos = 0;
    private short changePos = 0;
    private short[] curRef;
    private short[] prevRef;
    private int startLine = 0;
    /**
     * The number of rows requested for the strip. 2-D rows are decoded only while linesAdded is
     * below it, and checkEarly stops once that many rows are consumed.
     */
    private int minRows = 0;
    private int stripLength = 0;
    private int currentByte = 0;
    /**
     * Rows actually written in the current attempt, as opposed to rows consumed.
     */
    private int linesAdded = 0;
    private int copyIndex;
    /**
     * Once true, any exception in decodeWithRetry ends the retry loop. Only startDecode's
     * whole-image path resets it.
     */
    private boolean aborted = false;
    private String sourceName = null;
    private int rowSequence = 0;
    private boolean traceEnabled = false;

    /**
     * Constructor
     */
    public G3TiffDecoder(String sourceName) throws Exception {

        this.sourceName = sourceName;
        // Read once here, so trace logging for this decoder is fixed at construction.
        traceEnabled = jiLogManager.isTrace(30);

        // Only the first instance builds the Huffman trees. Later instances reuse the static
        // arrays.
        if (decoderTables == null) {
            decoderTables = FaxCodeTables.createTables();

            // Get decode codes
            whiteCodes = FaxCodeTables.whiteTree.codes;
            blackCodes = FaxCodeTables.blackTree.codes;
        }

        // Maximum white and black code lengths. Lookups read this many bits, or one fewer, before
        // the first table access.
        whiteMaxCodeLen = FaxCodeTables.whiteBits;
        blackMaxCodeLen = FaxCodeTables.blackBits;

        if (modeTable == null) {
            // Compression Mode ID Table
            modeTable = new int[11][255];
            // Every slot starts as 7 (incomplete), so any bit pattern not listed below makes
            // decodeModeRow read another bit.
            for (int i = 0; i < 11; ++i)
                for (int j = 0; j < 255; ++j)
                    modeTable[i][j] = 7; // Code Not Complete Yet
            // Any 8-bit value that has not matched a shorter code reads as EOL. decodeModeRow
            // therefore never reads more than 8 bits for a mode.
            for (int i = 0; i < 255; ++i)
                modeTable[8][i] = 6; // EOL
            // Keys are [bits][value]. [1][1] is the code 1, [3][3] is 011 and [3][2] is 010, and
            // [6][3] is 000011. The stored number is the offset added to the next reference
            // change: 0 here, positive to the right, negative to the left.
            modeTable[1][1] = 0; // Vertical 0
            modeTable[3][3] = 1; // Vertical Right 1
            modeTable[6][3] = 2; // Vertical Right 2
            modeTable[7][3] = 3; // Vertical Right 3
            modeTable[3][2] = -1; // Vertical Left 1
            modeTable[6][2] = -2; // Vertical Left 2
            modeTable[7][2] = -3; // Vertical Left 3
            modeTable[4][1] = 4; // Pass
            modeTable[3][1] = 5; // Horizontal
            // 0x4CB7 equals 19639, the value decodeModeRow's switch treats as an uncompressed-mode
            // request.
            modeTable[10][15] = 0x4CB7; // Uncompressed Mode for G4
        }

    }

    // interface to cancel listener.
    public final void requestCancel() {
        // Has no effect unless the environment reports support. decodeRow checks the flag at each
        // row end and leaves the strip early.
        if (Environment.isSupported())
            cancelCheck.setValue(true);
    }

    /**
     * Called before decoding page/strip/tile, allow page info to be set
     */
    public final void startDecode(CompletionListener listener, PageImage imageInfo, ImageSource sink,
                                  ReversingStream inputStream, CacheDirectory cacheDir, Object pageContext,
                                  boolean splitCompressor, boolean thumbNail) throws Exception {

        this.pageContext = pageContext;
        // Decoding width. overrideWidth replaces it below when positive, and every row must cover
        // this many pixels.
        columns = imageInfo.getWidth();
        lineWriter.open(pageContext, imageInfo, cacheDir, sourceName);
        // Counts pages finished in multi-page mode, for the page-based progress percentage.
        pagesDone = 0;


        if (imageInfo.overrideWidth > 0) {
            columns = imageInfo.overrideWidth;
        }

        this.imageInfo = imageInfo;
        this.listener = listener;
        lineSink = sink;
        this.inputStream = inputStream;

        // A progressive sink makes both decode paths copy each row into lineRuns and write int
        // runs.
        useLineRuns = sink.isProgressive();

        // Set Flags
        if (splitCompressor) {

            // In the split path each of the three handled compression codes sets the flags
            // directly. Any other value leaves the flags as an earlier call or the field defaults
            // left them.
            switch (imageInfo.compression) {
                case 0: // G3-1D
                    fillBitsBeforeRow = false;
                    eolAligned = false;
                    twoDimMode = false;
                    break;
                case 2: // G3-2D
                    twoDimMode = true;
                    fillBitsBeforeRow = true;
                    eolAligned = false;
                    break;
                case 3: // G4
                    twoDimMode = false;
                    fillBitsBeforeRow = false;
                    // Bit 1 of faxOptions decides whether decodeRow reads a tag bit after each
                    // EOL.
                    if ((imageInfo.faxOptions & 1) == 0) {
                        eolAligned = false;
                    } else {
                        eolAligned = true;
                    }
                    break;
            }
        } else // for Whole Group 4 etc
        {
            // The whole-image path builds the flags from faxOptions and the image's twoDimCoding
            // setting rather than from the compression code alone.
            eolAligned = false;
            fillBitsBeforeRow = false;
            aborted = false;
            // twoDimCoding is forced on for compression 2, or for 3 with bit 1 clear. Otherwise
            // twoDimMode is cleared. twoDimMode is otherwise left at its earlier value.
            if (imageInfo.compression == 2 || (imageInfo.compression == 3 && (imageInfo.faxOptions & 1) == 0)) {
                // G3-2D or G4
                imageInfo.twoDimCoding = true;
            } else {
                twoDimMode = false;
            }
            // twoDimCoding is tested here, not the condition above, because it may already be true
            // on the image.
            if (imageInfo.twoDimCoding) {
                if ((imageInfo.faxOptions & 1) != 0) {
                    eolAligned = true;
                } else {
                    eolAligned = false;
                }

                // A faxOptions value with bit 2 set is rejected before any decoding starts.
                if ((imageInfo.faxOptions & 2) > 0) {
                    throw new Exception(Messages.getString(323, sourceName));
                }
                // Bit 4 makes each row start on a byte boundary.
                if ((imageInfo.faxOptions & 4) > 0) {
                    fillBitsBeforeRow = true;
                }
            } else {
                // Without two-dimensional coding, rows always start on a byte boundary.
                fillBitsBeforeRow = true;
            }
        }

        // Height and width follow the same override rule as columns. They size the buffers and the
        // progress step.
        int lineHeight = imageInfo.getHeight();
        int width = imageInfo.getWidth();
        if (imageInfo.overrideWidth > 0) {
            width = imageInfo.overrideWidth;
        }

        if (imageInfo.overrideHeight > 0) {
            lineHeight = imageInfo.overrideHeight;
        }
        // Example: height 300 gives a step of 60 for thumbnails and 20 otherwise. Height 100 gives
        // max(6, 16) = 16. Height 8 gives 16, which the next line caps at 8.
        if (thumbNail) {
            progressStep = Math.max(lineHeight / 5, 10);
        } else {
            progressStep = Math.max(lineHeight / 15, 16);
        }
        // Make sure that the progress step does not exceed the image height.
        progressStep = Math.min(progressStep, imageInfo.getHeight());

        // Counts down one per row, and a progress event fires each time it reaches zero.
        progressCountdown = progressStep;

        // A row with more than twice the width in runs would overrun this buffer.
        runLengths = new short[width * 2];

        if (useLineRuns)
            lineRuns = new int[width * 2];

        // Room for every change on a row plus slack. Width 1728 gives 3481 entries.
        refLength = 2 * width + 25;
        // Entry 0 stays 0 and the rest hold the width, so a copy reads as a line with no change
        // before the right edge. Working copies then set entry 0 to -1.
        initialRefLine = new short[refLength];
        for (int i = 1; i < initialRefLine.length; ++i)
            initialRefLine[i] = (short) width;

        // Both buffers start blank, so the first 2-D row has an all-white reference.
        refLines = new short[2][refLength];
        for (int x = 0; x < 2; ++x)
            System.arraycopy(initialRefLine, 0, refLines[x], 0, refLength);

        // The first row is written into buffer 1 and uses buffer 0 as its reference.
        swapIndex = 1;
        currentIndex = 0;

        if (listener != null) {

            // The event object is created once and reused across calls. The thumbnail case
            // replaces it for single-page images that ask for thumbnail progress.
            if (progressEvent == null)
                progressEvent = new Event2(this, 4, "");

            if (thumbNail && !imageInfo.multiPage && imageInfo.thumbnailProgress) {
                progressEvent = new Event2(this, 23, "");
            }
        }

        // Clears any cancel request left over from an earlier page.
        cancelCheck.setValue(false);
    }

    public final void release() {
        // The writer is closed with the final page state before the references are dropped, so
        // this must come first.
        lineWriter.close(pageContext, imageInfo, listener, lineSink, useLineRuns, sourceName);
        imageInfo = null;
        listener = null;
        lineSink = null;
        inputStream = null;
        stripData = null;
        runLengths = null;
        progressEvent = null;
    }

    /**
     * Decode specified data
     */
    public final int decodeWithRetry(int numLines, int baseOffset, int length, int startLine)
            throws Exception {

        // Retry decoding with different fill bit, 2-D and EOL settings until at least half of the lines were added.
        int retry = 0;
        // A cap on attempts. The case 9 restart can lower retry, so more than ten attempts can
        // happen.
        int maxRetry = 10;
        int numLinesAdded = 0;
        boolean retryLoop = false;
        int halfLines = 0;
        int lastLine = 0;

        // When positive, overrideHeight replaces the caller's row count for both the target and
        // the success threshold.
        if (imageInfo.overrideHeight > 0) {
            numLines = imageInfo.overrideHeight;
        }

        // Keeps the starting flags so that case 9 can restore them.
        boolean fillBits = fillBitsBeforeRow;
        boolean twoD = twoDimMode;
        boolean eol = eolAligned;

        // Example: numLines 100 gives lastLine 99 and halfLines 50. Fifty written rows count as
        // success.
        lastLine = numLines - 1;
        halfLines = numLines / 2;

        while (!retryLoop && retry < maxRetry) {
            try {
                // Counters restart for each attempt, and the writer begins a fresh block, so a
                // failed attempt's rows are not added to the count.
                linesAdded = 0;
                rowSequence = 0;
                lineWriter.startBlock(imageInfo, pagesDone);
                // decodeRow returns rows consumed, while the success test uses linesAdded, the
                // rows actually written.
                numLinesAdded = decodeRow(numLines, baseOffset, length, startLine);

                if (linesAdded >= halfLines) {
                    // Enough lines decoded, leave the retry loop.
                    aborted = true;
                    retryLoop = true;
                } else {
                    retryLoop = false;// Will trigger retry.

                    String errMsg = "Error - NumLinesAdded =  " + linesAdded + " - should have added: " + halfLines;
                    if (traceEnabled) {
                        jiLogManager.logText(sourceName, "TIFF G3 Decode: " + errMsg);
                    }
                }
            } catch (Exception e) {
                // A failed attempt still counts as done if it wrote at least lastLine rows, or if
                // an earlier strip already set aborted.
                retryLoop = false; // Try again
                jiLogManager.handleException(sourceName, e);

                if (linesAdded >= lastLine) {
                    aborted = true;
                }
                if (aborted) {
                    retryLoop = true;
                }
            }

            if (!retryLoop) {
                // try again.
                if (!ConfigStore.getBoolean(DocumentParameters.fullRetries, sourceName)) {
                    // When fullRetries is off and faxOptions bit 1 is set, the cases 5 to 8 are
                    // skipped. After case 4 the next failure goes straight to case 9.
                    if ((imageInfo.faxOptions & 1) != 0) {
                        if (retry >= 5 && retry <= 8) {
                            retry = 9;
                        }
                    }
                }
                if (traceEnabled) {
                    jiLogManager.logText(sourceName, "TIFF G3 Decode: Retry - " + retry);
                }
                // The chosen case sets the flags for the next attempt. The first failure uses case
                // 0, the second case 1, and so on.
                switch (retry) {
                    case 0: // G3 no fill bits before
                        eolAligned = false;
                        twoDimMode = false;
                        fillBitsBeforeRow = false;
                        break;
                    case 1: // G3 Fill bits before
                        eolAligned = false;
                        twoDimMode = false;
                        fillBitsBeforeRow = true;
                        break;
                    case 2: // G4 retry - no ex fill bits before
                        eolAligned = true;
                        twoDimMode = false;
                        fillBitsBeforeRow = false;
                        break;
                    case 3: // G3 no ex fill bits before
                        eolAligned = true;
                        twoDimMode = false;
                        fillBitsBeforeRow = false;
                        break;
                    case 4: // G3 with ex before fill bits alligned
                        eolAligned = true;
                        twoDimMode = false;
                        fillBitsBeforeRow = true;
                        break;
                    case 5: // G4 with ex before fill bits alligned
                        eolAligned = true;
                        twoDimMode = true;
                        fillBitsBeforeRow = true;
                        break;
                    case 6: // G4
                        eolAligned = true;
                        twoDimMode = true;
                        fillBitsBeforeRow = false;
                        break;
                    case 7: // G4 with ex before fill bits not alligned
                        eolAligned = false;
                        twoDimMode = true;
                        fillBitsBeforeRow = true;
                        break;
                    case 8: // G4 with no ex fill bits not alligned
                        eolAligned = false;
                        twoDimMode = true;
                        fillBitsBeforeRow = false;
                        break;
                    case 9:
                        // Case 9 reads extraEolMode, using bit 2 when faxOptions bit 1 is set and
                        // bit 1 otherwise. It then restarts the flag sequence from case 1.
                        if (!extraRetryUsed) {
                            extraRetryUsed = true;
                            eolExtraFound = true;

                            if ((imageInfo.faxOptions & 1) != 0) {
                                eolExtraFound = ((ConfigStore.getInt(DocumentParameters.extraEolMode, sourceName) & 2) != 0);
                            } else {
                                eolExtraFound = ((ConfigStore.getInt(DocumentParameters.extraEolMode, sourceName) & 1) != 0);
                            }

                            // retry becomes 1 after the increment below, so failures walk cases 1
                            // to 8 again. The second visit to case 9 changes nothing, and retry
                            // reaching 10 ends the loop.
                            retry = 0;
                            // With fullRetries on, the restart begins from all flags off.
                            // Otherwise it begins from the flags startDecode chose.
                            if (ConfigStore.getBoolean(DocumentParameters.fullRetries, sourceName)) {
                                eolAligned = false;
                                twoDimMode = false;
                                fillBitsBeforeRow = false;
                            } else {
                                eolAligned = eol;
                                twoDimMode = twoD;
                                fillBitsBeforeRow = fillBits;
                                retry = 0;
                            }
                        }
                        break;
                    default:
                        break;
                }
                retry++;

                // The sink is told how many rows the failed attempt wrote before the next attempt
                // starts.
                lineSink.setLinesDecoded(linesAdded);
            }
        }
        // In multi-page mode the return value is 0 and progress is reported by page. Example: 3 of
        // 4 pages done gives "75".
        if (imageInfo.multiPage) {
            numLinesAdded = 0;
            pagesDone++;
            if (listener != null) {
                progressEvent.setText("" + ((100 * pagesDone) / imageInfo.pageCount));
                listener.onCompletion(progressEvent);
            }
        }
        return numLinesAdded;
    }

    /**
     * Called at the start of every row. When addFirstWhiteRun is set and photometric is 1, it puts
     * a zero-length run first, which moves every decoded run one slot along in runLengths. When
     * checkSinkFirstRun is also set, this happens only if there is no sink or the sink has no
     * mask.
     */
    private final void addInitialRun() {
        if (DocumentParameters.isSet(sourceName, DocumentParameters.addFirstWhiteRun)) {
            if (DocumentParameters.isSet(sourceName, DocumentParameters.checkSinkFirstRun)) {
                // Start the row with an empty white run
                if (imageInfo.photometric == 1) {
                    if (lineSink == null || lineSink.getMask() == null) {
                        runLengths[runCount++] = 0;
                    }
                }
            } else {
                if (imageInfo.photometric == 1) {
                    runLengths[runCount++] = 0;
                }
            }
        }
    }

    /**
     * Decode specified data
     */
    private final int decodeRow(int numLines, int baseOffset, int length, int startLine) throws Exception {

        // Decodes one strip from byte offset baseOffset and returns the rows consumed (currentLine
        // minus startLine). 1-D rows are decoded here, 2-D rows go to decodeModeRow, and each
        // completed row is written through lineWriter. All bit-reader and row state is reset first
        // because the retry loop calls this repeatedly.
        stripPos = 0;
        codeBits = 0;
        // Reads one bit fewer than the longest white code before the first lookup. Further bits
        // are added one at a time below.
        codeMaxBits = whiteMaxCodeLen - 1;
        totalLines = imageInfo.getHeight();
        activeCodes = whiteCodes;
        // The loop runs while currentLine <= lastLine, so it can consume one more row end than
        // numLines.
        lastLine = numLines + startLine;
        isWhiteRun = true;
        currentLine = startLine;
        pixelsInRow = 0;
        runAccum = 0;
        bitIndex = 7;
        runCount = 0;
        codeValue = 0;
        codeWord = 0;
        accumRun = 0;
        refIndex = 0;
        refCountCurrent = 0;
        colour = 0;
        codingPos = 0;
        changePos = 0;
        curRef = refLines[swapIndex];
        prevRef = refLines[currentIndex];
        this.startLine = startLine;
        minRows = numLines;
        stripLength = length;

        int runTotal = 0, runTotal2;
        // Starts at 1, so runs gathered before the strip's first EOL are not written.
        int colourIndex = 1;
        boolean checkEarly = false;
        int lastStripPos = 0;
        int numExtraEOL = 0;

        // prevRef starts blank. curRef is only reset as far as the refCount left from the previous
        // strip.
        System.arraycopy(initialRefLine, 0, prevRef, 0, refLength);
        System.arraycopy(initialRefLine, 0, curRef, 0, refCount);
        // The -1 sentinel keeps the reference search from stopping at entry 0 for a change at
        // position 0.
        prevRef[0] = -1;
        curRef[0] = -1;

        try {
            // If less data then page height, then trust the number of specified lines
            if (imageInfo.compression == 3 && (imageInfo.faxOptions & 1) > 0) {
                // hit min lines on G4 no EOFB or EOL
                checkEarly = true;
            }

            codingPos = 0;
            accumRun = 0;
            refIndex = 1;
            codingPos = 0;
            colour = 0;
            activeCodes = whiteCodes;
            refCountCurrent = 0;

            // The buffer is reused when it is large enough and reallocated when it is too small.
            // It never shrinks.
            if (stripData == null) {
                stripData = new byte[length];
            } else if (stripData.length < length) {
                stripData = null;
                stripData = new byte[length];
            }

            // Read in the specified amount of data
            inputStream.seek(baseOffset);
            inputStream.read(stripData, 0, length);

            // Fetch the first byte
            currentByte = stripData[stripPos++];
            // Prepare line for output
            addInitialRun();

            int maxDataBytes = length - 1;

            // Stops when the row limit is passed or the last byte has been loaded.
            while (currentLine <= lastLine && stripPos <= maxDataBytes) {

                // Calculate length of code word (intrinsic in bit size)
                while (codeBits < codeMaxBits && stripPos < length) {
                    codeWord <<= 1;
                    codeWord |= (1 & (currentByte >>> bitIndex--));
                    if (bitIndex < 0) {
                        // Get next byte
                        bitIndex = 7;
                        currentByte = stripData[stripPos++];
                    }
                    codeBits++;
                }
                // Check that you have enough data to continue
                if (stripPos > maxDataBytes) {
                    break;
                }
                // Under extraRetryUsed an out-of-range codeWord skips the lookup, leaving
                // codeValue as it was.
                if (extraRetryUsed) {
                    // Just avoid a memory exception.
                    if (codeWord < activeCodes.length) {
                        codeValue = activeCodes[codeWord][codeBits];
                    }
                } else {
                    // Got code word length fetch actual code value for number of pixels
                    codeValue = activeCodes[codeWord][codeBits];
                }

                // Values of 64 and above are makeup codes. They are added to the run, and a
                // further code must follow to finish it.
                if (codeValue == HuffmanTable.INCOMPLETE || codeValue >= 64) {
                    // Code indicates that another bit is required to complete code
                    if (codeValue != HuffmanTable.INCOMPLETE) {
                        runAccum += codeValue;
                    }

                    while (true)
                    {
                        codeValue = HuffmanTable.INCOMPLETE;
                        // Adds one bit per pass until the table returns a complete code or the
                        // data runs out.
                        while (codeValue == HuffmanTable.INCOMPLETE && stripPos < length) {
                            codeWord <<= 1;
                            codeWord |= (1 & (currentByte >>> bitIndex--));
                            if (bitIndex < 0) {
                                // Get next byte if necessary
                                bitIndex = 7;
                                currentByte = stripData[stripPos++];
                            }

                            codeBits++;

                            if (extraRetryUsed) {
                                // Just avoid a memory exception.
                                if (codeBits > 12 && codeWord == 1) {
                                    // Remove extraneous bit
                                    codeWord = codeBits = 0;
                                } else if (codeWord >= 0 && codeWord < activeCodes.length && codeBits >= 0
                                        && codeBits < activeCodes[codeWord].length) {
                                    codeValue = activeCodes[codeWord][codeBits];
                                }
                            } else {
                                // Got code word length fetch actual code value for number of pixels
                                codeValue = activeCodes[codeWord][codeBits];
                            }
                        }
                        // Running out of data mid-code ends the run with whatever has been
                        // accumulated.
                        if (codeValue == HuffmanTable.INCOMPLETE) {
                            // No valid code at the end of the file, ignore the last run.
                            break;
                        } else if (codeValue < 64) {
                            // Make sure we found a valid code. End code found
                            runAccum += codeValue;
                            break;
                        } else if (codeValue == HuffmanTable.END_OF_LINE) {
                            // With skipEmptyEol set, an EOL that arrives before any pixels of a
                            // non-first row is ignored and the next code is read. This stops
                            // repeated EOLs from producing empty rows, except when tag bits follow
                            // EOLs.
                            if (DocumentParameters.isSet(sourceName, DocumentParameters.skipEmptyEol)) {
                                if (runAccum == 0 && runTotal == 0 && currentLine > startLine && !eolAligned) {
                                    codeWord = codeBits = 0;
                                    continue;
                                }
                            }
                            break;
                        }
                        // A makeup code found inside this loop is added to the run. The code is
                        // then cleared so the next code starts fresh.
                        runAccum += codeValue;
                        codeWord = codeBits = 0;
                    }
                } else {
                    // We have the run, add it to the current line length
                    runAccum += codeValue;
                }

                // At the final bit of the data the code is treated as EOL, so the partial row is
                // flushed instead of reading garbage.
                if (stripPos > maxDataBytes || (stripPos == maxDataBytes && bitIndex == 0)) {
                    // This is the end of the data, set codeValue to EOL value so that we avoid
                    // processing any more possibly invalid data.
                    codeValue = HuffmanTable.END_OF_LINE;
                }

                if (eolExtraFound) {
                    // A single run that reaches the width ends the row. Example: columns 1728 and
                    // a run of 1728 force EOL. That run is then counted only in runTotal2, not
                    // appended to runLengths.
                    if (runAccum >= columns) {
                        // Force an EOL when we have over-run the runs for a line.
                        codeValue = HuffmanTable.END_OF_LINE;
                        numExtraEOL++;
                    }
                }

                codeWord = codeBits = 0;

                // Determine compression mode
                if (codeValue != HuffmanTable.END_OF_LINE) {
                    // In normal compression or 2-D (RunLength) mode
                    codingPos += runAccum;
                    runLengths[runCount++] = runAccum;
                    runTotal += runAccum;

                    curRef[++refCountCurrent] = codingPos;

                    isWhiteRun = !isWhiteRun;
                    if (isWhiteRun) {
                        // Next run is white
                        activeCodes = whiteCodes;
                        codeMaxBits = whiteMaxCodeLen - 1;
                    } else // Next run is black
                    {
                        activeCodes = blackCodes;
                        codeMaxBits = blackMaxCodeLen - 1;
                    }

                    if (twoDimMode) {
                        // End the row once all columns are covered
                        pixelsInRow += runAccum;
                        if (pixelsInRow == columns) {
                            codeValue = HuffmanTable.END_OF_LINE;
                        }
                    }
                    runAccum = 0;
                }

                if (codeValue == HuffmanTable.END_OF_LINE) {
                    // We have found the end-of-line for 1-D or 2-D mode.
                    // Process the line, check if white is first and the length of the line.
                    runTotal2 = runTotal + runAccum;

                    if (cancelCheck.getValue()) {
                        // cancel requested
                        break;
                    }

                    codingPos = 0;
                    // Report progress

                    if (listener != null && !imageInfo.multiPage) {
                        // With a step of 20, every 20th row sends (100 × currentLine) /
                        // totalLines. Row 40 of 400 gives "10".
                        progressCountdown--;
                        if (progressCountdown == 0) {
                            progressEvent.setText("" + ((100 * currentLine) / totalLines));
                            listener.onCompletion(progressEvent);
                            progressCountdown = progressStep;
                        }
                    }

                    boolean lineOk = true;
                    if (extraRetryUsed) {
                        // skip lines with no runs.
                        if (runTotal2 <= 0) {
                            lineOk = false;
                        }
                    }

                    // Writes the row only after the first EOL, or after an EOL not preceded by a
                    // 2-D row, and only if extraRetryUsed did not mark it empty.
                    if (colourIndex == 0 && lineOk) {
                        if (useLineRuns) {
                            if (lineSink.hasRunFilter()) {
                                // The sink may return a different run list than runLengths. Its
                                // length, not runCount, is what gets written.
                                short[] src = lineSink.filterRuns(runLengths, runCount, currentLine);
                                final int clength = src.length;
                                copyIndex = 0;
                                while (copyIndex < clength) {
                                    lineRuns[copyIndex] = src[copyIndex];
                                    copyIndex++;
                                }

                                lineWriter
                                        .writeIntRuns(lineRuns, src.length, currentLine, rowSequence, pagesDone, imageInfo, lineSink, true);
                            } else {
                                copyIndex = 0;
                                while (copyIndex < runCount) {
                                    lineRuns[copyIndex] = runLengths[copyIndex];
                                    copyIndex++;
                                }
                                lineWriter.writeIntRuns(lineRuns, runCount, currentLine, rowSequence, pagesDone, imageInfo, lineSink, true);
                            }
                        } else {
                            lineWriter.writeRuns(runLengths, runCount, rowSequence, pagesDone, lineSink, imageInfo);
                        }
                        linesAdded++;
                        rowSequence++;
                    }

                    // Prepare for the next row to be processed.
                    colourIndex = 0;
                    // When runCount is zero the buffers stay as they are.
                    if (runCount > 0) {
                        // Swap the index for the top two lines
                        currentIndex = swapIndex;
                        swapIndex = 1 - swapIndex;
                        curRef = refLines[swapIndex];
                        prevRef = refLines[currentIndex];

                        // The buffer being reused is reset only when more rows follow. refCount
                        // then takes the change count of the row just finished, so the next reset
                        // knows how far to clear.
                        if (currentLine < lastLine) {
                            // Clear down current reference lines
                            System.arraycopy(initialRefLine, 0, curRef, 0, refCount);
                            curRef[0] = -1;
                            refCount = refCountCurrent;
                        }
                    }

                    runCount = 0;
                    currentLine++;
                    lastStripPos = stripPos;

                    // Clear down the length of the row run positions
                    runTotal = 0;
                    runAccum = 0;
                    pixelsInRow = 0;
                    codingPos = 0;
                    accumRun = 0;
                    refIndex = 1;
                    codingPos = 0;
                    colour = 0;
                    activeCodes = whiteCodes;
                    refCountCurrent = 0;
                    // Remove bits from current stream so the start of row is on a byte boundary.
                    if (fillBitsBeforeRow) {
                        // Drops the unread low bits of the current byte. Example: bitIndex 3 means
                        // bits 3 to 0 are discarded and the next row starts at the following byte.
                        if (bitIndex != 7 && currentLine <= lastLine) {
                            currentByte = stripData[stripPos++];
                            bitIndex = 7;
                        }
                    }
                        // With or without fill bits, a two-dimensional row's tag bit follows its EOL.
                        if (eolAligned) {
                            // Make sure we have a next EOL Value
                            int t = 1 & (currentByte >>> bitIndex--);
                            if (bitIndex < 0) {
                                // Get next byte if necessary
                                bitIndex = 7;
                                currentByte = stripData[stripPos++];
                            }

                            if (t == 0) {
                                // A 2-D row is decoded only while fewer than minRows rows have
                                // been written. Otherwise its bits are read as 1-D codes.
                                if (linesAdded < minRows) {
                                    decodeModeRow();
                                }
                                // decodeModeRow has already written the 2-D row, so the EOL that
                                // closes it must not write the runs gathered up to that EOL.
                                colourIndex = 1;
                                runCount = 0;
                                runAccum = 0;
                                pixelsInRow = 0;
                                codingPos = 0;
                                refIndex = 1;
                                codingPos = 0;
                                colour = 0;
                                activeCodes = whiteCodes;
                                refCountCurrent = 0;
                            }
                        }
                    // Every row, 1-D or 2-D, starts reading with the white table.
                    codeMaxBits = whiteMaxCodeLen - 1;
                    isWhiteRun = true;
                    activeCodes = whiteCodes;
                    addInitialRun();
                    if (checkEarly) {
                        // Example: startLine 0 and minRows 50 stop the strip at currentLine 50.
                        // linesAdded is then set to 50 whatever was actually written.
                        if ((currentLine - startLine) >= minRows) {
                            // hit minlines on G4 no EOL or EOFB, assume end signalled by hitting minlines
                            if ((currentLine - startLine) > 1) {
                                linesAdded = currentLine - startLine;
                                break;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // For index errors, the trace log shows the row, the partial code and byte positions
            // instead of the bare message. The exception is then rethrown so decodeWithRetry can
            // retry.
            if (traceEnabled) {
                String exMsg = e.getMessage();
                if (e instanceof java.lang.ArrayIndexOutOfBoundsException) {
                    exMsg = "Error - line " + currentLine + " - code: " + codeWord + ", codeLength: " + codeBits
                            + ", stripByteNum: " + stripPos + ", lineByteNum: " + (stripPos - lastStripPos);
                }
                jiLogManager.logText(sourceName, "TIFF G3 Decode: " + exMsg);
            }
            throw e;
        } finally {
            if (traceEnabled) {
                if (eolExtraFound) {
                    jiLogManager.logText(sourceName, "TIFF G3 Decode: Num Extra EOLValue: " + numExtraEOL);
                }
            }
        }

        // Counts rows consumed, including rows skipped or cut short by cancellation.
        int linesLeft = 0;
        // Calculate return value
        linesLeft = currentLine - startLine;

        return linesLeft;
    }

    /**
     * Decode one row
     */
    private final void decodeModeRow() throws Exception {

        // Decodes one two-dimensional row, writes it, swaps the reference buffers and returns.
        // Each change is placed relative to the next change on prevRef: at the same spot, up to 3
        // pixels left or right, by skipping to the change after it (pass mode), or by two explicit
        // runs (horizontal mode). Exceptions are logged and swallowed, so a failure abandons just
        // this row.
        String errMsg = null;
        try {
            accumRun = 0;
            refIndex = 1;
            codingPos = 0;
            colour = 0;
            codeBits = 0;
            codeWord = 0;
            // Unlike decodeRow, the horizontal-mode lookups here read the full maximum code length
            // before the first table access.
            codeMaxBits = whiteMaxCodeLen;
            activeCodes = whiteCodes;
            refCountCurrent = 0;
            runCount = 0;
            // A 2-D row starts with the same optional zero run as a 1-D row.
            addInitialRun();

            // The row ends once the position reaches the width, or earlier on an EOL or
            // uncompressed code.
            rowLoop:
            while (codingPos < columns) {
                // Build next code from data stream
                codeWord <<= 1;
                codeWord |= (1 & (currentByte >>> bitIndex--));
                if (bitIndex < 0) {
                    // Get next byte if necessary
                    bitIndex = 7;
                    currentByte = stripData[stripPos++];
                }
                codeBits++;

                // Look up the coding mode
                int t = modeTable[codeBits][codeWord];
                // 7 means the bits so far match no mode yet, so the code keeps growing.
                if (t == 7) {
                    continue;
                }
                codeBits = codeWord = 0;

                // Process next row of compressed data for one line.
                switch (t) {
                    // Horizontal mode carries two runs, first in the current colour and then in
                    // the other. The colour flips twice, so it ends where it started.
                    case 5: // Horizontal mode
                        if (colour == 0) {
                            codeMaxBits = whiteMaxCodeLen;
                            activeCodes = whiteCodes;
                        } else {
                            codeMaxBits = blackMaxCodeLen;
                            activeCodes = blackCodes;
                        }

                        runAccum = 0;
                        while (codeBits < codeMaxBits) {
                            codeWord <<= 1;
                            codeWord |= (1 & (currentByte >>> bitIndex--));
                            if (bitIndex < 0) {
                                // Get next byte if necessary
                                bitIndex = 7;
                                currentByte = stripData[stripPos++];
                            }
                            codeBits++;
                        }

                        // Got code word length fetch actual code value for number of pixels
                        codeValue = activeCodes[codeWord][codeBits];

                        // Makeup codes (64 and above) add to the run, and reading continues until
                        // a terminating code under 64 arrives.
                        if (codeValue == HuffmanTable.INCOMPLETE || codeValue >= 64) {
                            // Code indicates that another bit is required to complete code
                            if (codeValue != HuffmanTable.INCOMPLETE) {
                                runAccum += codeValue;
                            }

                            while (true) {
                                codeValue = HuffmanTable.INCOMPLETE;
                                while (codeValue == HuffmanTable.INCOMPLETE) {
                                    codeWord <<= 1;
                                    codeWord |= (1 & (currentByte >>> bitIndex--));
                                    if (bitIndex < 0) {
                                        // Get next byte if necessary
                                        bitIndex = 7;
                                        currentByte = stripData[stripPos++];
                                    }
                                    codeBits++;

                                    if (extraRetryUsed) {
                                        // Just avoid a memory exception.
                                        if (codeWord < activeCodes.length) {
                                            codeValue = activeCodes[codeWord][codeBits];
                                        }
                                    } else {
                                        // Got code word length fetch actual code value for number of pixels
                                        codeValue = activeCodes[codeWord][codeBits];
                                    }
                                }
                                runAccum += codeValue;

                                if (codeValue < 64) {
                                    // Make sure we found a valid code. End code found
                                    break;
                                }
                                codeWord = codeBits = 0;
                            }
                        } else {
                            // We have the run, add it to the current line length
                            runAccum += codeValue;
                        }
                        codeWord = codeBits = 0;
                        // Pixels skipped by earlier pass codes join this run. Example: a pass of 5
                        // then a run of 3 stores 8.
                        accumRun += runAccum;

                        runLengths[runCount++] = accumRun;

                        accumRun = 0;
                        codingPos += runAccum;
                        curRef[++refCountCurrent] = codingPos;
                        colour = 1 - colour;

                        runAccum = 0;
                        if (colour == 0) {
                            codeMaxBits = whiteMaxCodeLen;
                            activeCodes = whiteCodes;
                        } else {
                            codeMaxBits = blackMaxCodeLen;
                            activeCodes = blackCodes;
                        }

                        // The second run's code is read with the table for the flipped colour.
                        while (codeBits < codeMaxBits) {
                            codeWord <<= 1;
                            codeWord |= (1 & (currentByte >>> bitIndex--));
                            if (bitIndex < 0) {
                                bitIndex = 7;
                                currentByte = stripData[stripPos++];
                            }
                            codeBits++;
                        }
                        if (extraRetryUsed) {
                            // Just avoid a memory exception.
                            if (codeWord < activeCodes.length) {
                                codeValue = activeCodes[codeWord][codeBits];
                            }
                        } else {
                            // Got code word length fetch actual code value for number of pixels
                            codeValue = activeCodes[codeWord][codeBits];
                        }

                        if (codeValue == HuffmanTable.INCOMPLETE || codeValue >= 64) {
                            // Code indicates that another bit is required to complete code
                            if (codeValue != HuffmanTable.INCOMPLETE) {
                                runAccum += codeValue;
                            }

                            while (true) {
                                codeValue = HuffmanTable.INCOMPLETE;
                                while (codeValue == HuffmanTable.INCOMPLETE) {
                                    codeWord <<= 1;
                                    codeWord |= (1 & (currentByte >>> bitIndex--));
                                    if (bitIndex < 0) {
                                        // Get next byte if necessary
                                        bitIndex = 7;
                                        currentByte = stripData[stripPos++];
                                    }

                                    codeBits++;
                                    if (extraRetryUsed) {
                                        // Just avoid a memory exception.
                                        if (codeWord < activeCodes.length) {
                                            codeValue = activeCodes[codeWord][codeBits];
                                        }
                                    } else {
                                        // Got code word length fetch actual code value for number of pixels
                                        codeValue = activeCodes[codeWord][codeBits];
                                    }

                                }
                                runAccum += codeValue;

                                if (codeValue < 64) {
                                    // Make sure we found a valid code. End code found
                                    break;
                                }
                                codeWord = codeBits = 0;
                            }
                        } else {
                            // We have the run, add it to the current line length
                            runAccum += codeValue;
                        }
                        codeWord = codeBits = 0;

                        runLengths[runCount++] = runAccum;
                        // The second run's end is recorded only if the first run left room in the
                        // row.
                        if (codingPos < columns) {
                            codeWord = codeBits = 0;
                            codingPos += runAccum;
                            colour = 1 - colour;
                            curRef[++refCountCurrent] = codingPos;
                            if (codingPos < columns) {
                                // Moves the reference search past the new position in steps of 2,
                                // so it lands on a change of the colour that the next mode needs.
                                while (prevRef[refIndex] <= codingPos && refIndex < refLength) {
                                    refIndex += 2;
                                }
                            }
                        }
                        break;

                    case 0: // Vertical 0 handling

                        // At row start no change has been recorded, so the first reference change
                        // is used even if it is at 0.
                        if (refCountCurrent > 0) {
                            while (prevRef[refIndex] <= codingPos && refIndex < refLength) {
                                refIndex += 2;
                            }
                        }
                        changePos = prevRef[refIndex];
                        // The run ends at the reference change. Example: position 10, reference
                        // change at 14 and nothing skipped give a run of 4.
                        runLengths[runCount++] = (short) (accumRun + (changePos - codingPos));
                        curRef[++refCountCurrent] = changePos;
                        codingPos = changePos;
                        if (changePos >= columns) {
                            break;
                        }
                        accumRun = 0;
                        colour = 1 - colour;

                        // The colour has flipped, so the search moves to the neighbouring entry to
                        // switch colour. It steps back when that change is still ahead of the
                        // position.
                        if (prevRef[refIndex] > codingPos) {
                            refIndex--;
                        } else {
                            refIndex++;
                        }

                        break;

                    // Pass mode moves the position to the change after the next reference change.
                    // Example: position 10 with reference changes 12 and 20 skips 10 pixels, and
                    // the search then moves two entries on.
                    case 4: // Pass mode handling
                        if (refCountCurrent > 0) {
                            while (prevRef[refIndex] <= codingPos && refIndex < refLength) {
                                refIndex += 2;
                            }
                        }
                        refIndex++;
                        runAccum = (short) (prevRef[refIndex] - codingPos);
                        accumRun += runAccum;
                        codingPos += runAccum;

                        refIndex++;
                        break;

                    // Example: reference change at 14 and t of -2 put the change at 12. Unlike
                    // vertical 0, the colour flips only while the position is inside the row.
                    case -1: // Vertical 1 left handling
                    case -2: // Vertical 2 left handling
                    case -3: // Vertical 3 left handling
                        if (refCountCurrent > 0) {
                            while (prevRef[refIndex] <= codingPos && refIndex < refLength) {
                                refIndex += 2;
                            }
                        }
                        changePos = (short) (prevRef[refIndex] + t);

                        runLengths[runCount++] = (short) (accumRun + (changePos - codingPos));
                        accumRun = 0;

                        curRef[++refCountCurrent] = changePos;

                        codingPos = changePos;
                        if (codingPos < columns) {
                            colour = 1 - colour;

                            if (prevRef[refIndex] > codingPos) {
                                refIndex--;
                            } else {
                                refIndex++;
                            }
                        }
                        break;

                    // Records the message, then falls into the EOL case. The row is still written,
                    // and the exception is thrown at the end of the method.
                    case 19639: // Uncompressed

                        errMsg = "Uncompressed G4 extensions are not yet supported (please contact support@viewer.example for more information)";
                        this.currentLine = lastLine - 1;
                    // An EOL inside a 2-D row moves currentLine to lastLine - 1, so decodeRow's
                    // loop has at most two more row ends before it stops.
                    case 6: // EOL
                        this.currentLine = lastLine - 1;
                        break rowLoop;

                    // This handles t values of 1 to 3, placing the change that many pixels to the
                    // right of the reference change.
                    default: // Vertical right handling
                        if (refCountCurrent > 0) {
                            while (prevRef[refIndex] <= codingPos && refIndex < refLength) {
                                refIndex += 2;
                            }
                        }
                        changePos = (short) (prevRef[refIndex] + t);
                        runLengths[runCount++] = (short) (accumRun + (changePos - codingPos));

                        curRef[++refCountCurrent] = changePos;
                        codingPos = changePos;
                        if (changePos >= columns) {
                            break;
                        }
                        accumRun = 0;
                        colour = 1 - colour;

                        if (prevRef[refIndex] > codingPos) {
                            refIndex--;
                        } else {
                            refIndex++;
                        }
                        break;
                }

            }

            // The finished row is written here, even when the row ended early on an EOL.
            if (useLineRuns) {
                if (lineSink.hasRunFilter()) {
                    short[] src = lineSink.filterRuns(runLengths, runCount, currentLine);
                    final int clength = src.length;
                    copyIndex = 0;
                    while (copyIndex < clength) {
                        lineRuns[copyIndex] = src[copyIndex];
                        copyIndex++;
                    }
                    lineWriter.writeIntRuns(lineRuns, src.length, currentLine, rowSequence, pagesDone, imageInfo, lineSink, true);
                } else {
                    copyIndex = 0;
                    while (copyIndex < runCount) {
                        lineRuns[copyIndex] = runLengths[copyIndex];
                        copyIndex++;
                    }
                    lineWriter.writeIntRuns(lineRuns, runCount, currentLine, rowSequence, pagesDone, imageInfo, lineSink, true);
                }
            } else {
                lineWriter.writeRuns(runLengths, runCount, rowSequence, pagesDone, lineSink, imageInfo);
            }
            rowSequence++;
            linesAdded++;
            runCount = 0;

            // Report progress for 2D coded rows
            if (listener != null && !imageInfo.multiPage) {
                progressCountdown--;
                if (progressCountdown <= 0) {
                    progressEvent.setText("" + ((100 * currentLine) / imageInfo.getHeight()));
                    listener.onCompletion(progressEvent);
                    progressCountdown = progressStep;
                }
            }

            // Swap the index for the top two lines on all 2D methods
            currentIndex = swapIndex;
            swapIndex = 1 - swapIndex;
            curRef = refLines[swapIndex];
            prevRef = refLines[currentIndex];

            // currentLine is the row just written. The reused buffer is reset only if at least one
            // more row follows.
            if (currentLine + 1 < lastLine) {
                // Clear down current reference lines
                System.arraycopy(initialRefLine, 0, curRef, 0, refCount);
                curRef[0] = -1;
                refCount = refCountCurrent;
            }

        } catch (Exception e) {
            // Errors such as reading past stripData are logged here, and the caller carries on
            // with the next bits.
            jiLogManager.handleException(sourceName, e);
        }
        if (errMsg != null) {
            // Only an uncompressed-mode request escapes. decodeRow rethrows it, which makes
            // decodeWithRetry count the attempt as failed.
            throw new Exception(errMsg);
        }
    }

}
