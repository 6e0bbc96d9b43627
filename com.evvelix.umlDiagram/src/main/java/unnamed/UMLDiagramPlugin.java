package unnamed;

import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the com.evvelix.umlDiagram plug-in.
 */
public class UMLDiagramPlugin extends AbstractUIPlugin {

	private static UMLDiagramPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static UMLDiagramPlugin getDefault() {
		return plugin;
	}

	/**
	 * Writes a status to the log of this plug-in.
	 */
	public void log(int severity, String pluginId, String message, Throwable exception) {
		getLog().log(new Status(severity, pluginId, 0, message, exception));
	}
}
