/*
 * Maps (prefix code, next byte) pairs to LZW codes through a 9973-slot open-addressed hash table,
 * storing each code's prefix, suffix byte and string length in arrays of 4096. init must run
 * before use; it clears the slots and adds the single-byte codes plus the clear and end codes.
 */
package ji.lzw;

public class LzwStringTable {
short[] hashTable;
byte[] suffixes = new byte[4096];
short[] prefixes = new short[4096];
int[] lengths = new int[4096];
short size;

/**
 * For example, prefix 65 with suffix 1 gives 256 ^ 65 = 321. Masking keeps the index non-negative
 * when the suffix byte is negative.
 */
static public int hash(short prefix, byte suffix) {
    int shift_suffix = ((short)(suffix << 8));
    return ((shift_suffix ^ prefix) & 0xFFFF) % 9973;
    }

public LzwStringTable() {
    hashTable = new short[9973];
    }

public int add(short prefix, byte append) {
    if (size >= 4096)
        return 65535;
    // open addressing with a fixed probe step
    int index;
    for (index = hash(prefix, append); hashTable[index] != -1; index = (index + 2039) % 9973)
        ;
    hashTable[index] = size;
    suffixes[size] = append;
    if (prefix == -1) {
        prefixes[size] = -1;
        lengths[size] = 1;
    } else {
        prefixes[size] = prefix;
        lengths[size] = lengths[prefix] + 1;
        }
    return size++;
    }

public short find(short prefix, byte append) {
    short index;
    // With no prefix, the code is the byte value itself, matching the codes 0 to 255 that init
    // assigns.
    if (prefix == -1)
        return (short)(append & 0xff);
    for (int hash = hash(prefix, append); (index = hashTable[hash]) != -1; hash = (hash + 2039) % 9973)
        if (prefixes[index] == prefix && suffixes[index] == append)
            return index;
    return -1;
    }

public void init(int minCodeSize) {
    size = 0;
    for (int i = 0; i < 9973; i++)
        hashTable[i] = -1;
    int clearCode = (1 << minCodeSize);
    // single-byte codes plus the clear and end codes
    for (int code = 0; code < clearCode + 2; code++)
        add((short)-1, (byte)code);
    }
}
