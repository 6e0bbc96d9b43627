/*
 * Logs any exception that escapes a thread in this group as an error through the plugin's log. The
 * constructor passes a fixed entry of the decoded text table to ThreadGroup as the group's name,
 * and keeps its own argument for use in each log message.
 */
package unnamed;

import org.eclipse.core.runtime.IStatus;

class LoggingThreadGroup extends ThreadGroup {

	private String threadGroupName;

	private static String[] texts = { decode(""), decode("") }; //$NON-NLS-1$ //$NON-NLS-2$

	// XOR-decodes an encoded string constant
	private static String decode(String encoded) {
		int[] key = { 91, 48, 103, 12, 90 };
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		return new String(chars).intern();
	}

	LoggingThreadGroup(String threadGroupName) {
		super(texts[1]);
		this.threadGroupName = threadGroupName;
	}

	public void uncaughtException(Thread t, Throwable e) {
		// The message is the first decoded text followed by the name given to the constructor,
		// logged at ERROR severity with the throwable attached.
		UMLDiagramPlugin.getDefault().log(IStatus.ERROR,
				Messages.PLUGIN_ID,
				new StringBuffer().append(texts[0]).append(
						this.threadGroupName
								).toString(),
				e);
	}
}
