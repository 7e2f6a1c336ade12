package com.ixnoza.loveglobe.menu;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF89a: each frame gets its own 256-colour palette from ColorQuantizer and
 * its image data from LzwEncoder.
 */
class GifEncoder {

	private OutputStream out;
	private int repeat = -1;
	private int delay = 0;
	private boolean firstFrame = true;

	void start(OutputStream os) throws IOException {
		out = os;
		out.write("GIF89a".getBytes());
	}

	/**
	 * Number of times the animation plays again, 0 for ever. Takes effect before the first frame.
	 */
	void setRepeat(int times) {
		repeat = times;
	}

	/**
	 * Time between frames in hundredths of a second, the GIF's own unit.
	 */
	void setDelay(float hundredths) {
		delay = Math.round(hundredths);
	}

	void addFrame(Bitmap bitmap) throws IOException {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] argb = new int[width * height];
		bitmap.getPixels(argb, 0, width, 0, 0, width, height);
		// The quantizer keeps the channels in the order it is given them, so RGB in gives an RGB
		// palette and findNearest takes red, green, blue.
		byte[] rgb = new byte[argb.length * 3];
		for (int i = 0, k = 0; i < argb.length; i++) {
			rgb[k++] = (byte) (argb[i] >> 16);
			rgb[k++] = (byte) (argb[i] >> 8);
			rgb[k++] = (byte) argb[i];
		}
		ColorQuantizer quantizer = new ColorQuantizer(rgb, rgb.length, 10);
		byte[] palette = quantizer.quantize();
		byte[] indexes = new byte[argb.length];
		for (int i = 0, k = 0; i < indexes.length; i++, k += 3) {
			indexes[i] = (byte) quantizer.findNearest(rgb[k] & 0xff, rgb[k + 1] & 0xff, rgb[k + 2] & 0xff);
		}

		if (firstFrame) {
			// Logical screen: the first frame's size, no global colour table.
			writeShort(width);
			writeShort(height);
			out.write(0);
			out.write(0);
			out.write(0);
			if (repeat >= 0) {
				// NETSCAPE2.0 application extension: the loop count.
				out.write(0x21);
				out.write(0xff);
				out.write(11);
				out.write("NETSCAPE2.0".getBytes());
				out.write(3);
				out.write(1);
				writeShort(repeat);
				out.write(0);
			}
			firstFrame = false;
		}
		// Graphic control extension: the delay, no transparency.
		out.write(0x21);
		out.write(0xf9);
		out.write(4);
		out.write(0);
		writeShort(delay);
		out.write(0);
		out.write(0);
		// Image descriptor with a local colour table of 2^(7+1) entries.
		out.write(0x2c);
		writeShort(0);
		writeShort(0);
		writeShort(width);
		writeShort(height);
		out.write(0x80 | 7);
		out.write(palette);
		new LzwEncoder(width, height, indexes, 8).writeImageData(out);
	}

	void finish() throws IOException {
		out.write(0x3b);
		out.flush();
	}

	private void writeShort(int value) throws IOException {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}
}
