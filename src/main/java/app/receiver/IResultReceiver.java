/*
 * Defines a one-way binder interface that delivers an integer result code and an optional Bundle.
 * A Stub receives calls and a Proxy sends them. asInterface returns the local object when the
 * binder lives in this process and wraps a remote binder in the proxy otherwise. Both sides share
 * the descriptor string and transaction code 1.
 */
package app.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {

    void send(int resultCode, Bundle resultData);

    abstract public class IResultReceiverStub extends Binder implements IResultReceiver {
        public IResultReceiverStub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // object, so callers in the same process skip parcelling.
            this.attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        /**
         * Returns null for a null binder, the object itself when it is local and implements this
         * interface, and a new proxy otherwise.
         */
        public static IResultReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface = (IInterface) binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if ((iface != null) && (iface instanceof IResultReceiver)) {
                return (IResultReceiver) iface;
            }
            return new IResultReceiverProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the user call range carry an interface token, so the check is skipped
            // for system transaction codes.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("android.support.v4.os.IResultReceiver");
            }
            switch (code) {
                // Answers this reserved code by writing the descriptor into the reply.
                case 1598968902: {
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                }

                case 1: {
                    // Reads the code first, then the flag-prefixed bundle, in the same order the
                    // proxy writes them.
                    this.send(data.readInt(), ParcelHelper.readNullableParcelable(data, Bundle.CREATOR));
                    return true;
                }

            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class IResultReceiverProxy implements IResultReceiver {
            private IBinder remote;

            IResultReceiverProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void send(int resultCode, Bundle resultData) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // This is a one-way call with no reply parcel, so the caller does not wait for
                    // the receiver.
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // the remote side is gone, so the result is dropped
                } finally {
                    data.recycle();
                }
            }
        }
    }

    class ParcelHelper {

        /**
         * A zero marker means null; any other value means a parcelable follows.
         */
        private static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            }
            return null;
        }
    }
}
