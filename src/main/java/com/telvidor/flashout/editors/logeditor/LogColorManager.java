/*
 * Caches one SWT Color per RGB value, so repeated requests for a colour share one native colour.
 */
package com.telvidor.flashout.editors.logeditor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class LogColorManager {

	/**
	 * Keyed by RGB, whose equals compares the three components, so equal values built separately
	 * find the same entry.
	 */
	protected Map colorTable = new HashMap(10);

	public Color getColor(RGB rgb) {
		Color color = (Color) colorTable.get(rgb);
		if (color == null) {
			// Display.getCurrent is null off the UI thread, so this must be called on the UI
			// thread.
			color = new Color(Display.getCurrent(), rgb);
			colorTable.put(rgb, color);
		}
		return color;
	}
}
