package binder;

import android.os.IInterface;

/**
 * The payment app's app-comm interface; requests travel as binder transactions.
 */
public interface BinderInterface extends IInterface {
}
