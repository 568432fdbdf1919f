/*
 * Stand-in for the AIDL interface of the Evolute SDK service (com.evolute.sdkservice), another
 * vendor's program. selectDevice tells the service which device the app drives.
 */
package sdkservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SdkService extends IInterface {
    String DESCRIPTOR = "sdkservice.SdkService";

    int selectDevice(int deviceType) throws RemoteException;

    abstract class Stub extends Binder implements SdkService {
        static final int TRANSACTION_selectDevice = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SdkService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof SdkService) {
                return (SdkService) local;
            }
            return new SdkService() {
                @Override
                public int selectDevice(int deviceType) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeInt(deviceType);
                        binder.transact(TRANSACTION_selectDevice, data, reply, 0);
                        reply.readException();
                        return reply.readInt();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_selectDevice) {
                data.enforceInterface(DESCRIPTOR);
                int result = selectDevice(data.readInt());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
