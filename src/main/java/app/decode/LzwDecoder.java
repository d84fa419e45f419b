/*
 * Decodes LZW-compressed data, read as 9- to 12-bit codes taken most significant bit first with
 * 256 as the clear code and 257 as the end code, either straight into a FileHandle (type 0) or
 * into a byte buffer for image types 1, 4, 8, 24 and 32. start() must run before decodeBlock(),
 * because it builds the shared code table and the progress countdown that decodeBlock() relies on.
 * The table and its length array persist across blocks until release() drops them. After decoding,
 * decodeBlock() undoes horizontal differencing, inverts samples for colour space type 1, and for
 * types 8, 24 and 32 passes rows to the ImageSource in chunks. cancel() sets a flag that the
 * decoding loop checks before each code.
 */
package app.decode;

import app.awt.ObjectList;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.image.ImageSource;
import ji.fileio.FileHandle;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.SyncBoolean;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;

public class LzwDecoder{

    /**
     * Code that stops decoding; a truncated input is also turned into this code so both cases end
     * the loop the same way.
     */
    private static int endCode = 257;
    /**
     * Code that resets the code width to 9 and restarts new entries at slot 258.
     */
    private static int clearCode = 256;

    /**
     * Number of slots added to codeTable and codeLengths each time nextCode reaches table_size.
     */
    private int codeIncrement = 255;
    /**
     * extraBytes grows by 256 on every table resize and sets the array size for entries built in
     * the code-not-yet-in-table case; table_size is the current slot count of both codeTable and
     * codeLengths.
     */
    private int extraBytes =0, table_size;
    /**
     * Cancellation flag, reset to false by start() and set by cancel(); the main loop reads it
     * before each code, so decoding stops between codes and the finally block still post-processes
     * what was decoded.
     */
    private SyncBoolean stopper = new SyncBoolean(ConfigStore.isSupportedPlatform());

    private byte[] inputData =null;
    /**
     * codeSize is the current bits per code, nextCode the slot the next table entry goes into,
     * index the next input byte to load, and bitPos the bit of bitBuffer read next, with 7 meaning
     * the most significant bit.
     */
    private int codeSize =0,nextCode =0,index =0,bitPos =0;
    private ObjectList codeTable = null;

    /**
     * Valid byte count of each table entry; entry arrays can be longer than their content because
     * they are reused and enlarged with spare room.
     */
    private int[] codeLengths=null;

    /**
     * Decoded bytes for non-file types; for type 4 and buffered type 8 this is the ImageSource's
     * own pixel array.
     */
    private byte[] outputData = null;

    /**
     * filterName is later used as the key when reading the ROW_ALIGN setting for type 1.
     */
    public LzwDecoder(String filterName) {
        this.filterName = filterName;

    }


    /**
     * Only sets the flag when the environment is supported, so on other environments a running
     * decode is not interrupted.
     */
    public final void cancel() {
        if(Environment.isSupported())
            stopper.setValue(true);
    }

    /**
     * Progress interval example: fileSize 300 gives 300/15 = 20; fileSize 100 gives 6, raised to
     * 16; fileSize 10 gives 16, then lowered to 10 by the min.
     */
    public final void start(CompletionListener percentageListener, int fileSize) throws Exception {
        stopper.setValue(false);

        index = 0;
        codeSize = 9;
        inputData =null;
        outputData = null;
        outPos = 0;
        line = 0;

        if(percentageListener!=null){

            interval = Math.max( (fileSize / 15),16 );
            interval = Math.min(interval, fileSize);

            countdown = interval;

            //wrap in object for reuse
            if(event == null)
                event = new Event2(this, 4, "");
        }
        // Builds the table only if it does not exist yet, so repeated start() calls reuse the
        // existing table.
        initTable();

    }

