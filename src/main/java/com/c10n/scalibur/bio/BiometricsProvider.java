package com.c10n.scalibur.bio;

import java.util.Collection;
import java.util.List;

/**
 * A source of scanners that a host application loads beside other providers.
 */
public interface BiometricsProvider
{
	List<? extends Scanner> detectScanners();

	/**
	 * @return true when this provider cannot be used together with one of the given providers
	 */
	boolean conflictsWith(Collection<BiometricsProvider> providerList);
}
