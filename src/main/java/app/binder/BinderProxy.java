package app.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderProxy implements IInterface {

  private final IBinder binder;
  private final String descriptor;

  protected BinderProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  @Override
  public IBinder asBinder() {
    return binder;
  }

  /**
   * Every request starts with the interface token, so the receiving stub can check the descriptor
   * before it reads any arguments.
   */
  protected final Parcel obtainRequestParcel() {
    final Parcel request = Parcel.obtain();
    request.writeInterfaceToken(descriptor);
    return request;
  }

  /**
   * <p>Transfere {@code request} to binder and returns reply parcel. It reads exception from reply
   * parcel so reply sender must write an exception by 'writeNoException'
   * <pre>
   * Example:
   * reply.writeNoException();
   * </pre>
   *
   * @throws RuntimeException if binder call throws a runtime-exception.
   *                          May also throws another exception for other reasons.
   */
  protected final Parcel transact(int code, Parcel request) throws RemoteException {
    // On success the caller owns the returned reply and must recycle it. The request is always
    // recycled here, so callers must not reuse it.
    final Parcel reply = Parcel.obtain();
    try {
      binder.transact(code, request, reply, 0);
      reply.readException();
      return reply;
    } catch (RuntimeException | RemoteException error) {
      reply.recycle();
      throw error;
    } finally {
      request.recycle();
    }
  }
}
