/*
 * Opens the sample trace in a fresh diagram editor before each test and checks the layout, the
 * editor's actions with their undo, and the outline. The layout test compares lifeline order, the
 * direction of each arrow and the vertical order of the arrows. The action test runs commands on
 * the viewer's command stack and undoes each of them. The outline test builds the outline tree in
 * a temporary shell. Each check reads the viewer again through viewer(), because running an action
 * can replace the viewer's contents.
 */
package com.evvelix.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.Connection;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;


import unnamed.DiagramAction;
import unnamed.DiagramEditorPart;
import unnamed.DiagramModel;
import unnamed.DiagramNode;
import unnamed.DuplicateRemovalAction;
import unnamed.LifelinePair;
import unnamed.OutlineAdapter;
import unnamed.SequenceDiagram;
import unnamed.UMLDiagramEditor;

public class EditorTest {
	private IProject project;

	private UMLDiagramEditor editor;

	@Before
	public void openTrace() throws Exception {
		project = Traces.project("EditorTraces");
		Traces.write(project, "shop.ser", Traces.shopTrace());
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		editor = (UMLDiagramEditor) IDE.openEditor(page, project.getFile("shop.ser"));
	}

	@After
	public void deleteProject() throws Exception {
		Traces.delete(project);
	}

	@Test
	public void traceOpensAsLifelinePerClassAndArrowPerCallAndReturnInOrder() {
		// The contents' children are the lifeline pair parts, in the order checked below.
		List<?> pairs = viewer().getContents().getChildren();
		assertEquals("[shop.Main, shop.Shop, shop.Db]", names(pairs).toString());
		// Drains the event queue, since readAndDispatch returns false once it is empty. Work
		// queued on the display therefore runs before the figures' points are read.
		while (viewer().getControl().getDisplay().readAndDispatch()) {
		}
		List<?> messages = ((SequenceDiagram) viewer().getContents().getModel()).getVisibleMessages();
		// 8 messages: four calls (checkout, two queries, log) and their four returns.
		assertEquals(8, messages.size());
		StringBuilder arrows = new StringBuilder();
		// y holds the previous arrow's top, so each arrow must start strictly lower than the one
		// before it. Two arrows with the same top fail the assertion.
		for (int y = 0, i = 0; i < messages.size(); i++) {
			DiagramNode node = (DiagramNode) messages.get(i);
			// The registry maps each model node to its connection part, whose source and target
			// are lifeline pair parts named by name().
			ConnectionEditPart message = (ConnectionEditPart) viewer().getEditPartRegistry().get(node);
			arrows.append(node.isReturnCall() ? "<" : ">").append(name(message.getSource()))
					.append('-').append(name(message.getTarget())).append(' ');
			int top = ((Connection) message.getFigure()).getPoints().getFirstPoint().y;
			assertTrue(top > y);
			y = top;
		}
		// '>' marks a call and '<' a return. The log call and its return go from shop.Shop to
		// itself.
		assertEquals(">shop.Main-shop.Shop >shop.Shop-shop.Db <shop.Db-shop.Shop >shop.Shop-shop.Db <shop.Db-shop.Shop "
				+ ">shop.Shop-shop.Shop <shop.Shop-shop.Shop <shop.Shop-shop.Main ", arrows.toString());
	}

	@Test
	public void diagramAndDuplicateRemovalActionsRunOnTheOpenDiagramAndUndo() {
		DiagramEditorPart part = (DiagramEditorPart) editor.getActiveEditor();
		SequenceDiagram diagram = (SequenceDiagram) viewer().getContents().getModel();
		CommandStack stack = viewer().getEditDomain().getCommandStack();
		// both actions have the hidden (empty) id: the registry keeps the DiagramAction, registered last
		IAction action = part.getActionRegistry().getAction("");
		assertTrue(action instanceof DiagramAction);
		// Kept so that the next check can compare identity once the action has run.
		EditPart contents = viewer().getContents();
		action.run();
		assertTrue(diagram.isCollapsed());
		// the diagram's change made its part set the contents of the viewer again
		assertNotSame(contents, viewer().getContents());
		assertEquals(3, viewer().getContents().getChildren().size());
		// Undoing through the viewer's stack only works if the action executed its command on that
		// same stack.
		stack.undo();
		assertFalse(diagram.isCollapsed());

		new DuplicateRemovalAction(part, diagram).run();
		// Index 3 is the second query call: 0 checkout, 1 query, 2 its return, 3 the repeat.
		DiagramNode query2 = (DiagramNode) diagram.getVisibleMessages().get(3);
		assertTrue(query2.isMarked());
		stack.undo();
		assertFalse(query2.isMarked());
		// After two undos nothing is left, so each action added exactly one undoable command.
		assertFalse(stack.canUndo());
	}

	@Test
	public void outlineShowsARowPerCallWithRepeatsCounted() {
		DiagramEditorPart part = (DiagramEditorPart) editor.getActiveEditor();
		// This adapter is available because Traces.project set the part's adapter class to
		// OutlineAdapter.
		OutlineAdapter outline = (OutlineAdapter) part.getAdapter(OutlineAdapter.class);
		Shell shell = new Shell();
		outline.createControl(shell);
		Tree tree = (Tree) outline.getControl();
		// checkout, query (twice), log
		assertEquals(3, tree.getItemCount());
		// Row 1 is the query row. Its data is an edit part whose model counts both calls.
		DiagramModel query = (DiagramModel) ((EditPart) tree.getItem(1).getData()).getModel();
		assertEquals(2, query.getCount());
		assertTrue(tree.getItem(1).getText(), tree.getItem(1).getText().contains("query"));
		shell.dispose();
	}

	/**
	 * Looked up through the editor on each call rather than cached, because the contents can
	 * change between calls.
	 */
	private GraphicalViewer viewer() {
		DiagramEditorPart part = (DiagramEditorPart) editor.getActiveEditor();
		return (GraphicalViewer) part.getSite().getSelectionProvider();
	}

	private List<String> names(List<?> parts) {
		List<String> names = new ArrayList<String>();
		for (Object part : parts) {
			names.add(name((EditPart) part));
		}
		return names;
	}

	/**
	 * Throws ClassCastException for any part whose model is not a LifelinePair. Returns the name
	 * of the pair's first lifeline.
	 */
	private String name(EditPart part) {
		return ((LifelinePair) part.getModel()).getFirst().getName();
	}
}
