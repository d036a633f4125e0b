package com.calretro.pacs.evo.client.list.gui.box.contextmenu;

/**
 * Colour conversions of the colour choosers: hue in degrees from 0 to 360, saturation, value
 * and RGB as floats from 0 to 1, RGB as ints from 0 to 255, and the six-digit hex form RRGGBB.
 */
public class Color {

	/**
	 * hsv (hue in degrees, saturation, value) to rgb.
	 */
	public static void HSVToRGB(float[] hsv, float[] rgb) {
		float h = hsv[0] / 360f - (float) Math.floor(hsv[0] / 360f);
		float s = hsv[1];
		float v = hsv[2];
		float sector = h * 6f;
		int i = (int) Math.floor(sector) % 6;
		float f = sector - (float) Math.floor(sector);
		float p = v * (1f - s);
		float q = v * (1f - s * f);
		float t = v * (1f - s * (1f - f));
		switch (i) {
			case 0: rgb[0] = v; rgb[1] = t; rgb[2] = p; break;
			case 1: rgb[0] = q; rgb[1] = v; rgb[2] = p; break;
			case 2: rgb[0] = p; rgb[1] = v; rgb[2] = t; break;
			case 3: rgb[0] = p; rgb[1] = q; rgb[2] = v; break;
			case 4: rgb[0] = t; rgb[1] = p; rgb[2] = v; break;
			default: rgb[0] = v; rgb[1] = p; rgb[2] = q; break;
		}
	}

	/**
	 * rgb to hsv (hue in degrees, saturation, value).
	 */
	public static void RGBToHSV(float[] rgb, float[] hsv) {
		float r = rgb[0], g = rgb[1], b = rgb[2];
		float max = Math.max(r, Math.max(g, b));
		float min = Math.min(r, Math.min(g, b));
		float delta = max - min;
		float h = 0f;
		if (delta > 0f) {
			if (max == r) {
				h = (g - b) / delta;
			} else if (max == g) {
				h = 2f + (b - r) / delta;
			} else {
				h = 4f + (r - g) / delta;
			}
			h *= 60f;
			if (h < 0f) {
				h += 360f;
			}
		}
		hsv[0] = h;
		hsv[1] = max > 0f ? delta / max : 0f;
		hsv[2] = max;
	}

	public static void toInt(float[] rgb, int[] irgb) {
		for (int i = 0; i < 3; i++) {
			irgb[i] = Math.max(0, Math.min(255, Math.round(rgb[i] * 255f)));
		}
	}

	public static void toFloat(int[] irgb, float[] rgb) {
		for (int i = 0; i < 3; i++) {
			rgb[i] = irgb[i] / 255f;
		}
	}

	/**
	 * The colour as six hex digits, RRGGBB.
	 */
	public static String toHex(int[] irgb) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			String hex = Integer.toHexString(irgb[i] & 0xFF).toUpperCase();
			if (hex.length() < 2) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
