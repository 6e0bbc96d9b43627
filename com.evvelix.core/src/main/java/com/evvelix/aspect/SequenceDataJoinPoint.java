/*
 * Adds text forms of the this and target objects to a plain join point. They are taken once, at
 * construction, so a serialized trace holds strings rather than live objects.
 */
package com.evvelix.aspect;

/**
 * A join point that also keeps the this and target instances, as text.
 */
public class SequenceDataJoinPoint extends SequenceJoinPoint implements ISequenceDataJoinPoint {

	private static final long serialVersionUID = 1L;

	private final String thisInstance;

	private final String targetInstance;

	public SequenceDataJoinPoint(long index, String thisClass, String targetClass, String callSignature,
			String sourceLocation, SequenceJoinPoint call, Object thisInstance, Object targetInstance) {
		super(index, thisClass, targetClass, callSignature, sourceLocation, call);
		// String.valueOf turns a null instance into the text "null" and otherwise keeps what
		// toString gave at that moment. For a return, TraceRecorder passes in the call's strings,
		// so both halves carry the same text.
		this.thisInstance = String.valueOf(thisInstance);
		this.targetInstance = String.valueOf(targetInstance);
	}

	public String getThisInstance() {
		return thisInstance;
	}

	public String getTargetInstance() {
		return targetInstance;
	}
}
