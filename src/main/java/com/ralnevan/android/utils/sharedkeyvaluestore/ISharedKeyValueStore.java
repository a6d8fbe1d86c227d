/*
 * Defines a binder interface for a key/value store with get, set and has, plus the Stub and Proxy
 * that carry those calls between processes. A client passes a binder to Stub.asInterface. A binder
 * in the same process is returned directly; any other binder is wrapped in a Proxy, which writes
 * each call into a Parcel and transacts it. On the serving side, Stub.onTransact reads the same
 * layout, calls the subclass's get, set or has, and writes the answer back. The parcels carry no
 * field names, so the write order in Proxy and the read order in onTransact must match exactly.
 */
package com.ralnevan.android.utils.sharedkeyvaluestore;

/**
 * The store's binder interface, as the AIDL tool generates it from
 * {@code interface ISharedKeyValueStore { Value get(String key); void set(String key, in Value value); boolean has(String key); }}
 * (the build has no aidl step).
 */
public interface ISharedKeyValueStore extends android.os.IInterface {

  public static abstract class Stub extends android.os.Binder implements ISharedKeyValueStore {
    private static final java.lang.String DESCRIPTOR = "com.ralnevan.android.utils.sharedkeyvaluestore.ISharedKeyValueStore";
    /**
     * Each transaction code is an offset from FIRST_CALL_TRANSACTION. Proxy and onTransact must
     * use the same number for each method, so renumbering breaks whichever side is not rebuilt.
     */
    static final int TRANSACTION_get = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_set = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_has = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

    public Stub() {
      // Registering the descriptor lets queryLocalInterface find this object, which is how
      // asInterface skips marshalling within one process.
      this.attachInterface(this, DESCRIPTOR);
    }

    public static ISharedKeyValueStore asInterface(android.os.IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // A local implementation is used as is; a binder from another process has no local interface
      // and gets a Proxy.
      if (((iin != null) && (iin instanceof ISharedKeyValueStore))) {
        return ((ISharedKeyValueStore) iin);
      }
      return new ISharedKeyValueStore.Stub.Proxy(obj);
    }

    @Override
    public android.os.IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
      switch (code) {
        // INTERFACE_TRANSACTION answers with the descriptor, so the framework can check which
        // interface this binder implements.
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_get: {
          // enforceInterface reads the token that Proxy wrote first and throws if it does not
          // match, so it must run before the key is read.
          data.enforceInterface(DESCRIPTOR);
          Value _result = this.get(data.readString());
          reply.writeNoException();
          // A null Value is sent as a 0 flag with no body, and a present Value as 1 followed by
          // its parcel; Proxy.get reads the flag the same way.
          if ((_result != null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          } else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_set: {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0 = data.readString();
          Value _arg1 = null;
          // Mirrors Proxy.set: flag 1 means a Value follows, and flag 0 means set receives null.
          if ((0 != data.readInt())) {
            _arg1 = Value.CREATOR.createFromParcel(data);
          }
          this.set(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_has: {
          data.enforceInterface(DESCRIPTOR);
          boolean _result = this.has(data.readString());
          reply.writeNoException();
          reply.writeInt(((_result) ? (1) : (0)));
          return true;
        }
      }
      // Codes not handled above go to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements ISharedKeyValueStore {
      private android.os.IBinder mRemote;

      Proxy(android.os.IBinder remote) {
        mRemote = remote;
      }

      @Override
      public android.os.IBinder asBinder() {
        return mRemote;
      }

      @Override
      public Value get(java.lang.String key) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        Value _result = null;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(key);
          mRemote.transact(Stub.TRANSACTION_get, _data, _reply, 0);
          // readException rethrows any exception the remote side wrote, so a remote failure shows
          // up here as that exception rather than as a misread reply.
          _reply.readException();
          if ((0 != _reply.readInt())) {
            _result = Value.CREATOR.createFromParcel(_reply);
          }
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public void set(java.lang.String key, Value value) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(key);
          if ((value != null)) {
            _data.writeInt(1);
            value.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_set, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public boolean has(java.lang.String key) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(key);
          mRemote.transact(Stub.TRANSACTION_has, _data, _reply, 0);
          _reply.readException();
          // The boolean travels as an int, and any nonzero value reads as true.
          _result = (0 != _reply.readInt());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
  }

  public Value get(java.lang.String key) throws android.os.RemoteException;

  public void set(java.lang.String key, Value value) throws android.os.RemoteException;

  public boolean has(java.lang.String key) throws android.os.RemoteException;
}
