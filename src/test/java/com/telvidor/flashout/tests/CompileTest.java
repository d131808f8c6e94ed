/*
 * UI tests for compiling from the editor. They fill the Compiler page's text fields and check
 * boxes by position, run the toolbar's compile action, and pump events until the Status page no
 * longer reads "compiling". Each test gets a .classpath naming two source folders, an empty
 * Main.as under src/pkg, and preferences pointing at stubs/mtasc in the working directory and at
 * the project folder as the core classes path. The checks cover the status text, the argument
 * preview, which page the editor ends on and the settings kept after reopening.
 */
package com.telvidor.flashout.tests;

import static org.junit.Assert.*;

import com.telvidor.flashout.FlashoutPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Before;
import org.junit.Test;

public class CompileTest extends FlashoutTestCase {

	// text fields: swf, main class, exclude file, additional params, custom params
	// check boxes: -msvc, -keep, -strict, -separate, -mx, -exclude, custom
	private IPreferenceStore store = FlashoutPlugin.getDefault().getPreferenceStore();
	/**
	 * Absolute project folder, set before each test; the expected argument strings embed it.
	 */
	private String dir;

	@Before
	public void setUpProject() throws Exception {
		dir = project.getLocation().toString();
		// Two source entries, "." and "src"; the expected preview gives a -cp for the project
		// folder and one for its src folder, and makes -main relative to src.
		write(".classpath", "<classpath><AS2Classpath type=\"source\">.</AS2Classpath><AS2Classpath type=\"source\">src</AS2Classpath></classpath>");
		new File(dir + "/src/pkg").mkdirs();
		new File(dir + "/src/pkg/Main.as").createNewFile();
		// compilesAndReturnsToThePageItStartedOn expects the status to begin with this absolute
		// path in quotes.
		store.setValue("MTASC_LOCATION", new File("stubs/mtasc").getAbsolutePath());
		store.setValue("actionScriptPath", dir);
	}

	/**
	 * Returns the index-th direct child of the Compiler page that has the given class, in child
	 * order; for Button only check boxes count, so push buttons don't shift the indexes listed
	 * above. Too large an index makes ArrayList.get throw.
	 */
	private Control field(Class type, int index) {
		ArrayList found = new ArrayList();
		Control[] children = editor.getCompilerPropertiesPage().getChildren();
		for (int i = 0; i < children.length; i++)
			if (type.isInstance(children[i]) && (type != Button.class || (children[i].getStyle() & SWT.CHECK) != 0))
				found.add(children[i]);
		return (Control) found.get(index);
	}

	private void type(int index, String value) {
		Text text = (Text) field(Text.class, index);
		text.setText(value);
		// setText alone does not send key or focus events, so KeyUp and FocusOut are fired by hand
		// to run any listener for either one.
		text.notifyListeners(SWT.KeyUp, new Event());
		text.notifyListeners(SWT.FocusOut, new Event());
	}

	private void tick(int index, boolean on) {
		Button box = (Button) field(Button.class, index);
		box.setSelection(on);
		// setSelection sends no Selection event, so one is fired to run the page's handler as a
		// click would.
		box.notifyListeners(SWT.Selection, new Event());
	}

	private String preview() {
		Control[] children = editor.getCompilerPropertiesPage().getChildren();
		// Assumes the page's last child is the Label that shows the argument string.
		return ((Label) children[children.length - 1]).getText();
	}

	private String status() {
		// Assumes the Status page's first child is the StyledText holding the compile output.
		return ((StyledText) editor.getCompilationStatusPage().getChildren()[0]).getText();
	}

	private String compile() {
		// Looks the action up on the editor's toolbar by id and runs it as a toolbar click would;
		// if the id is absent, find returns null and this throws.
		ActionContributionItem item = (ActionContributionItem) editor.getEditorSite().getActionBars().getToolBarManager().find("com.telvidor.flashout.actions.CompileAction");
		item.getAction().run();
		return finish();
	}

	/**
	 * The do-while runs events at least once before the first check; the loop has no time limit,
	 * so a compile that never ends keeps the test waiting.
	 */
	private String finish() {
		do
			flush();
		while (status().startsWith("compiling"));
		return status();
	}

	@Test
	public void compilesAndReturnsToThePageItStartedOn() {
		File swf = new File(dir, "out.swf");
		type(0, swf.getPath());
		type(1, dir + "/src/pkg/Main.as");
		editor.setActivePage(1);
		// Puts a line in the log first, so the empty-document check below shows that compiling
		// clears the log.
		editor.getSwfPreviewPage().onFSCommand("flashout.info_log", "before the compile");
		String status = compile();
		// The status opens with the quoted compiler path, then two spaces and -swf.
		assertTrue(status, status.startsWith("\"" + store.getString("MTASC_LOCATION") + "\"  -swf"));
		assertTrue(status, status.endsWith("..... compilation complete!"));
		assertTrue(swf.length() > 0);
		assertEquals("", editor.getLogsPage().getDocumentProvider().getDocument(editor.getEditorInput()).get());
		// Started on page 1 (Logs), the editor is back on page 1 after compiling.
		assertEquals(1, editor.getActivePage());
		editor.setActivePage(2);
		compile();
		// Started on page 2 (Compiler), the editor instead ends on page 0.
		assertEquals(0, editor.getActivePage());
	}

