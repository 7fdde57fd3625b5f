package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Class to write a layered PSD file
 *
 */
public final class PsdWriter
{
	/**
	 * Call order is: construct, addLayer once per declared layer, then finish(). addLayer patches
	 * the zeroed bounds and sizes in each record.
	 */
	private RandomAccessFile file;
	private String filePath;
	/**
	 * This is the length of the layer and mask info section, not counting its own 4-byte length
	 * field.
	 */
	private int dataPosition;
	private int width;
	private int height;
	private int layerCount;
	private byte[] buffer;
	
	/** Byte locations of the start of layers in the PSD file */
	private int[] layerOffsets;
	
	private int layerIndex;

	/**
	 * Creates a PSD file with layerCount layers and a solid background layer of the given colour
	 *
	 * @param filePath- path to the resulting PSD file
	 * @param width Width of the PSD file
	 * @param height Height of the PSD file
	 * @param layerCount Number of layers.
	 * @param backgroundColour Background fill colour.
	 * @throws IOException if it fails to open the given file.
	 */
	public PsdWriter(String filePath, int width, int height, int layerCount,
			Color backgroundColour) throws IOException {
		// One extra record is reserved for the background, which is written here as layer 0.
		this(filePath, width, height, layerCount + 1);

		// Write solid background layer
		// Fill with the background colour
		byte[] colours = {
				(byte) backgroundColour.getAlpha(),
				(byte) backgroundColour.getRed(),
				(byte) backgroundColour.getGreen(),
				(byte) backgroundColour.getBlue()
		};

		int[] sizes = new int[4];

		for (int i = 0; i < 4; i++) {
			sizes[i] = encodeFillRle(colours[i], width, height, buffer);
			writeNumber(1, 2); // RLE compression

			file.write(buffer, 0, sizes[i]);

			sizes[i] += 2;
			dataPosition += sizes[i];
		}

		// Write the layer data in the file
		long filePointer = file.getFilePointer();
		// Patch this layer's record, then return to the saved position so the next channel data
		// follows on.
		file.seek(layerOffsets[layerIndex]);

		writeNumber(0, 4);
		writeNumber(0, 4);
		writeNumber(0 + height, 4);
		writeNumber(0 + width, 4);

		file.seek(file.getFilePointer() + 4); // Skip the channel count and the first channel ID

		writeNumber(sizes[0], 4);
		file.seek(file.getFilePointer() + 2); // Skip the next channel ID
		writeNumber(sizes[1], 4);
		file.seek(file.getFilePointer() + 2);
		writeNumber(sizes[2], 4);
		file.seek(file.getFilePointer() + 2);
		writeNumber(sizes[3], 4);

		file.seek(filePointer);

		// addLayer may now be called layerCount times; one call more overruns layerOffsets.
		layerIndex++;
	}
	
	/**
	 * Create a new PSD file, replacing any existing file. It is completed by calling finish().
	 * 
	 * @param filePath- path to the resulting PSD file
	 * @param width Object width.
	 * @param height Object height.
	 * @param layerCount Number of layers that will be added to the PSD file.
	 */
	public PsdWriter(String filePath, int width, int height, int layerCount) throws IOException
	{
		this.filePath = filePath;
		this.width = width;
		this.height = height;
		this.layerCount = layerCount;
		
		writeHeader();
	}

