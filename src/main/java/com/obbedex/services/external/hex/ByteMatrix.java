/*
 * Stores a fixed-size grid of bytes addressed as (x, y), with x the column and y the row, and
 * prints it as text. Storage is height rows of width bytes each, so every accessor indexes
 * cells[y][x], and coordinates outside the grid throw ArrayIndexOutOfBoundsException.
 */
package com.obbedex.services.external.hex;

import java.lang.reflect.Array;

public final class ByteMatrix {
	private final byte[][] cells;
	private final int width;
	private final int height;

	public ByteMatrix(int width, int height) {
		// The outer dimension is height and the inner is width, matching the cells[y][x] lookups
		// below.
		byte[][] bytes = (byte[][]) Array.newInstance(byte.class, new int[] {height, width});
		this.cells = bytes;
		this.width = width;
		this.height = height;
	}

	public byte get(int x, int y) {
		return this.cells[y][x];
	}

	public void fill(byte value) {
		for (int i = 0; i < this.height; i++) {
			for (int j = 0; j < this.width; j++) {
				this.cells[i][j] = value;
			}
		}
	}

	public void set(int x, int y, int value) {
		this.cells[y][x] = (byte) value;
	}

	public void set(int x, int y, boolean value) {
		this.cells[y][x] = value ? (byte) 1 : 0;
	}

	public byte[][] getCells() {
		return this.cells;
	}

	public int getHeight() {
		return this.height;
	}

	public int getWidth() {
		return this.width;
	}

	@Override
	public String toString() {
		int size = (this.width * 2 * this.height) + 2;
		StringBuilder result = new StringBuilder(size);
		for (int y = 0; y < this.height; y++) {
			for (int x = 0; x < this.width; x++) {
				byte pixel = this.cells[y][x];
				// Only 0 and 1 print as digits and any other byte prints as two spaces, so each
				// cell always takes two characters.
				switch (pixel) {
					case 0:
						result.append(" 0");
						break;
					case 1:
						result.append(" 1");
						break;
					default:
						result.append("  ");
						break;
				}
			}
			result.append('\n');
		}
		return result.toString();
	}
}
