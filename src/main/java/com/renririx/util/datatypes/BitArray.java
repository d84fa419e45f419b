package com.renririx.util.datatypes;

/**
 * A fixed-length array of bits.
 */
public class BitArray {

	private boolean[] bits;

	/**
	 * Uses the given array as the bits; it is not copied.
	 */
	public BitArray(boolean[] bits) {
		this.bits = bits;
	}

	public boolean getBit(int index) {
		return bits[index];
	}

	public void setBit(int index, boolean value) {
		bits[index] = value;
	}

	public int getLength() {
		return bits.length;
	}
}
