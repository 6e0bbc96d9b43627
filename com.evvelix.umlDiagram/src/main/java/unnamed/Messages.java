package unnamed;

/**
 * Constants of the UML diagram plug-in.
 */
public class Messages {

	/** The id of the com.evvelix.umlDiagram plug-in. */
	public static final String PLUGIN_ID = "com.evvelix.umlDiagram"; //$NON-NLS-1$
}
