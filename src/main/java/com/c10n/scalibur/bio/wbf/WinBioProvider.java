/*
 * Offers at most one scanner, a WinBioScanner over the system fingerprint pool, and only on
 * Windows. Any exception while constructing it, such as the pool failing to open, is logged at
 * debug level and yields an empty list, so detection itself does not fail.
 */
package com.c10n.scalibur.bio.wbf;

import com.c10n.scalibur.bio.BiometricsProvider;
import com.sun.jna.Platform;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinBioProvider implements BiometricsProvider
{
	final Logger logger = LoggerFactory.getLogger(WinBioProvider.class);

	@Override
	public List<WinBioScanner> detectScanners()
	{
		if (Platform.isWindows())
		{
			try
			{
				return Collections.singletonList(new WinBioScanner());
			}
			catch (Exception e)
			{
				logger.debug("exception caught", e);
				return Collections.emptyList();
			}
		}
		else
		{
			logger.debug("WinBio requires Windows");
			return Collections.emptyList();
		}
	}

	@Override
	public boolean conflictsWith(Collection<BiometricsProvider> providerList)
	{
		return false; // WinBioProvider conflicts with no other provider
	}
}
