/*
 * Decodes two-dimensional (G4) fax data one row at a time and hands each row to a RowFilter as
 * alternating white and black run lengths. A caller first calls begin() to size the run and row
 * buffers and open the filter, then calls decodeRows() once per block of compressed data, and
 * finally calls end() to close the filter and release the buffers. Each row is decoded against the
 * one before it: two row buffers hold change positions and swap roles after every row, while
 * compressed bytes are pulled through a seekable window buffer. Progress events go to an optional
 * listener, and abort() can make decodeRows stop before its next row.
 */
package app.decode;

import app.document.DocumentParameters;
import app.image.ImageSource;
import app.image.PageImage;
import app.image.RowFilter;
import ji.fileio.CacheDirectory;
import ji.fileio.ReversingStream;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.SyncBoolean;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;

import valritor.logging.jiLogManager;

public class G4Decoder
{

    //  Black and white Huffman tables

    private FaxCodeTables codeTables = null;
    /**
     * Copied from the shared FaxCodeTables trees and indexed first by the code value read so far
     * and then by its bit count; an entry of HuffmanTable.INCOMPLETE means more bits are needed.
     */
    private short[][] whiteCodes = null;
    private short[][] blackCodes = null;
    /**
     * Points at whiteCodes or blackCodes to match the colour of the run being read in horizontal
     * mode.
     */
    private short[][] activeCodes = null;
    /**
     * Holds 16-bit copies of codeRuns for the row filter, sized to maxRuns in begin().
     */
    private short[] shortRuns;
    private int whiteBits = 0;
    private int blackBits = 0;

    // Temporary buffer for bytes read from document
    private byte[] buffer = null;

    // Temporary buffer to save current white/black run values
    private int[] codeRuns;

    // temporary buffers for current/previous row data
    private int[][] rowBuffers;
    /**
     * Upper bound for the reference-row search index npt, equal to the length of the row buffers.
     */
    private int rowLimit;
    /**
     * Number of leading entries of a row buffer that are copied back from defaultRow to reset it;
     * it is set to the run count of the row just decoded.
     */
    private int prevLength;

    // Table of Huffman codes for two dimensional encoding (reference/horizontal/pass)
    private int[][] modeTable;

    // Progress event sent to the listener while decoding
    private static Event2 progressEvent = null;
    private CompletionListener listener = null;

    // Starting location of current data in buffer
    private int bufferStart;

    // End of data in buffer
    private int bufferEnd;

    // Offset of buffer data in document
    private long streamOffset;

    // Current and previous row indicators (0..1)

    private int curRow = 1;
    /**
     * Index (0 or 1) into rowBuffers of the reference row; curRow is always the other one.
     */
    private int prevRow;

    // Set when the image source decodes progressively
    private boolean progressive;

    // Row index within the current decode call
    private int rowIndex;

    // Image Parameters
    private PageImage params = null;

    // Output filter that receives the decoded runs
    private RowFilter rowFilter = new RowFilter();

    // Number of decode calls completed since begin()
    private int rowCount;

    // Row width (used repeatedly)
    private int width;

    // Reader interface, for input image data
    private ReversingStream reader;

    // Image source for the decoded page
    private ImageSource imageSource;

    // A default row of transitions, all at the row width
    private int[] defaultRow;

    /**
     * Passed through to the row filter's open and close calls.
     */
    private Object owner;

    /**
     * Rows left before the next progress check; it is reset to reportInterval whether or not an
     * event is sent.
     */
    private int reportCountdown;
    private int reportInterval;

    /**
     * Time of the last progress event in milliseconds. It is not reset in begin(), so the
     * one-second spacing also holds across pages.
     */
    private long lastReportTime;

    /**
     * Set by abort() and cleared by begin(); decodeRows polls it before each row.
     */
    private SyncBoolean cancelToken =
        new SyncBoolean(ConfigStore.isSupportedPlatform());

    /**
     * Capacity of the run arrays: ten entries per pixel of row width.
     */
    private int maxRuns;
    /**
     * Key for the per-document switches read from DocumentParameters and for error logging.
     */
    private String documentName;


    //  Constructor -- we initialise our decoding tables.

