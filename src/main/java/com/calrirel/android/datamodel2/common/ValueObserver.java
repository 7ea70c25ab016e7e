package com.calrirel.android.datamodel2.common;

import java.util.Observable;
import java.util.Observer;

/** Base class that reports when a value has been changed, or when it is set initially. */
public abstract class ValueObserver<T> implements Observer {
  /**
   * The cast is unchecked. A published value of another type fails with ClassCastException when
   * onChanged runs.
   */
  @Override public final void update(Observable ignored, Object newValue) {
    onChanged((T) newValue);
  }
  public abstract void onChanged(T value);
  public void onInitial(T value) {}
}
