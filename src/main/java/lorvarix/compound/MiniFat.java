package lorvarix.compound;

/** Compound files support a concept of a secondary sector table
 * that allows small sizes to be stored efficiently. */
public class MiniFat extends SectorTable {

    public MiniFat(byte[] data, int sectorShift) {
        super(data, sectorShift, "jiMiniFAT");
    }

    @Override
    protected long sectorToOffset(long i) {
        // Offsets start at zero with nothing added: sectorShift 6 puts sector 3 at byte 192.
        return i<<sectorShift;
    }
}
