/*
 * Multi-page editor over one input file that builds four pages in a fixed order: preview, log text
 * editor, compiler properties and compilation status, at indexes 0 to 3. The log page is the one
 * nested text editor and is opened on this editor's own input, so saving goes through it. The
 * other three pages are composites built in the editor's container. The getters let actions and
 * tests reach each page directly.
 */
package com.telvidor.flashout.editors;

import com.telvidor.flashout.editors.logeditor.LogTextEditor;
import com.telvidor.flashout.editors.pages.CompilationsStatus;
import com.telvidor.flashout.editors.pages.CompilerPropertiesPage;
import com.telvidor.flashout.editors.pages.SwfPreviewPage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

public class FlashoutEditor extends MultiPageEditorPart {

	private SwfPreviewPage swfPreviewPage;
	private LogTextEditor logsPage;
	private CompilerPropertiesPage compilerPropertiesPage;
	private CompilationsStatus compilationStatusPage;

	protected void createPages() {
		setPartName(getEditorInput().getName());

		swfPreviewPage = new SwfPreviewPage(getContainer(), this);
		setPageText(addPage(swfPreviewPage), "Flash");

		logsPage = new LogTextEditor(this);
		try {
			// addPage with an input can throw PartInitException; the error is shown in a dialog
			// and creation carries on with the remaining pages.
			setPageText(addPage(logsPage, getEditorInput()), "Logs");
		} catch (PartInitException e) {
			ErrorDialog.openError(getSite().getShell(), "Error creating the Logs page", null, e.getStatus());
		}

		compilerPropertiesPage = new CompilerPropertiesPage(getContainer(), this);
		setPageText(addPage(compilerPropertiesPage), "Compiler");

		compilationStatusPage = new CompilationsStatus(getContainer(), this);
		setPageText(addPage(compilationStatusPage), "Status");
	}

	/**
	 * Overridden only to make the protected method public, so actions and tests can read the
	 * selected page.
	 */
	public int getActivePage() {
		return super.getActivePage();
	}

	/**
	 * Made public for the same reason; it adds no behaviour of its own.
	 */
	public void setActivePage(int pageIndex) {
		super.setActivePage(pageIndex);
	}

	public LogTextEditor getLogsPage() {
		return logsPage;
	}

	public SwfPreviewPage getSwfPreviewPage() {
		return swfPreviewPage;
	}

	public CompilerPropertiesPage getCompilerPropertiesPage() {
		return compilerPropertiesPage;
	}

	public CompilationsStatus getCompilationStatusPage() {
		return compilationStatusPage;
	}

	/**
	 * Saving writes the log page's document back to the editor input's file.
	 */
	public void doSave(IProgressMonitor monitor) {
		logsPage.doSave(monitor);
	}

	public void doSaveAs() {
	}

	/**
	 * Save As is refused, which is why doSaveAs is left empty.
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}
}
