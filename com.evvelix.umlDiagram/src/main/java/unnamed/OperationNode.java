package unnamed;

/**
 * A trace file with matches; its name is the file's full path
 * ("/project/...").
 */
public class OperationNode extends ModelNode {

	OperationNode(PackageNode parent, String path) {
		super(parent, path);
	}
}
