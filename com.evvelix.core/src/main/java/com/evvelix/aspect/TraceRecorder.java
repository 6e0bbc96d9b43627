package com.evvelix.aspect;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;

/**
 * Records the traced executions of each thread as call and return join points
 * and writes the trace of a thread, as one serialized ArrayList, to
 * CallTrace_&lt;thread name&gt;.ser in the working directory each time its
 * outermost traced call returns.
 */
class TraceRecorder {

	private static volatile boolean started;

	private static long nextIndex;

	private static final ThreadLocal traces = new ThreadLocal() {
		protected Object initialValue() {
			return new TraceRecorder();
		}
	};

	private final ArrayList joinPoints = new ArrayList();

	private final ArrayList openCalls = new ArrayList();

	private boolean busy;

	static void start() {
		started = true;
	}

	private static synchronized long nextIndex() {
		return nextIndex++;
	}

	/**
	 * Records the call of a traced execution, once tracing has started. With
	 * data, the this and target instances (or the given target text) are kept
	 * too.
	 */
	static void enter(JoinPoint jp, boolean data, Object target) {
		TraceRecorder trace = (TraceRecorder) traces.get();
		if (!started || trace.busy)
			return;
		trace.busy = true;
		try {
			trace.openCalls.add(trace.newJoinPoint(jp.getStaticPart(), null, data, jp.getThis(), target));
		} finally {
			trace.busy = false;
		}
	}

	/**
	 * Records the return of the innermost open call; writes the trace when it
	 * was the outermost.
	 */
	static void exit() {
		TraceRecorder trace = (TraceRecorder) traces.get();
		if (trace.busy || trace.openCalls.isEmpty())
			return;
		trace.busy = true;
		try {
			SequenceJoinPoint call = (SequenceJoinPoint) trace.openCalls.remove(trace.openCalls.size() - 1);
			trace.newJoinPoint(null, call, false, null, null);
			if (trace.openCalls.isEmpty())
				trace.write();
		} finally {
			trace.busy = false;
		}
	}

	private SequenceJoinPoint newJoinPoint(JoinPoint.StaticPart part, SequenceJoinPoint call, boolean data,
			Object thisObject, Object target) {
		SequenceJoinPoint jp;
		if (call != null) {
			jp = call instanceof SequenceDataJoinPoint
					? new SequenceDataJoinPoint(nextIndex(), call.getThisClass(), call.getTargetClass(),
							call.getCallSignature(), call.getSourceLocation(), call,
							((SequenceDataJoinPoint) call).getThisInstance(), ((SequenceDataJoinPoint) call).getTargetInstance())
					: new SequenceJoinPoint(nextIndex(), call.getThisClass(), call.getTargetClass(),
							call.getCallSignature(), call.getSourceLocation(), call);
		} else {
			String targetClass = part.getSignature().getDeclaringTypeName();
			SequenceJoinPoint caller = openCalls.isEmpty() ? null : (SequenceJoinPoint) openCalls.get(openCalls.size() - 1);
			String thisClass = caller == null ? targetClass : caller.getTargetClass();
			String signature = part.getSignature().toString();
			String location = String.valueOf(part.getSourceLocation());
			if (data) {
				Object thisInstance = caller == null ? thisObject : ((SequenceDataJoinPoint) caller).getTargetInstance();
				jp = new SequenceDataJoinPoint(nextIndex(), thisClass, targetClass, signature, location, null,
						thisInstance, target);
			} else {
				jp = new SequenceJoinPoint(nextIndex(), thisClass, targetClass, signature, location, null);
			}
		}
		joinPoints.add(jp);
		return jp;
	}

	private void write() {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("CallTrace_"
					+ Thread.currentThread().getName().replaceAll("[^\\w.-]", "_") + ".ser"));
			try {
				out.writeObject(joinPoints);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
