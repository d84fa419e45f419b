package lorvarix.compound;

/**
 * A sector allocation table of a compound file: the table's bytes and the size of the sectors it
 * chains, as a power of two.
 */
public class SectorTable {

    protected final byte[] data;
    protected final int sectorShift;
    protected final String name;

    public SectorTable(byte[] data, int sectorShift, String name) {
        this.data = data;
        this.sectorShift = sectorShift;
        this.name = name;
    }

    /** The file offset of a sector: the header fills the place of sector -1. */
    protected long sectorToOffset(long i) {
        return (i + 1) << sectorShift;
    }
}
