package unnamed;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

import com.evvelix.aspect.ISequenceJoinPoint;

/**
 * The editor of trace files: it reads the join points of the file, builds a
 * SequenceDiagram from them and shows it in a DiagramEditorPart page.
 */
public class UMLDiagramEditor extends MultiPageEditorPart {

	private SequenceDiagram diagram;

	private DiagramEditorPart diagramPart;

	private final EditorSelectionSynchronizer selectionSynchronizer = new EditorSelectionSynchronizer();

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		setPartName(input.getName());
		try {
			InputStream in = input instanceof IStorageEditorInput
					? ((IStorageEditorInput) input).getStorage().getContents()
					: ((IURIEditorInput) input).getURI().toURL().openStream();
			List joinPoints;
			try {
				joinPoints = (List) new ObjectInputStream(in).readObject();
			} finally {
				in.close();
			}
			diagram = new SequenceDiagram(joinPoints);
			for (int i = 0; i < joinPoints.size(); i++) {
				ISequenceJoinPoint jp = (ISequenceJoinPoint) joinPoints.get(i);
				addLifeline(jp.getThisClass());
				addLifeline(jp.getTargetClass());
			}
			diagram.buildMessages();
		} catch (Exception e) {
			throw new PartInitException(new Status(IStatus.ERROR, Messages.PLUGIN_ID, input.getName(), e));
		}
	}

	private void addLifeline(String className) {
		if (diagram.getLifeline(className) == null)
			diagram.addLifeline(new Lifeline(className));
	}

	protected void createPages() {
		diagramPart = new DiagramEditorPart(diagram, selectionSynchronizer);
		try {
			setPageText(addPage(diagramPart, getEditorInput()), getEditorInput().getName());
		} catch (PartInitException e) {
			UMLDiagramPlugin.getDefault().log(IStatus.ERROR, Messages.PLUGIN_ID, e.getMessage(), e);
		}
	}

	public IEditorPart getActiveEditor() {
		return super.getActiveEditor();
	}

	/**
	 * Selects the outermost call with the given call signature.
	 */
	public void selectInteraction(String interaction) {
		DiagramNode call = findInteraction(interaction);
		if (call != null)
			select(call);
	}

	/**
	 * Selects the first call from the source class to the target class
	 * within the outermost call with the given call signature.
	 */
	public void selectMessage(String interaction, String source, String target) {
		DiagramNode call = findInteraction(interaction);
		if (call == null)
			return;
		List messages = diagram.getVisibleMessages();
		for (int i = messages.indexOf(call); i < messages.size(); i++) {
			DiagramNode node = (DiagramNode) messages.get(i);
			if (node == call.getMatchingNode())
				return;
			if (!node.isReturnCall() && source.equals(node.getStartLifeline().getName())
					&& target.equals(node.getEndLifeline().getName())) {
				select(node);
				return;
			}
		}
	}

	private DiagramNode findInteraction(String interaction) {
		List messages = diagram.getVisibleMessages();
		for (int i = 0; i < messages.size(); i++) {
			DiagramNode node = (DiagramNode) messages.get(i);
			if (!node.isReturnCall() && interaction.equals(node.getCallSignature()))
				return node;
			int end = messages.indexOf(node.getMatchingNode());
			if (end > i)
				i = end;
		}
		return null;
	}

	private void select(DiagramNode node) {
		GraphicalViewer viewer = (GraphicalViewer) diagramPart.getSite().getSelectionProvider();
		EditPart part = (EditPart) viewer.getEditPartRegistry().get(node);
		if (part != null) {
			viewer.select(part);
			viewer.reveal(part);
		}
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
}
