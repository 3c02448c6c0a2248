package com.mirovel.mobile.sdk.android.library.internal;

/**
 * A {@link Factory factory} which always returns the same instance of the underlying object.
 */
public final class SingletonProvider<T> implements Factory<T> {

  // The factory which is used to get the instance the first time
  private final Factory<T> delegate;

  /**
   * A sentinel rather than null, so a null result from the delegate is cached and the delegate is
   * never called again.
   */
  private static final Object UNINITIALIZED = new Object();

  /**
   * This is volatile because double-checked locking in get() depends on other threads seeing a
   * fully published instance.
   */
  private volatile Object instance = UNINITIALIZED;

  private SingletonProvider(final Factory<T> delegate) {
    // The assert may be disabled at runtime; of() enforces non-null regardless.
    assert delegate != null;
    this.delegate = delegate;
  }

  @Override
  @SuppressWarnings("unchecked") // cast only happens when result comes from the factory
  public final T get() {
    // The delegate is called at most once: the second check under the lock stops two threads from
    // both creating an instance.
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          instance = result = delegate.get();
        }
      }
    }
    return (T) result;
  }

  public static SingletonProvider of(final Factory factory) {
    if (factory == null) {
      throw new NullPointerException();
    }
    return new SingletonProvider(factory);
  }
}
