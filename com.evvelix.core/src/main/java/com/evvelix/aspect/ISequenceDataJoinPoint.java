package com.evvelix.aspect;

/**
 * A join point that also records the this and target instances.
 */
public interface ISequenceDataJoinPoint extends ISequenceJoinPoint {

	String getThisInstance();

	String getTargetInstance();
}