	private void writeHeader() throws IOException {
		// Delete previous file if there is one
		File delFile;
		// RandomAccessFile in "rw" mode does not truncate, so a longer old file would keep its
		// trailing bytes.
		if ((delFile = new File(filePath)).exists()) delFile.delete();

		file = new RandomAccessFile(filePath, "rw");
		// This is sized for encodeFillRle: 2 count bytes per row plus 2 bytes per 128-pixel run.
		// For example, 300x10 gives 20 + 60 = 80.
		buffer = new byte[height * 2 + height * 2 * (int) (Math.ceil(width / (double) 128))];

		// 6 = the 4-byte layer info length + the 2-byte layer count.
		final int HEADER_SIZE = 6 + 66 * layerCount;
		dataPosition = HEADER_SIZE; // Header + layers (without names and image data)
		layerOffsets = new int[layerCount];
		layerIndex = 0;

		writeString("8BPS");
		writeNumber(1, 2);
		writeNumber(0, 6);
		writeNumber(3, 2);
		writeNumber(height, 4);
		writeNumber(width, 4);
		writeNumber(8, 2); // Bits per channel
		writeNumber(3, 2); // RGB colour mode

		writeNumber(0, 4); // No colour mode data
		
		// Write image resources
		writeNumber(42, 4); // Length of the image resources section

			// The 42 bytes are 4+2+2+4+16 = 28 for this block and 4+2+2+4+2 = 14 for the next.
			writeString("8BIM");
			writeNumber(1005, 2); // Resolution information
			writeNumber(0, 2); // No name (pascal string padded with zeros to even)
			writeNumber(16, 4); // Data length

				// Data
				writeNumber(0x12C0000L, 4); // DPI as fixed-point 16.16: 300 * 2^16 = 0x12C0000
				writeNumber(1, 2); // Horizontal resolution unit: pixels per inch
				writeNumber(1, 2); // Width unit: inches
				writeNumber(0x12C0000L, 4); // DPI as fixed-point 16.16
				writeNumber(1, 2); // Vertical resolution unit: pixels per inch
				writeNumber(1, 2); // Height unit: inches
			// No more data
			
			writeString("8BIM");
			writeNumber(1024, 2); // Layer state information
			writeNumber(0, 2); // No name (pascal string padded with zeros to even)
			writeNumber(2, 4); // Data length

				// Data
				writeNumber(1, 2); // Target layer index
			// No more data

		// Layer and mask info; both lengths are rewritten in finish()
		writeNumber(dataPosition, 4); // Length of layer and mask info section
		
		writeNumber(dataPosition - 4, 4); // Length of layer info section
		
		writeNumber(layerCount, 2); // Layer count

		// Layers
		final int LAYER_SIZE = 66; // w/o name
		// 86 = 26 header + 4 colour mode + 4 + 42 resources + 4 + 4 section lengths + 2 layer
		// count.
		layerOffsets[0] = 86; // Offset of the first layer record

		for (int i = 0; i < layerCount; i++) {
			String name = "Layer " + (i + 1);

			// Calculate the required padding to have the layer name length as a multiple of 4
			int padding = (name.length() + 1) % 4; // +1 because the length of the string is put as as the first byte

			// For example, "Layer 10" gives 1 + 8 = 9, so 3 pad bytes and an infoSize of 12;
			// "Layer 1" needs no padding.
			if (padding > 0) padding = 4 - padding;

			int infoSize = 1 + name.length() + padding;

			if (i < layerCount - 1) {
				// Each record is 66 fixed bytes (16 bounds, 2 count, 24 channel info, 12 blend, 12
				// extra) plus its name block.
				layerOffsets[i + 1] = layerOffsets[i] + LAYER_SIZE + infoSize;
			}

			dataPosition += infoSize;

			// Write layer header
			
			// Bounds and channel data sizes are filled in when the layer image is written
			writeNumber(0, 4); // Top
			writeNumber(0, 4); // Left
			writeNumber(0, 4); // Bottom
			writeNumber(0, 4); // Right
			
			writeNumber(4, 2); // 4 channels: alpha, R, G, B
			writeNumber(65535, 2); // Channel ID -1: alpha
			writeNumber(0, 4); // Data size (filled in later)
			writeNumber(0, 2); // Channel ID 0: red
			writeNumber(0, 4); // Data size (filled in later)
			writeNumber(1, 2); // Channel ID 1: green
			writeNumber(0, 4); // Data size (filled in later)
			writeNumber(2, 2); // Channel ID 2: blue
			writeNumber(0, 4); // Data size (filled in later)

			writeString("8BIM"); // Blend mode signature
			writeString("norm"); // Normal blend mode
			writeNumber(255, 1); // Full opacity
			writeNumber(0, 1); // No clipping
			writeNumber(0, 1); // Visible (no flags set)
			writeNumber(0, 1); // Filler

			// 9 = 4 mask length + 4 blending ranges length + 1 name length byte.
			writeNumber(9 + name.length() + padding, 4); // Extra data length
			writeNumber(0, 4); // Layer mask (no layer mask, which is valid)
			
			// Blending ranges (no ranges)
			writeNumber(0, 4); // No blending ranges

			writeNumber(name.length(), 1); // Layer name (this is a Pascal string)
			writeString(name);

			writeNumber(0, padding); // Add padding so that the name has length multiple of 4
		}
	}
	
