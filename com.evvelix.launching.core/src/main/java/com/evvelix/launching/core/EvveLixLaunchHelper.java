/*
 * Works out how to launch a JVM with AspectJ load-time weaving of EvveLix tracing. It reads the
 * target JRE's vendor and version, then picks classpath entries and VM arguments for one of three
 * setups: the BEA -Xmanagement agent, the 1.4 boot-classpath preprocessor, or a -javaagent for
 * later JREs. getClasspath and getExtraVMArgument each query the JRE again and branch on the same
 * vendor and version tests, so the two stay paired. generateAspect builds aop.xml text from small
 * string builders, with the subclass supplying the aspect element line, while the throwExp methods
 * report bad settings as CoreExceptions with fixed status codes.
 */
package com.evvelix.launching.core;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstall2;
import org.eclipse.jdt.launching.IVMInstall3;
import org.osgi.framework.Bundle;

import com.evvelix.core.EvveLixCorePlugin;

/**
 * Base for launch delegates that add EvveLix tracing to a launched JVM: picks the weaving jars
 * and VM arguments for the target JRE, and builds the aop.xml text. Subclasses supply the
 * EvveLix path and the aspect declaration line.
 */
public abstract class EvveLixLaunchHelper {

	public static final String PLUGIN_ID = "com.evvelix.launching.core";
	/**
	 * Name of the system property that getExtraVMArgument sets to true on every launched JVM.
	 */
	private static String SERVER_STARTED_IN_ECLIPSE = "com.evvelix.startedInEclipse";
	/**
	 * Name of the system property that carries the node agent port into the launched JVM when
	 * MULTI_NODES is on.
	 */
	private static final String NODE_AGENT_PORT_VM_ARG = "com.evvelix.agent.port";
	/**
	 * Jar names resolved against the plugin folder; for 1.4 JREs the 14 and 164 jars replace the
	 * default pair.
	 */
	public static final String EVVELIX_ASPECT_JAR = "EvveLixAspect.jar";
	private static final String ASPECTJ_WEAVER_JAR = "aspectjweaver.jar";
	public static final String EVVELIX_ASPECT_JAR_14 = "EvveLixAspect14.jar";
	private static final String ASPECTJ_WEAVER_JAR_164 = "aspectjweaver164.jar";
	
	/**
	 * Launch configuration attribute keys; MULTI_NODES and NODE_AGENT_PORT are read by
	 * getExtraVMArgument.
	 */
	public static final String PUBLIC_ONLY = "PUBLIC_ONLY";
	public static final String PRINT_DEBUG_MESSAGES = "PRINT_DEBUG_MESSAGES";
	public static final String DONT_GENERATE_ASPECT = "DONT_GENERATE_ASPECT";
	public static final String LOG_CALL_DATA = "LOG_CALL_DATA";
	public static final String CAPTURE_SQL = "CAPTURE_SQL";
	public static final String DB_DRIVER = "DB_DRIVER";
	public static final String MULTI_NODES = "MULTI_NODES";
	public static final String NODE_AGENT_PORT = "NODE_AGENT_PORT";
	/**
	 * Used when a configuration has no NODE_AGENT_PORT attribute; kept as text because it goes
	 * straight into the VM argument.
	 */
	static final String NODE_AGENT_PORT_DEFAULT = "33300";
	public static final String SELECTED_PACKAGES = "SELECTED_PACKAGES";
	public static final String DUMP_AJ_SOURCE = "DUMP_AJ_SOURCE";
	
	/**
	 * Matched as substrings of java.vendor, not as whole values.
	 */
	private static final String JVM_BEA = "BEA";
	public static final String JVM_IBM = "IBM";
	
	/**
	 * Prefixes of java.version; JRE15 is also the version assumed when an install cannot report
	 * one.
	 */
	public static final String JRE14 = "1.4";
	private static final String JRE15 = "1.5";
	
	public static final String JUNIT3 = "JUNIT3";
	
