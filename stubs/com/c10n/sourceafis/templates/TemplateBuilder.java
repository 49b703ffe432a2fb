/*
 * Replacement for the template holder of com.c10n.sourceafis, which cannot be had: it carries the
 * minutiae that Extractor finds to IsoCompactFormat.
 */
package com.c10n.sourceafis.templates;

import com.machinezoo.fingerprintio.iso19794p2v2005.Iso19794p2v2005Minutia;

import java.util.List;

public class TemplateBuilder
{
	/**
	 * Positions in pixels, angles in 256ths of a turn.
	 */
	public final List<Iso19794p2v2005Minutia> minutiae;
	/**
	 * Resolution of the minutiae positions in pixels per inch.
	 */
	public final int dpi;

	public TemplateBuilder(List<Iso19794p2v2005Minutia> minutiae, int dpi)
	{
		this.minutiae = minutiae;
		this.dpi = dpi;
	}
}
