/*
 * Part of the web-services stand-in (see WebStandIn): makes the image bytes it serves for photo,
 * cover and avatar URLs. A small RGB PNG written in pure Java (Deflater + CRC32), its colours taken
 * from a seed (e.g. the photo id), so each photo looks different and the same id always gives the
 * same picture.
 */
package stubs.web;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Png {
	private Png() {
	}

	/** A width x height PNG: a background from the seed crossed by a lighter diagonal band. */
	public static byte[] make(String seed, int width, int height) {
		int h = seed.hashCode() * 0x9E3779B1;
		int r = 40 + ((h >>> 16) & 0x7f), g = 40 + ((h >>> 8) & 0x7f), b = 40 + (h & 0x7f);
		byte[] raw = new byte[height * (1 + width * 3)];
		int i = 0;
		for (int y = 0; y < height; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < width; x++) {
				boolean band = Math.abs(x * height / Math.max(width, 1) - y) < height / 6 + 1;
				raw[i++] = (byte) (band ? r + 80 : r);
				raw[i++] = (byte) (band ? g + 80 : g);
				raw[i++] = (byte) (band ? b + 80 : b);
			}
		}
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(width);
			d.writeInt(height);
			d.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB, deflate, no filter, no interlace
			chunk(out, "IHDR", ihdr.toByteArray());
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(idat);
			z.write(raw);
			z.close();
			chunk(out, "IDAT", idat.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes("US-ASCII");
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}
}