	/**
	 * Codes for the Status inside a CoreException; several are used by the throwExp methods below.
	 */
	public static int AOP_GENERATION_FAILED = 1000;
	static int GET_MAIN_PROJECT_FAILED = 1001;
	private static int INVALID_JVM_OR_VENDOR = 1003;
	public static int SELECT_INCLUDED_PACKAGES = 1004;
	public static int INVALID_AGENT_PORT = 1005;
	private static int JVM_1_4_NOT_SUPPORTED_FOR_MULTI_NODES = 1006;
	private static int MULTI_NODES_TRACING_NOT_SUPPORTED = 1007;
	
	/**
	 * Driver names known to getDatabaseDriverPackage; any other value maps to an empty package
	 * name.
	 */
	static final String ORACLE = "Oracle";
	static final String DB2 = "DB2";
	static final String MYSQL = "MySQL";
	static final String POSTGRESQL = "PostgreSQL";
	static final String DERBY = "Derby";

	public static String TOMCAT_JBOSS_JSP_PACKAGE_NAME  = "org.apache.jsp";
	
	
	/**
	 * Folder or jar with the EvveLix classes; it goes on the classpath and, for 1.4 JREs, is where
	 * META-INF/aop.xml is looked up.
	 */
	public abstract String getEvveLixPath(ILaunchConfiguration configuration) throws CoreException;
	/**
	 * Must return the opening concrete-aspect element, because generateAspect writes only its
	 * closing tag.
	 */
	protected abstract String getAspectNameLine(boolean logData);
	
	/**
	 * Runs the JRE to read java.vendor, which only IVMInstall3 installs support; any other
	 * install, or a missing property, gives null.
	 */
	public String getJavaVendor(IVMInstall jreInstall) throws CoreException { 
		String[] propertyNames = {"java.vendor"}; 
		Map props = null;
		
		if (jreInstall instanceof IVMInstall3) {
			props = ((IVMInstall3)jreInstall).evaluateSystemProperties(propertyNames, null);
		}
		
		return props == null ? null : (String)props.get("java.vendor");
	}
	
	public void throwExpForBadJRE(IVMInstall jreInstall, String pluginID) throws CoreException {
		String javaVendor = getJavaVendor(jreInstall);
		String javaVersion = getJavaVersion(jreInstall);
		
		// A null vendor fails even with a good version, so an install that is not IVMInstall3 is
		// always rejected here.
		if (javaVendor == null || javaVersion == null || !isValidJavaVersion(javaVersion)) {
			throw new CoreException(new Status(
					Status.ERROR, pluginID, INVALID_JVM_OR_VENDOR, 
					"JRE " + javaVersion + " is not supported. JRE 1.4 or above only are supported.",
					new RuntimeException("Unsupported JRE version " + javaVersion)));
		}
	}
	
	public void throwExpForJRE1_4(IVMInstall jreInstall, String pluginID) throws CoreException {
		String javaVersion = getJavaVersion(jreInstall);
		
		// Returns quietly only when the version is known and not 1.4.x; a null version throws just
		// like a 1.4 one.
		if (javaVersion != null && !isJava1_4(javaVersion)) {
			return;
		}
		
		String msg = "JRE 1.4 is not supported when tracing applications on multiple JVM's";
		throw new CoreException(new Status(
				Status.ERROR, pluginID, JVM_1_4_NOT_SUPPORTED_FOR_MULTI_NODES, 
				msg, new RuntimeException(msg)));
	}
	
	public void throwExpWhenMultiNodeTracingUnsupported(String pluginID) throws CoreException {
		String msg = "Tracing applications on multiple JVM's is not supported for JUnit test cases.";
		throw new CoreException(new Status(
				Status.ERROR, pluginID, MULTI_NODES_TRACING_NOT_SUPPORTED, 
				msg, new RuntimeException(msg)));
	}
	
	public void throwExpForBadAgentPort(String agentPort, String pluginID) throws CoreException {
		if (!isAgentPortValid(agentPort)) {
			throw new CoreException(new Status(
					Status.ERROR, pluginID, INVALID_AGENT_PORT, 
					"Failed to start EvveLix node agent at port " + agentPort + 
					". Enter a valid port number which is not already in use.",
					new RuntimeException("Failed to start EvveLix node agent at port " + agentPort + 
							". Enter a valid port number which is not already in use.")));
		}
	}
	
