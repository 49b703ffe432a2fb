/*
 * Marks a capture that ran past its timeout; only the implicit no-argument constructor exists.
 */
package com.c10n.scalibur.bio;

public class CaptureTimeoutException extends BiometricsException
{
	private static final long serialVersionUID = 1L;
}
