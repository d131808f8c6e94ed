/*
 * Runs the mtasc compiler and shows its result on a page of the FlashoutEditor. compile remembers
 * the current page, switches to page index 3, shows a placeholder and queues startAsync on the
 * display thread. startAsync builds the command line from two preference values and the given
 * parameters, starts the process, and a background thread reads its error stream to the end before
 * posting the output back to the display thread. Empty error output counts as success: the SWF
 * preview reloads and the editor returns to page 1 if that was active, else page 0.
 */
package com.telvidor.flashout.editors.pages;

import com.telvidor.flashout.FlashoutPlugin;
import com.telvidor.flashout.editors.FlashoutEditor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.Workbench;

public class CompilationsStatus extends Composite{

	StyledText textField;
	private FlashoutEditor root;
	private IPreferenceStore preferenceStore = FlashoutPlugin.getDefault().getPreferenceStore();
	private String compillerString;
	/**
	 * Page active before compile switched away, read by the completion runnable to choose where to
	 * return.
	 */
	private int activePage;

	public CompilationsStatus(Composite parent, FlashoutEditor root) {
		super(parent, SWT.NONE);
		this.root = root;
		textField = new StyledText(this,SWT.NONE);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		gridData.horizontalSpan = 3;
		textField.setLayoutData(gridData);
		textField.setWordWrap(true);
		FillLayout l = new FillLayout();
		l.spacing = 10;
		setLayout(l);
	}

	public void compile(String compillerString){
		activePage = root.getActivePage();
		root.setActivePage(3);
		textField.setText("compiling..........");
		this.compillerString = compillerString;

		 Display.getDefault().asyncExec(new Runnable(){
			 public void run(){
				 startAsync();
			 }
		 });
	}

	protected void startAsync() {
		// Nothing runs when the log editor has no project, and the placeholder text stays.
		if(root.getLogsPage().getProject() == null)
			return;

		 Workbench.getInstance().getActiveWorkbenchWindow().getActivePage();

		 Process p;
		try {
			String mtascLocation = "\"" + preferenceStore.getString("MTASC_LOCATION") + "\"";
			String classPathLocation = " -cp \"" + preferenceStore.getString("actionScriptPath") + "\"";

			String cmdline = mtascLocation + " " + compillerString + " " + classPathLocation;
			// Every backslash becomes a forward slash before splitting, in paths and parameters
			// alike.
			cmdline = cmdline.replaceAll("\\\\", "/");

			final StringBuffer out = new StringBuffer("");
			ArrayList args = new ArrayList();
			// A quoted run becomes one argument without its quotes, and anything else splits on
			// whitespace; e.g. "C:/a b/mtasc.exe" -swf "o.swf" gives C:/a b/mtasc.exe, -swf and
			// o.swf.
			Matcher m = Pattern.compile("\"([^\"]*)\"|[^\\s\"]+").matcher(cmdline);
			while (m.find())
				args.add(m.group(1) != null ? m.group(1) : m.group());
			p = Runtime.getRuntime().exec((String[]) args.toArray(new String[0]));

			final String command = cmdline;
			final BufferedReader input = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			// mtasc is read to its end off the UI thread, and the result shown back on it
			new Thread(new Runnable(){
				public void run(){
					try {
						String line;
						while ((line = input.readLine()) != null) {
							out.append(line + "\n");
						}
						input.close();
					} catch (IOException err) {
						out.append(err.getMessage() + "\n");
					}
					Display.getDefault().asyncExec(new Runnable(){
						public void run(){
							// The page may be closed before the process ends, and a disposed
							// widget is left alone.
							if(textField.isDisposed())
								return;
							String result = out.toString();

							if(result.equals("")){
								result = "\r..... compilation complete!";
								root.getSwfPreviewPage().reloadFlash();
								if(activePage == 1)
									root.setActivePage(1);
								else
									root.setActivePage(0);
							}
							textField.setText(command + "\r\r\r" + result);
							// The offset counts from the start of the shown text, which begins
							// with the command; on success out is empty, so the caret goes to 0.
							textField.setCaretOffset(out.length());
						}
					});
				}
			}).start();

		} catch (Exception err) {
			// Reached when building the command or starting the process throws, and the message
			// points the user to the compiler path preference.
			textField.setText("\r Could not start mtasc. Check path to mtasc.exe in flashoutput mtasc Preferences!" +
					"\r\rException:" + err.getMessage() +  "\r");
		}
	}

}
