package com.evvelix.aspect;

/**
 * One recorded join point of a trace: a call, or the return that ends it.
 * A trace file is one serialized ArrayList of these, each call followed
 * (after its nested calls) by its return.
 */
public interface ISequenceJoinPoint {

	long getIndex();

	String getThisClass();

	String getTargetClass();

	boolean isReturnCall();

	boolean isSelfCall();

	String getUniqueCallCode();

	long getThreadId();

	String getSourceLocation();

	String getWithinType();

	String getCallSignature();

	long getStartTime();

	long getEndTime();

	int getNumberOfTimesCalledInLoop();

	/**
	 * Returns the return of a call, or the call of a return.
	 */
	ISequenceJoinPoint getMatchingJoinPoint();

	void changeToSelfCall();

	void resetSource(String className);

	void resetTarget(String className);
}
