package com.telvidor.flashout.editors.flash;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Stand-in for the Flash Player: the real one embeds the Flash Player ActiveX
 * control, which runs on Windows only. This one shows which movie is loaded;
 * it plays nothing and sends no FSCommands to its listener.
 */
public class FlashPlayer extends Composite {

	private Label label;

	public FlashPlayer(Composite parent, int style, FlashPlayerListener listener) {
		super(parent, style);
		setLayout(new FillLayout());
		label = new Label(this, SWT.CENTER);
		label.setText("Flash Player stand-in: no movie loaded");
	}

	public void activate() {
	}

	public void loadMovie(int layer, String url) {
		label.setText("Flash Player stand-in, movie: " + url);
	}
}