	/**
	 * Valid means the text parses as an int and, for a positive number, a ServerSocket can bind to
	 * it now; the socket is closed at once so the port is free again.
	 */
	private boolean isAgentPortValid(String agentPort) {
		boolean isValid = true;
		
		// check if it's a valid port number
		int port = -1;
		try {
			port = Integer.parseInt(agentPort);
		} catch (Exception e) {
			isValid = false;
		}
		
		// make sure the specified port number is not being used
		if (isValid && port > 0) {
			ServerSocket server = null;
			
			try {
				// Fails when the port is in use or out of range, e.g. 70000 throws and gives
				// false.
				server = new ServerSocket(port);
			} catch (Exception e) {
				isValid = false;
			} finally {
				if (server != null) {
					try {
						server.close();
					} catch (Exception e) {}
				}
			}
		}
				
		return isValid;
	}
	
	/**
	 * Returns 1.5 for installs that are not IVMInstall2; otherwise whatever the install reports,
	 * which may be null.
	 */
	public String getJavaVersion(IVMInstall jreInstall) throws CoreException {
		String version = JRE15;
		
		if (jreInstall instanceof IVMInstall2) {
			version = ((IVMInstall2)jreInstall).getJavaVersion();
		}
		
		return version;
	}
	
	public boolean isValidJavaVersion(String version) {
		// Plain string comparison: "1.5.0_22" sorts above "1.4" and "1.3.1" below it.
		return version.compareTo(JRE14) >= 0;
	}
	
	public boolean isJava1_4(String version) {
		// Matches "1.4" and any 1.4 update such as "1.4.2_19".
		return version.startsWith(JRE14);
	}
	
	/**
	 * Each package gives one line covering it and its subpackages, e.g. "org.example" gives
	 * <include within="org.example..*"/>; an empty array gives an empty string.
	 */
	protected String getAOPXmlIncludesText(String[] includedPackages) {
		StringBuffer includeLines = new StringBuffer();
		
		for (int i = 0; i < includedPackages.length; i++) {
			includeLines.append("\n\t\t<include within=\"");
			includeLines.append(includedPackages[i]);
			includeLines.append("..*\"/>");
		}
		
		return includeLines.toString();
	}
	
	protected String getAOPXmlExcludesText(String[] excludedPackages) {
		StringBuffer excludeLines = new StringBuffer();
		for (int i = 0; i < excludedPackages.length; i++) {
			excludeLines.append("\n\t\t<exclude within=\"");
			excludeLines.append(excludedPackages[i]);
			excludeLines.append("..*\"/>");
		}
		
		return excludeLines.toString();
	}
	
	/**
	 * Keeps com.evvelix and its subpackages out of weaving whatever the user selects.
	 */
	protected String getAOPXmlExcludeEvveLixText() {
		StringBuffer excludeEvveLix = new StringBuffer();
		excludeEvveLix.append("\n\t\t<exclude within=\"");
		excludeEvveLix.append("com.evvelix");
		excludeEvveLix.append("..*\"/>");
		
		return excludeEvveLix.toString();
	}
	
	/**
	 * With isPublic true this is execution(public * *.*(..)) || execution(public *.new(..)),
	 * matching every method and constructor execution.
	 */
	protected  String getAOPXmlAnyExecPointcut(boolean isPublic) {
		String exec = "<pointcut name=\"anyExecution\" expression=\"execution(" +
			getPublic(isPublic) + " * *.*(..)) || execution(" + getPublic(isPublic) + " *.new(..))\"/>";
		
		return exec;		
	}
	
