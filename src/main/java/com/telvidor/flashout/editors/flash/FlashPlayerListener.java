/*
 * Callbacks a movie player sends its owner: ready-state changes, load progress in percent and
 * FSCommand messages.
 */
package com.telvidor.flashout.editors.flash;

public interface FlashPlayerListener {

	public void onReadyStateChange(int newState);

	public void onProgress(int percentDone);

	public void onFSCommand(String command, String args);
}