	/**
	 * Add an image to the PSD file.
	 * 
	 * @param layer- part of the image
	 * @param x- x position in object
	 * @param y- y position in object
	 */
	public final void addLayer(BufferedImage layer, int x, int y) throws IOException
	{
		// Make sure the image is in the TYPE_INT_ARGB format, and holds its own pixels alone
		if (layer.getType() != BufferedImage.TYPE_INT_ARGB
				|| layer.getRaster().getDataBuffer().getSize() != layer.getWidth() * layer.getHeight()) {
			// The DataBufferInt cast below depends on this conversion, and the encoder reads the
			// whole array as this layer; other image types and sub-images are redrawn into a new
			// ARGB image.
			BufferedImage temp = layer;
			layer = new BufferedImage(temp.getWidth(), temp.getHeight(), BufferedImage.TYPE_INT_ARGB);
			layer.createGraphics().drawImage(temp, 0, 0, null);
		}

		// This leaves room for one byte per pixel, 2 per row and one control byte per 128 pixels.
		// For example, 300x10 gives 3000 + 20 + 30.
		int bufferSize = (layer.getWidth() * layer.getHeight())
				+ (2 * layer.getHeight())
				+ (int) Math.ceil(layer.getWidth() / (double) 128)
				* layer.getHeight();

		if (bufferSize > buffer.length) buffer = new byte[bufferSize];

		int[] pixels = ((DataBufferInt) layer.getRaster().getDataBuffer()).getData();

		// A, R, G, B
		int[] sizes = new int[4];

		for (int i = 0; i < 4; i++) {
			// The loop index runs A, R, G, B; 3 - i gives each channel's byte position in
			// 0xAARRGGBB.
			sizes[i] = encodeRgbRle(pixels, 3 - i, layer.getWidth(), buffer);
			writeNumber(1, 2); // RLE compression

			file.write(buffer, 0, sizes[i]);

			sizes[i] += 2; // Include the compression field
			dataPosition += sizes[i];
		}

		// Write the bounds and channel sizes into the layer record
		long filePointer = file.getFilePointer();
		// Records are filled in call order; an extra addLayer call throws here after its data is
		// already written.
		file.seek(layerOffsets[layerIndex]);

		writeNumber(y, 4); // Top
		writeNumber(x, 4); // Left
		writeNumber(y + layer.getHeight(), 4); // Bottom
		writeNumber(x + layer.getWidth(), 4); // Right
		
		file.seek(file.getFilePointer() + 4); // Skip the channel count and the first channel ID

		writeNumber(sizes[0], 4); // Data size, alpha channel
		file.seek(file.getFilePointer() + 2); // Skip the next channel ID
		writeNumber(sizes[1], 4); // Data size, red channel
		file.seek(file.getFilePointer() + 2);
		writeNumber(sizes[2], 4); // Data size, green channel
		file.seek(file.getFilePointer() + 2);
		writeNumber(sizes[3], 4); // Data size, blue channel

		file.seek(filePointer);

		layerIndex++;
	}
	
	/**
	 * Finish writing the file. Writes the composite image and the final section lengths.
	 */
	public final void finish() throws IOException
	{
		// The pad byte keeps the layer section at an even length and is counted in the lengths
		// written below.
		if (dataPosition % 2 != 0) {
			writeNumber(0, 1);
			dataPosition++;
		}

		// Composite image data: three white colour channels
		int encodedSize = encodeFillRle((byte) 255, width, height, buffer);

		writeNumber(1, 2); // RLE compression

		// Row byte counts of all channels, then the encoded rows of all channels
		file.write(buffer, 0, height << 1);
		file.write(buffer, 0, height << 1);
		file.write(buffer, 0, height << 1);
		file.write(buffer, height << 1, encodedSize - (height << 1));
		file.write(buffer, height << 1, encodedSize - (height << 1));
		file.write(buffer, height << 1, encodedSize - (height << 1));

		// Write the layer and mask info lengths
		file.seek(76);
		writeNumber(dataPosition, 4);
		writeNumber(dataPosition - 4, 4);
		file.close();
	}

	/**
	 * Writes the given value as a big endian number with the given number of bytes.
	 *
	 * @param value The value to be written.
	 * @param bytes The number of bytes to be written.
	 * @throws IOException if it fails when writing to the file.
	 */
	private void writeNumber(long value, int bytes) throws IOException {
		for (int i = 0; i < bytes; i++) {
			// Write the most significant remaining byte first
			int b = 8 * (bytes - i - 1);
			file.write((byte) ((value & (0xFF << b)) >> b));
		}
	}
	
	/**
	 * Writes each character of the string as a single byte.
	 * 
	 * @param s- the string to be written
	 * @throws IOException if it fails when writing to the file.
	 */
	private void writeString(String s) throws IOException
	{
		for (int i = 0; i < s.length(); i++)
		{
			// RandomAccessFile.write keeps only the low 8 bits, so only chars up to 0xFF are
			// written faithfully.
			file.write(s.charAt(i));
		}
	}
	
