package unnamed;

/**
 * An outermost call of a trace file, named by its call signature.
 */
public class InteractionNode extends ModelNode {

	InteractionNode(OperationNode parent, String callSignature) {
		super(parent, callSignature);
	}
}
