package app.util;

/**
 * Shared page timing values, in milliseconds; 0 means not recorded. The document view writes
 * openTime, connectTime, transferTime and renderTime; jiApplet's page changes reset x, y, z and
 * counter; the image report reads firstTime, lastTime, minDuration and maxDuration.
 */
public class TimingRecord {

    public long openTime = 0;
    public long connectTime = 0;
    public long transferTime = 0;
    public long renderTime = 0;

    public long firstTime = 0;
    public long lastTime = 0;
    public long minDuration = 0;
    public long maxDuration = 0;

    public long x = 0;
    public long y = 0;
    public long z = 0;
    public int counter = 0;
}
