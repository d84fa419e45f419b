package app.decode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FaxCodeTablesTest
{

  /**
   * The tables give a run for a complete code, -9 for a code that needs more bits and 32000 for
   * an end of line; the first lookup comes after the bits of the shortest code.
   */
  @Test
  void codesLookUp()
  {
    FaxCodeTables.createTables();
    short[][] white = FaxCodeTables.whiteTree.codes;
    short[][] black = FaxCodeTables.blackTree.codes;

    assertEquals(4, FaxCodeTables.whiteBits);
    assertEquals(2, FaxCodeTables.blackBits);
    assertEquals(2, white[0x7][4]);        // 0111
    assertEquals(1792, white[0x8][11]);    // 00000001000, an extended make-up code
    assertEquals(-9, white[0x3][4]);       // 0011 starts longer codes
    assertEquals(3, black[0x2][2]);        // 10
    assertEquals(32000, white[1][12]);     // EOL
  }
}
