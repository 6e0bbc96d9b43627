package com.evvelix.aspect;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Traces every execution the aop.xml's anyExecution pointcut selects, from
 * junitTest on. The concrete aspect is defined in aop.xml.
 */
@Aspect
public abstract class JUnitExecutionAspect extends J2SEExecutionAspect {

	@Pointcut
	public abstract void junitTest();

	@Pointcut("junitTest()")
	public void beforeMain() {
	}
}