    /**
     * set up table and constants used for decoding /code
     */
    private final void initTable() {

        // A table dropped by release() is rebuilt here with 258 slots and fresh lengths.
        if (codeTable == null) {
            codeTable = new ObjectList("jiDEcodeLZW-stringTable", 258, 256);
            codeLengths = new int[258];
            table_size = 258; //sets the number of codes rather than bytes

            // Slots 0 to 255 hold the single byte equal to their code, so every literal code
            // decodes to itself with length 1.
            for (int ii = 0; ii < 256; ii++) {
                codeTable.add(new byte[]{(byte) ii});
                codeLengths[ii] = 1;
            }

            /*add empty arrays for the clear code 256 and the end code 257*/
            codeTable.add(new byte[]{});
            codeTable.add(new byte[]{});

            // The first code learned from the data goes into slot 258, right after the two control
            // codes.
            nextCode = 258;
        }
    }

    /**
     * release all resources
     */
    public final void release() {
        // Dropping the table means the next start() rebuilds it from scratch.
        inputData = null;
        outputData = null;
        outPos = 0;

        if (codeTable != null) {
            codeTable.clear();
            codeTable = null;
        }
    }

    /**
     * nnCount counts the bits gathered for the current code, code2 accumulates those bits, and
     * bitBuffer holds the input byte being read.
     */
    private int outPos=0, nnCount=0, currentCode=0, code2=0, bitBuffer=0, line=0;
    /**
     * Remaining rows before the next progress event; each decodeBlock call subtracts its height.
     */
    private int countdown=0;
    private int interval=0;
    /**
     * Created once in start() when a listener is given and reused for each later progress report.
     */
    private Event2 event = null;
    private int inputLength=0;

    private String filterName=null;

