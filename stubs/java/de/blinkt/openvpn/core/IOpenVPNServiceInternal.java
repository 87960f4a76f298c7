// Stand-in for the OpenVPN library's IOpenVPNServiceInternal interface: the
// binder interface OpenVPNService hands out so a bound client can stop the VPN.
// Only local (same process) binders are supported here.
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal extends IInterface {

    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {

        public static IOpenVPNServiceInternal asInterface(IBinder b) {
            if (b instanceof IOpenVPNServiceInternal) {
                return (IOpenVPNServiceInternal) b;
            }
            // Remote binders give null, not an AIDL proxy.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
