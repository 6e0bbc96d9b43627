package com.evvelix.traces.db;

import java.io.File;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import com.evvelix.wizard.MJWizardPlugin;

/**
 * The embedded (Derby) database of a traces project's trace files.
 */
public class TraceDBManager {

	/**
	 * Creates the trace files database <projectName>DB in the project folder <location> and
	 * shuts it down again. Derby's jars are on this plug-in's class path; its driver (the one
	 * derby.jar names in META-INF/services) is loaded and called directly, with this plug-in's
	 * class loader as context class loader, since DriverManager may not see it inside OSGi.
	 */
	public static void createTraceFilesDatabase(String location, String projectName) throws Exception {
		String url = "jdbc:derby:" + new File(location, projectName + "DB").getAbsolutePath();
		// Derby's own log (derby.log) goes to this plug-in's state folder, not the working directory
		if (System.getProperty("derby.system.home") == null) {
			System.setProperty("derby.system.home", MJWizardPlugin.getDefault().getStateLocation().toOSString());
		}
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		thread.setContextClassLoader(TraceDBManager.class.getClassLoader());
		try {
			Driver driver = (Driver) Class.forName("org.apache.derby.iapi.jdbc.AutoloadedDriver")
					.getDeclaredConstructor().newInstance();
			driver.connect(url + ";create=true", new Properties()).close();
			try {
				driver.connect(url + ";shutdown=true", new Properties());
			} catch (SQLException e) {
				// 08006: the database was shut down, as asked
				if (!"08006".equals(e.getSQLState())) {
					throw e;
				}
			}
		} finally {
			thread.setContextClassLoader(loader);
		}
	}
}
