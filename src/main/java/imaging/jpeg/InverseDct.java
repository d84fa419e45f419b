/*
 * Performs an integer inverse DCT on one 8x8 block of coefficients and writes 8-bit samples.
 * decodeBlock copies the 64 inputs into the shared temp buffer, transforms the eight rows in
 * place, then the eight columns in place, and finally rounds, adds 128 and clamps each value to
 * 0..255. Both passes use fixed point: the row pass drops 8 bits and the column pass drops 14.
 * Because temp is one buffer per instance, an instance must not decode two blocks at the same
 * time.
 */
package imaging.jpeg;

public final class InverseDct {
  /**
   * Working block in row-major order (index = row * 8 + column), reused by every decodeBlock call.
   */
  private int[] temp = new int[64];

  /**
   * src must hold at least 64 coefficients in row-major order, and dst must be at least 8x8,
   * indexed [column][row]. Example: a block with only src[0] = 64 becomes 512 everywhere after the
   * row pass, then (512 * 256 + 8192) >> 14 = 8 after the column pass, so every output is 8 + 128
   * = 136.
   */
  final void decodeBlock(final int[] src, final int[][] dst) {
    int index1;
    int index2;
    int offset = 0;
    final int[] buffer = this.temp;
    // 8 >> 3 is 1, so the block loop runs exactly once and offset stays 0.
    final int blocks = 8 >> 3;

    for (int i = 0; i < blocks; ++i) {
      for (int j = 0; j < 8; ++j) {
        index1 = j << 3;
        index2 = j * 8 + offset;
        for (int k = 0; k < 8; ++k) {
          buffer[index1 + k] = src[index2 + k];
        }
      }
      // All rows must be transformed before any column, since each column pass reads one value
      // from every transformed row.
      transformRow(0); // 0, 8, 16, 24, 32, 40, 48, 56
      transformRow(8);
      transformRow(16);
      transformRow(24);
      transformRow(32);
      transformRow(40);
      transformRow(48);
      transformRow(56);

      transformColumn(0);
      transformColumn(1);
      transformColumn(2);
      transformColumn(3);
      transformColumn(4);
      transformColumn(5);
      transformColumn(6);
      transformColumn(7);

      for (int j = 0; j < 8; ++j) {
        index1 = j << 3;
        for (int k = 0; k < 8; ++k) {
          // The 0.5 rounds non-negative sums to nearest before the int cast, and the 128 restores
          // the level shift; negative sums truncate toward zero and are then clamped to 0.
          int v = (int)(buffer[index1 + k] + 0.5 + 128);
          dst[k][j] = (v > 255 ? 255 : (v < 0 ? 0 : v));
        }
      }
    }
  }

  // Apply the inverse DCT to the row of 8 elements starting at cN
  private final void transformRow(final int cN) {
    final int[] temp1 = this.temp;

    // DC and fourth terms are scaled by 2^11 to match the scale of the constant products below;
    // the +128 is the rounding half for the final >> 8.
    final int dsi = (temp1[0 + cN] << 11) + 128;
    final int dsi4 = temp1[4 + cN] << 11;
    final int dst6 = temp1[6 + cN];
    final int dst2 = temp1[2 + cN];
    final int dst1 = temp1[1 + cN];
    final int dst7 = temp1[7 + cN];
    final int dst5 = temp1[5 + cN];
    final int dst3 = temp1[3 + cN];

    // Stage 1
    final int dsiPLUSdsi4 = dsi + dsi4;
    final int dsiMINUSdsi4 = dsi - dsi4;
    final int my1temp = 1108 * (dst6 + dst2);
    final int my8 = my1temp - 3784 * dst6;
    final int my4 = my1temp + 1568 * dst2;

    // Stage 2
    final int dsiPLUSdsi4PLUSmy4 = dsiPLUSdsi4 + my4;
    final int dsiPLUSdsi4MINUSmy4 = dsiPLUSdsi4 - my4;
    final int dsiMINUSdsi4PLUSmy8 = dsiMINUSdsi4 + my8;
    final int dsiMINUSdsi4MINUSmy8 = dsiMINUSdsi4 - my8;
    final int my1temp2 = 565 * (dst1 + dst7);
    final int my5 = my1temp2 - 3406 * dst7;
    final int my6 = my1temp2 + 2276 * dst1;
    final int my2temp = 2408 * (dst3 + dst5);
    final int my7 = my2temp - 4017 * dst3;
    final int my3 = my2temp - 799 * dst5;

    // Stage 3  
    final int my6PLUSmy3 = my6 + my3;
    final int my6MINUSmy3 = my6 - my3;
    final int my5PLUSmy7 = my5 + my7;
    final int my5MINUSmy7 = my5 - my7;
    final int my0temp = 181 * (my6MINUSmy3 + my5MINUSmy7) + 128;
    final int dstB = my0temp >> 8;
    final int my0temp2 = 181 * (my6MINUSmy3 - my5MINUSmy7) + 128;
    final int dstA = my0temp2 >> 8;

    // Stage 4
    temp1[0 + cN] = dsiPLUSdsi4PLUSmy4 + my6PLUSmy3;
    temp1[1 + cN] = dsiMINUSdsi4PLUSmy8 + dstB;
    temp1[2 + cN] = dsiMINUSdsi4MINUSmy8 + dstA;
    temp1[3 + cN] = dsiPLUSdsi4MINUSmy4 + my5PLUSmy7;
    temp1[7 + cN] = dsiPLUSdsi4PLUSmy4 - my6PLUSmy3;
    temp1[6 + cN] = dsiMINUSdsi4PLUSmy8 - dstB;
    temp1[5 + cN] = dsiMINUSdsi4MINUSmy8 - dstA;
    temp1[4 + cN] = dsiPLUSdsi4MINUSmy4 - my5PLUSmy7;

    // remove the fixed-point scaling
    temp1[0 + cN] >>= 8;
    temp1[1 + cN] >>= 8;
    temp1[2 + cN] >>= 8;
    temp1[3 + cN] >>= 8;
    temp1[4 + cN] >>= 8;
    temp1[5 + cN] >>= 8;
    temp1[6 + cN] >>= 8;
    temp1[7 + cN] >>= 8;
  }

