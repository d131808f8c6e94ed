/*
 * Editor action that asks the active editor's compiler properties page to compile.
 */
package com.telvidor.flashout.actions;

import com.telvidor.flashout.editors.FlashoutEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class CompileAction implements IEditorActionDelegate {

	private FlashoutEditor editor;

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// A null target leaves editor null, so run does nothing; any other editor type makes the
		// cast throw ClassCastException.
		editor = (FlashoutEditor) targetEditor;
	}

	public void run(IAction action) {
		if (editor != null)
			editor.getCompilerPropertiesPage().compile();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