    public G4Decoder(String docName)
        throws Exception
    {
        documentName = docName;
        // codeTables starts null for every instance, so each decoder copies the shared trees'
        // arrays and bit counts here.
        if (codeTables == null)
        {
            codeTables = FaxCodeTables.createTables();
            whiteCodes = FaxCodeTables.whiteTree.codes;
            blackCodes = FaxCodeTables.blackTree.codes;
            whiteBits = FaxCodeTables.whiteBits;
            blackBits = FaxCodeTables.blackBits;
        }

        if (modeTable == null)
        {
            // Rows are the number of bits read so far (1 to 10) and columns are the value of those
            // bits; 7 means no mode yet, so decodeRows reads another bit. For the bits 0, 1, 1:
            // count 1 with code 0 gives 7, count 2 with code 1 gives 7, and count 3 with code 3
            // gives 1.
            modeTable = new int[11][255];

            //  Default all values to '7'

            for (int bit = 0; bit < 11; bit++)
                for (int mode = 0; mode < 255; mode++)
                    modeTable[bit][mode] = 7;

            //  Fill in the codes we actually need

            for (int bit = 0; bit < 255; bit++)
                modeTable[8][bit] = 6;

            // Any eight-bit prefix that matched nothing earlier maps to 6, which decodeRows treats
            // as end of data. The vertical entries hold the signed offset that decodeRows adds to
            // the reference change position, so 0 means directly below and -2 means two pixels to
            // the left.
            modeTable[1][1] = 0;    // Vertical

            modeTable[3][3] = 1;    // Vertical right 1
            modeTable[6][3] = 2;    // Vertical right 2
            modeTable[7][3] = 3;    // Vertical right 3

            modeTable[3][2] = -1;    // Vertical left  1
            modeTable[6][2] = -2;    // Vertical left  2
            modeTable[7][2] = -3;    // Vertical left  3

            modeTable[4][1] = 4;    // Pass mode

            modeTable[3][1] = 5;    // Horizontal

            // 19639 is only a sentinel that decodeRows compares against to stop with an error.
            modeTable[10][15] = 19639;  // Uncompressed extensions to 2D
        }
    }


    //  Request that the current decode stops

    public final void abort()
    {
        // Without environment support the flag is left alone and the call does nothing. Otherwise
        // the current row still finishes, since the flag is read only before each row.
        if (Environment.isSupported())
            cancelToken.setValue(true);
    }


    //	Initialise the decoder - this sets up the page image parameters, and defines
//	the input and output list.

    public final void begin(CompletionListener listener,
                            PageImage p,
                            ImageSource ims,
                            ReversingStream ins,
                            CacheDirectory bufdir, Object owner,
                            boolean progressive)
        throws Exception
    {
        this.owner = owner;
        // Opens the output filter for this page; end() closes it with the same owner and document
        // name.
        rowFilter.open(owner, p, bufdir, documentName);
        rowCount = 0;
        int height = p.getHeight();
        // The width comes from p.getWidth() unless overrideWidth is positive; a positive
        // overrideHeight likewise replaces the height.
        int width = p.getWidth();
        if (p.overrideWidth > 0)
            width = p.overrideWidth;
        if (p.overrideHeight > 0)
            height = p.overrideHeight;
        this.width = width;
        params = p;
        this.listener = listener;
        imageSource = ims;
        reader = ins;
        // The field takes the image source's setting, while the checks on progressive further down
        // read the method parameter.
        this.progressive = imageSource.isProgressive();

        //	Allocate decompression buffers

        maxRuns = 10 * width;
        // For a 1728-pixel row maxRuns is 17280, and both run arrays get that many entries.
        shortRuns = new short[maxRuns];
        codeRuns = new int[maxRuns];

        //	Allocate row buffers (one for current line, one for previous line)

        rowLimit = maxRuns + 25;
        // Entry 0 stays 0 and every other entry is the row width, so a row reset from this array
        // reports no changes before the row end.
        defaultRow = new int[maxRuns + 25];
        for (int k = 1; k < defaultRow.length; k++)
            defaultRow[k] = width;
        rowBuffers = new int[2][maxRuns + 25];

        // Both buffers start as a change-free row, so the first decoded row is compared with a row
        // that has no changes.
        for (int k = 0; k < 2; k++)
            System.arraycopy(defaultRow, 0, rowBuffers[k], 0, rowLimit);

        // Row 1 is written first, and row 0 serves as the reference.
        curRow = 1;
        prevRow = 0;

        if (listener != null)
        {
            // progressEvent is static, so one event object is shared by every decoder; it is
            // created only while null, and end() clears it.
            if (progressEvent == null)
                progressEvent = new Event2(this, 4, "");

            // Progressive, unsegmented, incremental pages report with a type 23 event instead,
            // which replaces the shared one.
            if (progressive && !p.segmented)
                if (p.incremental)
                    progressEvent = new Event2(this, 23, "");
        }

        // Clears any abort left over from an earlier page so that this one decodes.
        cancelToken.setValue(false);

        //  Work out how often we are going to send events back to the viewer

        if (progressive)
            reportInterval = Math.max(height / 5, 10);
        else
            reportInterval = Math.max(height / 15, 16);

        // For a 3000-row page the interval is 600 rows when progressive and 200 otherwise. For a
        // 5-row progressive page, max gives 10 and this cap lowers it to 5.
        reportInterval = Math.min(reportInterval, height);

        reportCountdown = reportInterval;
    }


