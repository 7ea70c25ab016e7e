package com.calrirel.android.datamodel2.common;

import java.util.Observable;

/** Publisher of an observable value that subscribers can listen to.
 * <p>
 * Example:
 * <pre>{@code
 * ObservableValue<String> value = new ObservableValue<String>() {
 *   public String getValue() {
 *     return "initial";
 *   }
 * };
 *
 * value.addObserver(new ValueObserver<String>() {
 *   public void onInitial(String initialValue) {
 *     // initialValue == "initial"
 *   }
 *
 *   public void onChanged(String newValue) {
 *   }
 * });
 *
 * value.markChanged();
 * value.publish("first");
 * value.markChanged();
 * value.publish("second");
 * }</pre>
 * <p>
 * When a new observer is registered, {@code getValue()} will be called to get the
 * 'current' value, which is passed to {@code onInitial}.
 * <p>
 * {@code publish(value)} will publish subsequent values to the observers, but only after
 * {@code markChanged()} has been called.
 * <p>
 * To remove an observer, use {@code removeObserver(observer)}.
 *
 */
public abstract class ObservableValue<T> {
  private final ChangeNotifier observable = new ChangeNotifier();

  /**
   * Registers before asking for the current value. Observable ignores a duplicate observer, but
   * onInitial still runs again for it.
   */
  public void addObserver(ValueObserver<T> observer) {
    observable.addObserver(observer);
    observer.onInitial(getValue());
  }

  public void removeObserver(ValueObserver<T> observer) {
    observable.deleteObserver(observer);
  }

  /**
   * Observable clears its changed flag after notifying, so each value needs its own markChanged
   * call first. Without it, nothing is delivered.
   */
  public void publish(T value) {
    observable.notifyObservers(value);
  }

  public abstract T getValue();

  public void markChanged() {
    observable.setChanged();
  }

  /** Exposes {@code setChanged()} to the enclosing class. */
  private static class ChangeNotifier extends Observable {
    /**
     * setChanged is protected in Observable. This override makes it callable from markChanged.
     */
    @Override
    protected void setChanged() {
      super.setChanged();
    }
  }
}
