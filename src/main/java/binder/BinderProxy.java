/*
 * Wraps the IBinder given at construction and returns that same object from asBinder.
 */
package binder;

import android.os.IBinder;

public final class BinderProxy implements BinderInterface {

  public final IBinder binder;

  public BinderProxy(IBinder binder) {
    this.binder = binder;
  }

  @Override
  public final IBinder asBinder() {
    return this.binder;
  }
}
