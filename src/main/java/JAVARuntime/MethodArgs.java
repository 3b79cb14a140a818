/*
 * Marks a method with the parameter names scripts see; runtime retention lets reflection read
 * them.
 */
package JAVARuntime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Parameter names of a method, as shown to script writers.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodArgs {
    String[] args();
}
