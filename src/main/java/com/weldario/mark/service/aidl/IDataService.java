/*
 * Declares what in-process code can ask of DataService: login and logout, pulling and syncing a
 * user's data, building or deleting one item now or later, swapping users, counting pending pulls
 * and syncs, and starting or stopping location. Stub ties an implementation to a binder under a
 * fixed descriptor. asInterface turns that binder back into the interface without marshalling, so
 * each call runs directly on the implementation.
 */
package com.weldario.mark.service.aidl;

/**
 * DataService 的调用接口（aidl 生成代码的形式）。服务与应用在同一进程，
 * Stub.asInterface 返回服务 onBind 给出的本地 Binder。
 */
public interface IDataService extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IDataService {
        /**
         * The constructor registers the binder under this key and asInterface looks it up by the
         * same key, so the two must match or the lookup fails.
         */
        private static final java.lang.String DESCRIPTOR = "com.weldario.mark.service.aidl.IDataService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering here is what lets queryLocalInterface on this binder hand back the stub
            // itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDataService interface.
         * Only the in-process binder of DataService is known; anything else gives null.
         */
        public static IDataService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder whose queryLocalInterface yields nothing, such as one from another process,
            // falls through to null, so callers must check the result before using it.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDataService))) {
                return ((IDataService) iin);
            }
            return null;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }

    /**
     * Each operation reports success as a boolean; whether RemoteException is ever thrown is up to
     * the implementation, since calls reach it directly.
     */
    public boolean userLogin(java.lang.String userid, java.lang.String password) throws android.os.RemoteException;

    public boolean userLogout(java.lang.String userid) throws android.os.RemoteException;

    public boolean doPullData(java.lang.String userid) throws android.os.RemoteException;

    public boolean doSyncData(java.lang.String userid) throws android.os.RemoteException;

    public boolean doPullAndSyncData(java.lang.String userid) throws android.os.RemoteException;

    public boolean doAutoPullAndSyncData(java.lang.String userid) throws android.os.RemoteException;

    public boolean doPullPublish(java.lang.String userid) throws android.os.RemoteException;

    public boolean doSyncFriend(java.lang.String userid) throws android.os.RemoteException;

    public boolean doBuildData(java.lang.String userid, java.lang.String dataid) throws android.os.RemoteException;

    public boolean doDelayBuildData(java.lang.String userid, java.lang.String dataid) throws android.os.RemoteException;

    public boolean doDelData(java.lang.String userid, java.lang.String dataid) throws android.os.RemoteException;

    public boolean doDelayDelData(java.lang.String userid, java.lang.String dataid) throws android.os.RemoteException;

    public boolean swapUser(java.lang.String fromUser, java.lang.String toUser) throws android.os.RemoteException;

    public boolean swapUserData(java.lang.String fromUser, java.lang.String toUser) throws android.os.RemoteException;

    public int checkPullDataNum(java.lang.String userid) throws android.os.RemoteException;

    public int checkSyncDataNum(java.lang.String userid) throws android.os.RemoteException;

    public boolean startLocation() throws android.os.RemoteException;

    public boolean stopLocation() throws android.os.RemoteException;

    /**
     * Demonstrates some basic types that you can use as parameters
     * and return values in AIDL.
     */
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException;
}
