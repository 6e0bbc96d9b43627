package unnamed;

/**
 * A matching call inside an interaction, from its source class to its
 * target class.
 */
public class MessageNode extends ModelNode {
	private final String source;

	private final String target;

	MessageNode(InteractionNode parent, String callSignature, String source,
			String target) {
		super(parent, callSignature);
		this.source = source;
		this.target = target;
	}

	public String getSource() {
		return source;
	}

	public String getTarget() {
		return target;
	}

	public String toString() {
		return source + " -> " + target + " : " + getName();
	}
}
