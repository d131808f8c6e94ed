/*
 * Hosts a text editor used as a log console: initializeEditor installs a LogColorManager, a
 * LogConfiguration that receives this editor, and a LogDocumentProvider. setText, clear and log
 * all write through the document that provider returns for the current input. log appends an entry
 * and then queues a scroll to the end on the SWT display thread. getEditorFile and getProject
 * expose the file behind the input, which the other pages use to find the project.
 */
package com.telvidor.flashout.editors.logeditor;

import com.telvidor.flashout.editors.FlashoutEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.TextEditor;

public class LogTextEditor extends TextEditor  {
	
	private LogColorManager colorManager;
	private FlashoutEditor root;
    /**
     * Set by log and cleared by the queued runnable, so several log calls made before the display
     * thread runs scroll only once: two calls queue two runnables, the first scrolls and clears
     * the flag, and the second sees false and does nothing.
     */
    private boolean needRefeshed = false;
    Job job;
	
	public LogTextEditor(FlashoutEditor root) {
		super();
		this.root = root;
	}
	
	protected void initializeEditor(){
		super.initializeEditor();
		colorManager = new LogColorManager();
		setSourceViewerConfiguration(new LogConfiguration(colorManager, this));
		setDocumentProvider(new LogDocumentProvider());
	}
	
	public void doSave(IProgressMonitor monitor) {
		super.doSave(null);
	}

	public void log(String text) {
		// A log call made before the provider has a document for the input is dropped without
		// error.
		if (getDocument() == null)
			return;

		// Replaces the whole text with a carriage return before each new entry, so on an empty
		// document the text starts with that separator.
		getDocument().set(getDocument().get() + "\r" + text);
        needRefeshed = true;
        
        Display.getDefault().asyncExec(new Runnable() {
        	
        	public void run() {
        		if(needRefeshed)
        			toEndText();
        		needRefeshed = false;
			}
		});
	}
	
	public void toEndText() {
		StyledText textWidget = getSourceViewer().getTextWidget();
		// Moves the caret to the end of the text, then back to the start of that last line.
		textWidget.invokeAction(ST.TEXT_END);
		textWidget.invokeAction(ST.LINE_START);
	}
	

    public void clear(){
    	setText("");
    }
        
    public void scrollDown(){
    	
    }
    
	public void setText(String text) {
		if (getDocument() != null)
			getDocument().set(text);
	}
	
	private IDocument getDocument() {
		IDocument document = getDocumentProvider().getDocument(
				getEditorInput());
		System.out.println(document);
		return document;
	}
	
	public IFile getEditorFile() {		
		// Returns null while the editor has no input yet.
		if(getEditorInput() != null) {
			IFileEditorInput editorInput = (IFileEditorInput)getEditorInput();
			if(editorInput != null)	{
				return editorInput.getFile();
			}
		}
		return null;		
	}
	
	public IProject getProject(){
		IFile file = getEditorFile();
		if(file != null)
			return file.getProject();
				
		return null;
	}

    public static class RefreshJob extends Job {
        final LogTextEditor editor;

        public RefreshJob(LogTextEditor editor, String name) {
             super(name);
             this.editor = editor;
        }

        public IStatus run(IProgressMonitor monitor) {
              return Status.OK_STATUS;
        }
      }

}
