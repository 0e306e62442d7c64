/*
 * Defines a three-call Binder interface for queuing a timed notification message and for switching
 * the notification listener on or off, together with the Stub and Proxy pair that carries these
 * calls between processes. A client passes the IBinder it gets from binding to Stub.asInterface.
 * In the same process it gets the local object back; otherwise it gets a Proxy that writes the
 * arguments into a Parcel, sends them under a transaction code and reads back any exception. On
 * the receiving side onTransact checks the interface token, reads the arguments in the order they
 * were written and calls the local implementation.
 */
package com.privoza.push;

import android.os.Parcel;
import android.os.RemoteException;

/**
 * @Description: 通知服务Interface
 */
public interface INotificationService extends android.os.IInterface {
	/**
	 * 增加通知
	 * @param date
	 * @param text
	 * @param hours
	 * @param isCircle
	 * @throws RemoteException
	 */
	public void invokeAddMessage(String date, String text, int hours, boolean isCircle) throws RemoteException;
	/**
	 * 唤醒服务
	 * @throws RemoteException
	 */
	public void invokeStartNotificationService() throws RemoteException;
	/**
	 * 休眠服务
	 * @throws RemoteException
	 */
	public void invokeStopNotificationService() throws RemoteException;
	
	public static abstract class Stub extends android.os.Binder implements INotificationService {
		private static final String DESCRIPTOR = "com.privoza.push.INotificationService";
		/**
		 * Both sides must use the same codes. They start at FIRST_CALL_TRANSACTION so they stay
		 * apart from system codes such as INTERFACE_TRANSACTION.
		 */
		static final int TRANSACTION_invokeAddMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_invokeStartNotificationService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_invokeStopNotificationService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		
		public Stub() {
			// Registering the descriptor lets queryLocalInterface return this object to callers in
			// the same process, so they skip the Parcel round trip.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static INotificationService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A null result means the binder belongs to another process, so calls must go through
			// a Proxy.
			android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof INotificationService))) {
				return ((INotificationService) iin);
			}
			return new Proxy(obj);
		}
		
		@Override
		public android.os.IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			switch (code) {
			// Answers a descriptor query by writing the descriptor string into the reply.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// 增加通知
			case TRANSACTION_invokeAddMessage: {
				data.enforceInterface(DESCRIPTOR);
				// The reads must mirror Proxy.invokeAddMessage: date, text, hours, then the
				// boolean sent as an int. For example, isCircle true is written as 1, and 1 != 0
				// reads back as true.
				this.invokeAddMessage(data.readString(), data.readString(), data.readInt(), data.readInt() != 0);
				// Marks the reply as successful, so the caller's readException returns without
				// throwing.
				reply.writeNoException();
				return true;
			}
			// 唤醒服务
			case TRANSACTION_invokeStartNotificationService: {
				data.enforceInterface(DESCRIPTOR);
				this.invokeStartNotificationService();
				reply.writeNoException();
				return true;
			}
			// 休眠服务
			case TRANSACTION_invokeStopNotificationService: {
				data.enforceInterface(DESCRIPTOR);
				this.invokeStopNotificationService();
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled above fall back to the default Binder handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		// 代理实现

		private static class Proxy implements INotificationService {
			/**
			 * Remote
			 */
			private android.os.IBinder mRemote;
			
			/**
			 * 
			 * @param remote
			 */
			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}
			
			/**
			 * AsBinder
			 */
			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}
			
			/**
			 * getInterfaceDescriptor
			 * @return
			 */
			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			/**
			 * addNotify
			 */
			@Override
			public void invokeAddMessage(String date, String text, int hours, boolean isCircle) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// The token written here is what enforceInterface checks on the receiving side
					// before any argument is read.
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(date);
					data.writeString(text);
					data.writeInt(hours);
					data.writeInt(isCircle ? 1 : 0);
					// A flags value of 0 makes this a two-way call, so it waits until the remote
					// onTransact has filled the reply.
					mRemote.transact(TRANSACTION_invokeAddMessage, data,
							reply, 0);
					// Rethrows on this side any exception that the remote side wrote into the
					// reply.
					reply.readException();
				} finally {
					// Both parcels are recycled in finally, so they go back to the pool even when
					// transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * Resume
			 */
			@Override
			public void invokeStartNotificationService()
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_invokeStartNotificationService,
							data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * Pause
			 */
			@Override
			public void invokeStopNotificationService() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_invokeStopNotificationService,
							data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
