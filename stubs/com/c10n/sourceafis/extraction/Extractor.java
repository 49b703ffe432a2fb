/*
 * Replacement for the minutiae extractor of com.c10n.sourceafis, which cannot be had. It hands on
 * to the served SourceAFIS library (com.machinezoo.sourceafis) and reads the minutiae back from
 * the ISO 19794-2:2005 template that SourceAFIS exports.
 */
package com.c10n.sourceafis.extraction;

import com.c10n.sourceafis.templates.TemplateBuilder;
import com.machinezoo.fingerprintio.TemplateFormat;
import com.machinezoo.fingerprintio.iso19794p2v2005.Iso19794p2v2005Fingerprint;
import com.machinezoo.fingerprintio.iso19794p2v2005.Iso19794p2v2005Minutia;
import com.machinezoo.fingerprintio.iso19794p2v2005.Iso19794p2v2005Template;
import com.machinezoo.sourceafis.FingerprintCompatibility;
import com.machinezoo.sourceafis.FingerprintImage;
import com.machinezoo.sourceafis.FingerprintImageOptions;
import com.machinezoo.sourceafis.FingerprintTemplate;

import java.util.ArrayList;
import java.util.List;

public class Extractor
{
	/**
	 * @param image
	 *            rows of 8-bit grey pixels, row 0 at the top
	 * @param dpi
	 *            resolution of the image in pixels per inch
	 */
	public TemplateBuilder Extract(byte[][] image, int dpi)
	{
		int height = image.length;
		int width = image[0].length;
		byte[] pixels = new byte[width * height];
		for (int row = 0; row < height; ++row)
			System.arraycopy(image[row], 0, pixels, row * width, width);

		FingerprintTemplate template = new FingerprintTemplate(new FingerprintImage(width, height,
				pixels, new FingerprintImageOptions().dpi(dpi)));
		Iso19794p2v2005Template iso = new Iso19794p2v2005Template(FingerprintCompatibility
				.exportTemplates(TemplateFormat.ISO_19794_2_2005, template));
		List<Iso19794p2v2005Minutia> minutiae = new ArrayList<>();
		for (Iso19794p2v2005Fingerprint fingerprint : iso.fingerprints)
			minutiae.addAll(fingerprint.minutiae);
		// SourceAFIS scales every image to its own resolution, so the positions are in pixels of the
		// template's resolution (pixels per cm), whatever the image's dpi.
		return new TemplateBuilder(minutiae, Math.round(iso.resolutionX * 2.54f));
	}
}