	protected String getDatabaseDriverPackage(String dbDriverSelected) {
		String packageName = "";
		
		if (ORACLE.equals(dbDriverSelected)) {
			packageName = "oracle.jdbc";
		} else if (DB2.equals(dbDriverSelected)) {
			packageName = "COM.ibm.db2.jdbc.app";
		} else if (MYSQL.equals(dbDriverSelected)) {
			packageName = "com.mysql.jdbc";
		} else if (POSTGRESQL.equals(dbDriverSelected)) {
			packageName = "org.postgresql";
		} else if (DERBY.equals(dbDriverSelected)) {
			packageName = "org.apache.derby";
		}
		
		return packageName;
	}
	
	/**
	 * For MySQL this gives execution(* com.mysql.jdbc..*.*(..)) ||
	 * execution(com.mysql.jdbc..*.new(..)).
	 */
	protected String getAOPXmlExcludesPointcut(String dbDriverSelected) {
		String excludedPackageName = getDatabaseDriverPackage(dbDriverSelected);
		
		String excludePointcut = "<pointcut name=\"excludedPointcut\" expression=\"execution(* " + 
										excludedPackageName + "..*.*(..)) || execution(" + 
										excludedPackageName + "..*.new(..))\"/>";
		
		return excludePointcut;
	}
	
	/**
	 * Returns a new array one longer with the driver package last, leaving the caller's array as
	 * it was; two packages in give three out.
	 */
	protected String[] addDatabaseDriverToIncludes(String[] includedPackages, String dbDriverSelected) {
		int includeLength = includedPackages.length + 1;
		String[] allIncluded = new String[includeLength];
		
		System.arraycopy(includedPackages, 0, allIncluded, 0, includedPackages.length);
		allIncluded[includeLength - 1] = getDatabaseDriverPackage(dbDriverSelected);
		
		return allIncluded;
	}
	
	/**
	 * Uses the same list as the include lines, so an added driver package is dumped too; nothing
	 * is written when dumpSource is false.
	 */
	protected String getAOPXmlDumpSourceText(boolean dumpSource, String[] includedPackages) {
		StringBuffer includeLines = new StringBuffer();
		
		if (dumpSource) {
			for (int i = 0; i < includedPackages.length; i++) {
				includeLines.append("\n\t\t<dump within=\"");
				includeLines.append(includedPackages[i]);
				includeLines.append("..*\"/>");
			}
		}
		
		return includeLines.toString();
	}
	
	/**
	 * Opens the weaver element that generateAspect closes after the include, exclude and dump
	 * lines.
	 */
	protected  String getAOPXmlWeaverOptionsText(boolean showWeaveInfo) {
		StringBuffer weaverOptionsText = new StringBuffer();
		String infoOption = (showWeaveInfo ? " -showWeaveInfo -verbose " : "");
		weaverOptionsText.append("\n\t<weaver options=\"-proceedOnError -nowarn -XaddSerialVersionUID" + infoOption + "\">");
		
		return weaverOptionsText.toString();		
	}
	
	/**
	 * Order matters: the aspect line, pointcuts and concrete-aspect close sit inside aspects, and
	 * the include, exclude and dump lines must fall between the weaver open and close.
	 */
	public String generateAspect(String mainClass, boolean onlyPublic, String[] includedPackages, String[] excludedPackages,
									 boolean dumpSource, boolean showWeaveInfo, boolean logData, boolean addingDatabaseDriver, String dbDriverSelected) {
		
		StringBuffer output = new StringBuffer();
		output.append("<aspectj>");
		output.append("\n\t<aspects>");
		output.append("\n\t\t" + getAspectNameLine(logData));
		output.append("\n\t\t\t" + getAOPXmlAnyExecPointcut(onlyPublic));
		
		if (addingDatabaseDriver) {
			output.append("\n\t\t\t" + getAOPXmlExcludesPointcut(dbDriverSelected));
			// Reassigning the parameter makes the include and dump lines below cover the driver
			// package as well.
			includedPackages = addDatabaseDriverToIncludes(includedPackages, dbDriverSelected);
		}
		
		output.append("\n\t\t</concrete-aspect>");
		output.append("\n\t</aspects>");
		output.append(getAOPXmlWeaverOptionsText(showWeaveInfo));
		output.append(getAOPXmlIncludesText(includedPackages));
		output.append(getAOPXmlExcludesText(excludedPackages));
		output.append(getAOPXmlExcludeEvveLixText());
		output.append(getAOPXmlDumpSourceText(dumpSource, includedPackages));
		output.append("\n\t</weaver>");
		output.append("\n</aspectj>");
		
		return output.toString();
	}
	
