/*
 * Marks a capture ended by cancel(); only the implicit no-argument constructor exists.
 */
package com.c10n.scalibur.bio;

public class CaptureCanceledException extends BiometricsException
{
	private static final long serialVersionUID = 1L;
}
