/*
 * Startup hook that runs both UI test classes on the display thread once the workbench starts. It
 * then prints each failure's header and trace, followed by a pass and fail count. Finally it exits
 * the process with status 0 if nothing failed and 1 otherwise.
 */
package com.telvidor.flashout.tests;

import java.util.Iterator;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class TestRunner implements IStartup {

	public void earlyStartup() {
		// A one-element array lets the anonymous Runnable hand back the result, since it can only
		// capture final locals.
		final Result[] result = new Result[1];
		// earlyStartup is called off the UI thread, so syncExec runs the tests on it and waits for
		// them to finish.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				result[0] = JUnitCore.runClasses(new Class[] { FlashoutEditorTest.class, CompileTest.class });
			}
		});
		for (Iterator iter = result[0].getFailures().iterator(); iter.hasNext();) {
			Failure failure = (Failure) iter.next();
			System.out.println(failure.getTestHeader() + ": " + failure.getTrace());
		}
		int failed = result[0].getFailureCount();
		System.out.println((result[0].getRunCount() - failed) + " passed, " + failed + " failed");
		// System.exit stops the whole platform process straight away, without a workbench
		// shutdown.
		System.exit(failed == 0 ? 0 : 1);
	}
}