    public final void end()
    {
        // The filter is closed before params, listener and imageSource are cleared, since close
        // takes them as arguments. Afterwards codeRuns, rowBuffers and the input buffer are
        // released, so decodeRows needs a new begin() call.
        rowFilter.close(owner, params, listener,
                                  imageSource, progressive,
                                  documentName);

        params = null;
        imageSource = null;
        codeRuns = null;
        rowBuffers = null;
        listener = null;
        progressEvent = null;
        clearBuffer();
        reader = null;
    }


    //	Utility subroutine to pick up a byte from our temporary buffer, and refill it when the
//	current block is exhausted.

    private byte readByte(int offset)
        throws Exception
    {
        // buffer holds the stream bytes from bufferStart up to bufferEnd, relative to
        // streamOffset. A hit is served from memory, and a miss refills the window starting at the
        // requested offset. With a 2 MiB window at 0, offset 2097152 misses, so the reader seeks
        // to streamOffset + 2097152 and bufferStart becomes 2097152.
        if (offset >= bufferStart && offset < bufferEnd)
            return buffer[offset - bufferStart];

        reader.seek(streamOffset + offset);
        // Read as much as buffer can hold
        bufferStart = offset;
        bufferEnd = offset + reader.read(buffer, 0, buffer.length);
        return buffer[offset - bufferStart];
    }


    //  Seek to the start of the data for current block, and read in the first section.

    private void seekTo(int length, int offset)
        throws Exception
    {
        //  Allocate a temporary buffer to hold G4 data.
        //  The first buffer is capped at 2M; it is replaced
        //  by a larger one when more is requested.

        if (buffer == null)
        {
            // The first allocation holds at most 2 MiB (2097152 bytes) even if length is larger;
            // readByte pages in the rest.
            final int def = 2 * 1024 * 1024;
            if (length > def)
                length = def;
            buffer = new byte[length];
        }
        else if (buffer.length < length)
        {
            // A later block larger than the current buffer gets a buffer of exactly its length;
            // smaller blocks reuse the existing one.
            buffer = null;
            buffer = new byte[length];
        }

        streamOffset = offset;
        // From here on, offsets are relative to streamOffset, so the block's first byte is offset
        // 0.
        offset = 0;

        reader.seek(streamOffset + offset);
        bufferStart = offset;
        // bufferEnd comes from the byte count the reader reports, not from length.
        bufferEnd = offset + reader.read(buffer, 0, length);
    }


    //  Free up the temporary buffer we allocated to hold
//  data from the source document.

    private void clearBuffer()
    {
        // Called from end(); the next seekTo allocates a new buffer.
        buffer = null;
        bufferStart = 0;
        bufferEnd = 0;
        streamOffset = 0;
    }


