/*
 * Stand-in for the JBoss AOP advisor of an EJB3 container (the application server is not
 * rebuilt): the container's annotations, looked up on its bean class.
 */
package org.jboss.aop;

import java.lang.annotation.Annotation;

public class Advisor
{
	private final Class<?> clazz;

	public Advisor(final Class<?> clazz)
	{
		this.clazz = clazz;
	}

	public Object resolveAnnotation(final Class<? extends Annotation> annotation)
	{
		// Only the annotations on the class itself are read, whereas the JBoss advisor also takes
		// overrides from its deployment metadata.
		return clazz.getAnnotation(annotation);
	}
}
