/*
 * writeImageData emits one GIF image's data. It writes the minimum code size byte, then LZW codes
 * packed least-significant-bit first into length-prefixed sub-blocks, then a zero terminator.
 * encode extends the current prefix while the (prefix, pixel) pair is already in an open-addressed
 * hash table. Otherwise it emits the prefix code and adds the pair as a new entry, until 4096
 * codes exist and a clear code restarts the table. writeCode packs each code into a bit
 * accumulator and widens the code size once new entries outgrow the current width.
 */
package com.ixnoza.loveglobe.menu;

import java.io.IOException;
import java.io.OutputStream;

/**
 * LZW compressor for the indexed pixel data of a GIF frame.
 */
class LzwEncoder {
	int maxBits;
	int maxTableSize;
	int initBits;
	int clearCode;
	int eofCode;
	int[] hashKeys;
	int[] hashCodes;
	/**
	 * Number of hash slots; both hash arrays are sized to it.
	 */
	int hashSize = 5003;
	int freeEntry = 0;
	int nBits;
	int maxCode;
	boolean clearFlag = false;
	/**
	 * accumulator holds bits not yet written as bytes; bitCount is how many of them are valid.
	 */
	int accumulator = 0;
	int bitCount = 0;
	int blockLength;
	int[] masks;
	/**
	 * Collects the current sub-block; flushed at 254 bytes or at the end code.
	 */
	byte[] accumBuffer;
	private final int width;
	private final int height;
	private final byte[] pixels;
	private final int minCodeSize;
	private int remainingPixels;
	private int pixelIndex;

	LzwEncoder(int width, int height, byte[] pixels, int colorDepth) {
		this.maxBits = 12;
		this.maxTableSize = 4096;
		this.hashKeys = new int[this.hashSize];
		this.hashCodes = new int[this.hashSize];
		this.masks = new int[] { 0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023,
				2047, 4095, 8191, 16383, 32767, 65535 };
		this.accumBuffer = new byte[256];
		this.width = width;
		this.height = height;
		this.pixels = pixels;
		// A GIF LZW minimum code size may not be below 2, so a 1-bit colour depth still uses 2.
		this.minCodeSize = Math.max(2, colorDepth);
	}

	/**
	 * Masking with 0xFF maps negative bytes to 128..255, keeping -1 free as the end-of-pixels
	 * marker.
	 */
	private int nextPixel() {
		if (this.remainingPixels == 0) {
			return -1;
		}
		--this.remainingPixels;
		int pix = pixels[pixelIndex++];

		return pix & 0xFF;
	}

	void writeByte(byte byteValue, OutputStream os) throws IOException {
		this.accumBuffer[this.blockLength++] = byteValue;
		if (this.blockLength >= 254) {
			this.flushBlock(os);
		}
	}

	void clearHashTable(int hashSize) {
		for (int i = 0; i < hashSize; ++i) {
			hashKeys[i] = -1;
		}
	}

