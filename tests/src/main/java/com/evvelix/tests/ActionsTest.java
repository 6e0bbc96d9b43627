/*
 * Opens the sample trace in the diagram editor and checks that the rename and line-colour actions
 * change the figures of the selected edit parts. Before each test the trace is written into a new
 * workspace project, and after each test the editors are closed and the project is deleted. The
 * line-colour action is swapped for a subclass that answers red without asking. The rename input
 * dialog is answered by a runnable queued on the display, which fills its text field and presses
 * OK. The helpers search widget and figure trees depth-first.
 */
package com.evvelix.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.DiagramEditorPart;
import unnamed.LifelinePairEditPart;
import unnamed.LineColorAction;
import unnamed.SequenceDiagram;
import unnamed.UMLDiagramEditor;

public class ActionsTest {
	private IProject project;

	@Before
	public void createTraceFile() throws Exception {
		// Traces.project also points the editor part's adapter class at OutlineAdapter through
		// reflection, so it has to run before any editor opens.
		project = Traces.project("ActionsTraces");
		Traces.write(project, "a.ser", Traces.shopTrace());
	}

	@After
	public void deleteProject() throws Exception {
		// JUnit runs this even when the test fails, so the next test starts with no open editor
		// and no leftover project.
		Traces.delete(project);
	}

	@Test
	public void renameAndLineColorChangeTheSelectedElements() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The cast assumes the workbench opens .ser files with UMLDiagramEditor.
		UMLDiagramEditor editor = (UMLDiagramEditor) IDE.openEditor(page, project.getFile("a.ser"));
		DiagramEditorPart part = (DiagramEditorPart) editor.getActiveEditor();
		GraphicalViewer viewer = (GraphicalViewer) part.getSite().getSelectionProvider();
		ActionRegistry registry = part.getActionRegistry();
		// the colour dialog is native: the registered action is replaced by one that answers red
		registry.registerAction(new LineColorAction(part, (SequenceDiagram) viewer.getContents().getModel()) {
			protected RGB askColor() {
				return new RGB(255, 0, 0);
			}
		});

		// rename: the selected message shows the name typed into the dialog
		GraphicalEditPart message = null;
		List<GraphicalEditPart> lifelines = new ArrayList<GraphicalEditPart>();
		// Each lifeline pair part is collected, and any other graphical part whose figure has a
		// direct Label child is taken as the message. If several parts qualify, the last one in
		// the registry map's iteration order is kept.
		for (Object o : viewer.getEditPartRegistry().values()) {
			if (o instanceof LifelinePairEditPart) {
				lifelines.add((GraphicalEditPart) o);
			} else if (o instanceof GraphicalEditPart && label(((GraphicalEditPart) o).getFigure()) != null) {
				message = (GraphicalEditPart) o;
			}
		}
		assertNotNull(message);
		viewer.select(message);
		IAction rename = registry.getAction(ActionFactory.RENAME.getId());
		assertTrue(rename.isEnabled());
		// The answer must be queued before run(), because run() blocks in the modal dialog's event
		// loop, and that loop is what dispatches the queued runnable.
		answerDialog(viewer.getControl().getDisplay(), "renamed");
		rename.run();
		assertEquals("renamed", label(message.getFigure()).getText());

		// line colour: the selected message and lifeline are drawn in red
		viewer.setSelection(new StructuredSelection(new Object[] {message, lifelines.get(0)}));
		// This id must match the one the subclass registered under, or the action that opens the
		// colour dialog would run instead.
		registry.getAction("com.evvelix.umlDiagram.lineColor").run();
		assertEquals(new RGB(255, 0, 0), message.getFigure().getForegroundColor().getRGB());
		assertEquals(new RGB(255, 0, 0), lifelines.get(0).getFigure().getForegroundColor().getRGB());
	}

	/** Types the answer into the next input dialog and presses OK. */
	private void answerDialog(final Display display, final String answer) {
		// asyncExec runs the runnable on the UI thread at the next event dispatch, which happens
		// inside the open dialog. getActiveShell is therefore the dialog's shell.
		display.asyncExec(new Runnable() {
			public void run() {
				Composite shell = display.getActiveShell();
				((Text) find(shell, Text.class, null)).setText(answer);
				((Button) find(shell, Button.class, IDialogConstants.OK_LABEL)).notifyListeners(SWT.Selection, null);
			}
		});
	}

	/**
	 * Returns the first control, in depth-first child order, that has the given type and, when
	 * text is non-null, that label. A non-null text is only valid for Button searches, because the
	 * label is read through a cast to Button. Returns null when nothing matches.
	 */
	private Control find(Control control, Class<?> type, String text) {
		if (type.isInstance(control) && (text == null || text.equals(((Button) control).getText()))) {
			return control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Control found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Only direct children are checked, and the first Label wins. The null result for figures
	 * without a Label is what the message scan uses to skip them.
	 */
	private Label label(IFigure figure) {
		for (Object child : figure.getChildren()) {
			if (child instanceof Label) {
				return (Label) child;
			}
		}
		return null;
	}
}
