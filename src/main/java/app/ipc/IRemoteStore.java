/*
 * Binder interface in which two calls map a wrapped object, a name and an int mode to a wrapped
 * object, two map a wrapped object, a string and a flag to an int, and one returns an int.
 */
package app.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface IRemoteStore extends IInterface {
    IObjectWrapper retrieveItem(IObjectWrapper wrapper, String name, int mode) throws RemoteException;
    int hasPermission(IObjectWrapper name, String item, boolean flag) throws RemoteException;
    IObjectWrapper insertItem(IObjectWrapper wrapper, String name, int mode) throws RemoteException;
    int checkPermission(IObjectWrapper name, String item, boolean flag) throws RemoteException;
    int getVersion() throws RemoteException;
}
