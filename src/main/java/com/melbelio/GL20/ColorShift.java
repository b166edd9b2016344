package com.melbelio.GL20;

/**
 * A colour that walks round the hues. shift(n) turns the hue by n degrees and keeps the
 * saturation and brightness of the starting colour; red, green and blue stay within 0..1.
 */
public class ColorShift {
	public float red, green, blue;
	private float hue, saturation, value;

	public ColorShift(float r, float g, float b) {
		red = r;
		green = g;
		blue = b;
		float max = Math.max(r, Math.max(g, b));
		float min = Math.min(r, Math.min(g, b));
		value = max;
		saturation = max > 0 ? (max - min) / max : 0;
		if (max == min) hue = 0;
		else if (max == r) hue = 60 * (g - b) / (max - min);
		else if (max == g) hue = 60 * (b - r) / (max - min) + 120;
		else hue = 60 * (r - g) / (max - min) + 240;
	}

	public void shift(float n) {
		hue = (hue + n) % 360;
		if (hue < 0) hue += 360;
		float c = value * saturation;
		float x = c * (1 - Math.abs((hue / 60) % 2 - 1));
		float m = value - c;
		int sector = (int) (hue / 60);
		float r = 0, g = 0, b = 0;
		switch (sector) {
			case 0: r = c; g = x; break;
			case 1: r = x; g = c; break;
			case 2: g = c; b = x; break;
			case 3: g = x; b = c; break;
			case 4: r = x; b = c; break;
			default: r = c; b = x; break;
		}
		red = r + m;
		green = g + m;
		blue = b + m;
	}
}
