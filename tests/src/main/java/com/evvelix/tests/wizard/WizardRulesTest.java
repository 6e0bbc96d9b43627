/*
 * Exercises the validation rules and failure paths of several workbench wizards through
 * WizardDriver, which opens a wizard by key, fills its fields in order and checks or presses
 * Finish. The project test walks through each message the first page shows for the name and the
 * location, then checks that finishing writes the project, its database folder and a sample trace
 * into the chosen folder. The merge test listens to the platform log and records dialogs to check
 * that a missing or non-trace input fails without writing output. The split and floating license
 * tests check that bad numeric or empty values block Finish.
 */
package com.evvelix.tests.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

import com.evvelix.wizard.traces.project.NewTracesProjectWizard;

/**
 * The page rules and error paths the EvveLix wizards rest on.
 */
public class WizardRulesTest {

	@Test
	public void projectPageValidatesNameAndLocation() throws Exception {
		// given a valid name, the wizard can finish as it opens
		NewTracesProjectWizard preset = new NewTracesProjectWizard();
		// Init must come before create, because create builds the pages whose state canFinish
		// reads.
		preset.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		preset.setInitialProjectName("Preset");
		WizardDialog presetDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), preset);
		presetDialog.create();
		assertTrue(preset.canFinish());
		presetDialog.close();

		WizardDriver wizard = new WizardDriver("newTracesProject");
		WizardPage page = (WizardPage) wizard.page();
		wizard.type("");
		assertEquals("Project name must be specified", page.getMessage());
		assertFalse(wizard.canFinish());
		wizard.type("bad/name");
		assertNotNull(page.getErrorMessage());
		assertFalse(wizard.canFinish());
		// Creating the project directly in the workspace makes the next name hit the
		// existing-project rule.
		ResourcesPlugin.getWorkspace().getRoot().getProject("Existing").create(null);
		wizard.type("Existing");
		assertEquals("A project with that name already exists in the workspace.", page.getErrorMessage());
		wizard.type("Elsewhere");
		assertTrue(wizard.canFinish());

		// With Use Default turned off, the location field is empty, so the contents-directory
		// message appears.
		wizard.press("Use Default");
		assertEquals("Project contents directory must be specified", page.getMessage());
		assertFalse(wizard.canFinish());
		// A null keeps the name as typed before, which is why the database folder later appears as
		// ElsewhereDB.
		wizard.type(null, Platform.getLocation().append("Inside").toOSString());
		assertEquals("Project contents cannot be inside workspace directory", page.getErrorMessage());
		File taken = Files.createTempDirectory("taken").toFile();
		// An empty .project file is enough for the page to treat the folder as holding another
		// project.
		new File(taken, ".project").createNewFile();
		wizard.type(null, taken.getPath());
		assertEquals("Another project exists at the specified content directory.", page.getErrorMessage());
		File free = Files.createTempDirectory("free").toFile();
		wizard.type(null, free.getPath());
		assertTrue(wizard.canFinish());
		assertTrue(wizard.finish());
		// the project, its database and samples are in the chosen folder
		assertTrue(new File(free, ".project").isFile());
		// The database folder is named after the project plus DB, so Elsewhere gives ElsewhereDB.
		assertTrue(new File(free, "ElsewhereDB/service.properties").isFile());
		assertTrue(new File(free, "Alfresco_Login.ser").isFile());
	}

	@Test
	public void mergeNeedsTwoTraceFilesAndReportsUnreadableOrForeignFiles() throws Exception {
		File dir = Files.createTempDirectory("mergeRules").toFile();
		File a = WizardDriver.sample(dir, "a.ser");
		File notATrace = new File(dir, "notes.ser");
		Files.write(notATrace.toPath(), "not a trace".getBytes());
		File merged = new File(dir, "merged.ser");
		final List<String> logged = new ArrayList<String>();
		// Collects every logged status message so the merge error text can be checked after the
		// dialog closes.
		ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
		Platform.addLogListener(listener);
		try {
			WizardDriver wizard = new WizardDriver("merge");
			wizard.type(a.getPath(), null, null, null, null, merged.getPath());
			assertFalse("one trace file", wizard.canFinish());
			// A path that does not exist still lets the page finish, so the missing file is only
			// caught when the merge runs.
			wizard.type(null, new File(dir, "missing.ser").getPath());
			assertTrue(wizard.canFinish());
			List<String> dialogs = new ArrayList<String>();
			WizardDriver.answer("Merge Failed", dialogs);
			wizard.finish();
			assertEquals("[Merge Failed]", dialogs.toString());
			assertTrue(logged.toString(), logged.contains("The trace file is not found:" + new File(dir, "missing.ser").getPath()));
			// A failed merge leaves no output file behind.
			assertFalse(merged.exists());

			wizard = new WizardDriver("merge");
			// notes.ser has a trace file name but not trace content, so it passes the page checks
			// and fails during the merge.
			wizard.type(a.getPath(), notATrace.getPath(), null, null, null, merged.getPath());
			WizardDriver.answer("Merge Failed", dialogs);
			wizard.finish();
			assertEquals("[Merge Failed, Merge Failed]", dialogs.toString());
			assertTrue(logged.toString(), logged.contains("Failed to merge the trace files"));
		} finally {
			// Removing the listener in finally stops it from outliving this test if an assertion
			// fails.
			Platform.removeLogListener(listener);
		}
	}

	@Test
	public void splitAndFloatingPagesNeedNumbers() throws Exception {
		WizardDriver wizard = new WizardDriver("split");
		// The last field is the count: "four" and "0" both block Finish, while "4" allows it.
		wizard.type("a.ser", "b.ser", null, null, "out.ser", "four");
		assertFalse(wizard.canFinish());
		wizard.type(null, null, null, null, null, "0");
		assertFalse(wizard.canFinish());
		wizard.type(null, null, null, null, null, "4");
		assertTrue(wizard.canFinish());
		wizard.cancel();

		wizard = new WizardDriver("floatingLicense");
		// A port with letters blocks Finish, and so does an empty host with a valid port.
		wizard.type("licenses.localhost", "27000a");
		assertFalse(wizard.canFinish());
		wizard.type("", "27000");
		assertFalse(wizard.canFinish());
		wizard.cancel();
	}
}
