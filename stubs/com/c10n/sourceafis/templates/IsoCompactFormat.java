/*
 * Replacement for the template writer of com.c10n.sourceafis, which cannot be had. It writes the
 * ISO/IEC 19794-2 compact card format: 3 bytes a minutia and no header.
 */
package com.c10n.sourceafis.templates;

import com.machinezoo.fingerprintio.iso19794p2v2005.Iso19794p2v2005Minutia;

public class IsoCompactFormat
{
	public byte[] exportTemplate(TemplateBuilder template)
	{
		byte[] tpl = new byte[template.minutiae.size() * 3];
		int pos = 0;
		for (Iso19794p2v2005Minutia minutia : template.minutiae)
		{
			// x and y in units of 0.1 mm
			tpl[pos++] = (byte) Math.min(255, minutia.positionX * 254 / template.dpi);
			tpl[pos++] = (byte) Math.min(255, minutia.positionY * 254 / template.dpi);
			// type in the top two bits (01 ending, 10 bifurcation, 00 other), angle in steps of
			// 360/64 degrees in the low six
			int type;
			switch (minutia.type)
			{
			case ENDING:
				type = 1;
				break;
			case BIFURCATION:
				type = 2;
				break;
			default:
				type = 0;
			}
			tpl[pos++] = (byte) (type << 6 | (minutia.angle >> 2 & 0x3F));
		}
		return tpl;
	}
}
