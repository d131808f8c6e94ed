/*
 * Base for the UI tests. Before each test it opens project "p" and creates an empty file named
 * after the test method with the .flashout extension. It then opens that file in the workbench
 * editor registered for it, which the tests cast to FlashoutEditor. After each test it runs
 * pending events and closes all editors without saving.
 */
package com.telvidor.flashout.tests;

import com.telvidor.flashout.editors.FlashoutEditor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;

public abstract class FlashoutTestCase {

	@Rule
	public TestName name = new TestName();

	protected IProject project;
	protected IFile file;
	protected FlashoutEditor editor;

	@Before
	public void setUp() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("p");
		// The project stays between tests, so it is created only the first time.
		if (!project.exists())
			project.create(null);
		project.open(null);
		// Naming the file after the test method gives each test its own file.
		file = write(name.getMethodName() + ".flashout", "");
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
		// The cast throws if .flashout files open in some other editor.
		return (FlashoutEditor) IDE.openEditor(page(), file);
	}

	protected IFile write(String name, String text) throws Exception {
		IFile f = project.getFile(name);
		InputStream in = new ByteArrayInputStream(text.getBytes());
		// An existing file is overwritten, so a file with a reused name starts empty again.
		if (f.exists())
			f.setContents(in, true, false, null);
		else
			f.create(in, true, null);
		return f;
	}

	/**
	 * readAndDispatch returns false once no event is waiting, which ends the loop; it must run on
	 * the UI thread, where getCurrent is not null.
	 */
	protected static void flush() {
		while (Display.getCurrent().readAndDispatch());
	}
}
