package app.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import app.parcel.ParcelWrapper;

/**
 * Binder interface; both calls send an extra data wrapper and may throw RemoteException.
 */
public interface IRemoteEditor extends IInterface {
    ParcelWrapper transactItem(ParcelWrapper wrapper, String name, int mode, ParcelWrapper data) throws RemoteException;
    ParcelWrapper updateItem(ParcelWrapper wrapper, String name, int mode, ParcelWrapper data) throws RemoteException;
}
