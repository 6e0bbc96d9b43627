package unnamed;

import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * The content outline page of a diagram editor: a tree of its calls.
 */
public class OutlineAdapter extends ContentOutlinePage {

	private final OutlineModelFactory factory;

	private final DiagramEditorPart editor;

	private final SequenceDiagram diagram;

	public OutlineAdapter(OutlineModelFactory factory, DiagramEditorPart editor, SequenceDiagram diagram) {
		super(new TreeViewer());
		this.factory = factory;
		this.editor = editor;
		this.diagram = diagram;
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		getViewer().setEditDomain(editor.getEditDomain());
		getViewer().setEditPartFactory(factory);
		getViewer().setContents(diagram);
	}
}