	private String getPublic(boolean publicOnly) {
		return publicOnly ? "public " : "";
	}
	
	/**
	 * Vendors are found by substring, so any vendor string containing "IBM" or "BEA" counts. 1.4
	 * JREs use the 1.4 aspect jar and the 1.6.4 weaver. Any JRE from 1.5 up gets the aspect jar
	 * and the EvveLix path, as with the -javaagent set up by getExtraVMArgument.
	 */
	protected String[] getExtraClasspath(ILaunchConfiguration configuration, String pluginDirPath, 
										 String javaVendor, String javaVersion) throws CoreException {
		String[] extraClassPath = null;
		
		boolean jre14 = (javaVersion != null && javaVersion.startsWith(JRE14));
		boolean isIBM = (javaVendor != null && javaVendor.indexOf(JVM_IBM) != -1);
		boolean isBEA = (javaVendor != null && javaVendor.indexOf(JVM_BEA) != -1);
		String evveLixPath = getEvveLixPath(configuration);
		String evveLixAspectJar = pluginDirPath + File.separator + EVVELIX_ASPECT_JAR;
		String weaverJar = pluginDirPath + File.separator + ASPECTJ_WEAVER_JAR;
		
		if (jre14) {
			evveLixAspectJar = pluginDirPath + File.separator + EVVELIX_ASPECT_JAR_14;
			weaverJar = pluginDirPath + File.separator + ASPECTJ_WEAVER_JAR_164;
		}		
		
		// Tested before the version, so a BEA 1.4 JRE still gets all three entries, using the 1.4
		// jars.
		if (isBEA) {
			extraClassPath = new String[3];
			extraClassPath[0] = evveLixAspectJar;
			extraClassPath[1] = evveLixPath;
			extraClassPath[2] = weaverJar;
		} else if (jre14 && !isIBM) {
			extraClassPath = new String[1];
			extraClassPath[0] = evveLixAspectJar;
		} else {
			extraClassPath = new String[2];
			extraClassPath[0] = evveLixAspectJar;
			extraClassPath[1] = evveLixPath;
		} 
		
		return extraClassPath;
				
	}
	
	/**
	 * Extra entries come first, e.g. two extra and five default entries give seven, starting with
	 * the aspect jar.
	 */
	public String[] getClasspath(ILaunchConfiguration configuration, IVMInstall jreInstall, 
								 String[] defaultClassPath) throws CoreException {
		String javaVendor = getJavaVendor(jreInstall);
		String javaVersion = getJavaVersion(jreInstall);
		String[] extraClassPath = getExtraClasspath(configuration, getPluginFolder(), javaVendor, javaVersion);
				
		String[] classPath = new String[defaultClassPath.length + extraClassPath.length];
		System.arraycopy(extraClassPath, 0, classPath, 0, extraClassPath.length);
		System.arraycopy(defaultClassPath, 0, classPath, extraClassPath.length, defaultClassPath.length);	
		
		return classPath;
	}
	