	/**
	 * Example with minCodeSize 8: initCodeSize 9, clearCode 256, eofCode 257, first free code 258,
	 * maxCode 511.
	 */
	void encode(int initCodeSize, OutputStream os) throws IOException {
		this.initBits = initCodeSize;
		this.clearFlag = false;
		this.nBits = this.initBits;
		this.maxCode = this.maxValue(this.nBits);
		// Subtraction binds tighter than the shift, so this is 1 << (initCodeSize - 1).
		this.clearCode = 1 << initCodeSize - 1;
		this.eofCode = this.clearCode + 1;
		this.freeEntry = this.clearCode + 2;
		this.blockLength = 0;
		int prefix = this.nextPixel();
		int shiftValue = 0;

		// 5003 doubles four times before reaching 65536, so shiftValue becomes 8 - 4 = 4. pixel<<4
		// is at most 4080, and XOR with a code below 4096 stays under 5003.
		for (int size = this.hashSize; size < 65536; size *= 2) {
			++shiftValue;
		}

		shiftValue = 8 - shiftValue;
		// The table is emptied and a clear code is sent first, so the decoder also starts from a
		// fresh table.
		this.clearHashTable(this.hashSize);
		this.writeCode(this.clearCode, os);

		pixelLoop: while (true) {
			int pixel = this.nextPixel();
			// At the end the pending prefix is emitted, then the end code, which also flushes all
			// remaining bits.
			if (pixel == -1) {
				this.writeCode(prefix, os);
				this.writeCode(this.eofCode, os);
				return;
			}

			// Packs pixel above the 12 low bits that hold prefix; prefix is below 4096, so each
			// pair gets a distinct key.
			int code = (pixel << this.maxBits) + prefix;
			int i = pixel << shiftValue ^ prefix;
			if (this.hashKeys[i] == code) {
				prefix = this.hashCodes[i];
				continue;
			}

			// open addressing: probe further slots on collision
			if (this.hashKeys[i] >= 0) {
				// On a collision, probing steps back by hashSize - i with wraparound; for example,
				// i = 5000 steps by 3. The case i = 0 uses a step of 1.
				int disp = this.hashSize - i;
				if (i == 0) {
					disp = 1;
				}

				do {
					i -= disp;
					if (i < 0) {
						i += this.hashSize;
					}

					if (hashKeys[i] == code) {
						prefix = hashCodes[i];
						continue pixelLoop;
					}
				} while (this.hashKeys[i] >= 0);
			}

			// No match: emit the longest known string and start a new one from this pixel.
			this.writeCode(prefix, os);
			prefix = pixel;
			// The table holds at most 4096 codes; once full, a clear code resets it instead of
			// adding an entry.
			if (this.freeEntry < this.maxTableSize) {
				this.hashCodes[i] = this.freeEntry++;
				this.hashKeys[i] = code;
			} else {
				this.writeClear(os);
			}

		}
	}

	/**
	 * clearFlag makes the writeCode call below return the width to initBits after the clear code
	 * is written at the current width.
	 */
	void writeClear(OutputStream os) throws IOException {
		this.clearHashTable(this.hashSize);
		this.freeEntry = this.clearCode + 2;
		this.clearFlag = true;
		this.writeCode(this.clearCode, os);
	}

	final int maxValue(int nBits) {
		return (1 << nBits) - 1;
	}

	void writeCode(int codeValue, OutputStream os) throws IOException {
		// Keeps only the bitCount pending bits before the new code is OR-ed in above them.
		this.accumulator &= this.masks[this.bitCount];
		if (this.bitCount > 0) {
			this.accumulator |= codeValue << this.bitCount;
		} else {
			this.accumulator = codeValue;
		}

		// Writes every complete byte, lowest bits first, and leaves fewer than 8 bits pending.
		for (this.bitCount += this.nBits; this.bitCount >= 8; this.bitCount -= 8) {
			this.writeByte((byte) (this.accumulator & 255), os);
			this.accumulator >>= 8;
		}

		// The width grows after a code is written once freeEntry passes maxCode: at 9 bits maxCode
		// is 511, so freeEntry 512 moves to 10 bits and 1023. At 12 bits maxCode becomes 4096,
		// which freeEntry never exceeds, so growth stops.
		if (this.freeEntry > this.maxCode || this.clearFlag) {
			if (this.clearFlag) {
				this.maxCode = this.maxValue(this.nBits = this.initBits);
				this.clearFlag = false;
			} else {
				++this.nBits;
				if (this.nBits == this.maxBits) {
					this.maxCode = this.maxTableSize;
				} else {
					this.maxCode = this.maxValue(this.nBits);
				}
			}
		}

		// After the end code the partial last byte is padded out and written, and the last
		// sub-block is flushed.
		if (codeValue == this.eofCode) {
			while (this.bitCount > 0) {
				this.writeByte((byte) (this.accumulator & 255), os);
				this.accumulator >>= 8;
				this.bitCount -= 8;
			}

			this.flushBlock(os);
		}
	}

	/**
	 * Resets the pixel cursor to cover width * height pixels, so the pixels array must hold at
	 * least that many.
	 */
	void writeImageData(OutputStream os) throws IOException {
		os.write(this.minCodeSize);
		this.remainingPixels = this.width * this.height;
		this.pixelIndex = 0;
		this.encode(this.minCodeSize + 1, os);
		// A zero-length sub-block ends the image data.
		os.write(0);
	}

	void flushBlock(OutputStream os) throws IOException {
		// Empty blocks are skipped, so a zero length byte appears only as the final terminator.
		if (this.blockLength > 0) {
			os.write(this.blockLength);
			os.write(this.accumBuffer, 0, this.blockLength);
			this.blockLength = 0;
		}

	}
}
