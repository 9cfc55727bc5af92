/*
 * Binder interface for a wrapped object, with a Stub whose asInterface turns an IBinder into an
 * ObjectWrapper.
 */
package app.gms.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import app.gms.binder.BinderStub;

public interface ObjectWrapper extends IInterface {

    public static abstract class Stub extends BinderStub implements ObjectWrapper {

        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        /**
         * Null yields null; a binder in the same process that already implements ObjectWrapper is
         * returned as is, and any other binder is wrapped in an ObjectWrapperProxy.
         */
        public static ObjectWrapper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic" +
                    ".IObjectWrapper");
            if (queryLocalInterface instanceof ObjectWrapper) {
                return (ObjectWrapper) queryLocalInterface;
            }
            return new ObjectWrapperProxy(iBinder);
        }
    }
}
