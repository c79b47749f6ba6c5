package app.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import app.parcel.ParcelWrapper;

/**
 * Binder interface: every call crosses a process boundary and throws RemoteException when the
 * remote call fails.
 */
public interface IRemoteStore extends IInterface {
    ParcelWrapper retrieveItem(ParcelWrapper wrapper, String name, int mode) throws RemoteException;
    int hasPermission(ParcelWrapper name, String item, boolean flag) throws RemoteException;
    ParcelWrapper insertItem(ParcelWrapper wrapper, String name, int mode) throws RemoteException;
    int checkPermission(ParcelWrapper name, String item, boolean flag) throws RemoteException;
    int getVersion() throws RemoteException;
}
