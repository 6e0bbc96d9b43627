package com.evvelix.aspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Traces every execution the aop.xml's anyExecution pointcut selects, from
 * beforeMain on. The concrete aspect is defined in aop.xml.
 */
@Aspect
public abstract class J2SEExecutionAspect {

	@Pointcut
	public abstract void anyExecution();

	@Pointcut
	public abstract void beforeMain();

	@Before("beforeMain()")
	public void startTracing() {
		TraceRecorder.start();
	}

	@Before("anyExecution()")
	public void enterExecution(JoinPoint jp) {
		TraceRecorder.enter(jp, false, null);
	}

	@After("anyExecution()")
	public void exitExecution() {
		TraceRecorder.exit();
	}
}
