package app.util;

import app.patch.ChangeHolder;

/**
 * A generic holder class for any value of type T.
 * This class allows you to store and retrieve a single value of any type.
 */
public class ValueHolder<T> {
  /**
   * Holds one mutable value. It may be null, and setValue overwrites it with no checks.
   */
  private T value;

  public ValueHolder(T initialValue) {
    this.value = initialValue;
  }

  public T getValue() {
    return value;
  }

  public void setValue(T value) {
    this.value = value;
  }

  public static ChangeHolder dispatchHook;
}
