/*
 * Scans every open workspace project for files with the .ser extension, reads each as a list of
 * join points, and records the calls whose signature or target class contains the searched name as
 * a whole word. Matches become a tree: one PackageNode per project, one OperationNode per file,
 * one InteractionNode per outermost call signature, with MessageNode leaves. The finished project
 * list goes to the shared result in one step.
 */
package unnamed;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;

import com.evvelix.aspect.ISequenceJoinPoint;

/**
 * Searches the calls of the workspace's trace files (*.ser) for a class or
 * method name.
 */
public class EvveLixSearchQuery implements ISearchQuery {
	private final String name;

	private final Pattern pattern;

	private final EvveLixSearchResult result = new EvveLixSearchResult(this);

	public EvveLixSearchQuery(String name) {
		this.name = name;
		// the name as a whole word of the signature: "login" in
		// "void a.b.Bar.login(String)", "Bar" or "a.b.Bar" likewise
		pattern = Pattern.compile("(^|[^\\w$])" + Pattern.quote(name)
				+ "([^\\w$]|$)");
	}

	public IStatus run(IProgressMonitor monitor)
			throws OperationCanceledException {
		List<PackageNode> projects = new ArrayList<PackageNode>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot()
				.getProjects()) {
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!project.isOpen()) {
				continue;
			}
			final List<IFile> files = new ArrayList<IFile>();
			try {
				// The visitor returns true so folders are walked into; a file with no extension
				// gives null, which the equals call on the literal handles.
				project.accept(resource -> {
					if (resource.getType() == IResource.FILE
							&& "ser".equals(resource.getFileExtension())) {
						files.add((IFile) resource);
					}
					return true;
				});
			} catch (CoreException e) {
				// A failure walking one project ends the whole query with that status, and nothing
				// is published.
				return e.getStatus();
			}
			PackageNode packageNode = new PackageNode(project.getName());
			for (IFile file : files) {
				search(file, packageNode);
			}
			// Projects without a match are left out, so an empty list means nothing was found.
			if (!packageNode.getChildren().isEmpty()) {
				projects.add(packageNode);
			}
		}
		result.setProjects(projects);
		return Status.OK_STATUS;
	}

	private void search(IFile file, PackageNode packageNode) {
		List<?> joinPoints;
		try (ObjectInputStream in = new ObjectInputStream(file
				.getContents(true))) {
			joinPoints = (List<?>) in.readObject();
		} catch (Exception e) {
			return; // not a trace file
		}
		OperationNode operationNode = null;
		Map<String, InteractionNode> interactions = new HashMap<String, InteractionNode>();
		Set<String> messages = new HashSet<String>();
		ISequenceJoinPoint outermost = null;
		// Counts open calls: each non-return join point enters a level and each return call leaves
		// one. For A, B, return B, return A, C, both A and C are outermost and B is nested under
		// A.
		int depth = 0;
		for (Object element : joinPoints) {
			ISequenceJoinPoint jp = (ISequenceJoinPoint) element;
			if (jp.isReturnCall()) {
				depth--;
				continue;
			}
			if (depth++ == 0) {
				outermost = jp;
			}
			// The key pairs the outermost signature with the call's unique code, so a call
			// repeated under one outermost call yields one message, but under another outermost
			// call a new one.
			if (!matches(jp) || !messages.add(outermost.getCallSignature()
					+ '\n' + jp.getUniqueCallCode())) {
				continue;
			}
			// Created lazily so that a file with no match adds nothing to the project.
			if (operationNode == null) {
				operationNode = new OperationNode(packageNode, file
						.getFullPath().toString());
			}
			InteractionNode interaction = interactions.get(outermost
					.getCallSignature());
			if (interaction == null) {
				interaction = new InteractionNode(operationNode, outermost
						.getCallSignature());
				interactions.put(interaction.getName(), interaction);
			}
			new MessageNode(interaction, jp.getCallSignature(), jp
					.getThisClass(), jp.getTargetClass());
		}
	}

	private boolean matches(ISequenceJoinPoint jp) {
		return pattern.matcher(jp.getCallSignature()).find()
				|| pattern.matcher(jp.getTargetClass()).find();
	}

	public String getLabel() {
		return "EvveLix search for '" + name + "'";
	}

	public boolean canRerun() {
		return true;
	}

	public boolean canRunInBackground() {
		return true;
	}

	public ISearchResult getSearchResult() {
		return result;
	}
}