	@Test
	public void editorKeepsWorkingWhileMtascRuns() throws Exception {
		// mtasc writes into a pipe that is read once the editor is seen responding, or after ten seconds
		final File swf = new File(dir, "pipe.swf");
		// mkfifo turns the output path into a named pipe, so the compiler's write to it blocks
		// until the reader opens it; this needs a system that has mkfifo.
		Runtime.getRuntime().exec(new String[] {"mkfifo", swf.getPath()}).waitFor();
		type(0, swf.getPath());
		// Opens the pipe after ten seconds, or sooner once interrupted, since the interrupt ends
		// the sleep and falls through to the read.
		Thread reader = new Thread() {
			public void run() {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
				}
				try {
					new FileInputStream(swf).readAllBytes();
				} catch (Exception e) {
				}
			}
		};
		reader.start();
		// Compiles through the page directly rather than the toolbar action.
		editor.getCompilerPropertiesPage().compile();
		flush();
		// One round of events later the status still reads "compiling" with dots while the
		// compiler is blocked, which shows the UI thread is not waiting on the process.
		assertEquals("compiling..........", status());
		// Wakes the reader early so the pipe drains and finish can return.
		reader.interrupt();
		assertTrue(finish().endsWith("..... compilation complete!"));
	}

	@Test
	public void showsMtascErrorsAndWhenItCannotStart() {
		type(0, dir + "/out.swf");
		// A main class outside every -cp folder makes the compiler print an error, which becomes
		// the end of the status text.
		type(1, "/elsewhere/Main.as");
		assertTrue(compile().endsWith("elsewhere/Main.as: class not found in any -cp folder\n"));
		// After a failed compile the editor is left on the Status page, index 3.
		assertEquals(3, editor.getActivePage());
		store.setValue("MTASC_LOCATION", "/nowhere/mtasc");
		// A compiler path that does not exist makes the start fail, and the status says so.
		assertTrue(compile().indexOf("Could not start mtasc") >= 0);
	}

	@Test
	public void buildsTheArgumentsFromTheFields() {
		type(0, "o.swf");
		type(1, dir + "/src/pkg/Main.as");
		// Field 3 holds additional parameters, appended last as " -v".
		type(3, "-v");
		// Ticks boxes 0 to 5 (-msvc through -exclude) and leaves box 6, custom, off.
		for (int i = 0; i < 6; i++)
			tick(i, true);
		// dir/src/pkg/Main.as becomes -main "pkg/Main.as"; -exclude is ticked but its text is
		// still empty, so it adds nothing yet.
		assertEquals(" -swf \"o.swf\" -cp \"" + dir + "\"  -cp \"" + dir + "/src\"  -main \"pkg/Main.as\" -msvc  -keep  -strict  -separate  -mx  -v", preview());
		assertTrue(field(Text.class, 2).getEnabled());
		type(2, "x.txt");
		// With a file name, -exclude goes straight after -main and before the flags.
		assertTrue(preview().indexOf("\"pkg/Main.as\" -exclude \"x.txt\" -msvc") > 0);
		// Unticking -exclude disables its field and drops the option, even though the field still
		// holds x.txt.
		tick(5, false);
		assertFalse(field(Text.class, 2).getEnabled());
		assertTrue(preview().indexOf("-exclude") < 0);

		// With custom ticked, the preview is just -swf plus the custom text, which brings its own
		// leading space; the main class field is disabled and the custom field enabled.
		tick(6, true);
		type(4, " -custom");
		assertEquals(" -swf \"o.swf\" -custom", preview());
		assertFalse(field(Text.class, 1).getEnabled());
		assertTrue(field(Text.class, 4).getEnabled());
	}

	@Test
	public void customAndStrictKeepTheirOwnValues() throws Exception {
		// The editor is closed without saving and reopened, yet strict stays ticked and custom
		// stays off, so these settings persist without the editor being saved.
		tick(2, true);
		page().closeAllEditors(false);
		// Reopens the same file and replaces the base class's editor field.
		editor = open();
		assertTrue(((Button) field(Button.class, 2)).getSelection());
		assertFalse(((Button) field(Button.class, 6)).getSelection());
	}

	@Test
	public void preferencePageStoresTheMtascSettings() {
		// Opens the workbench preference dialog on this plugin's page by its id, with no parent
		// shell.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "com.telvidor.flashout.preferences.FlashoutPreferencePage", null, null);
		PreferencePage page = (PreferencePage) dialog.getSelectedPage();
		// Assumes each field editor lays out a label, a text and a button in turn, so indexes 1
		// and 4 are the two text fields.
		Control[] fields = ((Composite) ((Composite) page.getControl()).getChildren()[0]).getChildren();
		((Text) fields[1]).setText("/opt/mtasc");
		((Text) fields[4]).setText("/opt/std");
		// performOk writes the field values into the preference store, which is then checked
		// directly.
		page.performOk();
		dialog.close();
		assertEquals("/opt/mtasc", store.getString("MTASC_LOCATION"));
		assertEquals("/opt/std", store.getString("actionScriptPath"));
	}
}
