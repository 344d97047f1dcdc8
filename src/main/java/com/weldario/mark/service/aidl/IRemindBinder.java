package com.weldario.mark.service.aidl;

/**
 * RemindService 的调用接口（aidl 生成代码的形式）。服务与应用在同一进程，
 * Stub.asInterface 返回服务 onBind 给出的本地 Binder。
 */
public interface IRemindBinder extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IRemindBinder {
        private static final java.lang.String DESCRIPTOR = "com.weldario.mark.service.aidl.IRemindBinder";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IRemindBinder interface.
         * Only the in-process binder of RemindService is known; anything else gives null.
         */
        public static IRemindBinder asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IRemindBinder))) {
                return ((IRemindBinder) iin);
            }
            return null;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }

    public void debug(java.lang.String debug) throws android.os.RemoteException;

    public void userLogin(java.lang.String userId, java.lang.String userPwd) throws android.os.RemoteException;

    public void showNotification(long remindTime, java.lang.String dataContent) throws android.os.RemoteException;

    public void setCheckRemind() throws android.os.RemoteException;

    public void cleanNotification() throws android.os.RemoteException;

    public void removePeriodicEventHandler() throws android.os.RemoteException;
}
