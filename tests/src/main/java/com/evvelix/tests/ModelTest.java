package com.evvelix.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.WorkbenchPart;
import org.junit.Test;

import com.evvelix.aspect.ISequenceJoinPoint;
import com.evvelix.aspect.SequenceDataJoinPoint;
import com.evvelix.aspect.SequenceJoinPoint;

import unnamed.DiagramNode;
import unnamed.DuplicateRemovalAction;
import unnamed.Lifeline;
import unnamed.MultiPartCommand;
import unnamed.SequenceDiagram;
import unnamed.Settings;
import unnamed.SignatureHelper;
import unnamed.UnicodeEscaper;

/**
 * The sequence diagram model built from join points, its commands, and the
 * library helpers of the diagram plug-in.
 */
public class ModelTest {

	/** As the editor builds it: one lifeline per class, then the messages. */
	private static SequenceDiagram diagram(List<?> joinPoints) {
		SequenceDiagram diagram = new SequenceDiagram(joinPoints);
		for (Object o : joinPoints) {
			ISequenceJoinPoint jp = (ISequenceJoinPoint) o;
			for (String name : new String[] { jp.getThisClass(), jp.getTargetClass() }) {
				if (diagram.getLifeline(name) == null) {
					diagram.addLifeline(new Lifeline(name));
				}
			}
		}
		diagram.buildMessages();
		return diagram;
	}

	private static DiagramNode message(SequenceDiagram diagram, int i) {
		return (DiagramNode) diagram.getVisibleMessages().get(i);
	}

	@Test
	public void traceFileBuildsDiagram() throws Exception {
		File file = File.createTempFile("shop", ".ser");
		file.deleteOnExit();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(Traces.shopTrace());
		out.close();
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		List<?> trace = (List<?>) in.readObject();
		in.close();

		SequenceDiagram diagram = diagram(trace);
		assertEquals(3, diagram.getLifelines().size());
		assertEquals(3, diagram.getPairs(true).size());
		ArrayList<?> messages = diagram.getVisibleMessages();
		assertEquals(trace.size(), messages.size());
		for (int i = 0; i < trace.size(); i++) {
			ISequenceJoinPoint jp = (ISequenceJoinPoint) trace.get(i);
			DiagramNode node = (DiagramNode) messages.get(i);
			assertEquals(jp.getIndex(), node.getIndex());
			assertEquals(jp.isReturnCall(), node.isReturnCall());
			assertEquals(jp.getThisClass(), node.getCallerClassName());
			assertEquals(jp.getTargetClass(), node.getClassName());
			// a call starts at its caller, a return at the called class
			assertEquals(jp.isReturnCall() ? jp.getTargetClass() : jp.getThisClass(), node.getStartLifeline().getName());
			int match = trace.indexOf(jp.getMatchingJoinPoint());
			assertSame(messages.get(match), node.getMatchingNode());
		}
		DiagramNode checkout = message(diagram, 0), query = message(diagram, 1), query2 = message(diagram, 3);
		assertEquals("query", query.getMethodName());
		assertArrayEquals(new String[] { "String" }, query.getParameterTypes());
		assertSame(query, diagram.findMessage("shop.Db", "query", new String[] { "String" }));

		assertEquals(6, diagram.getMessagesBetween(checkout).length);
		assertEquals(0, diagram.getMessagesBetween(query).length);
		assertTrue(diagram.hasNestedMessages(checkout));
		assertFalse(diagram.hasNestedMessages(query));
		assertSame(checkout, diagram.findEnclosingMessage(query));
		assertNull(diagram.findEnclosingMessage(checkout));
		// the second query repeats the first one inside checkout()
		assertArrayEquals(new DiagramNode[] { query2 }, diagram.getOverlappingMessages());
		assertEquals(3, diagram.getSubMessages(checkout).length);
		assertEquals(3, diagram.getReturnSubMessages(checkout).length);
		// redirecting a message's target changes the join point's target, not its source
		diagram.redirectTarget(query, diagram.getLifeline("shop.Main"));
		ISequenceJoinPoint queryJp = (ISequenceJoinPoint) trace.get(1);
		assertEquals("shop.Shop->shop.Main", queryJp.getThisClass() + "->" + queryJp.getTargetClass());
		// a rebuild empties the cache of visible messages
		diagram.setCachingEnabled(true);
		Object cached = diagram.getVisibleMessages().get(0);
		diagram.buildMessages();
		assertNotSame(cached, diagram.getVisibleMessages().get(0));

		// overloads with as many parameters are told apart by their types
		List<SequenceJoinPoint> overloads = new ArrayList<SequenceJoinPoint>();
		Traces.ret(overloads, Traces.call(overloads, "a.A", "a.B", "void a.B.m(int)"));
		Traces.ret(overloads, Traces.call(overloads, "a.A", "a.B", "void a.B.m(long)"));
		SequenceDiagram overloaded = diagram(overloads);
		assertSame(message(overloaded, 2), overloaded.findMessage("a.B", "m", new String[] { "long" }));

		// data join points keep their instances
		ArrayList<SequenceJoinPoint> data = new ArrayList<SequenceJoinPoint>();
		SequenceDataJoinPoint c = new SequenceDataJoinPoint(0, "a.A", "a.B", "void a.B.m()", "A.java:1", null, "a", "b");
		data.add(c);
		data.add(new SequenceDataJoinPoint(1, "a.A", "a.B", "void a.B.m()", "A.java:1", c, "a", "b"));
		assertTrue(diagram(data).hasDataJoinPoints());
	}

	static class Base {
	}

	interface Named {
	}

	static class Item extends Base implements Named {
	}