    //  Decode rows of G4 data read from the stream, and pass each row on
//  to the row filter. Returns the number of rows decoded.

    public final int decodeRows(int rows,
                                int stmoffset,
                                int length,
                                int interlace)
        throws Exception
    {
        // When false, exceptions caught while decoding a row's codes are not printed.
        boolean tracing = false;
        // row counts absolute row numbers starting at interlace; bottom = rows + interlace is the
        // exclusive end.
        int row = interlace;
        String errorMessage = null;
        int rowsDecoded = 0;

        try
        {
            if (params.overrideHeight > 0)
                rows = params.overrideHeight;

            //  Initialise buffer pointers, and set up the current buffer using the starting position
            //  and size of the compressed data.

            int ptr = 0;
            int bottom = rows + interlace;
            int index = 0;
            byte data = 0;
            int bit = 7;
            int runs = 0;

            // nxt receives the changes of the row being decoded and prv holds the reference row.
            // In both, entry 0 is set to -1 and change positions are listed from index 1.
            int[] nxt = rowBuffers[curRow];
            int[] prv = rowBuffers[prevRow];

            int imageWidth = params.getWidth();
            int height = params.getHeight();

            // rowIndex counts rows within this call and is handed to the filter along with
            // rowCount, which advances only after a segmented call.
            rowIndex = 0;
            rowFilter.startBlock(params, rowCount);

            try
            {
                //	Initialise the temporary data buffer.

                seekTo(length, stmoffset);
                index = 0;

                // Every call starts from a reference row with no changes before the row end;
                // prevLength covers the entries the last row used.
                System.arraycopy(defaultRow, 0, prv, 0, prevLength);
                prv[0] = -1;
                nxt[0] = -1;

                // After this read ptr is 1: it always indexes the byte after the one held in data.
                data = readByte(ptr++);

                //	Some documents need an empty leading run, so that the
//	row starts with the other colour.

                if (DocumentParameters.isEnabled(documentName,
                    DocumentParameters.leadingRun))
                {
                    // For photometric 1 images, a zero-length first run shifts the first decoded
                    // run into the second colour slot. With leadingRunCheck enabled, it is added
                    // only when there is no image source or the source has no mask.
                    if (DocumentParameters.isEnabled(documentName,
                        DocumentParameters.leadingRunCheck))
                    {
                        if (params.photometric == 1 && (imageSource == null || imageSource.getMask() == null))
                            codeRuns[index++] = 0;
                    }
                    else if (params.photometric == 1)
                        codeRuns[index++] = 0;
                }
                // Keeps bottom from passing the page height.
                bottom = Math.min(bottom, height);
            }
            catch (Exception e)
            {
                throw e;
            }

            // Since ptr is already past the first byte, a one-byte stream would fail ptr < length
            // before any row. For images at most 8 pixels wide, the extra count lets such a stream
            // enter the loop.
            if (imageWidth <= 8)
                length++;

            //  This is the main decode loop for G4 decode, one row at a time.

            while (row < bottom && ptr < length && !cancelToken.getValue())
            {
                // Per-row state: hpos is the current position (a0), color 0 is white, npt indexes
                // the reference change being compared (b1), run0 holds pass-mode pixels not yet
                // emitted, and code and count hold the mode bits read so far.
                int run0 = 0;
                int npt = 1;
                int hpos = 0;
                int color = 0;
                int count = 0;
                int code = 0;
                activeCodes = whiteCodes;
                runs = 0;

                try
                {
                    // Running sum of the pixel lengths emitted for this row.
                    int nxp = 0;

                    // ptr <= length lets the bits of the final byte be read, since ptr points one
                    // past it.
                    while (hpos < width && ptr <= length)
                    {
                        //	Shift the next bit into the current code word, and refill the
//	buffer if we've played out the current byte.

                        code = (code << 1) | ((data >>> bit--) & 1);
                        // Bits are read most significant first; after bit 0, the next byte is
                        // loaded.
                        if (bit < 0)
                        {
                            bit = 7;
                            data = readByte(ptr++);
                        }

                        count++;

                        //	Look this up in the G4 table, ignoring unrecognised codes.

                        int mode = modeTable[count][code];

                        // 7 means the bits so far are a prefix of some code, so reading continues.
                        if (mode == 7)
                            continue;

                        // Every matched mode except end of data restarts code assembly.
                        if (mode != 6)
                        {
                            count = 0;
                            code = 0;
                        }

                        // Horizontal mode carries two explicit run lengths, first in the current
                        // colour and then in the other, each coded with the white or black table.
                        if (mode == 5)    // Horizontal mode
                        {
                            int firstBits;
                            if (color == 0)    // If white run ...
                            {
                                firstBits = whiteBits;
                                activeCodes = whiteCodes;
                            }
                            else
                            {
                                firstBits = blackBits;
                                activeCodes = blackCodes;
                            }

                            // count is 0 here, so exactly firstBits bits form the first lookup
                            // key.
                            int firstRun = 0;

                            //	Shift in further data until we've assembled a complete code

                            for (; count < firstBits; count++)
                            {
                                code = (code << 1) | ((data >>> bit--) & 1);
                                if (bit < 0)
                                {
                                    bit = 7;
                                    data = readByte(ptr++);
                                }
                            }

                            //	Handle make-up codes, by adding them onto the current run length

                            short ns = activeCodes[code][count];
                            // A value of 64 or more is a make-up length and is added to the run.
                            // Bits keep coming until a value below 64 ends the run, so a white run
                            // of 70 is 64 + 6.
                            if (ns == HuffmanTable.INCOMPLETE || ns >= 64)
                            {
                                if (ns != HuffmanTable.INCOMPLETE)
                                    firstRun += ns;
                                while (true)
                                {
                                    short next;
                                    for (next = HuffmanTable.INCOMPLETE; next == HuffmanTable.INCOMPLETE; next = activeCodes[code][count])
                                    {
                                        code = (code << 1) | ((data >>> bit--) & 1);
                                        if (bit < 0)
                                        {
                                            bit = 7;
                                            data = readByte(ptr++);
                                        }
                                        count++;
                                    }
                                    firstRun += next;
                                    if (next < 64)
                                        break;
                                    // After a make-up value, the next code is assembled from
                                    // scratch.
                                    code = 0;
                                    count = 0;
                                }
                            }
                            else
                                firstRun += ns;

                            int secondCode = 0;
                            int secondLength = 0;
                            // Pending pass-mode pixels join this run, since pass mode does not
                            // change colour.
                            codeRuns[index++] = run0 + firstRun;
                            int total = nxp + codeRuns[index - 1];
                            run0 = 0;
                            hpos += firstRun;
                            // nxt[runs] records the change after the first run; for example, hpos
                            // 0 and a run of 12 give a change at 12.
                            nxt[++runs] = hpos;
                            color = 1 - color;

                            int secondRun = 0;
                            int secondBits;
                            if (color == 0)
                            {
                                secondBits = whiteBits;
                                activeCodes = whiteCodes;
                            }
                            else
                            {
                                secondBits = blackBits;
                                activeCodes = blackCodes;
                            }

                            // The second run uses its own code and length counters, starting from
                            // zero.
                            for (; secondLength < secondBits; secondLength++)
                            {
                                secondCode = (secondCode << 1) | ((data >>> bit--) & 1);
                                if (bit < 0)
                                {
                                    bit = 7;
                                    data = readByte(ptr++);
                                }
                            }

                            //	Handle make-up codes, by adding them onto the current run length

                            short ns2 = activeCodes[secondCode][secondLength];
                            if (ns2 == HuffmanTable.INCOMPLETE || ns2 >= 64)
                            {
                                if (ns2 != HuffmanTable.INCOMPLETE)
                                    secondRun += ns2;
                                while (true)
                                {
                                    short next2;
                                    for (next2 = HuffmanTable.INCOMPLETE; next2 == HuffmanTable.INCOMPLETE; next2 = activeCodes[secondCode][secondLength])
                                    {
                                        secondCode = (secondCode << 1) | ((data >>> bit--) & 1);
                                        if (bit < 0)
                                        {
                                            bit = 7;
                                            data = readByte(ptr++);
                                        }
                                        secondLength++;
                                    }
                                    secondRun += next2;
                                    if (next2 < 64)
                                        break;
                                    secondCode = 0;
                                    secondLength = 0;
                                }
                            }
                            else
                                secondRun += ns2;

                            code = 0;
                            count = 0;
                            codeRuns[index++] = secondRun;
                            nxp = total + codeRuns[index - 1];
                            // The second run is recorded as a change only if the first run did not
                            // reach the row end. Otherwise its length is still kept in codeRuns,
                            // but hpos does not move.
                            if (hpos < width)
                            {
                                code = 0;
                                count = 0;
                                hpos += secondRun;
                                color = 1 - color;
                                nxt[++runs] = hpos;
                                if (hpos < width)
                                {
                                    // Moves npt past changes at or left of the new position in
                                    // steps of two, which keeps b1 on the correct colour; rowLimit
                                    // bounds the search.
                                    while (prv[npt] <= hpos)
                                    {
                                        if (npt >= rowLimit) break;
                                        else npt += 2;
                                    }
                                }
                            }
                            continue;
                        }

                        if (mode == 0)    // Vertical mode
                        {
                            // On a row's first code the search is skipped, so a reference change
                            // at column 0 can still serve as b1.
                            if (runs > 0)
                            {
                                while (prv[npt] <= hpos)
                                {
                                    if (npt >= rowLimit) break;
                                    else npt += 2;
                                }
                            }
                            int ns = prv[npt];
                            // Vertical 0 ends the run directly below the reference change. With
                            // prv = {-1, 10, 20, ...} and hpos 0, the run is 10, hpos becomes 10
                            // and npt moves to 2, where 20 is the next b1.
                            codeRuns[index++] = run0 + (ns - hpos);
                            nxp += codeRuns[index - 1];
                            nxt[++runs] = ns;
                            hpos = ns;
                            if (ns < width)
                            {
                                run0 = 0;
                                color = 1 - color;
                                if (prv[npt] > hpos)
                                {
                                    npt--;
                                    continue;
                                }
                                npt++;
                            }
                            continue;
                        }

                        if (mode == 4)    // Pass mode
                        {
                            // ns keeps the starting position in case the pass reaches the row end.
                            int ns = hpos;
                            if (runs > 0)
                            {
                                while (prv[npt] <= hpos)
                                {
                                    if (npt >= rowLimit) break;
                                    else npt += 2;
                                }
                            }
                            // Pass mode skips to the reference change after b1 (b2) without
                            // changing colour, and its pixels are held in run0 until the next run
                            // is emitted. With hpos 0 and prv = {-1, 10, 20, ...}, the pass is 20.
                            npt++;
                            int pass = prv[npt] - hpos;
                            run0 += pass;
                            nxp += pass;
                            hpos += pass;
                            npt++;
                            // A pass that reaches the row width restores hpos, while run0 keeps
                            // the added pixels.
                            if (hpos >= width)
                                hpos = ns;
                            continue;
                        }

                        if (mode < 0)    // Vertical left codes
                        {
                            if (runs > 0)
                            {
                                while (prv[npt] <= hpos)
                                {
                                    if (npt >= rowLimit) break;
                                    else npt += 2;
                                }
                            }
                            // Left codes end the run mode pixels before b1. Since b1 then still
                            // lies ahead, npt steps back one so that the next forward search lands
                            // on the opposite colour. With prv = {-1, 10, 20, ...} and hpos 0,
                            // mode -1 gives a run of 9, and the next b1 is 20.
                            int ns = prv[npt] + mode;
                            codeRuns[index++] = run0 + (ns - hpos);
                            nxp += codeRuns[index - 1];
                            run0 = 0;
                            nxt[++runs] = ns;
                            hpos = ns;
                            if (hpos < width)
                            {
                                color = 1 - color;
                                if (prv[npt] > hpos)
                                {
                                    npt--;
                                    continue;
                                }
                                npt++;
                            }
                            continue;
                        }

                        if (mode == 19639)    // Uncompressed extension bits
                        {
                            errorMessage = "Optional uncompressed G4 extensions are not supported (please contact support@viewer.example for more information)";
                            // row is set so that the increment after this row's output ends the
                            // outer loop; the message is thrown once cleanup is done.
                            row = bottom - 1;
                            break;
                        }

                        if (mode == 6)    // End of data
                        {
                            // The partial row is still written, and then the outer loop ends
                            // because row reaches bottom.
                            row = bottom - 1;
                            break;
                        }

                        // Vertical right codes

                        if (runs > 0)
                        {
                            while (prv[npt] <= hpos)
                            {
                                if (npt >= rowLimit) break;
                                else npt += 2;
                            }
                        }
                        // The remaining modes 1 to 3 are right codes: the run ends mode pixels
                        // past b1. Because the new position lies past b1, npt moves forward one.
                        int ns = prv[npt] + mode;
                        codeRuns[index++] = run0 + (ns - hpos);
                        nxp += codeRuns[index - 1];
                        nxt[++runs] = ns;
                        hpos = ns;
                        if (ns < width)
                        {
                            run0 = 0;
                            color = 1 - color;
                            if (prv[npt] > hpos)
                            {
                                npt--;
                                continue;
                            }
                            npt++;
                        }
                    }
                }
                catch (Exception ex)
                {
                    // A failure while reading a row's codes ends only that row's bit loop; the
                    // runs gathered so far are still passed on below.
                    if (tracing)
                    {
                        ex.printStackTrace();
                    }
                }

                try
                {
                    try
                    {
                        // Progressive sources with a run filter may rescale the runs before they
                        // are written. The filter gets 16-bit values, and its result is copied
                        // back into codeRuns.
                        if (progressive)
                        {
                            if (imageSource.hasRunFilter())
                            {
                                // Let the image source scale the run-length values,
                                // then flush the results to the output bitmap.

                                if (width < 65535)
                                {
                                    // Rows narrower than 65535 pixels are sent directly, each run
                                    // masked to its low 16 bits.
                                    for (int i = 0; i < index; i++)
                                        shortRuns[i] = (short) (codeRuns[i] & 0xFFFF);

                                    short[] rs = imageSource.filterRuns(shortRuns, index, row);
                                    int rl = rs.length;

                                    for (int x = 0; x < rl; x++)
                                        codeRuns[x] = rs[x];

                                    rowFilter.writeIntRuns(codeRuns, rl, row, rowIndex, rowCount, params,
                                                        imageSource, true);
                                }
                                else
                                {
                                    int li = 0;

                                    for (int k = 0; k < index; k++)
                                    {
                                        // In wider rows, runs over 65535 are split into
                                        // 65535-pixel pieces joined by zero-length runs of the
                                        // other colour, so colours keep alternating: 70000 becomes
                                        // 65535, 0, 4465.
                                        if (codeRuns[k] > 65535)
                                        {
                                            int ls = codeRuns[k];
                                            short ps = (short) 0xFFFF;
                                            while (ls > 0)
                                            {
                                                shortRuns[li++] = ps;
                                                ls -= 65535;
                                                if (ls > 0)
                                                    shortRuns[li++] = 0;
                                                if (ls <= 65535)
                                                    ps = (short) (ls & 0xFFFF);
                                            }
                                        }
                                        else
                                            shortRuns[li++] = (short) (codeRuns[k] & 0xFFFF);
                                    }

                                    short[] rs = imageSource.filterRuns(shortRuns, li, row);
                                    int rl = rs.length;

                                    for (int i = 0; i < rl; i++)
                                        codeRuns[i] = rs[i];

                                    rowFilter.writeIntRuns(codeRuns, rl, row, rowIndex, rowCount, params,
                                                        imageSource, true);
                                }
                            }
                            else
                                rowFilter.writeIntRuns(codeRuns, index, row, rowIndex, rowCount, params,
                                                    imageSource, true);
                        }
                        else
                        {
                            // Non-progressive output goes to writeRuns with the same 16-bit
                            // conversion and splitting.
                            if (width < 65535)
                            {
                                for (int k = 0; k < index; k++)
                                    shortRuns[k] = (short) (codeRuns[k] & 0xFFFF);
                                rowFilter.writeRuns(shortRuns, index, rowIndex, rowCount, imageSource,
                                                    params);
                            }
                            else
                            {
                                int l = 0;

                                for (int k = 0; k < index; k++)
                                {
                                    if (codeRuns[k] > 65535)
                                    {
                                        int ls = codeRuns[k];
                                        short ps = (short) 0xFFFF;
                                        while (ls > 0)
                                        {
                                            shortRuns[l++] = ps;
                                            ls -= 65535;
                                            if (ls > 0)
                                                shortRuns[l++] = 0;
                                            if (ls <= 65535)
                                                ps = (short) (ls & 0xFFFF);
                                        }
                                    }
                                    else
                                        shortRuns[l++] = (short) (codeRuns[k] & 0xFFFF);
                                }

                                rowFilter.writeRuns(shortRuns, l, rowIndex, rowCount, imageSource,
                                                    params);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    // index is reset so that the next row's runs start at codeRuns[0].
                    index = 0;

                    //  Send progress messages at fixed intervals, at most
//  once a second.

                    try
                    {
                        // Segmented pages report once per call at the end instead of per row.
                        if (listener != null && !params.segmented)
                        {
                            reportCountdown--;

                            if (reportCountdown <= 0)
                            {
                                // Even when the countdown expires, an event goes out only if more
                                // than a second has passed, reporting 100 * row / height percent;
                                // row 1500 of 3000 gives 50.
                                if (System.currentTimeMillis() - lastReportTime > 1000)
                                {
                                    lastReportTime = System.currentTimeMillis();
                                    progressEvent.setText("" + (100 * row / height));
                                    listener.onCompletion(progressEvent);
                                }

                                reportCountdown = reportInterval;
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                    }

                    //  Advance to the next row in the buffer

                    prevRow = curRow;
                    // The row just decoded becomes the reference for the next one, and the buffer
                    // of its old reference is reused for output.
                    curRow = 1 - curRow;

                    nxt = rowBuffers[curRow];
                    prv = rowBuffers[prevRow];

                    row++;
                    rowIndex++;
                    rowsDecoded++;

                    try
                    {
                        if (row < bottom)
                        {
                            // nxt still holds the row before the reference; copying prevLength
                            // entries resets what it used, and prevLength then takes this row's
                            // run count for the next reset.
                            System.arraycopy(defaultRow, 0, nxt, 0, prevLength);
                            nxt[0] = -1;
                            prevLength = runs;
                            // The leading zero run is added again for the next row; index was
                            // reset to 0 above, so it lands in codeRuns[0].
                            if (DocumentParameters.forDocument(documentName).has(DocumentParameters.leadingRun)
                                && params.photometric == 1)
                                codeRuns[index++] = 0;
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                catch (Exception ex)
                {
                    if (tracing)
                    {
                        ex.printStackTrace();
                    }
                }
            }

            try
            {
                // Both buffers are reset after the loop so that the next call starts clean; a
                // failure here is ignored.
                System.arraycopy(defaultRow, 0, prv, 0, runs);
                System.arraycopy(defaultRow, 0, nxt, 0, prevLength);
            }
            catch (Exception ex)
            {
            }
        }
        catch (Exception ex)
        {
            // Failures not caught per row are logged under the document name instead of
            // propagating.
            jiLogManager.handleException(documentName, ex);
        }

        // The uncompressed-mode message is thrown only after the row loop and the buffer resets.
        if (errorMessage != null)
            throw new Exception(errorMessage);

        // A segmented page counts each call as one segment, so 3 of 4 done reports 75, and the
        // method returns 0 rather than a row count.
        if (params.segmented)
        {
            rowCount++;
            if (listener != null)
            {
                progressEvent.setText("" + (100 * rowCount / params.segmentCount));
                listener.onCompletion(progressEvent);
            }

            return 0;
        }

        // Returns the rows advanced past interlace. After an end or uncompressed code, row has
        // been moved to bottom, so the result is bottom - interlace.
        return row - interlace;
    }


    /**
     * Overrides Object.finalize with an empty body, so no cleanup runs at collection; resources
     * are released through end().
     */
    @Override
    public void finalize()
    {
    }

}
//  end of file
