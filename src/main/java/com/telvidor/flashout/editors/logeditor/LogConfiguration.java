/*
 * Colours the log editor by giving each partition content type a scanner that returns one fixed
 * colour for the whole partition.
 */
package com.telvidor.flashout.editors.logeditor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.graphics.RGB;

public class LogConfiguration extends SourceViewerConfiguration {

	// colours of plain text, info, warning, error, debug, incoming and sent messages
	private final static RGB[] COLORS = {
		new RGB(0, 0, 0),
		new RGB(0, 0, 200),
		new RGB(230, 120, 0),
		new RGB(200, 0, 0),
		new RGB(128, 128, 128),
		new RGB(0, 140, 0),
		new RGB(140, 0, 160)
	};

	private LogColorManager colorManager;
	private LogTextEditor editor;

	public LogConfiguration(LogColorManager colorManager, LogTextEditor editor) {
		this.colorManager = colorManager;
		this.editor = editor;
	}

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		for (int i = 0; i < COLORS.length; i++) {
			// Index 0 is the default content type and index i is TYPES[i - 1], so COLORS needs
			// exactly one more entry than TYPES, in the same order; for example, i = 3 pairs
			// LOG_ERROR with RGB(200, 0, 0).
			String type = i == 0 ? IDocument.DEFAULT_CONTENT_TYPE : LogPartitionScanner.TYPES[i - 1];
			RuleBasedScanner scanner = new RuleBasedScanner();
			// The scanner has no rules, so every character gets the default token and each
			// partition is drawn in a single colour.
			scanner.setDefaultReturnToken(new Token(new TextAttribute(colorManager.getColor(COLORS[i]))));
			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
			// The same damager-repairer fills both roles, so a change repaints the damaged
			// partition in its own type's colour.
			reconciler.setDamager(dr, type);
			reconciler.setRepairer(dr, type);
		}
		return reconciler;
	}
}