	@Test
	public void supertypesBecomeLifelines() throws Exception {
		SequenceDiagram diagram = diagram(Traces.shopTrace());
		Lifeline item = new Lifeline(Item.class);
		diagram.addLifeline(item);
		final List<String> fired = new ArrayList<String>();
		diagram.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				fired.add(event.getPropertyName());
			}
		});
		Method compute = SequenceDiagram.class.getDeclaredMethod("computeSupertypes", Lifeline.class);
		compute.setAccessible(true);
		List<?> supertypes = (List<?>) compute.invoke(diagram, item);
		assertEquals(3, supertypes.size());
		assertEquals(Base.class, ((Lifeline) supertypes.get(0)).getType());
		assertEquals(Object.class, ((Lifeline) supertypes.get(1)).getType());
		assertEquals(Named.class, ((Lifeline) supertypes.get(2)).getType());
		assertEquals(7, diagram.getLifelines().size());
		assertEquals(1, fired.size());
		// a second walk finds the lifelines already there
		assertSame(supertypes.get(0), ((List<?>) compute.invoke(diagram, item)).get(0));
		assertEquals(7, diagram.getLifelines().size());
	}

	@Test
	public void multiPartCommandHidesMarksAndUndoes() {
		SequenceDiagram diagram = diagram(Traces.shopTrace());
		DiagramNode checkout = message(diagram, 0), query = message(diagram, 1), log = message(diagram, 5);

		// hiding a call hides all it encloses and its return
		MultiPartCommand hide = new MultiPartCommand(new DiagramNode[] { checkout }, true, true, true, false);
		hide.execute();
		assertEquals(0, diagram.getVisibleMessages().size());
		hide.undo();
		assertEquals(8, diagram.getVisibleMessages().size());
		assertTrue(checkout.isSelected());

		// without cascade only the part and, for a return, its call
		hide = new MultiPartCommand(new DiagramNode[] { log.getMatchingNode() }, false, false, false, false);
		hide.execute();
		assertEquals(6, diagram.getVisibleMessages().size());
		assertFalse(log.isVisible());
		hide.undo();

		// reverse marks instead of hiding, nested messages too
		MultiPartCommand mark = new MultiPartCommand(new DiagramNode[] { checkout }, false, true, false, true);
		mark.execute();
		assertEquals(8, diagram.getVisibleMessages().size());
		assertEquals(8, diagram.getSelectedMessages().length);
		assertTrue(query.isMarked() && query.getMatchingNode().isMarked());
		mark.undo();
		assertFalse(query.isMarked() || checkout.isMarked());

		// hiding a nested call deselects the others; a locked diagram keeps it hidden
		hide = new MultiPartCommand(new DiagramNode[] { query }, true, true, true, false);
		hide.execute();
		assertEquals(6, diagram.getVisibleMessages().size());
		assertFalse(checkout.isSelected());
		diagram.setLocked(true);
		hide.undo();
		assertEquals(6, diagram.getVisibleMessages().size());
	}

	/** A part whose command stack the GEF actions run their commands on. */
	private static class Part extends WorkbenchPart {
		final CommandStack stack = new CommandStack();

		public void createPartControl(Composite parent) {
		}

		public void setFocus() {
		}

		public <T> T getAdapter(Class<T> adapter) {
			return adapter == CommandStack.class ? adapter.cast(stack) : super.getAdapter(adapter);
		}
	}

	@Test
	public void duplicateRemovalMarksOnlyRepeats() {
		SequenceDiagram diagram = diagram(Traces.shopTrace());
		Part part = new Part();
		// with the flow flag set nothing counts as a duplicate
		Settings.flowFlag = true;
		try {
			new DuplicateRemovalAction(part, diagram).run();
			assertEquals(0, diagram.getSelectedMessages().length);
		} finally {
			Settings.flowFlag = false;
		}
		// the second query and its return repeat the first; the message after them is selected
		new DuplicateRemovalAction(part, diagram).run();
		DiagramNode query2 = message(diagram, 3);
		for (int i = 0; i < 8; i++) {
			assertEquals(i == 3 || i == 4, message(diagram, i).isMarked());
			assertEquals(i == 5, message(diagram, i).isSelected());
		}
		assertEquals(8, diagram.getVisibleMessages().size());
		part.stack.undo();
		assertFalse(query2.isMarked() || query2.getMatchingNode().isMarked());
		assertTrue(query2.isSelected());
		part.stack.redo();
		assertTrue(query2.isMarked() && query2.getMatchingNode().isMarked());
	}

	@Test
	public void libraryHelpers() throws Exception {
		// the escape prefix is a hidden string (empty): code points are bare hex
		assertEquals("plain ASCII", UnicodeEscaper.escape("plain ASCII"));
		assertEquals("a00e93042", UnicodeEscaper.escape("a\u00e9\u3042"));
		assertEquals("x1f600y", UnicodeEscaper.escape("x\ud83d\ude00y"));
		// a lone surrogate is escaped by itself and leaves nothing behind for the next call
		assertEquals("d80000e9", UnicodeEscaper.escape("\ud800\u00e9"));
		assertEquals("00e9", UnicodeEscaper.escape("\u00e9"));

		// the signature algorithm is a hidden string (empty): the JDK refuses it
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		try {
			SignatureHelper.sign("msg", keys.getPrivate().getEncoded());
			fail();
		} catch (NoSuchAlgorithmException expected) {
		}
		try {
			SignatureHelper.verify("msg", new byte[8], keys.getPublic().getEncoded());
			fail();
		} catch (NoSuchAlgorithmException expected) {
		}
	}
}
