/*
 * Hosts a FlashPlayer filling a one-column grid and forwards the movie's fscommand calls to the
 * log editor as formatted lines. loadMovie replaces the player with a fresh one of the same size,
 * loads the given URL and clears the log. reloadFlash repeats this for the last URL.
 */
package com.telvidor.flashout.editors.pages;

import com.telvidor.flashout.editors.FlashoutEditor;
import com.telvidor.flashout.editors.flash.FlashPlayer;
import com.telvidor.flashout.editors.flash.FlashPlayerListener;
import com.telvidor.flashout.editors.logeditor.LogPartitionScanner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class SwfPreviewPage extends Composite implements FlashPlayerListener {

	private FlashPlayer flashPlayer;
	private String swfUrl;
	private FlashoutEditor root;

	public SwfPreviewPage(Composite parent, FlashoutEditor root) {
		super(parent, SWT.NONE);
		this.root = root;

		createPlayer();
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		layout.numColumns = 1;

		setLayout(layout);
	}

	public void onReadyStateChange(int newState) {
	}

	public void onProgress(int percentDone) {
	}

	/**
	 * Picks a label and a LogPartitionScanner end marker by the command's suffix, checked in this
	 * order; e.g. a command ending in error_log with args x logs ERROR:, a tab, x, then the error
	 * marker. default_log passes args unchanged, and any other command logs an empty string.
	 */
	public void onFSCommand(String command, String args) {

		StringBuffer sb = new StringBuffer();

		if(command.endsWith("info_log")){
			sb.append("INFO:\t\t");
			sb.append(args);
			sb.append(LogPartitionScanner.INFO_END);
		}else if(command.endsWith("warning_log")){
			sb.append("WARNING:\t");
			sb.append(args);
			sb.append(LogPartitionScanner.WARNING_END);
		}else if(command.endsWith("error_log")){
			sb.append("ERROR:\t");
			sb.append(args);
			sb.append(LogPartitionScanner.ERROR_END);
		}else if(command.endsWith("debug_log")){
			sb.append("DEBUG:\t\t");
			sb.append(args);
			sb.append(LogPartitionScanner.DEBUG_END);
		}else if(command.endsWith("server_in_log")){
			sb.append("INCOMING:\t");
			sb.append(args);
			sb.append(LogPartitionScanner.SERVER_IN_END);
		}else if(command.endsWith("server_out_log")){
			sb.append("SEND:\t\t");
			sb.append(args);
			sb.append(LogPartitionScanner.SERVER_OUT_END);
		}else if(command.endsWith("default_log")) {
			sb.append(args);
		}

		root.getLogsPage().log(sb.toString());
	}

	public void loadMovie(String url) {
		swfUrl = url;
		Point size = flashPlayer.getSize();

		// The old player is disposed and a new one created rather than reused, and its size is
		// read first so the new one matches.
		flashPlayer.dispose();
		createPlayer();
		flashPlayer.setSize(size);
		flashPlayer.loadMovie(0, swfUrl);
		root.getLogsPage().clear();
	}

	public void reloadFlash() {
		// Reloads the last URL given to loadMovie; before any load that field is null.
		loadMovie(swfUrl);
		root.getLogsPage().clear();
	}

	public void dispose() {
		super.dispose();
		// The player is disposed after the composite itself.
		flashPlayer.dispose();
	}

	private void createPlayer() {
		// This page is passed as the listener, so fscommand and state events come back to the
		// methods above.
		flashPlayer = new FlashPlayer(this, SWT.NONE, this);
		GridData gridData =
			new GridData(GridData.FILL_BOTH);
		flashPlayer.setLayoutData(gridData);
		flashPlayer.activate();
	}
}
