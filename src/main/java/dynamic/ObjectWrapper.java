/*
 * Defines a binder interface whose stub converts an IBinder into an ObjectWrapper, preferring an
 * object registered in this process under the descriptor over a remote proxy.
 */
package dynamic;

import android.os.IBinder;
import android.os.IInterface;

import binder.BaseBinder;

public interface ObjectWrapper extends IInterface {

    public static abstract class Stub extends BaseBinder implements ObjectWrapper {
        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static ObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            // A non-null binder always yields an ObjectWrapper: the local object when it has the
            // right type, otherwise a proxy around the binder.
            return localInterface instanceof ObjectWrapper ? (ObjectWrapper) localInterface : new ObjectWrapperProxy(binder);
        }
    }
}
