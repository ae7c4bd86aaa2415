/*
 * Abstract Binder base that implements BinderInterface, with a constant default code of 0.
 */
package binder;

import android.os.Binder;

public abstract class BinderStub extends Binder implements BinderInterface {

  public static final int defaultCode = 0;
}
