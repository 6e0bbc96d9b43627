package unnamed;

/**
 * A project holding trace files with matches; its name is the project name.
 */
public class PackageNode extends ModelNode {

	PackageNode(String projectName) {
		super(null, projectName);
	}
}
