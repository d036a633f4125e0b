package com.calretro.epvlib.annotation;

import com.calretro.epvlib.erbase.ERArray;
import com.calretro.epvlib.math.Vector3f;
import com.calretro.epvlib.view.ERMobileView;
import com.calretro.epvlib.view.ERTileView;

/**
 * Turns one stored annotation line into an annotation object. A line starts with its type
 * (ruler, pointer, angle, cobangle, oval, houns, free, text), followed by the annotation's points
 * in the order the annotation keeps them (an ellipse: its nine control points, its outline, its
 * label anchor), each as x and y image pixel coordinates, separated by blanks or commas; the words
 * after the numbers are the label of a text annotation. The points go in as voxel coordinates, which the annotation turns
 * into world coordinates when it is first drawn. An unknown type or a line without a point gives
 * null.
 */
public class AnnotationParser {

	public static AnnotationBase parseAnnotation(ERMobileView host, ERTileView tile, String line) {
		if (line == null)
			return null;
		String[] tokens = line.trim().split("[\\s,;]+");
		if (tokens.length < 3)
			return null;
		AnnotationBase a = create(tokens[0].toLowerCase(), host, tile);
		if (a == null)
			return null;

		ERArray<Vector3f> points = new ERArray<Vector3f>();
		int i = 1;
		for (; i + 1 < tokens.length; i += 2) {
			Float x = number(tokens[i]);
			Float y = number(tokens[i + 1]);
			if (x == null || y == null)
				break;
			points.add(new Vector3f(x, y, 0));
		}
		if (points.size() == 0)
			return null;
		a.setWorldData(points);

		if (a instanceof AnnotationText && i < tokens.length) {
			StringBuilder label = new StringBuilder();
			for (int j = i; j < tokens.length; j++)
				label.append(j > i ? " " : "").append(tokens[j]);
			a.setLabel(label.toString());
		}
		return a;
	}

	private static AnnotationBase create(String type, ERMobileView host, ERTileView tile) {
		if (type.equals("ruler"))
			return new AnnotationRuler(host, tile);
		if (type.equals("pointer"))
			return new AnnotationArrow(host, tile);
		if (type.equals("angle") || type.equals("cobangle"))
			return new AnnotationCoban(host, tile);
		if (type.equals("oval"))
			return new AnnotationEllipseArea(host, tile);
		if (type.equals("houns"))
			return new AnnotationEllipseLight(host, tile);
		if (type.equals("free"))
			return new AnnotationArea(host, tile);
		if (type.equals("text"))
			return new AnnotationText(host, tile);
		return null;
	}

	private static Float number(String s) {
		try {
			return Float.valueOf(Float.parseFloat(s));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