	/**
	 * BEA wins over version, then 1.4, and any other JRE gets a -javaagent; each part starts with
	 * a space so the parts join cleanly.
	 */
	public String getExtraVMArgument(ILaunchConfiguration configuration, IVMInstall jreInstall) throws CoreException {
		String extraVMArg = "";	
		String javaVendor = getJavaVendor(jreInstall);
		String javaVersion = getJavaVersion(jreInstall);
		boolean jre14 = (javaVersion != null && javaVersion.startsWith(JRE14));
		boolean isBEA = (javaVendor != null && javaVendor.indexOf(JVM_BEA) != -1);
		
		if (isBEA) {
			extraVMArg = getExtraVMArgumentsBEA(configuration);
		} else if (jre14) {
			extraVMArg = getExtraVMArguments14(configuration);
		} else {
			extraVMArg = getExtraVMArguments15(configuration);
		}
		
		extraVMArg = extraVMArg + " -D" + SERVER_STARTED_IN_ECLIPSE + "=true";
				
		// getAttribute falls back to false when the attribute is absent.
		if (configuration.getAttribute(MULTI_NODES, false)) {
			String agentPort = configuration.getAttribute(NODE_AGENT_PORT, NODE_AGENT_PORT_DEFAULT);
			// With the default port this adds " -Dcom.evvelix.agent.port=33300".
			extraVMArg += (" -D" + NODE_AGENT_PORT_VM_ARG) + "=" + agentPort;
		}
		
		return extraVMArg;
	}
		
	private String getExtraVMArguments15(
			ILaunchConfiguration configuration) throws CoreException {
		String pluginDir = getPluginFolder();
		String weaverJar = pluginDir + File.separator + ASPECTJ_WEAVER_JAR;
		StringBuffer extraVMArgument = new StringBuffer();
		// Quoted so the path stays one argument even if it contains spaces.
		extraVMArgument.append(" \"-javaagent:"+ weaverJar + "\"");
		return extraVMArgument.toString();		
	}
	
	private String getExtraVMArgumentsBEA(ILaunchConfiguration configuration) throws CoreException {
		StringBuffer extraVMArgument = new StringBuffer();
		// Loads the weaver through the management agent; the weaver jar itself comes from the
		// classpath built in getExtraClasspath.
		extraVMArgument.append(" -Xmanagement:class=org.aspectj.weaver.loadtime.JRockitAgent -Daj.weaving.verbose=true");
		return extraVMArgument.toString();		
	}
	
	private String getExtraVMArguments14(
			ILaunchConfiguration configuration) throws CoreException {
		
		String evveLixPath = getEvveLixPath(configuration);
		String pluginDir = getPluginFolder();
		StringBuffer extraVMArgument = new StringBuffer();
		// Points the 1.4 load-time weaver at META-INF/aop.xml under the EvveLix path.
		String extraVMArgument1 = "\"-Daj5.def=" + evveLixPath + File.separator + "META-INF" + File.separator + "aop.xml\" ";
		// Prepends awaj-boot.jar to the boot classpath, ahead of the JRE's own classes; the next
		// step appends the weaver jars.
		String extraVMArgument2 = extraVMArgument1 + "\"-Xbootclasspath/p:" + pluginDir + File.separator + "awaj-boot.jar\" ";
		String extraVMArgument3 = extraVMArgument2 + "\"-Xbootclasspath/a:" + pluginDir + File.separator + "aspectwerkz-core-2.0.jar" + File.pathSeparator +  
													 					  pluginDir + File.separator + "AjPreProcessor.jar" + File.pathSeparator +
																		  pluginDir + File.separator + ASPECTJ_WEAVER_JAR_164 + File.pathSeparator + "\" ";
		// Names the class-loader preprocessor that the boot-classpath jars use to run the weaver.
		String extraVMArgument4 = extraVMArgument3 + " -Daspectwerkz.classloader.preprocessor=org.aspectj.ext.ltw13.ClassPreProcessorAdapter";
		extraVMArgument.append(" " + extraVMArgument4);
		return extraVMArgument.toString();
	}
	
	/**
	 * Resolves the bundle root to a folder through FileLocator.toFileURL, which can extract a
	 * jarred bundle, then canonicalises it; if that fails the uncanonical path is returned.
	 */
	private String getPluginFolder() {
		Bundle bundle = EvveLixCorePlugin.getDefault().getBundle();
		URL result = bundle.getEntry("/");
		URL realBundleLoc = null;
		try {
			realBundleLoc = FileLocator.toFileURL(result);
		} catch (IOException e) {
		}
		
		String pluginFolder = realBundleLoc.getPath();
		try {
			pluginFolder = new File(pluginFolder).getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return pluginFolder;
	}
}
