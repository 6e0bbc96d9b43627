import java.applet.Applet;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN: not part of the product. JDK 17 has no applet viewer, so a launch
 * configuration names this class through JDT's applet-viewer-class attribute
 * (IJavaLaunchConfigurationConstants.ATTR_APPLET_APPLETVIEWER_CLASS). It reads
 * the HTML page JDT writes for the launch (the first program argument),
 * creates the applet class named by its code attribute, runs init, start,
 * stop and destroy, and exits. It shows no window and gives the applet no
 * stub, so parameters and the applet context are not available.
 */
public class StandInAppletViewer {

	public static void main(String[] args) throws Exception {
		String html = new String(Files.readAllBytes(Paths.get(args[0])));
		Matcher code = Pattern.compile("code=\"?([^\"\\s>]+)").matcher(html);
		if (!code.find())
			throw new IllegalArgumentException("no applet code in " + args[0]);
		String className = code.group(1).replaceAll("\\.class$", "");
		Applet applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
		applet.init();
		applet.start();
		applet.stop();
		applet.destroy();
		System.exit(0);
	}
}
