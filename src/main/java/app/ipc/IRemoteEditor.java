/*
 * Binder interface with two calls, each taking a wrapped object, a name, an int mode and wrapped
 * data, and returning a wrapped object.
 */
package app.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface IRemoteEditor extends IInterface {
    IObjectWrapper transactItem(IObjectWrapper wrapper, String name, int mode, IObjectWrapper data) throws RemoteException;
    IObjectWrapper updateItem(IObjectWrapper wrapper, String name, int mode, IObjectWrapper data) throws RemoteException;
}
