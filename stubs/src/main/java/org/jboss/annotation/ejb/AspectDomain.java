/*
 * Stand-in for an annotation of the JBoss EJB3 container (the application server is not rebuilt;
 * the served jboss-annotations-ejb3 lacks the clientBindMBean binding the beans use, so the
 * annotations the beans carry stand here, read by the container at run time).
 */
package org.jboss.annotation.ejb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AspectDomain
{
	String value();
}
