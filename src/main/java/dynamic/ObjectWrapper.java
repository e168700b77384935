package dynamic;

import android.os.IBinder;
import android.os.IInterface;

import binder.BaseBinder;

public interface ObjectWrapper extends IInterface {

    public static abstract class Stub extends BaseBinder implements ObjectWrapper {
        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static ObjectWrapper asInterface(IBinder iBinder) {
            // A null binder gives null, not a proxy.
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            // A binder from this process is returned as the interface itself; a remote binder is
            // wrapped in a proxy that forwards calls across the process boundary.
            return queryLocalInterface instanceof ObjectWrapper ? (ObjectWrapper) queryLocalInterface : new ObjectWrapperProxy(iBinder);
        }
    }
}
