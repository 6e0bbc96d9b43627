/*
 * Runs each new-wizard through WizardDriver on input made here and checks what it leaves behind.
 * That is a project with its nature, database folder and sample files, merged and split trace
 * files read back by deserializing, license settings in configuration-scope preferences, and host
 * keys on the license pages decoded with HostEncoder. The registration test starts a server
 * process from the stubs folder and destroys it afterwards.
 */
package com.evvelix.tests.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.junit.Test;
import org.osgi.service.prefs.Preferences;

import com.evvelix.aspect.ISequenceJoinPoint;
import com.evvelix.wizard.util.HostEncoder;

/**
 * Each EvveLix wizard of File > New doing its job on input made here.
 */
public class WizardJobsTest {

	@Test
	public void tracesProjectWizardCreatesProjectWithNatureDatabaseAndSamples() throws Exception {
		WizardDriver wizard = new WizardDriver("newTracesProject");
		// The project name goes into the first text field, and the database folder checked below
		// is here TracesJobDB.
		wizard.type("TracesJob");
		assertTrue(wizard.finish());
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("TracesJob");
		assertTrue(project.isOpen());
		assertTrue(project.hasNature("com.evvelix.inst.wizard.tracesProjectNature"));
		File folder = project.getLocation().toFile();
		assertTrue(new File(folder, "TracesJobDB/service.properties").isFile());
		// The copied sample must hold 24 join points, the count the merge and split tests also
		// rely on.
		assertEquals(24, WizardDriver.read(new File(folder, "Alfresco_Login.ser")).size());
		assertTrue(project.getFile("Alfresco_Login.ser").exists());
		assertTrue(project.getFile("sampleFilters.filter").getContents().readAllBytes().length > 0);
	}

	@Test
	public void mergeWizardWritesOneTraceWithIndexesFollowingOn() throws Exception {
		File dir = Files.createTempDirectory("merge").toFile();
		File a = WizardDriver.sample(dir, "a.ser");
		File b = WizardDriver.sample(dir, "b.ser");
		File merged = new File(dir, "merged.ser");
		WizardDriver wizard = new WizardDriver("merge");
		// five trace file slots, then the merged file; a gap between slots is allowed
		wizard.type(a.getPath(), null, b.getPath(), null, null, merged.getPath());
		assertTrue(wizard.finish());
		List<?> joinPoints = WizardDriver.read(merged);
		// Two copies of the 24-point sample give 48 join points, and the indexes must run from 0
		// to 47 in order instead of starting again at 0 for the second file.
		assertEquals(48, joinPoints.size());
		for (int i = 0; i < 48; i++) {
			assertEquals(i, ((ISequenceJoinPoint) joinPoints.get(i)).getIndex());
		}
	}

	@Test
	public void splitWizardSplitsEachChosenTraceIntoChunks() throws Exception {
		File dir = Files.createTempDirectory("split").toFile();
		File a = WizardDriver.sample(dir, "a.ser");
		File b = WizardDriver.sample(dir, "b.ser");
		WizardDriver wizard = new WizardDriver("split");
		// four trace file slots, the output file, then the chunk size
		wizard.type(a.getPath(), b.getPath(), null, null, new File(dir, "out.ser").getPath(), "10");
		assertTrue(wizard.finish());
		for (String name : new String[] { "a", "b" }) {
			// A chunk size of 10 splits each 24-point trace into 10, 10 and 4, written beside the
			// inputs as name_1, name_2 and name_3, with no fourth file.
			assertEquals(10, WizardDriver.read(new File(dir, name + "_1.ser")).size());
			assertEquals(10, WizardDriver.read(new File(dir, name + "_2.ser")).size());
			assertEquals(4, WizardDriver.read(new File(dir, name + "_3.ser")).size());
			assertFalse(new File(dir, name + "_4.ser").exists());
		}
	}

	@Test
	public void registrationWizardShowsTheServersRefusal() throws Exception {
		// Started before the wizard opens; finally destroys it even when an assertion fails.
		Process server = RegistrationServerProcess.start();
		try {
			WizardDriver wizard = new WizardDriver("registration");
			// host key (filled in, read-only), email, name, company
			wizard.type(null, "tester@localhost", "Tester", "EvveLix");
			wizard.press(IDialogConstants.NEXT_LABEL);
			// After Next, the server's answer must appear as the page description.
			assertTrue(wizard.page().getDescription(), wizard.page().getDescription().startsWith("A license file has already been issued"));
			// The read-only first field holds the encoded host key, and decoding it must give the
			// key HostEncoder derives for the evaluation kind.
			assertEquals(HostEncoder.decode(wizard.texts().get(0).getText()),
					HostEncoder.getRealHostKey("Evaluation"));
			assertTrue(wizard.finish());
		} finally {
			server.destroy();
		}
	}

	@Test
	public void fullLicenseWizardShowsTheHostKeyOfThisHost() throws Exception {
		WizardDriver wizard = new WizardDriver("fullLicense");
		// On this page the first field decodes to the local host name.
		assertEquals(InetAddress.getLocalHost().getHostName(), HostEncoder.decode(wizard.texts().get(0).getText()));
		assertTrue(wizard.finish());
	}

	@Test
	public void floatingLicenseSettingsAreStoredAndShownAgain() throws Exception {
		WizardDriver wizard = new WizardDriver("floatingLicense");
		wizard.type("licenses.localhost", "27000");
		assertTrue(wizard.finish());
		// Finish is expected to store both values in the configuration-scope node; the default of
		// -1 makes a missing port fail the check.
		Preferences node = ConfigurationScope.INSTANCE.getNode("com.evvelix.umlDiagram");
		assertEquals("licenses.localhost", node.get("EvveLixFloatingServerName", null));
		assertEquals(27000, node.getInt("EvveLixFloatingServerPort", -1));
		// A fresh wizard must show the stored values in its first two fields; it is then closed
		// with cancel instead of Finish.
		wizard = new WizardDriver("floatingLicense");
		assertEquals("licenses.localhost", wizard.texts().get(0).getText());
		assertEquals("27000", wizard.texts().get(1).getText());
		wizard.cancel();
	}

	/** The stand-in registration server (stubs/), started as its own process. */
	static class RegistrationServerProcess {
		static Process start() throws Exception {
			// Walks up from the working directory to the first folder holding
			// stubs/RegistrationServer.java. getParentFile returns null past the root, so if no
			// such folder exists the loop ends in NullPointerException.
			File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
			while (!new File(dir, "stubs/RegistrationServer.java").isFile()) {
				dir = dir.getParentFile();
			}
			// Runs the source file directly with the java launcher of the current runtime, sharing
			// this process's console.
			Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					new File(dir, "stubs/RegistrationServer.java").getPath()).inheritIO().start();
			// Tries to connect to port 18080 up to 100 times, 200 ms apart, about 20 s in all. The
			// first successful connect returns the process, and on time-out the process is
			// returned anyway.
			for (int i = 0; i < 100; i++) {
				try (Socket socket = new Socket("localhost", 18080)) {
					return process;
				} catch (Exception notYet) {
					Thread.sleep(200);
				}
			}
			return process;
		}
	}
}
