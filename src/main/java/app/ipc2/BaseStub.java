/*
 * Server-side Binder base that registers itself under a descriptor and routes incoming calls to
 * handleTransact, which subclasses override. The default implementation handles nothing.
 */
package app.ipc2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseStub extends Binder implements IInterface {
  protected BaseStub(String descriptor) {
    this.attachInterface(this, descriptor);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  protected boolean handleTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    return false;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // Codes above 16777215 go to Binder's own handling first and skip the interface check. Lower
    // codes must carry this stub's descriptor, or enforceInterface throws before handleTransact
    // runs.
    boolean handled = code > 16777215 ? super.onTransact(code, data, reply, flags) : false;
    if (code <= 16777215) {
      data.enforceInterface(this.getInterfaceDescriptor());
    }
    return handled ? true : this.handleTransact(code, data, reply, flags);
  }
}