  // Apply the Inverse DCT to the Nth column of the provided block
  private final void transformColumn(final int cN) {
    final int[] temp1 = this.temp;

    // Similar to the above, but also shifts the results down
    final int dsi = (temp1[0 + cN] << 8) + 8192;
    final int dsi4 = (temp1[32 + cN] << 8);
    final int dst6 = temp1[48 + cN];
    final int dst2 = temp1[16 + cN];
    final int dst1 = temp1[8 + cN];
    final int dst7 = temp1[56 + cN];
    final int dst5 = temp1[40 + cN];
    final int dst3 = temp1[24 + cN];

    // Stage 1
    final int dsiPLUSdsi4 = dsi + dsi4;
    final int dsiMINUSdsi4 = dsi - dsi4;
    // The +4 and >> 3 scale each product down by 8 with rounding, bringing it to the same 2^8
    // scale as dsi.
    final int my1temp = 1108 * (dst6 + dst2) + 4;
    final int my8 = (my1temp - 3784 * dst6) >> 3;
    final int my4 = (my1temp + 1568 * dst2) >> 3;

    // Stage 2
    final int dsiPLUSdsi4PLUSmy4 = dsiPLUSdsi4 + my4;
    final int dsiPLUSdsi4MINUSmy4 = dsiPLUSdsi4 - my4;
    final int dsiMINUSdsi4PLUSmy8 = dsiMINUSdsi4 + my8;
    final int dsiMINUSdsi4MINUSmy8 = dsiMINUSdsi4 - my8;
    final int my1temp2 = 565 * (dst1 + dst7) + 4;
    final int my5 = (my1temp2 - 3406 * dst7) >> 3;
    final int my6 = (my1temp2 + 2276 * dst1) >> 3;
    final int my2temp = 2408 * (dst3 + dst5) + 4;
    final int my7 = (my2temp - 4017 * dst3) >> 3;
    final int my3 = (my2temp - 799 * dst5) >> 3;

    // Stage 3  
    final int my6PLUSmy3 = my6 + my3;
    final int my6MINUSmy3 = my6 - my3;
    final int my5PLUSmy7 = my5 + my7;
    final int my5MINUSmy7 = my5 - my7;
    final int my0temp = 181 * (my6MINUSmy3 + my5MINUSmy7) + 128;
    final int dstB = my0temp >> 8;
    final int my0temp2 = 181 * (my6MINUSmy3 - my5MINUSmy7) + 128;
    final int dstA = my0temp2 >> 8;

    // Stage 4
    temp1[0 + cN] = dsiPLUSdsi4PLUSmy4 + my6PLUSmy3;
    temp1[8 + cN] = dsiMINUSdsi4PLUSmy8 + dstB;
    temp1[16 + cN] = dsiMINUSdsi4MINUSmy8 + dstA;
    temp1[24 + cN] = dsiPLUSdsi4MINUSmy4 + my5PLUSmy7;
    temp1[56 + cN] = dsiPLUSdsi4PLUSmy4 - my6PLUSmy3;
    temp1[48 + cN] = dsiMINUSdsi4PLUSmy8 - dstB;
    temp1[40 + cN] = dsiMINUSdsi4MINUSmy8 - dstA;
    temp1[32 + cN] = dsiPLUSdsi4MINUSmy4 - my5PLUSmy7;

    // remove the fixed-point scaling
    temp1[0 + cN] >>= 14;
    temp1[8 + cN] >>= 14;
    temp1[16 + cN] >>= 14;
    temp1[24 + cN] >>= 14;
    temp1[32 + cN] >>= 14;
    temp1[40 + cN] >>= 14;
    temp1[48 + cN] >>= 14;
    temp1[56 + cN] >>= 14;
  }
}
