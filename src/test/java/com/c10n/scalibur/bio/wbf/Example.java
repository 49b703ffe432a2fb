package com.c10n.scalibur.bio.wbf;

import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Does the host's part: finds the scanners, captures one scan from each, saves it as a PNG file
 * and prints its template in hex. Arguments: capture timeout in ms (default 10000), maximum
 * minutiae (default 40).
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		long timeout = args.length > 0 ? Long.parseLong(args[0]) : 10000;
		int maxMinutiae = args.length > 1 ? Integer.parseInt(args[1]) : 40;

		List<WinBioScanner> scanners = new WinBioProvider().detectScanners();
		if (scanners.isEmpty())
			System.out.println("No scanner found (WinBio capture runs on Windows only)");
		for (int i = 0; i < scanners.size(); ++i)
		{
			WinBioScanner scanner = scanners.get(i);
			System.out.println(scanner.getName() + ": place a finger within " + timeout + " ms");
			WinBioScan scan = scanner.capture(timeout);
			File png = new File("scan-" + i + ".png");
			ImageIO.write(scan.toImage(), "png", png);
			System.out.println(scan + " saved as " + png);
			StringBuilder hex = new StringBuilder();
			for (byte b : scan.extract(maxMinutiae))
				hex.append(String.format("%02x", b));
			System.out.println("Template: " + hex);
		}
	}
}
