/*
 * UI tests for the editor's page order, its coloured log and saving the log. Log text is produced
 * by sending FSCommands to the preview page. It is then checked through the log page's document,
 * its partitioner and the text widget.
 */
package com.telvidor.flashout.tests;

import static org.junit.Assert.*;

import com.telvidor.flashout.editors.logeditor.LogPartitionScanner;
import com.telvidor.flashout.editors.pages.SwfPreviewPage;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.junit.Test;

public class FlashoutEditorTest extends FlashoutTestCase {

	private IDocument document() {
		// The log document the log page's provider holds for this editor's input.
		return editor.getLogsPage().getDocumentProvider().getDocument(editor.getEditorInput());
	}

	@Test
	public void opensWithFourPagesInOrder() {
		String[] names = { "Flash", "Logs", "Compiler", "Status" };
		Object[] pages = { editor.getSwfPreviewPage(), editor.getLogsPage(), editor.getCompilerPropertiesPage(), editor.getCompilationStatusPage() };
		// All four pages sit in one CTabFolder, reached through the preview page's parent.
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
		// Labels are padded with tabs: "INFO:" is followed by two tabs and "ERROR:" by one.
		int info = text.indexOf("INFO:\t\tstarted");
		int error = text.indexOf("ERROR:\tbroken\nline");
		int plain = text.indexOf("plain");
		assertTrue(info >= 0 && error > info && plain > error);
		// info + 3 falls inside the "INFO:" label, which belongs to the partition with the
		// message.
		assertEquals(LogPartitionScanner.LOG_INFO, document.getDocumentPartitioner().getContentType(info + 3));
		// The second line of the error message is still in the error partition.
		assertEquals(LogPartitionScanner.LOG_ERROR, document.getDocumentPartitioner().getContentType(text.indexOf("line")));
		// A default_log command adds text with no label, so it keeps the default content type.
		assertEquals(IDocument.DEFAULT_CONTENT_TYPE, document.getDocumentPartitioner().getContentType(plain));

		StyledText widget = (StyledText) editor.getLogsPage().getAdapter(Control.class);
		assertNotNull(widget.getStyleRangeAtOffset(info).foreground);
		// Info and error text are painted in different colours.
		assertFalse(widget.getStyleRangeAtOffset(info).foreground.equals(widget.getStyleRangeAtOffset(error).foreground));
		flush();
		// After pending events run, the caret sits just after the last carriage return in the log
		// text.
		assertEquals(text.lastIndexOf('\r') + 1, widget.getCaretOffset());

		preview.loadMovie("movie.swf");
		// Loading a movie empties the log.
		assertEquals("", document.get());
	}

	@Test
	public void savingWritesTheLogIntoTheFile() throws Exception {
		editor.getSwfPreviewPage().onFSCommand("flashout.warning_log", "saved");
		// Logging changes the document, so the editor becomes dirty until doSave writes it out.
		assertTrue(editor.isDirty());
		editor.doSave(null);
		assertFalse(editor.isDirty());
		// Decoded with the file's own charset so the text can be compared with the document.
		String text = new String(file.readAllBytes(), file.getCharset());
		assertEquals(document().get(), text);
		assertTrue(text.indexOf("WARNING:\tsaved") > 0);
	}
}
