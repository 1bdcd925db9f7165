package app.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Source-only meta-annotation holding a set of integer values and two boolean flags.
 */
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface ConfigFlags {

  /**
   * @return the first boolean flag, false by default.
   */
  boolean isRequired() default false;

  /**
   * @return an array of integers representing allowed types.
   */
  int[] allowedTypes() default {};

  /**
   * @return the second boolean flag, false by default.
   */
  boolean isEnabled() default false;
}
