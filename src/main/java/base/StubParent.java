package base;

import android.os.Binder;

/**
 * Parent of the app's binder stubs (app.binder.StubBase): a Binder that takes the stub's flags.
 */
public abstract class StubParent extends Binder {
    protected StubParent(int flags) {
        super();
    }
}
