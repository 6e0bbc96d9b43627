/*
 * Holds one call or one return of a trace. A return is built from its call, and the constructor
 * links the two both ways and stamps the call's end time with the return's start. Class names stay
 * mutable so later steps can retarget the message.
 */
package com.evvelix.aspect;

import java.io.Serializable;

/**
 * The serializable join point written to trace files.
 */
public class SequenceJoinPoint implements ISequenceJoinPoint, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-visible so that JoinPointMap.mergeFiles can add an offset when it joins several
	 * traces into one index sequence.
	 */
	long index;

	private String thisClass;

	private String targetClass;

	private final boolean returnCall;

	private final String callSignature;

	private final String sourceLocation;

	private final String withinType;

	private final long threadId;

	private final long startTime;

	long endTime;

	private SequenceJoinPoint matchingJoinPoint;

	public SequenceJoinPoint(long index, String thisClass, String targetClass, String callSignature,
			String sourceLocation, SequenceJoinPoint call) {
		this.index = index;
		this.thisClass = thisClass;
		this.targetClass = targetClass;
		this.callSignature = callSignature;
		this.sourceLocation = sourceLocation;
		// A return takes the within type of its call, so both halves report the same enclosing
		// type.
		this.withinType = call == null ? thisClass : call.withinType;
		this.threadId = Thread.currentThread().getId();
		this.startTime = System.currentTimeMillis();
		// Until a return is built for it, a call's end time equals its start time, giving a
		// duration of zero.
		this.endTime = startTime;
		// Passing a call marks this as that call's return. The call's end time becomes this start
		// time, so a call's duration runs up to its return.
		this.returnCall = call != null;
		if (call != null) {
			call.matchingJoinPoint = this;
			call.endTime = startTime;
			matchingJoinPoint = call;
		}
	}

	public long getIndex() {
		return index;
	}

	public String getThisClass() {
		return thisClass;
	}

	public String getTargetClass() {
		return targetClass;
	}

	public boolean isReturnCall() {
		return returnCall;
	}

	public boolean isSelfCall() {
		return thisClass.equals(targetClass);
	}

	public String getUniqueCallCode() {
		return thisClass + "->" + targetClass + "." + callSignature;
	}

	public long getThreadId() {
		return threadId;
	}

	public String getSourceLocation() {
		return sourceLocation;
	}

	public String getWithinType() {
		return withinType;
	}

	public String getCallSignature() {
		return callSignature;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getNumberOfTimesCalledInLoop() {
		return 1;
	}

	public ISequenceJoinPoint getMatchingJoinPoint() {
		return matchingJoinPoint;
	}

	public void changeToSelfCall() {
		targetClass = thisClass;
	}

	public void resetSource(String className) {
		thisClass = className;
	}

	public void resetTarget(String className) {
		targetClass = className;
	}
}
