/*
 * Tests WinBioScan on synthetic data. toImage must match toExtractorImage pixel for pixel. extract
 * must place exactly one minutia near each drawn vortex and respect its cap. A changed fourth or
 * fifth constructor argument, or too little data, must make extract throw BiometricsException.
 */
package com.c10n.scalibur.bio.wbf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.c10n.scalibur.bio.BiometricsException;

import java.awt.image.Raster;

import org.junit.jupiter.api.Test;

class WinBioScanTest
{
	static final int WIDTH = 300, HEIGHT = 400, DPI = 500;
	/** x, y (origin top-left) and sign of each vortex */
	static final int[][] VORTICES = { { 100, 120, 1 }, { 200, 150, -1 }, { 150, 280, 1 } };

	/**
	 * Parallel ridges with a vortex at each of VORTICES, stored bottom-up as scans are.
	 */
	static byte[] ridgesWithVortices()
	{
		byte[] data = new byte[WIDTH * HEIGHT];
		for (int y = 0; y < HEIGHT; ++y)
			for (int x = 0; x < WIDTH; ++x)
			{
				// Vertical ridges repeat every 9 pixels; each vortex adds plus or minus its polar
				// angle, so the ridges wind once around that point.
				double phase = 2 * Math.PI * x / 9;
				for (int[] v : VORTICES)
					phase += v[2] * Math.atan2(y - v[1], x - v[0]);
				// Row y is written at HEIGHT-1-y to store the data bottom-up; values stay within
				// 28..228, so the byte cast only changes the sign reading.
				data[(HEIGHT - 1 - y) * WIDTH + x] = (byte) Math.round(128 + 100 * Math.cos(phase));
			}
		return data;
	}

	@Test
	void toImageIsUprightLikeTheExtractorImage()
	{
		// The 200 pixel is negative as a signed byte, so the comparison also checks unsigned
		// reading.
		WinBioScan scan = new WinBioScan(3, 2, DPI, DPI, 1, new byte[] { 1, 2, 3, 4, 5, (byte) 200 });
		Raster image = scan.toImage().getData();
		byte[][] rows = scan.toExtractorImage();
		for (int row = 0; row < 2; ++row)
			for (int col = 0; col < 3; ++col)
				assertEquals(rows[row][col] & 0xFF, image.getSample(col, row, 0));
	}

	@Test
	void extractFindsOneMinutiaAtEachVortex() throws BiometricsException
	{
		WinBioScan scan = new WinBioScan(WIDTH, HEIGHT, DPI, DPI, 1, ridgesWithVortices());
		byte[] tpl = scan.extract(10);
		assertEquals(VORTICES.length * 3, tpl.length);
		for (int[] v : VORTICES)
		{
			int found = 0;
			// Expected positions are in 0.1 mm: vortex 100,120 at 500 dpi gives 25400/500 = 50 and
			// 30480/500 = 60, matched within 3 units.
			for (int pos = 0; pos < tpl.length; pos += 3)
				if (Math.abs((tpl[pos] & 0xFF) - v[0] * 254 / DPI) <= 3
						&& Math.abs((tpl[pos + 1] & 0xFF) - v[1] * 254 / DPI) <= 3)
				{
					++found;
					// ridge ending or bifurcation
					assertTrue((tpl[pos + 2] & 0xC0) == 0x40 || (tpl[pos + 2] & 0xC0) == 0x80);
				}
			assertEquals(1, found, "minutiae at vortex " + v[0] + "," + v[1]);
		}

		// A cap of 2 keeps only two minutiae, six bytes.
		assertEquals(2 * 3, scan.extract(2).length);
	}

	@Test
	void extractRejectsUnsupportedScans()
	{
		byte[] data = ridgesWithVortices();
		assertThrows(BiometricsException.class,
				() -> new WinBioScan(WIDTH, HEIGHT, DPI, 1000, 1, data).extract(10));
		assertThrows(BiometricsException.class,
				() -> new WinBioScan(WIDTH, HEIGHT, DPI, DPI, 2, data).extract(10));
		// One row of data where WIDTH*HEIGHT bytes are needed.
		assertThrows(BiometricsException.class,
				() -> new WinBioScan(WIDTH, HEIGHT, DPI, DPI, 1, new byte[WIDTH]).extract(10));
	}
}
