/*
 * Drives workbench wizards by code. The constructor finds a new-wizard by id and opens it in a
 * non-blocking dialog, and each later action that changes widgets calls spin so that pending UI
 * events run before the test looks again. Text fields are found by position and buttons by label,
 * both by walking the SWT widget tree. Static helpers close a dialog later by its title, copy the
 * sample trace out of the wizard bundle and deserialize a trace file, and all of it must run on
 * the UI thread.
 */
package com.evvelix.tests.wizard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;

/**
 * Opens a wizard of File > New by its id in a non-blocking WizardDialog and works it through its
 * widgets, as a user would.
 */
class WizardDriver {

	/**
	 * Joined with the short id given to the constructor; for example, merge becomes
	 * com.evvelix.inst.wizard.merge.
	 */
	static final String PREFIX = "com.evvelix.inst.wizard.";

	final WizardDialog dialog;

	WizardDriver(String wizardId) throws Exception {
		IWorkbench workbench = PlatformUI.getWorkbench();
		// findWizard returns null for an unknown id, so an unregistered id fails here with
		// NullPointerException.
		IWorkbenchWizard wizard = workbench.getNewWizardRegistry().findWizard(PREFIX + wizardId).createWizard();
		wizard.init(workbench, StructuredSelection.EMPTY);
		dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
		// Without this, open would run its own event loop until the dialog closed, and the test
		// could not go on.
		dialog.setBlockOnOpen(false);
		dialog.open();
		spin();
	}

	static void spin() {
		Display display = Display.getCurrent();
		// Dispatches until the queue is empty and then returns; events posted later, such as timer
		// runs, wait for the next spin.
		while (display.readAndDispatch()) {
		}
	}

	IWizardPage page() {
		return dialog.getCurrentPage();
	}

	/** The text fields of the current page, in layout order. */
	List<Text> texts() {
		List<Text> texts = new ArrayList<Text>();
		// Depth-first in child order at each level; the indexes that type uses follow this order.
		collect((Composite) page().getControl(), texts);
		return texts;
	}

	private static void collect(Composite parent, List<Text> texts) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Text) {
				texts.add((Text) child);
			} else if (child instanceof Composite) {
				collect((Composite) child, texts);
			}
		}
	}

	/**
	 * values[i] goes into the i-th text field, and null leaves that field alone. More values than
	 * fields throws IndexOutOfBoundsException.
	 */
	void type(String... values) {
		List<Text> texts = texts();
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				texts.get(i).setText(values[i]);
			}
		}
		spin();
	}

	Button button(String label) {
		return find(dialog.getShell(), label);
	}

	/**
	 * Depth-first search from the dialog shell. The first button whose text equals label is
	 * returned, or null when none matches.
	 */
	private static Button find(Composite parent, String label) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && label.equals(((Button) child).getText())) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button button = find((Composite) child, label);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	boolean canFinish() {
		// Throws NullPointerException when the dialog has no Finish button.
		return button(IDialogConstants.FINISH_LABEL).isEnabled();
	}

	void press(String label) {
		Button button = button(label);
		assertTrue(label, button.isEnabled());
		// notifyListeners does not change a check box, so the selection is flipped first, as a
		// click would, before the Selection listeners run.
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, new Event());
		spin();
	}

	/** Presses Finish; true when the wizard closed. */
	boolean finish() {
		press(IDialogConstants.FINISH_LABEL);
		// A successful Finish disposes the dialog shell; a shell still alive means the wizard did
		// not finish.
		return dialog.getShell() == null || dialog.getShell().isDisposed();
	}

	void cancel() {
		dialog.close();
		spin();
	}

	/** Closes the next dialog titled title that opens within 10 s; its messages go to seen. */
	static void answer(final String title, final List<String> seen) {
		final Display display = Display.getCurrent();
		// Polls every 100 ms for up to 100 tries, about 10 s. Timer runs fire only while the UI
		// thread dispatches events, for example inside spin or a modal dialog's loop. Only the
		// title is added to seen, not the dialog's text.
		display.timerExec(100, new Runnable() {
			int tries = 100;

			public void run() {
				for (Shell shell : display.getShells()) {
					if (title.equals(shell.getText()) && shell.isVisible()) {
						seen.add(title);
						shell.close();
						return;
					}
				}
				if (--tries > 0) {
					display.timerExec(100, this);
				}
			}
		});
	}

	/** A copy of the wizard plug-in's sample trace file in dir. */
	static File sample(File dir, String name) throws Exception {
		// toFileURL gives a file-system location even when the bundle is a jar, so the entry can
		// be copied with java.nio.
		URL url = FileLocator.toFileURL(Platform.getBundle("com.evvelix.inst.wizard").getEntry("samples/Alfresco_Login.ser"));
		Path target = new File(dir, name).toPath();
		// Overwrites any earlier file of the same name in dir.
		Files.copy(new File(url.getPath()).toPath(), target, StandardCopyOption.REPLACE_EXISTING);
		return target.toFile();
	}

	static List<?> read(File traceFile) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(traceFile))) {
			// The trace file must hold a single serialized List; a null list fails here.
			List<?> list = (List<?>) in.readObject();
			assertNotNull(list);
			return list;
		}
	}
}
