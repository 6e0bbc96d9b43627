/*
 * Holds the project nodes an EvveLixSearchQuery produced and notifies registered listeners when
 * the query replaces them; the label combines the query's label with the project count.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.SearchResultEvent;

/**
 * The result of an EvveLix search: one PackageNode per project with matches.
 */
public class EvveLixSearchResult implements ISearchResult {
	private final EvveLixSearchQuery query;

	private final ListenerList<ISearchResultListener> listeners = new ListenerList<ISearchResultListener>();

	private List<PackageNode> projects = new ArrayList<PackageNode>();

	EvveLixSearchResult(EvveLixSearchQuery query) {
		this.query = query;
	}

	public List<PackageNode> getProjects() {
		return projects;
	}

	void setProjects(List<PackageNode> projects) {
		this.projects = projects;
		// SearchResultEvent's constructor is protected, so an empty anonymous subclass is needed
		// to create the event.
		SearchResultEvent event = new SearchResultEvent(this) {
			private static final long serialVersionUID = 1L;
		};
		// ListenerList iterates over a snapshot, so a listener removing itself during notification
		// does not disturb the loop.
		for (ISearchResultListener listener : listeners) {
			listener.searchResultChanged(event);
		}
	}

	public void addListener(ISearchResultListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ISearchResultListener listener) {
		listeners.remove(listener);
	}

	public String getLabel() {
		// For example, a search for "login" matching in two projects reads "EvveLix search for
		// 'login' - 2 project(s)".
		return query.getLabel() + " - " + projects.size() + " project(s)";
	}

	public String getTooltip() {
		return getLabel();
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public ISearchQuery getQuery() {
		return query;
	}
}
