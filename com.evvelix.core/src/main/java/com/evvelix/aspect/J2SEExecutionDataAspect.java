package com.evvelix.aspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Traces every execution the aop.xml's anyExecution pointcut selects, from
 * beforeMain on, with the this and target instances. Executions in the
 * database driver (excludedPointcut, which aop.xml defines when SQL is
 * captured) are left out, except the statements that run SQL, whose SQL text
 * is kept as the target.
 */
@Aspect
public abstract class J2SEExecutionDataAspect {

	@Pointcut
	public abstract void anyExecution();

	@Pointcut
	public abstract void beforeMain();

	@Pointcut("if(false)")
	public void excludedPointcut() {
	}

	@Before("beforeMain()")
	public void startTracing() {
		TraceRecorder.start();
	}

	@Before("anyExecution() && !excludedPointcut()")
	public void enterExecution(JoinPoint jp) {
		TraceRecorder.enter(jp, true, jp.getTarget());
	}

	@After("anyExecution() && !excludedPointcut()")
	public void exitExecution() {
		TraceRecorder.exit();
	}

	@Before(value = "excludedPointcut() && execution(* java.sql.Statement+.execute*(String, ..)) && args(sql, ..)", argNames = "jp,sql")
	public void enterSql(JoinPoint jp, String sql) {
		TraceRecorder.enter(jp, true, sql);
	}

	@After("excludedPointcut() && execution(* java.sql.Statement+.execute*(String, ..))")
	public void exitSql() {
		TraceRecorder.exit();
	}
}
