package unnamed;

import org.eclipse.gef.tools.SelectionTool;

/**
 * The selection tool of a DiagramEditorPart.
 */
public class DiagramSelectionTool extends SelectionTool {

	public DiagramSelectionTool(DiagramEditorPart editorPart) {
		super();
	}
}
