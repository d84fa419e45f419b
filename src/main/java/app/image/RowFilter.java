package app.image;

import java.util.Vector;

import ji.fileio.CacheDirectory;
import ji.v1event.CompletionListener;

/**
 * Takes the rows a bilevel decoder produces as run lengths and stores them in the image source
 * as run rows (ImageSource render type 1). The runs of a row alternate between the first and the
 * second palette colour, starting with the first.
 * <p>
 * A decoder calls open once per page, startBlock before each decode call, a row writer per row
 * and close at the end of the page. Each decode call writes its rows from PageImage.startRow on,
 * so a decoder that retries a block writes the same rows again.
 */
public class RowFilter
{
    private PageImage page = null;

    public RowFilter()
    {
    }

    /**
     * Starts a page.
     *
     * @param owner the object the page is decoded for; not kept.
     * @param cacheDir not used: the rows are held in the image source.
     * @param name the log name of the viewer; not kept.
     */
    public void open(Object owner, PageImage page, CacheDirectory cacheDir, String name)
    {
        this.page = page;
    }

    /**
     * Starts a decode call (a strip, a segment or a retry of one).
     *
     * @param block the number of the block, page or pass the decoder counts; not needed, as the
     * rows are placed from PageImage.startRow.
     */
    public void startBlock(PageImage page, int block)
    {
        this.page = page;
    }

    /**
     * Stores a row given as int runs.
     *
     * @param row the row as the decoder counts it; not read, the row is startRow + rowInBlock.
     * @param rowInBlock the row's number in the decode call, from 0.
     * @param block see startBlock.
     * @param notify not read.
     */
    public void writeIntRuns(int[] runs, int count, int row, int rowInBlock, int block, PageImage page, ImageSource sink,
            boolean notify)
    {
        short[] shorts = new short[count];

        for (int i = 0; i < count; i++)
            shorts[i] = (short) runs[i];

        storeRow(shorts, rowInBlock, page, sink);
    }

    /**
     * Stores a row given as short runs (read unsigned).
     *
     * @param rowInBlock the row's number in the decode call, from 0.
     * @param block see startBlock.
     */
    public void writeRuns(short[] runs, int count, int rowInBlock, int block, ImageSource sink, PageImage page)
    {
        short[] copy = new short[count];

        System.arraycopy(runs, 0, copy, 0, count);
        storeRow(copy, rowInBlock, page, sink);
    }

    private void storeRow(short[] runs, int rowInBlock, PageImage page, ImageSource sink)
    {
        if (page == null)
            page = this.page;

        int y = page.startRow + rowInBlock;

        if (sink.getRenderType() != 1 || sink.getShortRows() == null)
        {
            int width = (sink.getWidth() > 0) ? sink.getWidth() : page.getWidth();
            int height = (sink.getHeight() > 0) ? sink.getHeight() : page.getHeight();

            sink.setShortRows(new Vector(height), 0, width, height);
        }

        Vector rows = sink.getShortRows();

        if (y < 0 || y >= sink.getHeight())
            return;

        if (rows.size() <= y)
            rows.setSize(y + 1);

        rows.setElementAt(runs, y);
    }

    /**
     * Ends the page: rows that were not decoded become white rows.
     *
     * @param owner not kept.
     * @param listener not sent events; the decoders report their progress.
     * @param progressive not read.
     * @param name not kept.
     */
    public void close(Object owner, PageImage page, CompletionListener listener, ImageSource sink, boolean progressive, String name)
    {
        if (sink != null && sink.getRenderType() == 1)
            sink.prepare();

        this.page = null;
    }
}
