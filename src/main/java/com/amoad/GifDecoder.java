package com.amoad;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class GifDecoder
{
	static final class Frame
	{
		Bitmap	bitmap;
		int		delay;

		public Frame(Bitmap bitmap, int delay)
		{
			this.bitmap = bitmap;
			this.delay = delay;
		}
	}

	/**
	 * 输入流
	 */
	private InputStream		input;

	/**
	 * 状态
	 */
	int						status;

	/**
	 * 帧序列
	 */
	List<Frame>				frames;

	/**
	 * 帧数
	 */
	int						frameCount;

	/**
	 * 现在帧
	 */

	private Bitmap			currentBitmap;
	private Bitmap			previousFrame;
	private int				screenWidth;
	private int				screenHeight;
	private boolean			hasGlobalTable;
	private int				globalTableSize;
	private int[]			globalColorTable;
	private int[]			localColorTable;
	private int[]			activeColorTable;
	private int				backgroundIndex;
	private int				backgroundColor;
	private int				disposalMethod;
	private int				lastDisposal;
	private boolean			hasTransparency;
	private int				delay;
	private int				transparentIndex;
	private int				blockX;
	private int				blockY;
	private int				blockWidth;
	private int				blockHeight;
	private int				lastX;
	private int				lastY;
	private int				lastWidth;
	private int				lastHeight;
	private int				localTableSize;
	private boolean			interlaced;
	private int				disposeFillColor;
	private byte[]			blockBuffer;
	private byte[]			indexBuffer;
	private int				blockSize;

	int						loopCount;

	/** File read status: No errors. */
	static final int			STATUS_OK				= 0;

	/** File read status: Error decoding file (may be partially decoded) */
	private static final int	STATUS_FORMAT_ERROR		= -1;

	/** File read status: Unable to open source. */
	private static final int	STATUS_OPEN_ERROR		= -2;

	/** Maximum number of LZW codes. */
	private static final int	MAX_STACK_SIZE			= 4096;

	GifDecoder(byte[] data)
	{
		loopCount = 1;
		blockBuffer = new byte[256];
		blockSize = 0;
		disposalMethod = 0;
		lastDisposal = 0;
		hasTransparency = false;
		delay = 0;
		decode(new ByteArrayInputStream(data));
	}

	GifDecoder(InputStream in)
	{
		loopCount = 1;
		blockBuffer = new byte[256];
		blockSize = 0;
		disposalMethod = 0;
		lastDisposal = 0;
		hasTransparency = false;
		delay = 0;
		decode(in);
	}

	public static final boolean isGif(InputStream in)
	{
		StringBuilder header = new StringBuilder();
		try
		{
			for (int i = 0; i < 6; i++)
			{
				header.append((char) in.read());
			}
			if (header.toString().startsWith("GIF"))
			{
				return true;
			}
		}
		catch (Exception e)
		{
			Logger.w("Gif", e.getLocalizedMessage());

			return false;
		}

		return false;
	}

	public static final boolean isGif(URL url)
	{
		InputStream in = null;
		try
		{
			in = url.openStream();

			return isGif(in);
		}
		catch (Exception e)
		{
			Logger.w("Gif", e.getLocalizedMessage());

			return false;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException ioe)
				{
					Logger.w("Gif", ioe);
				}
			}
		}
	}

	final Bitmap getFrame(int n)
	{
		if (frameCount <= 0)
		{
			return null;
		}

		int index = n % frameCount;

		return frames.get(index).bitmap;
	}

	final boolean hasError()
	{
		return (status != STATUS_OK);
	}

	/**
	 * Reads GIF file from specified input stream
	 * 
	 * @param in
	 *            InputStream containing GIF file.
	 * @return read status code (0 = no errors)
	 */
	private final int decode(InputStream in)
	{
		status = STATUS_OK;
		frameCount = 0;
		frames = Collections.synchronizedList(new ArrayList<Frame>());
		globalColorTable = null;
		localColorTable = null;

		if (in != null)
		{
			input = in;
			readHeader();

			if (!hasError())
			{
				readFrames();

				if (frameCount < 0)
				{
					status = STATUS_FORMAT_ERROR;
				}
			}

			try
			{
				in.close();
			}
			catch (IOException ioe)
			{
				Logger.w("Gif", ioe);
			}
		}
		else
		{
			status = STATUS_OPEN_ERROR;
		}

		return status;
	}

	/**
	 * Reads next 8-bit value from input stream.
	 */
	private final int readByte()
	{
		try
		{
			return input.read();
		}
		catch (Exception e)
		{
			status = STATUS_FORMAT_ERROR;
		}

		return 0;
	}

	/**
	 * Reads Logical Screen Descriptor
	 */
	private final void readHeader()
	{
		StringBuilder header = new StringBuilder();
		for (int i = 0; i < 6; i++)
		{
			header.append((char) readByte());
		}
		if (!header.toString().startsWith("GIF"))
		{
			status = STATUS_FORMAT_ERROR;

			return;
		}

		screenWidth = readShort(); // logical screen size
		screenHeight = readShort();
		if ((screenWidth <= 0) || (screenHeight <= 0)
			|| ((long) screenWidth * screenHeight > Integer.MAX_VALUE))
		{
			status = STATUS_FORMAT_ERROR;

			return;
		}
		int packed = readByte(); // packed fields
		hasGlobalTable = ((packed & 0x80) != 0); // 1 : global color table
													// flag
		// 2-4 : color resolution
		// 5 : gct sort flag
		globalTableSize = 2 << (packed & 7); // 6-8 : gct size
		backgroundIndex = readByte(); // background color index
		readByte(); // pixel aspect ratio

		if ((hasGlobalTable) && (!hasError()))
		{
			// read global color table
			globalColorTable = readColorTable(globalTableSize);
			if ((globalColorTable != null) && (backgroundIndex >= 0)
				&& (backgroundIndex < globalColorTable.length))
			{
				backgroundColor = globalColorTable[backgroundIndex];
			}
		}
	}

	/**
	 * Main file parser. Reads GIF content blocks.
	 */
	private final void readFrames()
	{
		boolean done = false;
		while ((!done) && (!hasError()))
		{
			int code = readByte();
			switch (code)
			{
				case 0x2C: // image separator
					readImage();
					break;

				case 0x21: // extension
					code = readByte();
					switch (code)
					{
						case 0xf9: // graphics control extension
							{

								readByte(); // block size
								int packed = readByte(); // packed fields
								disposalMethod = (packed & 0x1c) >> 2; // disposal method
								if (disposalMethod == 0) {
									disposalMethod = 1; // elect to keep old image if discretionary
								}
								hasTransparency = ((packed & 1) != 0);
								delay = readShort() * 10; // delay in milliseconds
								transparentIndex = readByte(); // transparent color index
								readByte(); // block terminator
							}
							break;

						case 0xff: // application extension
							readBlock();
							StringBuilder app = new StringBuilder();
							for (int i = 0; i < 11; i++)
							{ // app id + auth code
								app.append((char) blockBuffer[i]);
							}
							if (app.toString().equals("NETSCAPE2.0"))
							{
								readLoopExtension();
							}
							else
							{
								skipBlock(); // don't care
							}
							break;
						default: // uninteresting extension
							skipBlock();
					}
					break;

				case 0x3b: // terminator
					done = true;
					break;
				default: // bad byte
					status = STATUS_FORMAT_ERROR;
			}
		}
	}

	private final void readImage()
	{
		blockX = readShort(); // (sub)image position & size
		blockY = readShort();
		blockWidth = readShort();
		blockHeight = readShort();
		if ((blockX < 0) || (blockY < 0) || (blockWidth < 0) || (blockHeight < 0)
			|| ((long) blockWidth * blockHeight > Integer.MAX_VALUE))
		{
			status = STATUS_FORMAT_ERROR;

			return;
		}
		int packed = readByte();
		boolean hasLocalTable = ((packed & 0x80) != 0); // 1 - local color
														// table flag
		localTableSize = (int) Math.pow(2, (packed & 0x07) + 1);
		interlaced = ((packed & 0x40) != 0); // 2 - interlace flag
		// 3 - sort flag
		// 4-5 - reserved
		if (hasLocalTable)
		{
			// read local color table
			activeColorTable = readColorTable(localTableSize);
			localColorTable = activeColorTable;
		}
		else
		{
			activeColorTable = globalColorTable;
			if (backgroundIndex == transparentIndex)
			{
				backgroundColor = 0;
			}
		}

		if (activeColorTable == null)
		{
			status = STATUS_FORMAT_ERROR;
		}
		else if (hasTransparency
			&& ((transparentIndex < 0) || (transparentIndex >= activeColorTable.length)))
		{
			status = STATUS_FORMAT_ERROR;
		}
		if (hasError())
		{
			return;
		}

		int savedColor = 0;
		if (hasTransparency)
		{
			savedColor = activeColorTable[transparentIndex];
			activeColorTable[transparentIndex] = 0;
		}

		decodeBitmapData();

		skipBlock();

		if (hasError())
		{
			return;
		}

		++frameCount;

		currentBitmap = Bitmap.createBitmap(screenWidth,
											screenHeight,
											Bitmap.Config.ARGB_4444);
		int[] pixels = new int[screenWidth * screenHeight];

		if (lastDisposal > 0)
		{
			if (lastDisposal == 3)
			{
				int currentIndex = frameCount - 2;
				if (currentIndex > 0)
				{
					previousFrame = getFrame(currentIndex - 1);
				}
				else
				{
					previousFrame = null;
				}
			}
			if (previousFrame != null)
			{
				previousFrame.getPixels(	pixels,
											0,
											screenWidth,
											0,
											0,
											screenWidth,
											screenHeight);
				if (lastDisposal == 2)
				{
					int fill = 0;
					if (!hasTransparency)
					{
						fill = disposeFillColor;
					}

					int fillWidth = Math.min(lastWidth, screenWidth - lastX);
					for (int i = 0; (i < lastHeight) && (lastY + i < screenHeight); i++)
					{
						int n1 = (lastY + i) * screenWidth + lastX;
						int n2 = n1 + fillWidth;
						while (n1 < n2)
						{
							pixels[n1++] = fill;
						}
					}
				}
			}
		}

		int pass = 1;
		int inc = 8;
		int iline = 0;
		int i = 0;
		int y = 0;
		while (i < blockHeight)
		{
			if (interlaced)
			{
				if (iline >= blockHeight)
				{
					pass++;
					switch (pass)
					{
						case 2:
							iline = 4;
							break;
						case 3:
							iline = 2;
							inc = 4;
							break;
						case 4:
							iline = 1;
							inc = 2;
							break;
						default:
							break;
					}
				}
				y = iline + blockY;
				iline += inc;
			}
			else
			{
				y = i + blockY;
			}

			if ((y < screenHeight) && (blockX < screenWidth))
			{
				int k = y * screenWidth;
				int dx = k + blockX;
				int dlim = dx + blockWidth;
				if (k + screenWidth < dlim)
				{
					dlim = k + screenWidth;
				}
				int sx = i * blockWidth;

				while (dx < dlim)
				{
					int index = indexBuffer[sx++] & 0xff;
					int c = activeColorTable[index];
					if (c != 0)
					{
						pixels[dx] = c;
					}
					dx++;
				}
			}
			i++;
		}

		currentBitmap = Bitmap.createBitmap(pixels,
											screenWidth,
											screenHeight,
											Bitmap.Config.ARGB_4444);

		frames.add(new Frame(currentBitmap, delay));

		if (hasTransparency)
		{
			activeColorTable[transparentIndex] = savedColor;
		}

		lastDisposal = disposalMethod;
		lastX = blockX;
		lastY = blockY;
		lastWidth = blockWidth;
		lastHeight = blockHeight;
		previousFrame = currentBitmap;
		disposeFillColor = backgroundColor;

		disposalMethod = 0;
		hasTransparency = false;
		delay = 0;
		localColorTable = null;
	}

	/**
	 * Decodes LZW image data into pixel array.
	 */
	private final void decodeBitmapData()
	{
		int nullCode = -1;
		int npix = blockWidth * blockHeight;

		// clear indexBuffer if it is null or not big enough to hold the frame
		if (indexBuffer == null || indexBuffer.length < npix)
		{
			indexBuffer = new byte[npix];
		}

		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];

		// Initialize GIF data stream decoder.
		int dataSize = readByte();
		if ((dataSize < 0) || ((1L << dataSize) + 2 > MAX_STACK_SIZE))
		{
			status = STATUS_FORMAT_ERROR;

			return;
		}
		int clear = 1 << dataSize;
		int end_of_information = clear + 1;
		int available = clear + 2;
		int old_code = nullCode;
		int code_size = dataSize + 1;
		int code_mask = (1 << code_size) - 1;
		for (int code = 0; code < clear; code++)
		{
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}

		// Decode GIF pixel stream.
		int datum = 0;
		int bits = 0;
		int count = 0;
		int first = 0;
		int top = 0;
		int[] pi = new int[]
		{ 0 };
		int bi = 0;
		for (int i = 0; i < npix;)
		{
			if (top == 0)
			{
				if (bits < code_size)
				{
					// Load bytes until there are enough bits for a code.
					if (count == 0)
					{
						// Read a new data block.
						count = readBlock();
						if (count <= 0)
						{
							break;
						}
						bi = 0;
					}
					datum += (blockBuffer[bi] & 0xff) << bits;
					bits += 8;
					bi++;
					count--;
					continue;
				}

				// Get the next code.
				int code = datum & code_mask;
				datum >>= code_size;
				bits -= code_size;

				// Interpret the code
				if ((code > available) || (code == end_of_information))
				{
					break;
				}
				if (code == clear)
				{
					// Reset decoder.
					code_size = dataSize + 1;
					code_mask = (1 << code_size) - 1;
					available = clear + 2;
					old_code = nullCode;
					continue;
				}
				if (old_code == nullCode)
				{
					pixelStack[top++] = suffix[code];
					old_code = code;
					first = code;
					continue;
				}
				int in_code = code;
				if (code == available)
				{
					pixelStack[top++] = (byte) first;
					code = old_code;
				}

				while (code > clear)
				{
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}

				first = suffix[code] & 0xff;

				if (available >= MAX_STACK_SIZE)
				{
					break;
				}

				pixelStack[top++] = (byte) first;
				prefix[available] = (short) old_code;
				suffix[available] = (byte) first;
				available++;

				if (((available & code_mask) == 0)
					&& (available < MAX_STACK_SIZE))
				{
					code_size++;
					code_mask += available;
				}
				old_code = in_code;
			}

			// Pop a pixel off the pixel stack.
			top--;
			indexBuffer[pi[0]] = pixelStack[top];
			pi[0]++;

			i++;
		}

		for (int i = pi[0]; i < npix; i++)
		{
			indexBuffer[i] = 0; // clear missing pixels
		}
	}

	/**
	 * Reads next variable length block from input.
	 * 
	 * @return number of bytes stored in "buffer"
	 */
	private final int readBlock()
	{
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0)
		{
			try
			{
				int count = 0;
				while (n < blockSize)
				{
					count = input.read(blockBuffer, n, blockSize - n);
					if (count == -1)
					{
						break;
					}
					n += count;
				}
			}
			catch (Exception e)
			{
				Logger.w("Gif", e);
			}

			if (n < blockSize)
			{
				status = STATUS_FORMAT_ERROR;
			}
		}
		return n;
	}

	/**
	 * Reads color table as 256 RGB integer values
	 * 
	 * @param ncolors
	 *            int number of colors to read
	 * @return int array containing 256 colors (packed ARGB with full alpha)
	 */
	private final int[] readColorTable(int ncolors)
	{
		int nbytes = 3 * ncolors;
		int[] tab = null;
		byte[] c = new byte[nbytes];

		int n = 0;
		try
		{
			int count;
			while ((n < nbytes) && ((count = input.read(c, n, nbytes - n)) > 0))
			{
				n += count;
			}
		}
		catch (Exception e)
		{
			Logger.w("Gif", e);
		}

		if (n < nbytes)
		{
			status = STATUS_FORMAT_ERROR;
		}
		else
		{
			tab = new int[256]; // max size to avoid bounds checks
			int i = 0;
			int j = 0;
			while (i < ncolors)
			{
				int r = ((int) c[j++]) & 0xff;
				int g = ((int) c[j++]) & 0xff;
				int b = ((int) c[j++]) & 0xff;
				tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}

		return tab;
	}

	/**
	 * Reads Netscape extension to obtain iteration count
	 */
	private final void readLoopExtension()
	{
		do
		{
			readBlock();
			if (blockBuffer[0] == 1)
			{
				// loop count sub-block
				int b1 = ((int) blockBuffer[1]) & 0xff;
				int b2 = ((int) blockBuffer[2]) & 0xff;
				loopCount = (b2 << 8) | b1;
			}
		} while ((blockSize > 0) && !hasError());
	}

	/**
	 * Reads next 16-bit value, LSB first
	 */
	private final int readShort()
	{
		// read 16-bit value, LSB first
		return readByte() | (readByte() << 8);
	}

	/**
	 * Skips variable length blocks up to and including next zero length block.
	 */
	private final void skipBlock()
	{
		do
		{
			readBlock();
		} while ((blockSize > 0) && !hasError());
	}
}
