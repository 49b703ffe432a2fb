/*
 * Checked base exception of the biometrics API; the capture cancel and timeout exceptions extend
 * it.
 */
package com.c10n.scalibur.bio;

public class BiometricsException extends Exception
{
	private static final long serialVersionUID = 1L;

	public BiometricsException()
	{
	}

	public BiometricsException(String message)
	{
		super(message);
	}

	public BiometricsException(Throwable cause)
	{
		super(cause);
	}
}
