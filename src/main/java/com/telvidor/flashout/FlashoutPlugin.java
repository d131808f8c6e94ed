/*
 * Keeps the most recently constructed plugin instance in a static field; getDefault returns null
 * until one exists.
 */
package com.telvidor.flashout;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class FlashoutPlugin extends AbstractUIPlugin {

	private static FlashoutPlugin plugin;

	public FlashoutPlugin() {
		plugin = this;
	}

	public static FlashoutPlugin getDefault() {
		return plugin;
	}
}
