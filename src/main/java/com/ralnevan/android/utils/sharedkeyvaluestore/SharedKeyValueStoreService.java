package com.ralnevan.android.utils.sharedkeyvaluestore;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ralnevan.android.utils.Logger;

/**
 * <p>
 * Service exposing the shared key-value store to callers signed with the same key as this app.
 * 
 */
public class SharedKeyValueStoreService extends Service {
  
  /**
   * Each call on the binder checks the signature on its own, because one bound client can call any
   * method repeatedly.
   */
  private final ISharedKeyValueStore.Stub  binder = new ISharedKeyValueStore.Stub() {

                               @Override
                               public Value get(String key) throws RemoteException {
                                 Logger.debug("SharedKeyValueStoreService", "get:" + key);
                                 // A new KeyValueStorage is built per call, so no state is kept in
                                 // the service between calls.
                                 KeyValueStorage store = new KeyValueStorage(
                                     getApplicationContext());
                                 if (checkCallerSignature()) {
                                   return store.get(key);
                                 } else {
                                   // A rejected caller gets an empty base Value, whose isValid()
                                   // is always false. This looks the same as a missing key, so the
                                   // caller cannot tell a refusal from absence.
                                   return new Value();
                                 }
                                 
                               }

                               @Override
                               public void set(String key, Value value) throws RemoteException {
                                 Logger.debug("SharedKeyValueStoreService", "set:" + key + ":" + value.getKey());
                                 KeyValueStorage store = new KeyValueStorage(
                                     getApplicationContext());
                                 if (checkCallerSignature()) {
                                   // A set from a caller whose signature does not match is
                                   // silently ignored, and the caller gets no error.
                                   store.set(key, value);
                                 }
                               }

                               @Override
                               public boolean has(String key) throws RemoteException {
                                 Logger.debug("SharedKeyValueStoreService", "has:" + key);
                                 if (checkCallerSignature()) {
                                   // This calls get(), which checks the signature a second time.
                                   // The result depends on the stored subclass's isValid(), so a
                                   // plain Value always gives false.
                                   return get(key).isValid();
                                 } else {
                                   return false;
                                  }
                                
                               }

                             };

 @Override
  public IBinder onBind(Intent intent) {
    Logger.debug("SharedKeyValueStoreService", "onBind:" + intent);
    return binder;
  }

/**
 * Before this service does an operation, it checks for security reasons
 * that the caller's signature matches this app's signature.
 * 
 */
 private boolean checkCallerSignature() {
       /* Get the Binder IPC transaction origin's user ID */
       final int callerUid = Binder.getCallingUid();
       /* Now we know its callers user ID (package), we'll check it against our own */
       final int validSig = PackageManager.SIGNATURE_MATCH;
       final int selfUid = android.os.Process.myUid();
       // Binder.getCallingUid() gives the caller's uid only while a binder transaction is being
       // handled. It must stay inside this call path.
       Logger.debug("SharedKeyValueStoreService", "caller:" + callerUid + ", self:" + selfUid);

       // We return "true" if package signatures match,"false" if not 
       if (getApplicationContext().getPackageManager().checkSignatures(callerUid, selfUid) == validSig) {
         return true;
       } else {
         Log.v("SharedKeyValueStoreService", "Signature didn't match");
         return false;
       }
   }

}
