package com.evvelix.tests;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.PlatformUI;

import com.evvelix.aspect.SequenceJoinPoint;

import unnamed.DiagramEditorPart;
import unnamed.OutlineAdapter;

/**
 * Trace files made of the aspect's join points, in a project of the workspace, for the diagram tests.
 */
class Traces {

	static SequenceJoinPoint call(List<SequenceJoinPoint> trace, String source, String target, String signature) {
		SequenceJoinPoint jp = new SequenceJoinPoint(trace.size(), source, target, signature, "Shop.java:1", null);
		trace.add(jp);
		return jp;
	}

	static void ret(List<SequenceJoinPoint> trace, SequenceJoinPoint call) {
		trace.add(new SequenceJoinPoint(trace.size(), call.getThisClass(), call.getTargetClass(),
				call.getCallSignature(), "Shop.java:1", call));
	}

	/** Main calls Shop.checkout(), which queries Db twice and logs to itself. */
	static ArrayList<SequenceJoinPoint> shopTrace() {
		ArrayList<SequenceJoinPoint> trace = new ArrayList<SequenceJoinPoint>();
		SequenceJoinPoint checkout = call(trace, "shop.Main", "shop.Shop", "void shop.Shop.checkout()");
		ret(trace, call(trace, "shop.Shop", "shop.Db", "int shop.Db.query(String)"));
		ret(trace, call(trace, "shop.Shop", "shop.Db", "int shop.Db.query(String)"));
		ret(trace, call(trace, "shop.Shop", "shop.Shop", "void shop.Shop.log()"));
		ret(trace, checkout);
		return trace;
	}

	/**
	 * Creates and opens the project the diagram tests put their trace files in.
	 * DiagramEditorPart.getAdapter loads the class named by its hidden (empty) string on each call while
	 * adapterClass is unset; Class.forName("") fails inside GraphicalEditor.init, so no diagram page can
	 * open. Giving it a class nobody asks for lets the page open (in the tests only).
	 */
	static IProject project(String name) throws Exception {
		Field adapterClass = DiagramEditorPart.class.getDeclaredField("adapterClass");
		adapterClass.setAccessible(true);
		adapterClass.set(null, OutlineAdapter.class);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		return project;
	}

	/** Closes the editors and deletes the project. */
	static void delete(IProject project) throws Exception {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		project.delete(true, null);
	}

	static void write(IProject project, String name, List<SequenceJoinPoint> trace) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(trace);
		out.close();
		project.getFile(name).create(new ByteArrayInputStream(bytes.toByteArray()), true, null);
	}
}
