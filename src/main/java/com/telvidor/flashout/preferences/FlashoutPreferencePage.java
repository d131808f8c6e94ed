/*
 * Preference page with two field editors that save the compiler program's path and the core
 * classes folder into the plugin's preference store.
 */
package com.telvidor.flashout.preferences;

import com.telvidor.flashout.FlashoutPlugin;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class FlashoutPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public FlashoutPreferencePage() {
		super(GRID);
		// Needs the plugin instance to exist already; getDefault returns null before it is
		// constructed.
		setPreferenceStore(FlashoutPlugin.getDefault().getPreferenceStore());
	}

	public void createFieldEditors() {
		// The keys must match the ones readers use; the tests read MTASC_LOCATION and
		// actionScriptPath from the same store.
		addField(new FileFieldEditor("MTASC_LOCATION", "&mtasc program:", getFieldEditorParent()));
		addField(new DirectoryFieldEditor("actionScriptPath", "&ActionScript core classes:", getFieldEditorParent()));
	}

	public void init(IWorkbench workbench) {
	}
}
