/*
 * Checks that off Windows the WinBio provider detects no scanners and reports no conflict, even
 * with itself; on Windows the assumption skips the test instead of failing it.
 */
package com.c10n.scalibur.bio.wbf;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.c10n.scalibur.bio.BiometricsProvider;
import com.sun.jna.Platform;

import java.util.List;

import org.junit.jupiter.api.Test;

class WinBioProviderTest
{
	@Test
	void findsNoScannersOffWindows()
	{
		assumeFalse(Platform.isWindows());
		WinBioProvider provider = new WinBioProvider();
		assertTrue(provider.detectScanners().isEmpty());
		assertFalse(provider.conflictsWith(List.<BiometricsProvider> of(provider)));
	}
}
