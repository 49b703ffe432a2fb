package com.c10n.scalibur.bio;

public interface Scanner
{
	String getName();

	Scan capture() throws BiometricsException;

	/**
	 * @param timeout
	 *            milliseconds after which the capture ends with CaptureTimeoutException
	 */
	Scan capture(long timeout) throws BiometricsException;

	/**
	 * Ends a running capture from another thread with CaptureCanceledException.
	 */
	void cancel();
}
