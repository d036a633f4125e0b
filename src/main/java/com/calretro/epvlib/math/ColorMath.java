package com.calretro.epvlib.math;

/**
 * Color conversions between hex strings ("#rrggbb" or "rrggbb"), 0..255 RGB components, the
 * picker's hue/saturation/brightness triple (hue 0..359, the others 0..100) and Vector3f colors
 * with 0..1 components.
 */
public class ColorMath {

	/** Parses "#rrggbb" or "rrggbb"; anything unreadable gives black. */
	public static int[] getRGB(String hex) {
		int[] rgb = new int[3];
		if (hex == null)
			return rgb;
		String h = hex.trim();
		if (h.startsWith("#"))
			h = h.substring(1);
		if (h.length() < 6)
			return rgb;
		try {
			for (int i = 0; i < 3; i++)
				rgb[i] = Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		} catch (NumberFormatException e) {
			return new int[3];
		}
		return rgb;
	}

	/** Hex digits without the leading "#", e.g. "ff5500". */
	public static String rgb2hex(int r, int g, int b) {
		return hex2(r) + hex2(g) + hex2(b);
	}

	/** A CSS color "#rrggbb" for a color with 0..1 components. */
	public static String HEX_COLOR(Vector3f c) {
		return "#" + rgb2hex(Math.round(c.x * 255), Math.round(c.y * 255), Math.round(c.z * 255));
	}

	/** {hue 0..359, saturation 0..100, brightness 0..100} of 0..255 components. */
	public static int[] rgb2hsl(int[] rgb) {
		float r = rgb[0] / 255f, g = rgb[1] / 255f, b = rgb[2] / 255f;
		float max = Math.max(r, Math.max(g, b));
		float min = Math.min(r, Math.min(g, b));
		float d = max - min;
		float h = 0;
		if (d > 0) {
			if (max == r)
				h = 60 * (((g - b) / d) % 6);
			else if (max == g)
				h = 60 * ((b - r) / d + 2);
			else
				h = 60 * ((r - g) / d + 4);
		}
		if (h < 0)
			h += 360;
		float s = max == 0 ? 0 : d / max;
		return new int[] { Math.round(h) % 360, Math.round(s * 100), Math.round(max * 100) };
	}

	/** Hex digits of a hue (degrees), saturation and brightness (0..100) triple. */
	public static String hsl2hex(int hue, int sat, int bright) {
		float h = ((hue % 360) + 360) % 360 / 60f;
		float v = bright / 100f;
		float c = v * sat / 100f;
		float x = c * (1 - Math.abs(h % 2 - 1));
		float r = 0, g = 0, b = 0;
		switch ((int) h) {
		case 0: r = c; g = x; break;
		case 1: r = x; g = c; break;
		case 2: g = c; b = x; break;
		case 3: g = x; b = c; break;
		case 4: r = x; b = c; break;
		default: r = c; b = x; break;
		}
		float m = v - c;
		return rgb2hex(Math.round((r + m) * 255), Math.round((g + m) * 255), Math.round((b + m) * 255));
	}

	private static String hex2(int v) {
		v = Math.max(0, Math.min(255, v));
		String s = Integer.toHexString(v);
		return s.length() < 2 ? "0" + s : s;
	}
}