	/**
	 * Encodes the given argb colour array (ints) in an RLE format and
	 * writes them to the given buffer. 0 <= channel <= 3.
	 *
	 * @param argb the pixel array, 0xAARRGGBB
	 * @param channel the channel index: 0 for blue, 1 for green, 2 for red, 3 for alpha. valid range: [0, 3].
	 * @param imgWidth The width of the image for which the image data is being calculated.
	 * @param out The array to which the result will be written.
	 * @return The size written to the given array.
	 */
	private static int encodeRgbRle(final int[] argb, final int channel,
									final int imgWidth, final byte[] out) {
		final int imgHeight = argb.length / imgWidth;
		
		// The location of the next byte of encoded data to be written
		int dstIndex = imgHeight << 1; // These bytes are used for indicating the compressed data size for each scanline
		// For alpha the mask is negative and >> sign-extends, but the (byte) casts keep only the
		// low 8 bits.
		final int shiftBits = channel << 3;
		final int mask = 0xFF << shiftBits;

		for (int y = 0; y < imgHeight; y++) { // Row by row
			final int scanlineWidth = y * imgWidth;
			int compsize = 0;

			for (int x = 0; x < imgWidth; x++) { // Pixel by pixel
				// Next 2 same?
				if (x < imgWidth - 1 && ((argb[scanlineWidth + x] & mask) == (argb[scanlineWidth + x + 1] & mask))) {
					// A repeat run holds 2 to 128 equal bytes, so the control byte 1 - count spans
					// -1 to -127.
					int count;

					// Loop until we have found them all
					for (count = 2, x++; x < imgWidth - 1 && count < 128 && (argb[scanlineWidth + x] & mask) == (argb[scanlineWidth + x + 1] & mask); count++, x++) ;

					// Write the control byte
					out[dstIndex + compsize] = (byte) (1 - count);

					// Write the byte copied into the run
					out[dstIndex + compsize + 1] = (byte) (((argb[scanlineWidth + x] & mask) >> shiftBits));

					compsize += 2;
				} else {
					// A literal run stops where the next three values are equal, so they can start
					// a repeat run; it holds at most 128 bytes.
					int count = 1;

					// Loop until we have found them all
					while (x < imgWidth - 3 && count < 128 && !((argb[scanlineWidth + x + 1] & mask) == (argb[scanlineWidth + x + 2] & mask) && (argb[scanlineWidth + x + 2] & mask) == (argb[scanlineWidth + x + 3] & mask))) {
						count++;
						x++;
					}

					// Fix the end
					if (x == imgWidth - 3) {
						// With two pixels left after x, the loop cannot test them, so they join
						// this run if the 128 cap allows.
						x += Math.min(2, 128 - count);
						count += Math.min(2, 128 - count);
					}

					// Write the control byte
					out[dstIndex + compsize] = (byte) (count - 1);

					for (int i = 0; i < count; i++) {
						out[dstIndex + compsize + 1 + i] = (byte) (((argb[scanlineWidth + x - count + 1 + i] & mask) >> shiftBits));
					}
				    
					compsize += 1 + count;
				}
			}

			// Write the compressed data size to the beginning of the array
			out[y << 1] = (byte) (compsize >> 8);
			// Row sizes are 16-bit big-endian, so a compressed row must fit in 65535 bytes.
			out[(y << 1) + 1] = (byte) (compsize);

			// Update the write index
			dstIndex += compsize;
		}
		
		return dstIndex;
	}
	
	/**
	 * Compresses a solid colour into RLE, one byte per pixel.
	 */
	private static int encodeFillRle(final byte colour, final int imgWidth, final int imgHeight, final byte[] out) {
		// The location of the next byte of encoded data to be written
		// These bytes are used for indicating the compressed data size for each scanline
		int dstIndex = imgHeight << 1;

		for (int y = 0; y < imgHeight; y++) { // Row by row
			int compsize = 0;

			// Every run repeats up to 128 pixels; only a lone last pixel becomes a literal. For
			// example, width 300 gives runs of 128, 128 and 44, so 6 bytes per row.
			for (int x = 0; x < imgWidth; x++) { // Pixel by pixel
				// At least 2 pixels left?
				if (x < imgWidth - 1) {
					int count;

					// Loop until we have found them all
					for (count = 2, x++; x < imgWidth - 1 && count < 128; count++, x++) ;

					// Write the control byte
					out[dstIndex + compsize] = (byte) (1 - count);

					// Write the byte copied into the run
					out[dstIndex + compsize + 1] = colour;

					compsize += 2;
				} else {
					int count = 1;

					// Fix the end
					if (x == imgWidth - 2) {
						count++;
						x++;
					}

					// Write the control byte
					out[dstIndex + compsize] = (byte) (count - 1);

					for (int i = 0; i < count; i++) {
						out[dstIndex + compsize + 1 + i] = colour;
					}

					compsize += 1 + count;
				}
			}

			// Write the compressed data size to the beginning of the array
			out[y << 1] = (byte) (compsize >> 8);
			out[(y << 1) + 1] = (byte) compsize;

			// Update the write index
			dstIndex += compsize;
		}
		
		return dstIndex;
	}
}
