/*
 * Client-side Binder proxy base. newRequest starts a request parcel stamped with the descriptor,
 * and transactAndRecycle sends it synchronously and returns the reply for the caller to read and
 * recycle.
 */
package app.ipc2;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseProxy implements IInterface {
  private final IBinder binder;
  private final String descriptor;

  protected BaseProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  @Override
  public IBinder asBinder() {
    return binder;
  }

  protected final Parcel newRequest() {
    Parcel buff = Parcel.obtain();
    buff.writeInterfaceToken(descriptor);
    return buff;
  }

  /**
   * The request parcel is always recycled. On a RuntimeException, including one rethrown by
   * readException from the remote side, the reply is recycled too before the exception is
   * rethrown.
   */
  protected final Parcel transactAndRecycle(int opCode, Parcel buff) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      binder.transact(opCode, buff, reply, 0);
      reply.readException();
    } catch (RuntimeException e) {
      reply.recycle();
      throw e;
    } finally {
      buff.recycle();
    }

    return reply;
  }
}
