package com.c10n.scalibur.bio;

public interface Scan
{
	/**
	 * @return the minutiae template of this scan
	 */
	byte[] extract(int maxMinutiae) throws BiometricsException;
}
