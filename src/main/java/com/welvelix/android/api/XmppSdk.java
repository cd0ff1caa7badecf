/*
 * Entry point that talks to a separate messaging service over Android IPC, one instance per app
 * ID. register and unregister either delegate to XmppService0 when it reports availability, or
 * build a parameter Bundle and hand a ServiceCallTask to a single shared worker executor,
 * returning an XmppFuture at once. On the worker, the task binds to the service, waits up to five
 * seconds for the interface, calls handleRequest, then sets the future's message and result and
 * always releases the binding. Task IDs come from one process-wide counter, so log tags stay
 * distinct across both operations.
 */
package com.welvelix.android.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.welvelix.android.ipc.IMessageService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * XMPP SDK 主接口
 * @version 3.1.1
 */
public final class XmppSdk {
	
	// 任务ID
	private static AtomicLong idGenerator = new AtomicLong(1);
	
	private static ExecutorService workerExecutor = null;
	private static Map<String,XmppSdk> instances;
	
	private String appId = null;
	
	static {
		// A single-threaded executor runs calls one at a time in submission order, for all
		// instances and app IDs.
		workerExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				// Reuses the runnable when it is already a Thread; otherwise wraps it in a thread
				// with a fixed name.
				return (r instanceof Thread) ? (Thread)r : new Thread(r, "XMPP-SDK-worker");
			}
		});
		
		instances = new HashMap<String, XmppSdk>();
	}

	/**
	 * 构造方法
	 * @param appId 应用ID
	 */
	private XmppSdk(String appId) {
		this.appId = appId;
	}
	
	/**
	 * 获取应用的实例
	 */
	public static synchronized XmppSdk getInstance(String appId) {
		// Synchronized, so concurrent callers with the same app ID get the same instance; HashMap
		// also accepts a null app ID.
		if (!instances.containsKey(appId)) {
			XmppSdk sdk = new XmppSdk(appId);
			instances.put(appId, sdk);
		}
		
		return instances.get(appId);
	}
	
	/**
	 * 启动XMPP服务
	 * @param context 上下文
	 * @return 初始化是否成功，启动服务成功则返回true
	 */
	public boolean startService(Context context) {
		String packageName = null;
		
		try {
			final Intent intent = new Intent("com.welvelix.action.START_SERVICE");
			
			// 查找服务
			packageName = findServicePackage(context, "com.welvelix.action.START_SERVICE");
			intent.setPackage(packageName);
			
			// 启动服务
			final ComponentName cname = context.startService(intent);
			// Success means only that startService resolved a component; a null return or any
			// Throwable, such as a SecurityException, yields false after logging.
			if (cname != null) {
				logInfo(" xmpp service{"+cname.getPackageName()+"/"+cname.getShortClassName()+"} initialize done");
				return true;
			} else {
				logError(" xmpp service{"+packageName+"/com.welvelix.action.START_SERVICE} initialize failed");
			}
		} catch (Throwable e) {
			logException(" xmpp service{"+packageName+"/com.welvelix.action.START_SERVICE} initialize failed(Throwable)", e);
		}		
		
		return false;
	}
	
	/**
	 * 注册XMPP服务
	 * @param context 上下文
	 * @param userId 指定注册的用户ID
	 * @return 返回注册结果的Future对象
	 */
	public Future<String> register(Context context, String userId) {
		// XmppService0's answer is returned unchanged, and none of the IPC path below runs.
		if (XmppService0.isServiceAvailable(context)) {
			return XmppService0.register(context, appId, userId);
		}
		
		// The first call in a process gets "1", so its task is named "XMPP-SDK-REG-1".
		String taskName = idGenerator.getAndIncrement()+"";
		
		logInfo("["+taskName+"]["+ userId +"] register ...");
		
		final Bundle params = new Bundle();
		params.putString("thread", taskName);
		params.putString("method", "register");
		params.putString("appid", appId);
		// The uid entry is left out entirely when StringUtils.isEmpty reports the user ID empty.
		if (!StringUtils.isEmpty(userId)) {
			params.putString("uid", userId);
		}
		
		return executeString(context, "XMPP-SDK-REG-"+taskName, params, "clientid");
	}
	
	/**
	 * 注销XMPP服务
	 * @param context 上下文
	 * @return 返回注销结果的Future对象
	 */
	public Future<Boolean> unregister(Context context) {
		if (XmppService0.isServiceAvailable(context)) {
			final XmppFuture<Boolean> future = new XmppFuture<Boolean>();
			XmppService0.unregister(context, appId);
			// This future is already complete when returned, reporting true and "OK" whatever
			// XmppService0.unregister did.
			future.setMessage("OK");
			future.setResult(true);
			return future;
		}
		
		String taskName = idGenerator.getAndIncrement()+"";
		
		logInfo("["+taskName+"] unregister ...");
		
		final Bundle params = new Bundle();
		params.putString("thread", taskName);
		params.putString("method", "unregister");
		params.putString("appid", appId);
		
		return executeBoolean(context, "XMPP-SDK-UNREG-"+taskName, params);
	}
	
	/**
	 * 执行服务调用，并返回处理结果
	 */
	private XmppFuture<Boolean> executeBoolean(Context context, String taskName, Bundle params) {
		final XmppFuture<Boolean> future = new XmppFuture<Boolean>();
		// The same future is both the message sink and the result target, so both end up on one
		// object.
		new UnregisterTask(this, context, taskName, params, future, future).start(workerExecutor);
		return future;
	}
	
	/**
	 * 执行服务调用，并返回处理结果
	 */
	private XmppFuture<String> executeString(Context context, String taskName, Bundle params, String key) {
		final XmppFuture<String> future = new XmppFuture<String>();
		new RegisterTask(this, context, taskName, params, future, future, key).start(workerExecutor);
		return future;
	}
	
	/**
	 * 执行过程调用的任务对象
	 */
	class ServiceCallTask extends Thread {
		private Context context = null;
		
		private String taskName = null;
		private Bundle params = null;
		
		private XmppFuture<?> callback = null;
		
		/**
		 * The Thread name is the task name, but run executes on the shared worker thread, not as a
		 * separately started thread.
		 */
		public ServiceCallTask(Context context, String taskName, Bundle params, XmppFuture<?> callback) {
			super(taskName);
			
			this.context = context;
			this.taskName = taskName;
			this.params = params;
			this.callback = callback;
		}
		
		/**
		 * 启动任务执行
		 */
		public void start(ExecutorService executor) {
			// If the executor is missing or shut down, the task is only logged and never run, so
			// nothing sets the future's result.
			if (executor == null) {
				logError("["+taskName+"] execute failed(uninitialized)");
			} else if (executor.isShutdown() || executor.isTerminated()) {
				logError("["+taskName+"]["+executor.hashCode()+"] execute failed(shutdowned)");
			} else {
				executor.execute(this);
			}
		}
		
		/**
		 * 任务开始处理
		 */
		@Override
		public void run() {
			// Elapsed milliseconds for binding and for the call, kept at 0 when a step fails
			// first, so the logs show where time went.
			long connect = 0;
			long invoke = 0;
			
			ServiceFuture<IMessageService> connection = null;
			
			try {
				long start = System.currentTimeMillis();
					// 连接服务
					connection = createInvokeConnection(context);
					// Throws on timeout or a null interface; the catch below then completes the
					// future with null.
					IMessageService service = awaitService(connection);
				connect = System.currentTimeMillis() - start;
				
				start = System.currentTimeMillis();
					// 调用接口
					Bundle result = service.handleRequest(params);
				invoke = System.currentTimeMillis() - start;
				
				// A null reply routes to onFailure, so each subclass picks its own failure value.
				if (result == null) {
					logError("["+taskName+"]["+params+"]["+connect+"]["+invoke+"] invoke failed(no result from service)");
					callback.setMessage("no response");
					onFailure();
					return;
				}
					
				final Bundle data = new Bundle();
				// This copy feeds only the log line; onResult receives the original reply.
				data.putAll(result);
				
				logInfo("["+taskName+"]["+params+"]["+connect+"]["+invoke+"] "+
						"invoke done("+data+")");
				
				// A missing error code becomes -1, so a reply of error 0 with no message gives the
				// message "0 null".
				int error = result.getInt("error", -1);
				String message = result.getString("message");
				
				callback.setMessage(String.valueOf(error)+" "+String.valueOf(message));
				onResult(result);
			} catch (Throwable e) {
				// Any failure, including timeout or a remote exception, completes the future with
				// null, even when it expects a Boolean.
				logError("["+taskName+"]["+params+"]["+connect+"]["+invoke+"] invoke failed("+e.getClass().getSimpleName()+"): "+e.getMessage());
				callback.setMessage(e.getMessage());
				((XmppFuture<Object>)callback).setResult(null);
			} finally {
				// 释放连接
				releaseConnection(connection);
			}
		}
		
		/**
		 * 当远程服务没有返回结果时调用
		 */
		protected void onFailure() {
		}
		
		/**
		 * 处理远程服务处理结果
		 */
		protected void onResult(Bundle result) {
		}
	}
	
	/**
	 * 连接调用服务
	 * @param context 上下文环境
	 * @return 返回远程连接
	 */
	private ServiceFuture<IMessageService> createInvokeConnection(Context context) {
		// The target package is resolved through the START_SERVICE lookup, while the intent
		// carries the INVOKE action.
		final Intent intent = new Intent("com.welvelix.action.INVOKE");
		
		// 查找服务
		intent.setPackage(findServicePackage(context, "com.welvelix.action.START_SERVICE"));
		
		// The anonymous subclass converts the raw binder into the AIDL interface once the binding
		// connects.
		return new ServiceFuture<IMessageService>(context, intent) {
			@Override
			protected IMessageService toInterface(IBinder binder) {
				return IMessageService.Stub.asInterface(binder);
			}
		};
	}
	
	/**
	 * 查找提供服务的包名，找不到时返回默认包名
	 */
	private String findServicePackage(Context context, String action) {
		try {
			// A set removes duplicate package names when one package exposes several matching
			// services.
			final Set<String> service = new HashSet<String>();
			
			final PackageManager manager = context.getPackageManager();
			if (manager != null) {
				final List<ResolveInfo> ret = manager.queryIntentServices(
						new Intent(action), PackageManager.GET_INTENT_FILTERS);
				
				if (ret != null) {
					for (final ResolveInfo info : ret) {
						service.add(info.serviceInfo.packageName);
					}
				}
				
				// Two preferred packages are checked in fixed order, and the first one present
				// wins regardless of query order.
				if (service.contains("com.dalrira.android.cloudsync")) {
					return "com.dalrira.android.cloudsync";
				}
				if (service.contains("com.yulong.android.coolshow")) {
					return "com.yulong.android.coolshow";
				}
			}
		} catch (Exception e) {
			logError(" get package name failed(): "+e.getMessage());
		}
		
		// Reached when neither preferred package is found, the package manager is null, or the
		// query throws.
		return "com.cloudsx.android.coreservice";
	}
	
	/**
	 * 等待远程连接成功
	 */
	private IMessageService awaitService(ServiceFuture<IMessageService> connection) throws InterruptedException,
		ExecutionException, TimeoutException {
		
		if (connection == null) {
			throw new IllegalStateException("not start yet");
		}
		
		// Blocks the worker thread for at most five seconds before a TimeoutException.
		IMessageService instance = connection.connect().get(5L, TimeUnit.SECONDS);
		if (instance != null) {
			return instance;
		}
		throw new IllegalStateException("get interface failed");
	}
	
	/**
	 * 释放连接
	 */
	private void releaseConnection(ServiceFuture<IMessageService> connection) {
		if (connection != null) {
			// Unbinding happens after every call, so each request binds anew.
			connection.disconnect();
		}
	}
	
	private void logInfo(String message) {
		// Every log line is tagged with the SDK version and this instance's app ID.
		XmppLog.info("XmppService", "[3.1.1]["+appId+"]"+message);
	}
	
	private void logError(String message) {
		XmppLog.error("XmppService", "[3.1.1]["+appId+"]"+message);
	}
	
	private void logException(String message, Throwable e) {
		XmppLog.errorWithCause("XmppService", "[3.1.1]["+appId+"]"+message, e);
	}
}
