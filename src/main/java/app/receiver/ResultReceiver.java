/*
 * Makes a result callback that can travel across processes as a Parcelable. Writing it puts a
 * binder into the parcel, and reading it back yields an IResultReceiver for that binder. Calls
 * arriving at the local stub end up in onReceiveResult, either directly or posted to handler.
 */
package app.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import app.receiver.IResultReceiver.IResultReceiverStub;

public class ResultReceiver implements Parcelable {
    public static final Parcelable.Creator<ResultReceiver> CREATOR = new Parcelable.Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel parcel) {

            return new ResultReceiver(parcel);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }

    };
    final boolean isLocal;
    final Handler handler;
    IResultReceiver receiver;

    /**
     * Built only from a parcel: no handler is kept, and receiver is the proxy, or the local stub
     * itself when sent within one process.
     */
    ResultReceiver(Parcel parcel) {
        this.isLocal = false;
        this.handler = null;
        this.receiver = IResultReceiverStub
                .asInterface(parcel.readStrongBinder());
    }

    /**
     * Subclasses override this to handle results; the base does nothing.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lock makes concurrent writes create at most one stub, so every parcel carries the
        // same binder.
        synchronized (this) {
            if ((this.receiver) == null) {
                this.receiver = new LocalResultStub();
            }
            dest.writeStrongBinder(this.receiver.asBinder());
        }
    }

    class LocalResultStub extends IResultReceiver.IResultReceiverStub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            // With a handler, the result runs on its thread through ResultRunnable; otherwise
            // onReceiveResult runs on the thread that called send.
            if (ResultReceiver.this.handler != null) {
                ResultReceiver.this.handler
                        .post(ResultReceiver.this.new ResultRunnable(
                                resultCode, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }

        }
    }

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            super();
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode,
                    this.resultData);
        }
    }
}
