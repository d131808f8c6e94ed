package com.telvidor.flashout.tests;

import static org.junit.Assert.*;

import com.telvidor.flashout.editors.FlashoutEditor;
import com.telvidor.flashout.editors.logeditor.LogPartitionScanner;
import com.telvidor.flashout.editors.pages.SwfPreviewPage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FlashoutEditorTest {

	protected IProject project;
	protected IFile file;
	protected FlashoutEditor editor;

	@Before
	public void setUp() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("p");
		if (!project.exists())
			project.create(null);
		project.open(null);
		file = write("a.flashout", "");
		editor = open();
	}

	@After
	public void tearDown() {
		flush();
		page().closeAllEditors(false);
	}

	protected IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	protected FlashoutEditor open() throws Exception {
		return (FlashoutEditor) IDE.openEditor(page(), file);
	}

	protected IFile write(String name, String text) throws Exception {
		IFile f = project.getFile(name);
		InputStream in = new ByteArrayInputStream(text.getBytes());
		if (f.exists())
			f.setContents(in, true, false, null);
		else
			f.create(in, true, null);
		return f;
	}

	protected static void flush() {
		while (Display.getCurrent().readAndDispatch());
	}

	private IDocument document() {
		return editor.getLogsPage().getDocumentProvider().getDocument(editor.getEditorInput());
	}

	@Test
	public void opensWithFourPagesInOrder() {
		String[] names = { "Flash", "Logs", "Compiler", "Status" };
		Object[] pages = { editor.getSwfPreviewPage(), editor.getLogsPage(), editor.getCompilerPropertiesPage(), editor.getCompilationStatusPage() };
		CTabFolder folder = (CTabFolder) editor.getSwfPreviewPage().getParent();
		assertEquals(4, folder.getItemCount());
		for (int i = 0; i < 4; i++) {
			editor.setActivePage(i);
			assertEquals(names[i], folder.getItem(i).getText());
			assertSame(pages[i], editor.getSelectedPage());
		}
	}

	@Test
	public void logsEachKindInItsOwnPartitionAndColour() {
		SwfPreviewPage preview = editor.getSwfPreviewPage();
		preview.onFSCommand("flashout.info_log", "started");
		preview.onFSCommand("flashout.error_log", "broken\nline");
		preview.onFSCommand("flashout.default_log", "plain");
		IDocument document = document();
		String text = document.get();
		int info = text.indexOf("INFO:\t\tstarted");
		int error = text.indexOf("ERROR:\tbroken\nline");
		int plain = text.indexOf("plain");
		assertTrue(info >= 0 && error > info && plain > error);
		assertEquals(LogPartitionScanner.LOG_INFO, document.getDocumentPartitioner().getContentType(info + 3));
		assertEquals(LogPartitionScanner.LOG_ERROR, document.getDocumentPartitioner().getContentType(text.indexOf("line")));
		assertEquals(IDocument.DEFAULT_CONTENT_TYPE, document.getDocumentPartitioner().getContentType(plain));

		StyledText widget = (StyledText) editor.getLogsPage().getAdapter(Control.class);
		assertNotNull(widget.getStyleRangeAtOffset(info).foreground);
		assertFalse(widget.getStyleRangeAtOffset(info).foreground.equals(widget.getStyleRangeAtOffset(error).foreground));
		flush();
		assertEquals(text.lastIndexOf('\r') + 1, widget.getCaretOffset());

		preview.loadMovie("movie.swf");
		assertEquals("", document.get());
	}

	@Test
	public void savingWritesTheLogIntoTheFile() throws Exception {
		editor.getSwfPreviewPage().onFSCommand("flashout.warning_log", "saved");
		assertTrue(editor.isDirty());
		editor.doSave(null);
		assertFalse(editor.isDirty());
		String text = new String(file.readAllBytes(), file.getCharset());
		assertEquals(document().get(), text);
		assertTrue(text.indexOf("WARNING:\tsaved") > 0);
	}
}
