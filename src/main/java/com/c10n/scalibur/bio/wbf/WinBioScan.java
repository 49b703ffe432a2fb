/*
 * Holds one raw 8-bit grayscale capture with its size, resolutions and scale units, and turns it
 * into an AWT image or a minutiae template. The stored rows run bottom-up, so toImage and
 * toExtractorImage both flip them to put row 0 on top. extract builds its template from the
 * flipped rows.
 */
package com.c10n.scalibur.bio.wbf;

import com.c10n.scalibur.bio.BiometricsException;
import com.c10n.scalibur.bio.Scan;
import com.c10n.sourceafis.extraction.Extractor;
import com.c10n.sourceafis.templates.IsoCompactFormat;
import com.c10n.sourceafis.templates.TemplateBuilder;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinBioScan implements Scan
{
	final Logger logger = LoggerFactory.getLogger(WinBioScan.class);

	int width;
	int height;
	int hRes;
	int vRes;
	int scaleUnits;
	/**
	 * Pixel bytes, one per pixel and width*height long, row-major with the bottom image row stored
	 * first.
	 */
	byte[] data;

	public WinBioScan(int width, int height, int hRes, int vRes,
			int scaleUnits, byte[] data)
	{
		this.width = width;
		this.height = height;
		this.hRes = hRes;
		this.vRes = vRes;
		this.scaleUnits = scaleUnits;
		this.data = data;
	}

	public int getWith()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public byte[] getData()
	{
		return data;
	}

	public RenderedImage toImage()
	{
		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_BYTE_GRAY);
		DataBuffer dataBuffer = image.getRaster().getDataBuffer();
		// Row r is copied from stored row height-1-r, as toExtractorImage reads it, and bytes are
		// masked to 0..255 because Java bytes are signed; data must hold width*height bytes.
		for (int pos = 0, len = data.length; pos < len; ++pos)
			dataBuffer.setElem(pos, data[(height - 1 - pos / width) * width + pos % width] & 0xFF);
		return image;
	}

	/**
	 * @return SourceAFIS compatible image data (2D, origin top-left)
	 */
	byte[][] toExtractorImage()
	{
		byte[][] rows = new byte[height][];
		for (int row = 0; row < height; ++row)
		{
			rows[row] = new byte[width];
			// Output row r takes stored row height-1-r: with height 3, output row 0 copies bytes
			// 2*width through 3*width-1.
			for (int col = 0; col < width; ++col)
				rows[row][col] = data[(height - row - 1) * width + col];
		}
		return rows;
	}

	/**
	 * @param maxMinutiae
	 *            Maximum number of minutiae extracted
	 */
	@Override
	public byte[] extract(int maxMinutiae) throws BiometricsException
	{
		try
		{
			// The extractor accepts a single resolution, so unequal horizontal and vertical
			// resolutions are refused before any work is done.
			if (hRes != vRes)
				throw new BiometricsException(
						"HorizontalImageResolution != VerticalImageResolution is not supported");
			if (1 != scaleUnits)
				throw new BiometricsException(
						"ScaleUnits != 1 is not supported");

			TemplateBuilder template = new Extractor().Extract(
					toExtractorImage(), hRes);
			byte[] tpl = new IsoCompactFormat().exportTemplate(template);
			// The exported template is treated as three bytes per minutia: with maxMinutiae 10, a
			// 45-byte template counts as 15 minutiae and is cut to its first 30 bytes.
			if (tpl.length > maxMinutiae * 3)
			{
				logger.debug("Minutiae truncated from {} to {}", tpl.length / 3,
						maxMinutiae);
				tpl = Arrays.copyOf(tpl, maxMinutiae * 3);
			}
			return tpl;
		}
		catch (RuntimeException e)
		{
			// Runtime failures from toExtractorImage, the extractor or the exporter are wrapped,
			// so callers only get BiometricsException.
			throw new BiometricsException(e);
		}
	}

	@Override
	public String toString()
	{
		return "WinBioScan [width=" + width + ", height=" + height + ", hRes="
				+ hRes + ", vRes=" + vRes + ", scaleUnits=" + scaleUnits + "]";
	}
}
