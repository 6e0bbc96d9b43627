/*
 * Shows an EvveLixSearchResult in a single-selection tree: the project nodes are the roots, and
 * each ModelNode's children form its subtree. A DoubleClickHandler given this page handles
 * double-clicks. The page listens to its current result and, when notified, refreshes and fully
 * expands the tree on the UI thread and updates the view's label.
 */
package unnamed;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.search.ui.SearchResultEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.part.Page;

/**
 * The Search view's page for EvveLix results: a tree of projects, trace
 * files, interactions and messages; a double-click opens the diagram.
 */
public class EvveLixSearchResultPage extends Page implements
		ISearchResultPage, ISearchResultListener {
	static int flowMode;

	private String id;

	private ISearchResultViewPart viewPart;

	private EvveLixSearchResult result;

	private TreeViewer viewer;

	public void createControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return ((EvveLixSearchResult) input).getProjects().toArray();
			}

			public Object[] getChildren(Object element) {
				return ((ModelNode) element).getChildren().toArray();
			}

			public Object getParent(Object element) {
				return ((ModelNode) element).getParent();
			}

			public boolean hasChildren(Object element) {
				return !((ModelNode) element).getChildren().isEmpty();
			}
		});
		viewer.addDoubleClickListener(new DoubleClickHandler(this));
	}

	public void setInput(ISearchResult search, Object uiState) {
		// Unregisters from the previous result first so the page stops reacting to an old search;
		// a null input leaves it listening to nothing.
		if (result != null) {
			result.removeListener(this);
		}
		result = (EvveLixSearchResult) search;
		if (result != null) {
			result.addListener(this);
		}
		viewer.setInput(result);
		viewer.expandAll();
	}

	public void searchResultChanged(SearchResultEvent event) {
		// Results arrive from the query's background thread, so tree updates are posted to the
		// display thread; the dispose and identity checks drop events that arrive after the page
		// closed or its input changed.
		viewer.getControl().getDisplay().asyncExec(() -> {
			if (!viewer.getControl().isDisposed()
					&& event.getSearchResult() == result) {
				viewer.refresh();
				viewer.expandAll();
				viewPart.updateLabel();
			}
		});
	}

	public void dispose() {
		if (result != null) {
			result.removeListener(this);
		}
		super.dispose();
	}

	public Control getControl() {
		// Null until createControl has run.
		return viewer == null ? null : viewer.getControl();
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public Object getUIState() {
		return null;
	}

	public void setViewPart(ISearchResultViewPart part) {
		viewPart = part;
	}

	public void restoreState(IMemento memento) {
	}

	public void saveState(IMemento memento) {
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	public String getLabel() {
		// Empty while no result is shown.
		return result == null ? "" : result.getLabel();
	}
}