    /**
     * decode the LZW encoded data into the output buffer, or into the file handle for type 0
     *
     * @throws Exception
     */
    public final int decodeBlock(byte[] input1, CompletionListener percentageListener, int inputLength, int width, int height, int type, int predictor, int csType, int colorKey, ImageSource objData, int previousPositionInFile, FileHandle output, DocumentViewer ptr, boolean isShade, int currentPosition)
            throws Exception {

        // Type 0 sends every decoded string to output as it is produced; every other type fills
        // outputData and post-processes it.
        boolean write = (type == 0);

        this.inputLength = inputLength;

        // True only for type 8 when the ImageSource has no buffer; decoding then goes into a
        // temporary array that is copied into the ImageSource afterwards and kept for the next
        // call.
        boolean mustReplaceBuffer = false;
        // Offset in outputData where this block's bytes begin; it is non-zero only when decoding
        // writes directly into the ImageSource pixel array (type 4 and buffered type 8).
        int start = 0;
        int prevCode = 0;

        try {

            this.inputData = input1;

            boolean replaceStaticBuffer = false;

            int bufferSize = 0;

            //limit on decoded bytes, 0 for no limit
            int outputLength = 0;

            if (!write) {
                if (type == 1) {
                    // Room for width*height bits plus a margin; width 100 and height 10 give 4104
                    // + 125 = 4229 bytes.
                    bufferSize = 4104 + (width * height / 8);

                    if (ConfigStore.getBoolean(DocumentParameters.ROW_ALIGN, filterName)) {
                        // With row alignment each row is rounded up to whole bytes: width 100
                        // gives 13 bytes per row, so 10 rows stop decoding at 130 bytes.
                        outputLength = (int) Math.ceil(width / 8.0) * height;
                    }

                    // An existing buffer is reused when it is large enough and replaced only when
                    // it is missing or too small.
                    if (outputData == null) {
                        replaceStaticBuffer = true;
                    } else if (outputData.length < bufferSize) {
                        replaceStaticBuffer = true;
                    }

                    //now assign new buffer if OK
                    if (replaceStaticBuffer) {
                        outputData = null;
                        outputData = new byte[bufferSize];
                    }
                }
                else if(type==4){

                    bufferSize = 0;
                    // Decoded bytes go straight into the image's pixel array at
                    // previousPositionInFile, so no separate buffer is allocated.
                    outputData=objData.getPixelData();
                    start = previousPositionInFile;
                }
                else if(type==8){

                    /*if no buffer, create a temp one to process image*/
                    if(!objData.isBuffered()){

                        mustReplaceBuffer =true;
                        // Three bytes per pixel plus a margin are reserved for the temporary
                        // buffer.
                        bufferSize = 4096+ (3* width * height);

                        if (outputData == null) {
                            replaceStaticBuffer = true;
                        } else if (outputData.length < bufferSize) {
                            replaceStaticBuffer = true;
                        }

                        //now assign new buffer if OK
                        if (replaceStaticBuffer){
                            outputData = null;
                            outputData = new byte[bufferSize];
                        }

                        start = 0;
                    }else{
                        bufferSize = 0;
                        outputData=objData.getPixelData();
                        start = previousPositionInFile;
                    }
                }else if(type==24){

                    bufferSize = 4096+ (3* width * height);

                    // Caps decoding at exactly three bytes per pixel, so the loop ends once all
                    // pixels are filled, even without an end code.
                    outputLength =  (3* width * height);

                    if (outputData == null) {
                        replaceStaticBuffer = true;
                    } else if (outputData.length < bufferSize) {
                        replaceStaticBuffer = true;
                    }

                    //now assign new buffer if OK
                    if (replaceStaticBuffer){
                        outputData = null;
                        outputData = new byte[bufferSize];
                    }
                }else if(type==32){

                    // Four bytes per pixel plus a margin; with no outputLength cap, decoding runs
                    // until the end code, the end of input, or a full buffer.
                    bufferSize = 4096 + (4* width * height);

                    if (outputData == null) {
                        replaceStaticBuffer = true;
                    } else if (outputData.length < bufferSize) {
                        replaceStaticBuffer = true;
                    }

                    //now assign new buffer if OK
                    if (replaceStaticBuffer){
                        outputData = null;
                        outputData = new byte[bufferSize];
                    }
                }
            }

            // Bit-reading state restarts for every block; old table entries above 257 stay but are
            // overwritten because nextCode goes back to 258.
            outPos = 0;
            index = 0;
            codeSize = 9;

            /*the first byte gives the top 8 bits of the first code*/
            bitBuffer = inputData[index++] & 255;
            // The first byte has already supplied 8 bits, so nnCount is 8 and only one more bit is
            // needed for a 9-bit code; bitPos 7 points at the top bit of the second byte loaded
            // below. Bytes 0x80 0x00 give (128 << 1) | 0 = 256, a clear code.
            bitPos = 7;
            nnCount = 8;

            // currentCode starts as a value from 0 to 255, so it can never equal endCode and the
            // main loop is always entered.
            code2 = bitBuffer;
            currentCode = bitBuffer;

            bitBuffer = inputData[index++] & 255;

            nextCode = 258;

            // Block position as a percentage of the image height: position 50 of 200 rows reports
            // 25.
            int percentage_complete = 100 * currentPosition / objData.getHeight(); //as ratio of height/current position

            if (percentageListener != null) {
                // This first report uses a new event rather than the shared one.
                percentageListener.onCompletion(new Event2(this, 4, percentage_complete + ""));
            }

            // The loop ends on the end code, on cancellation, or once outputLength bytes are
            // decoded when a limit is set.
            mainLoop:

            while ((currentCode != endCode) && (!stopper.getValue()) && (outputLength == 0 || outPos < outputLength)) {

                //read the next code, most significant bit first
                while (nnCount < codeSize) {

                    // Shifts one bit, most significant first, from the current byte into the code
                    // being built.
                    code2 = (code2 << 1) | (1 & (bitBuffer >>> bitPos--));

                    // After the lowest bit of a byte the next byte is loaded; when inputLength
                    // bytes are used up, the code becomes the end code and the loop ends.
                    if (bitPos < 0) {
                        bitPos = 7;

                        if (index < inputLength) {
                            bitBuffer = inputData[index++] & 255;
                        } else {
                            //out of data so treat as end
                            code2 = endCode;
                            break;
                        }
                    }

                    nnCount++;
                }

                // The accumulator is cleared so the next code starts from zero bits.
                nnCount = 0;
                currentCode = code2;
                code2 = 0;

                if (currentCode == endCode)
                    break mainLoop;
                // After a clear code the width goes back to 9 bits; consecutive clear codes are
                // all skipped until another code arrives.
                if (currentCode == clearCode) {
                    //skip clear codes, reading each following code at 9 bits
                    while (currentCode == clearCode) {

                        codeSize = 9;

                        while (nnCount < codeSize) {

                            code2 = (code2 << 1) | (1 & (bitBuffer >>> bitPos--));

                            if (bitPos < 0) {
                                bitPos = 7;

                                if (index < inputLength) {
                                    bitBuffer = inputData[index++] & 255;
                                } else {
                                    code2 = endCode;
                                    break;
                                }
                            }

                            nnCount++;
                        }

                        nnCount = 0;
                        currentCode = code2;
                        code2 = 0;

                    }

                    if (currentCode == endCode)
                        break mainLoop;

                    // The first code after a clear is emitted without adding a table entry and
                    // becomes prevCode, so the next learned entry goes into slot 258.
                    codeSize = 9;
                    nextCode = 258;

                    int len3 = codeLengths[currentCode];

                    if (write)
                        output.write((byte[]) codeTable.get(currentCode), 0, len3);
                    else
                    {

                        // If the string would reach or pass the end of outputData, only the bytes
                        // that fit are copied and decoding stops. With a 100-byte buffer, position
                        // 97 and length 3, the test 100 >= 100 holds, all 3 bytes are copied, and
                        // the loop ends.
                        if(outPos+start+ len3 >= outputData.length) {

                            int az=outputData.length-(outPos+start);
                            if(az>0)
                                System.arraycopy((byte[]) codeTable.get(currentCode), 0, outputData, outPos+start, az);

                            break mainLoop;
                        }else
                            System.arraycopy((byte[]) codeTable.get(currentCode), 0, outputData, outPos+start, len3);
                    }

                    outPos += len3;
                    prevCode = currentCode;

                } else if (currentCode < nextCode) {

                    // The code is already in the table: its string is emitted, then a new entry is
                    // made from prevCode's string followed by the first byte of this string.
                    int len = codeLengths[currentCode];
                    if (write)
                        output.write((byte[]) codeTable.get(currentCode), 0, len);
                    else{
                        if(outPos+start+ len >= outputData.length) {

                            int az=outputData.length-(outPos+start);

                            if(az>0)
                                System.arraycopy((byte[]) codeTable.get(currentCode), 0, outputData, outPos+start, az);
                            break mainLoop;
                        }else
                            System.arraycopy((byte[]) codeTable.get(currentCode), 0, outputData, outPos+start, len);
                    }

                    outPos += len;
                    // len now holds the length of the previous string, the base of the new entry.
                    len = codeLengths[prevCode];

                    // When the table is full it grows by codeIncrement one-byte placeholders and
                    // codeLengths grows to match; from 258 slots it goes to 513.
                    if (nextCode >= table_size) {

                        //resize table used to store codes
                        extraBytes += 256;

                        //add new elements
                        for (int ii2 = 0; ii2 < codeIncrement; ii2++) {
                            codeTable.add(new byte[1]);
                        }

                        int[] newTable;
                        newTable = new int[table_size + codeIncrement];
                        System.arraycopy(codeLengths, 0, newTable, 0, table_size);
                        codeLengths = newTable;
                        table_size += codeIncrement;
                    }

                    // The array already in slot nextCode is reused, and it is replaced only when
                    // it cannot hold len bytes plus the appended one; the new array has 256 spare
                    // bytes for later reuse.
                    byte table[] = (byte[]) codeTable.get(nextCode);

                        if (len >= table.length) {
                            byte[] newTable;
                            newTable = new byte[len + 256];
                            System.arraycopy(table, 0, newTable, 0, table.length);
                            table = newTable;
                        }

                    // New entry = previous string + first byte of the current string.
                    System.arraycopy(codeTable.get(prevCode), 0, table, 0, len);

                        table[len++] = ((byte[]) codeTable.get(currentCode))[0];

                    codeTable.set(table, nextCode); /*set*/

                    // The entry's length is stored before nextCode moves on, so codeLengths and
                    // codeTable stay aligned by slot.
                    codeLengths[nextCode++] = len;

                    /*increase code size if next code needs it*/
                    if ((nextCode > 510)) {

                        // The width increases one code early: once nextCode reaches 511, 1023 or
                        // 2047 the next code is read with 10, 11 or 12 bits. After entry 510 is
                        // added, nextCode is 511 and codeSize becomes 10.
                        boolean updateCodeSize = false;

                        if ((nextCode == 511) || (nextCode == 1023) || (nextCode == 2047)) {
                            updateCodeSize = true;
                        }

                        if (updateCodeSize) {
                            if (nextCode == 511) {
                                codeSize = 10;
                            } else if (nextCode == 1023) {
                                codeSize = 11;
                            } else if (nextCode == 2047) {
                                codeSize = 12;
                            }
                        }
                    }

                    prevCode = currentCode;
                } else {

                    // The code is not in the table yet: its string must be prevCode's string
                    // followed by that string's own first byte, built here before it is emitted.
                    int len = codeLengths[prevCode];

                    if (nextCode >= table_size)
                        {

                            //resize table used to store codes
                            extraBytes += 256;

                            //add new elements
                            for (int ii2 = 0; ii2 < codeIncrement; ii2++) {
                                codeTable.add(new byte[1]);
                            }

                            int[] newTable;
                            newTable = new int[table_size + codeIncrement];
                            System.arraycopy(codeLengths, 0, newTable, 0, table_size);
                            codeLengths = newTable;
                            table_size += codeIncrement;
                        }


                        byte table[] = (byte[]) codeTable.get(nextCode);

                        // In this case a replacement array takes its size from extraBytes plus
                        // 256, not from the entry length.
                        if (len >= table.length) {
                            byte[] newTable;
                            newTable = new byte[extraBytes + 256];
                            System.arraycopy(table, 0, newTable, 0, table.length);
                            table = newTable;
                        }

                    System.arraycopy(codeTable.get(prevCode), 0, table, 0, len);
                        // The appended byte is the first byte of the previous string, which is
                        // also the first byte of the new string.
                        table[len++] = ((byte[]) codeTable.get(prevCode))[0];

                    codeTable.set(table, nextCode); /*set*/

                    // nextCode is incremented by the write or copy below, after the new entry has
                    // been emitted.
                    codeLengths[nextCode] = len;

                    /*write to file*/
                    if (write)
                        output.write((byte[]) codeTable.get(nextCode++), 0, len);
                    else
                    {
                        // When the new string would reach or pass the end of the buffer, decoding
                        // stops after a partial copy.
                        if(outPos+start+ len >= outputData.length) {

                            int az=outputData.length-(outPos+start);
                            if(az>0)
                                System.arraycopy((byte[]) codeTable.get(currentCode), 0, outputData, outPos+start, az);
                            break mainLoop;
                        }else{

                            // Clamps the copy to the room left, so a partial copy never writes
                            // past outputData.
                            int adj=Math.min( len, outputData.length-start-outPos);

                            System.arraycopy((byte[]) codeTable.get(nextCode++), 0, outputData, outPos+start, adj);

                            if(adj<len)
                                break mainLoop;
                        }


                    }
                    // outPos advances by the full string length even if the copy above was
                    // clamped.
                    outPos += len;

                    if ((nextCode > 510)) {
                        boolean updateCodeSize = false;

                        if ((nextCode == 511) || (nextCode == 1023) || (nextCode == 2047)) {
                            updateCodeSize = true;
                        }

                        if (updateCodeSize) {
                            if (nextCode == 511) {
                                codeSize = 10;
                            } else if (nextCode == 1023) {
                                codeSize = 11;
                            } else if (nextCode == 2047) {
                                codeSize = 12;
                            }
                        }
                    }

                    prevCode = currentCode;
                }
            }

        } catch (Exception ex) {
            // Errors are printed and not rethrown; the finally block still processes whatever was
            // decoded, and the method returns normally.
            ex.printStackTrace();

        } finally {
            /*undo the predictor*/
            try //handle corrupt images
            {
                // With a predictor above 1, each sample was stored as its difference from the
                // previous one in the row, so a running sum along each row restores it; types 0
                // and 1 are left as decoded.
                if (predictor>1 && type!=0 && type!=1) {
                    if (type == 4) {
                        // Type 4 packs two 4-bit samples per byte with rows rounded to an even
                        // sample count; width 5 gives 6 samples, which is 3 bytes per row.
                        int outStreamLen = width;

                        int pad = width % 2;

                        if (pad > 0)
                            outStreamLen += (2 - pad);

                        int previousOutByte;

                        for (int ii = 0; ii < height; ii++) {
                            int i = start + (ii * outStreamLen / 2);

                            //first byte in row: add low nibble to high nibble
                            int highNibble = ((outputData[i] >> 4) & 15);
                            // The second sample of the first byte adds the first: byte 0x32
                            // becomes 0x35, because (3 + 2) & 15 = 5.
                            int fourBitValue = (highNibble + (outputData[i] & 15)) & 15;
                            outputData[i] = (byte) (highNibble << 4 | fourBitValue);

                            previousOutByte = fourBitValue;

                            for (int ii2 = 1; ii2 < outStreamLen / 2; ii2++) {

                                // Each later high nibble adds the previous output sample and each
                                // low nibble adds the new high nibble, all modulo 16.
                                int val1 = (((outputData[i + ii2] >> 4) & 15) + previousOutByte) & 15;
                                int val2 = ((outputData[i + ii2] & 15) + val1) & 15;

                                outputData[i + ii2] = (byte) ((val1 << 4) | val2);

                                previousOutByte = val2;
                            }
                        }
                    } else if (type == 8) {

                            int p;
                            //gotta do byte by byte
                            for(int m=0; m<height;m++){
                                // One byte per pixel: each byte adds its left neighbour and wraps
                                // modulo 256, so a row 10, 5, 250 becomes 10, 15, 9.
                                p =start + (m*width);

                                for (int n=1; n<width;n++)
                            outputData[p+n]=(byte)(outputData[p+n]+outputData[p+n-1]);
                        }

                    } else if (type == 24) {

                            // Adding the byte three positions back keeps the running sums separate
                            // for each of the three channels; rows start at m*stride3 because
                            // start is always 0 for type 24.
                            int stride3=width*3,p;

                            //gotta do byte by byte
                            for(int m=0; m<height;m++){

                                p =m*stride3;
                                    for (int n=3; n<stride3;n++){
                                        outputData[p+n]=(byte)(outputData[p+n]+outputData[p+n-3]);
                                    }
                            }


                    } else if (type == 32) {

                        // Same running sum with four channels, using the byte four positions back.
                        int stride3=width*4,p;

                        //gotta do byte by byte
                        for(int m=0; m<height;m++){
                            p =m*stride3;
                            for (int n=4; n<stride3;n++)
                                outputData[p+n]=(byte)(outputData[p+n]+outputData[p+n-4]);
                        }
                    }
                }
            }catch(Exception e){
                //ignore as probably no data
            }

            // Index just past the last decoded byte of this block in outputData.
            int dataFadeOut = start + outPos;

            /*flush the image*/
            if (!write)
            {

                /**
                 * handle InvertColors
                 */
                if (type == 4) {

                    // Colour space type 1 bytes are complemented unless the invert option is set
                    // and the image has a mask. For packed 4-bit data each nibble becomes 15 minus
                    // itself: 0x10 becomes 0xEF.
                    if (ptr.isOptionSet(DocumentParameters.INVERT_FLAG)) {
                        if ((csType == 1) && (objData == null || objData.getMask() == null)) {
                            for (int i = start; i < dataFadeOut; i++) {
                                outputData[i] = (byte) (255 - outputData[i]);
                            }
                        }
                    } else {
                        if (csType == 1) {

                            for (int i = start; i < dataFadeOut; i++) {
                                outputData[i] = (byte) (255 - outputData[i]);
                            }
                        }
                    }
                } else if (type == 8) {

                    // Same inversion rule as for type 4, applied to one byte per pixel.
                    if (ptr.isOptionSet(DocumentParameters.INVERT_FLAG)) {
                        if ((csType == 1) && (objData == null || objData.getMask() == null)) {
                            for (int i = start; i < dataFadeOut; i++) {
                                outputData[i] = (byte) (255 - outputData[i]);
                            }
                        }
                    } else {
                        if (csType == 1) {

                            for (int i = start; i < dataFadeOut; i++) {
                                outputData[i] = (byte) (255 - outputData[i]);
                            }
                        }
                    }

                    // The temporary buffer is copied into the ImageSource in chunks of whole rows.
                    if(mustReplaceBuffer)
                    {
                        // Chunks hold at most 400 KiB of pixels and at least one row: width 1000
                        // and height 2000 give 409 rows, a 409000-byte chunk.
                        int blockSize = 400 * 1024;

                        /*
                        limit the block to the image size
                         */
                        if (blockSize > (width * height))
                            blockSize = (width * height);

                        int chunkSize = Math.max((blockSize / (width)), 1);
                        int buffer_size = chunkSize * width, rowValue=0;

                        byte[] rgb = new byte[buffer_size];
                        int read = 0, next_data = buffer_size;

                        try {
                            for (int i = start; i < dataFadeOut; i++) {
                                rgb[read] = outputData[i];
                                read++;
                                next_data--;

                                if (next_data == 0) {
                                    next_data = buffer_size;

                                    // Each full chunk is passed with a start and end row offset by
                                    // currentPosition plus one, then the row counter moves on by
                                    // chunkSize.
                                    objData.setRowBytes(rgb, read, rowValue + currentPosition + 1, rowValue + chunkSize + currentPosition + 1,true);

                                    rowValue += chunkSize;
                                    read = 0;
                                }
                            }
                        } catch (Exception e) {
                            //ignore final pixels
                        }

                        // A final partial chunk is passed with the end row set from the block
                        // height.
                        if (read > 0)

                            objData.setRowBytes(rgb, read, rowValue + currentPosition + 1, height + currentPosition + 1,true);

                        rgb = null;
                    }

                } else if (type == 24) {

                    // Three bytes per pixel are packed into opaque ARGB ints, so bytes 0x12, 0x34,
                    // 0x56 become 0xFF123456, and are passed on in the same row chunks as type 8.
                    int blockSize = 400 * 1024;

                        /*
                        limit the block to the image size
                         */
                    if (blockSize > (width * height))
                        blockSize = (width * height);

                    int chunkSize = Math.max((blockSize / width), 1);
                    int buffer_size = chunkSize * width, rowValue=0;

                    int[] rgb = new int[buffer_size];
                    int read = 0, next_data = buffer_size;

                    try {
                        // An exception from reading past the buffer or filling the chunk array
                        // drops the remaining pixels; rows already passed on stay.
                        for (int i = start; i < dataFadeOut; i += 3) {

                            rgb[read] = 0xff000000|((outputData[i] & 0xff) << 16) | ((outputData[i + 1] & 0xff) << 8) | (outputData[i + 2] & 0xff) ;

                            read++;
                            next_data--;

                            if (next_data == 0) {
                                next_data = buffer_size;

                                objData.writeRows(rgb, read, rowValue + currentPosition + 1, rowValue + chunkSize + currentPosition + 1,true);

                                rowValue += chunkSize;
                                read = 0;
                            }
                        }
                    } catch (Exception e) {
                        //ignore final pixels
                    }

                    if (read > 0)
                        objData.writeRows(rgb, read, rowValue + currentPosition + 1, height + currentPosition + 1,true);

                    rgb = null;

                } else if (type == 32) {

                    int blockSize = 400 * 1024;

                        /*
                        limit the block to the image size
                         */
                    if (blockSize > (width * height))
                        blockSize = (width * height);

                    int chunkSize = Math.max((blockSize / width), 1);
                    int buffer_size = chunkSize * width,rowValue=0,alpha;

                    int[] rgb = new int[buffer_size];

                    int read = 0, next_data = buffer_size;
                    double pValue, result;

                    try {

                        // Four bytes per pixel are turned into one opaque ARGB int each, passed on
                        // in the same row chunks.
                        for (int i = start; i < dataFadeOut; i += 4) {
                            //convert CMYK to RGB

                            if(csType==5 && colorKey == 1){

                                // With colour space type 5 and colorKey 1, the four bytes are read
                                // as C, M, Y and K scaled to 0..1. Each RGB channel is 1 - (ink *
                                // (1 - k) + k); a pixel with no C, M or Y and K byte 51 (0.2)
                                // gives 1 - 0.2 = 0.8, which is grey 204.
                                pValue = (outputData[i])==0 ? 0 : (outputData[i] & 255) / 255.0;
                                double c = pValue;

                                pValue = (outputData[i + 1])==0 ? 0 : (outputData[i + 1] & 255) / 255.0;
                                double m = pValue;

                                pValue = (outputData[i + 2])==0 ? 0 : (outputData[i + 2] & 255) / 255.0;
                                double y = pValue;

                                pValue = (outputData[i + 3])==0 ? 0 : (outputData[i + 3] & 255) / 255.0;

                                double k = pValue;

                                // K at its maximum always gives black, whatever C, M and Y are.
                                if (k < 1) {

                                    result = c * (1 - k) + k;
                                    double result1 = m * (1 - k) + k;
                                    double result2 = y * (1 - k) + k;
                                    result = 1.0f - result;
                                    result1 = 1.0f - result1;
                                    result2 = 1.0f - result2;

                                    rgb[read++] = 0xFF000000 | (((int) (result * 255.0) & 0xFF) << 16) | (((int) (result1 * 255.0) & 0xFF) << 8)|((int) (result2 * 255.0) & 0xFF);

                                }else
                                    //full black
                                    rgb[read++] =0xff000000;

                            }else{
                                // Otherwise the fourth byte scales the first three with integer
                                // division: fourth byte 128 and red 200 give 128 * 200 / 255 =
                                // 100, and the pixel stays opaque.
                                alpha=(outputData[ i + 3] & 0xFF);
                                rgb[read] = 0xff000000|((alpha*(outputData[i] & 0xff) / 255) << 16) | ((alpha*(outputData[i + 1] & 0xff) / 255) << 8) | (alpha*(outputData[i + 2] & 0xff) / 255);
                                read++;

                            }
                            next_data--;

                            if (next_data == 0) {
                                next_data = buffer_size;
                                objData.writeRows(rgb, read, rowValue + currentPosition + 1, rowValue + chunkSize + currentPosition + 1,true);
                                rowValue += chunkSize;
                                read = 0;
                            }
                        }
                    } catch (Exception e) {
                        //ignore final pixels
                    }

                    if (read > 0)
                        objData.writeRows(rgb, read, rowValue + currentPosition + 1, height + currentPosition + 1,true);

                    rgb = null;

                } else {
                    // Types other than 4, 8, 24 and 32, such as type 1, write the raw decoded
                    // bytes from index 0 up to outPos to the file handle.
                    output.write(outputData, 0, outPos);
                }
            }

            // Only the type 8 temporary buffer survives to the next call; other types find
            // outputData null and allocate again, and the reference to the ImageSource's pixel
            // array is dropped.
            try {
                //keep only the temporary buffer for reuse
                if(!mustReplaceBuffer)
                    outputData = null;


                // The local position moves past this block so the progress percentage below covers
                // its rows.
                currentPosition += height;
            } catch (Exception e) {
            }
        }


        /*report progress*/
        if (type>1 && !isShade && percentageListener != null) {

            // Progress is only reported for types above 1 that are not shading, and only once at
            // least interval rows have been decoded since the last report.
            countdown -= height;

            if (countdown <= 0) {
                // Position 50 of a 200-row image reports 25 through the event created in start().
                event.setText(100 * currentPosition / objData.getHeight() + "");
                percentageListener.onCompletion(event);
                countdown = interval;
            }
        }

        if (type == 4) {

            // For type 4 with an odd width or height, the count returned is the block height times
            // the padded row bytes: width 5 and height 3 give 3 * (6 / 2) = 9.
            int outStreamLen = width;

            int pad = width % 2;

            if (pad > 0)
                outStreamLen += (2 - pad);

            int height2 = height;
            pad = height % 2;

            if (pad > 0)
                height2 += (2 - pad);

            if (outStreamLen != width || height2 != height) //handle rounding
                outPos= (int) ((long) height * (outStreamLen / 2));
        }

        // The result is capped at the pixel count: a type 24 block of 10 by 10 that decoded 300
        // bytes returns 100.
        return Math.min(outPos,width*height);

    }

}
