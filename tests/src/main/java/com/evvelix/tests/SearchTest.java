/*
 * Writes two trace files into a project, runs the search query for a name, and checks the result
 * tree of project, file, interaction and message. The tree is checked both as text and through a
 * double-click in the search view. search() runs the query synchronously and flattens only this
 * test's project into lines indented one space per level, so other projects in the workspace
 * cannot change the expected text.
 */
package com.evvelix.tests;

import static com.evvelix.tests.Traces.call;
import static com.evvelix.tests.Traces.ret;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.evvelix.aspect.SequenceJoinPoint;

import unnamed.DiagramNode;
import unnamed.EvveLixSearchQuery;
import unnamed.EvveLixSearchResult;
import unnamed.ModelNode;
import unnamed.PackageNode;
import unnamed.UMLDiagramEditor;

public class SearchTest {
	private IProject project;

	@Before
	public void createTracesProject() throws Exception {
		project = Traces.project("SearchTraces");
		// a.ser: checkout() calls Db.query, browse() does not
		ArrayList<SequenceJoinPoint> a = new ArrayList<SequenceJoinPoint>();
		// call gives each join point the trace's current size as its index. ret records the call
		// it returns from.
		SequenceJoinPoint checkout = call(a, "shop.Main", "shop.Shop", "void shop.Shop.checkout()");
		SequenceJoinPoint query = call(a, "shop.Shop", "shop.Db", "int shop.Db.query(String)");
		ret(a, query);
		ret(a, checkout);
		// browse's only call goes to shop.Cart, so a search for query does not reach it.
		SequenceJoinPoint browse = call(a, "shop.Main", "shop.Shop", "void shop.Shop.browse()");
		ret(a, call(a, "shop.Shop", "shop.Cart", "void shop.Cart.add(int)"));
		ret(a, browse);
		Traces.write(project, "a.ser", a);
		// b.ser: print() calls Db.query twice, listed once
		ArrayList<SequenceJoinPoint> b = new ArrayList<SequenceJoinPoint>();
		SequenceJoinPoint print = call(b, "shop.Main", "shop.Report", "void shop.Report.print()");
		ret(b, call(b, "shop.Report", "shop.Db", "int shop.Db.query(String)"));
		ret(b, call(b, "shop.Report", "shop.Db", "int shop.Db.query(String)"));
		ret(b, print);
		Traces.write(project, "b.ser", b);
	}

	@After
	public void deleteTracesProject() throws Exception {
		Traces.delete(project);
	}

	@Test
	public void queryGivesProjectFileInteractionMessageTreeAndNothingForUnknownName() {
		// a.ser keeps only the checkout interaction, because browse() never calls query. Files and
		// interactions appear in the order they were written.
		assertEquals("SearchTraces\n /SearchTraces/a.ser\n  void shop.Shop.checkout()\n"
				+ "   shop.Shop -> shop.Db : int shop.Db.query(String)\n /SearchTraces/b.ser\n"
				+ "  void shop.Report.print()\n   shop.Report -> shop.Db : int shop.Db.query(String)\n", search("query"));
		// b.ser and the checkout interaction drop out because nothing in them mentions Cart.
		assertEquals("SearchTraces\n /SearchTraces/a.ser\n  void shop.Shop.browse()\n"
				+ "   shop.Shop -> shop.Cart : void shop.Cart.add(int)\n", search("Cart"));
		// An empty string means no project node named SearchTraces was produced at all.
		assertEquals("", search("noSuchName"));
	}

	@Test
	public void doubleClickOnMessageOpensDiagramWithMessageSelected() throws Exception {
		NewSearchUI.runQueryInForeground(null, new EvveLixSearchQuery("query"));
		Tree tree = (Tree) NewSearchUI.activateSearchResultView().getActivePage().getControl();
		Display display = tree.getDisplay();
		// Waits up to five seconds for the view to fill. It dispatches one event per pass and
		// sleeps 20 ms when none is pending. On timeout it falls through, and item() then fails.
		for (long end = System.currentTimeMillis() + 5000; tree.getItemCount() == 0
				&& System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		// Path: project, then first file, then first interaction, then first message. The editor
		// check below shows the first file is a.ser.
		TreeItem message = item(tree.getItems(), "SearchTraces").getItem(0).getItem(0).getItem(0);
		assertEquals("shop.Shop -> shop.Db : int shop.Db.query(String)", message.getText());
		tree.setSelection(message);
		Event event = new Event();
		event.item = message;
		// Selection is set first, then a DefaultSelection event carrying the item is sent, as a
		// double-click would.
		tree.notifyListeners(SWT.DefaultSelection, event);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		assertTrue(page.getActiveEditor() instanceof UMLDiagramEditor);
		UMLDiagramEditor editor = (UMLDiagramEditor) page.getActiveEditor();
		assertEquals("a.ser", editor.getEditorInput().getName());
		IStructuredSelection selection = (IStructuredSelection) editor.getSite().getSelectionProvider().getSelection();
		// The editor's selection holds the edit part of the message, and its model is the node.
		DiagramNode selected = (DiagramNode) ((EditPart) selection.getFirstElement()).getModel();
		assertEquals("int shop.Db.query(String)", selected.getCallSignature());
		assertEquals("shop.Shop", selected.getStartLifeline().getName());
		assertEquals("shop.Db", selected.getEndLifeline().getName());
	}

	/**
	 * Throws instead of returning null, so a missing row names itself in the failure.
	 */
	private TreeItem item(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			if (item.getText().equals(text)) {
				return item;
			}
		}
		throw new AssertionError(text + " not found");
	}

	private String search(String name) {
		EvveLixSearchQuery query = new EvveLixSearchQuery(name);
		// run executes on the calling thread, so the result is complete when it returns.
		query.run(new NullProgressMonitor());
		StringBuilder tree = new StringBuilder();
		for (PackageNode node : ((EvveLixSearchResult) query.getSearchResult()).getProjects()) {
			if (node.getName().equals(project.getName())) {
				append(tree, node, "");
			}
		}
		return tree.toString();
	}

	/**
	 * Pre-order walk: the node's toString, then its children one space deeper.
	 */
	private void append(StringBuilder tree, ModelNode node, String indent) {
		tree.append(indent).append(node).append('\n');
		for (ModelNode child : node.getChildren()) {
			append(tree, child, indent + " ");
		}
	}
}
