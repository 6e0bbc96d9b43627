package com.evvelix.core;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * The main plugin class to be used in the desktop.
 */
public class EvveLixCorePlugin extends Plugin {

	//The shared instance.
	private static EvveLixCorePlugin plugin;
	
	public static final String PLUGIN_ID="com.evvelix.core";

	/**
	 * The constructor.
	 */
	public EvveLixCorePlugin() {
		// The shared instance is set here and stays set until stop().
		plugin = this;
	}


	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop(), so getDefault() returns null once the plug-in has stopped.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static EvveLixCorePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the image descriptor of the named image in the plugin's icons folder.
	 */
	public static ImageDescriptor getImageDescriptor(String name) {
		return ImageDescriptor.createFromURL(FileLocator.find(plugin.getBundle(), new Path("icons/" + name), null));
	}

	public String getPluginName(){
		// Reads the Bundle-Name manifest header, which is null if the manifest has no such header.
		return plugin.getBundle().getHeaders().get(Constants.BUNDLE_NAME);
	}
	
	
	/**
	 * Logs an error status with the given code, message and exception
	 * to the plugin's log.
	 * 
	 * @param errCode the error code
	 * @param message the log error message
	 * @param e the exception that has occurred
	 */	
	public void logError(int errCode, String message, Exception e){
		// The status is tagged with the bundle's display name rather than PLUGIN_ID.
		plugin.getLog().log(new Status(IStatus.ERROR,getPluginName(), errCode, message, e));	
	}

}
