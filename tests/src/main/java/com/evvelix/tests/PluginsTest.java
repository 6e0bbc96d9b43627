/*
 * Starts three bundles transiently, checks each is active, then loads an icon through the core
 * plug-in.
 */
package com.evvelix.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.junit.Test;
import org.osgi.framework.Bundle;

import com.evvelix.core.EvveLixCorePlugin;

public class PluginsTest {

	@Test
	public void launchPluginsStartAndCoreIconLoads() throws Exception {
		for (String id : new String[] { "com.evvelix.core", "com.evvelix.launching.core", "com.evvelix.launcher.j2se" }) {
			Bundle bundle = Platform.getBundle(id);
			assertNotNull(id, bundle);
			// START_TRANSIENT leaves the bundle's persistent autostart setting unchanged.
			bundle.start(Bundle.START_TRANSIENT);
			assertEquals(id, Bundle.ACTIVE, bundle.getState());
		}
		assertNotNull(EvveLixCorePlugin.getDefault());
		Image image = EvveLixCorePlugin.getImageDescriptor("mnj.gif").createImage();
		assertEquals(16, image.getBounds().width);
		// Images hold operating-system resources and must be disposed.
		image.dispose();
	}
}
