package com.evvelix.aspect;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Traces every execution the aop.xml's anyExecution pointcut selects, from
 * junitTest on, with the this and target instances; as J2SEExecutionDataAspect.
 */
@Aspect
public abstract class JUnitExecutionDataAspect extends J2SEExecutionDataAspect {

	@Pointcut
	public abstract void junitTest();

	@Pointcut("junitTest()")
	public void beforeMain() {
	}
}
