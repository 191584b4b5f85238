/*
 * Wraps another SocketImpl and forwards each socket operation to it through Method objects looked
 * up once in a static block, so results and failures pass through this class before reaching the
 * caller. After every forwarded call, the address, descriptor and port fields are copied from the
 * wrapped impl into this one, and the first resolved address goes into a per-thread
 * NetworkBreadcrumb, along with start time, network kind and reported I/O errors. A forwarded call
 * yields either its result or the reflection exception object itself. The connect, accept and
 * stream methods unwrap that object back into the delegate's IOException, and the stream getters
 * wrap the returned streams in MonitoredInputStream and TrackingOutputStream.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;

/**
 * 플랫폼 SocketImpl을 리플렉션으로 감싸고 연결 정보를 NetworkBreadcrumb에 기록하는 SocketImpl
 */
class ReflectiveSocketImpl extends SocketImpl {
	/**
	 * These are SocketImpl's protected fields, made accessible so they can be read from the
	 * delegate, which is a different object from this.
	 */
	private static Field addressField;
	private static Field fdField;
	private static Field localPortField;
	private static Field portField;
	/**
	 * This is true only when every field and method lookup below succeeded; while it is false,
	 * invokeDelegate forwards nothing and returns null.
	 */
	private static boolean initialized=false;
	/**
	 * Indexed by the number each wrapper method passes to invokeDelegate; the order of assignments
	 * below fixes that mapping, e.g. index 5 is connect(SocketAddress,int).
	 */
	private static Method[] methodCache=new Method[20];
	static{
		try{
			addressField=SocketImpl.class.getDeclaredField("address");
			fdField=SocketImpl.class.getDeclaredField("fd");
			localPortField=SocketImpl.class.getDeclaredField("localport");
			portField=SocketImpl.class.getDeclaredField("port");
			for(AccessibleObject field:new AccessibleObject[]{addressField,fdField,localPortField,portField}){
				if(field!=null) field.setAccessible(true);
			}
			// A Method found on SocketImpl and invoked on the delegate dispatches to the
			// delegate's own override, so one table serves any SocketImpl subclass.
			methodCache[0]= SocketImpl.class.getDeclaredMethod("accept",new Class[]{SocketImpl.class});
			methodCache[1]= SocketImpl.class.getDeclaredMethod("available",new Class[]{});
			methodCache[2]= SocketImpl.class.getDeclaredMethod("bind",new Class[]{InetAddress.class,int.class});
			methodCache[3]= SocketImpl.class.getDeclaredMethod("close",new Class[]{});
			methodCache[4]= SocketImpl.class.getDeclaredMethod("connect",new Class[]{InetAddress.class,int.class});
			methodCache[5]= SocketImpl.class.getDeclaredMethod("connect",new Class[]{SocketAddress.class,int.class});
			methodCache[6]= SocketImpl.class.getDeclaredMethod("connect",new Class[]{String.class,int.class});
			methodCache[7]= SocketImpl.class.getDeclaredMethod("create",new Class[]{boolean.class});
			methodCache[8]= SocketImpl.class.getDeclaredMethod("getFileDescriptor",new Class[]{});
			methodCache[9]= SocketImpl.class.getDeclaredMethod("getInetAddress",new Class[]{});
			methodCache[10]= SocketImpl.class.getDeclaredMethod("getInputStream",new Class[]{});
			methodCache[11]= SocketImpl.class.getDeclaredMethod("getLocalPort",new Class[]{});
			methodCache[12]= SocketImpl.class.getDeclaredMethod("getOutputStream",new Class[]{});
			methodCache[13]= SocketImpl.class.getDeclaredMethod("getPort",new Class[]{});
			methodCache[14]= SocketImpl.class.getDeclaredMethod("listen",new Class[]{int.class});
			methodCache[15]= SocketImpl.class.getDeclaredMethod("sendUrgentData",new Class[]{int.class});
			methodCache[16]= SocketImpl.class.getDeclaredMethod("setPerformancePreferences",new Class[]{int.class,int.class,int.class});
			methodCache[17]= SocketImpl.class.getDeclaredMethod("shutdownInput",new Class[]{});
			methodCache[18]= SocketImpl.class.getDeclaredMethod("shutdownOutput",new Class[]{});
			methodCache[19]= SocketImpl.class.getDeclaredMethod("supportsUrgentData",new Class[]{});
			for(AccessibleObject meth:methodCache){
				if(meth!=null) meth.setAccessible(true);
			}
			initialized=true;
		}catch(NoSuchFieldException ne){
			ne.printStackTrace();
			initialized=false;
		}catch(NoSuchMethodException me){
			me.printStackTrace();
			initialized=false;
		}catch(SecurityException se){
			se.printStackTrace();
			initialized=false;
		}
	}
	private SocketImpl delegate;//the wrapped SocketImpl that every call is forwarded to
	/**
	 * The id of the thread that built this wrapper; close unregisters by this id even when called
	 * from another thread.
	 */
	private long threadId;
	private NetworkBreadcrumb breadcrumb;

	public ReflectiveSocketImpl(SocketImpl delegate){
		this.delegate=delegate;
		this.threadId=Thread.currentThread().getId();
		// Sockets created on the same thread share one breadcrumb until one of them is closed.
		this.breadcrumb=BreadcrumbRegistry.getInstance().get(this.threadId);
		if(this.breadcrumb==null){

			this.breadcrumb=new NetworkBreadcrumb();

			BreadcrumbRegistry.getInstance().register(Thread.currentThread().getId(),this.breadcrumb);

		}

		// Copies the delegate's state at construction, before any call has been forwarded.
		syncFields();

	}

	/**
	 * Returns the delegate's result, or the IllegalAccessException or InvocationTargetException
	 * object instead of throwing it, or null when there is no delegate or setup failed; callers
	 * must tell results from failures by type.
	 */
	private Object invokeDelegate(int methodIndex,Object[] args){

		Object retVal=null;

		if(this.delegate!=null && initialized){

			try{

				retVal=methodCache[methodIndex].invoke(delegate, args);

			}catch(IllegalAccessException|InvocationTargetException e){

				retVal=e;

			}finally{

				// Runs in finally so that this object's fields match the delegate's even after a
				// failed call.
				syncFields();

			}

		}

		return retVal;

	}

	private void syncFields(){

		try{

			this.address=(InetAddress)addressField.get(this.delegate);

			this.fd=(FileDescriptor)fdField.get(this.delegate);

			this.port=(int)portField.get(this.delegate);

			this.localport=(int)localPortField.get(this.delegate);

			// Only the first address is recorded: once the CName is non-empty, later sockets
			// sharing the breadcrumb leave it unchanged. getCanonicalHostName may perform a
			// reverse DNS lookup.
			if(this.address!=null && TextUtils.isEmpty(this.breadcrumb.getDnsCName())){

				this.breadcrumb.setDnsCName(this.address.getCanonicalHostName());

				this.breadcrumb.setDnsARecord(this.address.getHostAddress());

			}

		}catch(IllegalAccessException e){

			e.printStackTrace();

		}

	}

	public final void accept(SocketImpl s)
	throws IOException{

		// Only an IOException thrown by the delegate reaches the caller; other failures are
		// dropped.
		rethrowDelegateFailure(invokeDelegate(0,new Object[]{s}));

	}

	public final int available()
	throws IOException{

		try{

			// A socket whose fd is null or invalid fails here with SocketException, which the
			// catch records like any delegate error.
			checkOpen();

			return (int)rethrowDelegateFailure(invokeDelegate(1,new Object[]{}));

		}catch(IOException e){

			if(this.breadcrumb!=null){

				this.breadcrumb.reportError(e);

			}

			throw e;

		}

	}

	public final void bind(InetAddress address,int port)
	throws IOException{

		rethrowDelegateFailure(invokeDelegate(2,new Object[]{address,port}));

	}

	public final void close(){

		invokeDelegate(3,new Object[]{});

		// Removing this thread's breadcrumb makes the next socket created on that thread start a
		// fresh one.
		BreadcrumbRegistry.getInstance().unregister(threadId);

	}

	public final void connect(InetAddress address,int port)
	throws IOException{

		Object retval=invokeDelegate(4,new Object[]{address,port});

		if(retval instanceof Exception){

			if(this.breadcrumb!=null){

				this.breadcrumb.reportError((Exception)retval);

			}

			// Only an IOException cause is rethrown, after clearing fd so later checkOpen calls
			// fail. For example, a ConnectException arrives wrapped in InvocationTargetException,
			// is reported, then thrown unwrapped. Other causes are reported and connect returns
			// normally.
			if(IOException.class.isAssignableFrom(((Exception)retval).getCause().getClass())){

				this.fd=null;

				throw (IOException)((Exception)retval).getCause();

			}

		}

	}

	public final void connect(SocketAddress address,int timeout)
	throws IOException{

		// Failure handling is the same as in connect(InetAddress,int).
		Object retval=invokeDelegate(5,new Object[]{address,timeout});

		if(retval instanceof Exception){

			if(this.breadcrumb!=null){

				this.breadcrumb.reportError((Exception)retval);

			}

			if(IOException.class.isAssignableFrom(((Exception)retval).getCause().getClass())){

				this.fd=null;

				throw (IOException)((Exception)retval).getCause();

			}

		}

	}

	public final void connect(String host,int port)
	throws IOException{

		// Failure handling is the same as in connect(InetAddress,int).
		Object retval=invokeDelegate(6,new Object[]{host,port});

		if(retval instanceof Exception){

			if(this.breadcrumb!=null){

				this.breadcrumb.reportError((Exception)retval);

			}

			if(IOException.class.isAssignableFrom(((Exception)retval).getCause().getClass())){

				this.fd=null;

				throw (IOException)((Exception)retval).getCause();

			}

		}

	}

	public final void create(boolean stream){

		invokeDelegate(7,new Object[]{stream});

		// The start time is taken after the delegate has created the socket.
		this.breadcrumb.setStartTime(System.currentTimeMillis());

		this.breadcrumb.setNetworkKind(NetworkMonitor.getInstance().getNetworkKind());

	}

	public final FileDescriptor getFileDescriptor(){

		return (FileDescriptor)invokeDelegate(8,new Object[]{});

	}

	public final InetAddress getInetAddress(){

		return (InetAddress)invokeDelegate(9,new Object[]{});

	}

	public final InputStream getInputStream()
	throws IOException{

		try{

			checkOpen();

			InputStream in=(InputStream)rethrowDelegateFailure(invokeDelegate(10,new Object[]{}));

			// The wrap is skipped when the delegate already returns a MonitoredInputStream, so
			// repeated calls do not stack wrappers.
			if(!(in instanceof MonitoredInputStream)){

				in=new MonitoredInputStream(in);

			}

			return in;

		}catch(IOException e){

			if(this.breadcrumb!=null){

				this.breadcrumb.reportError(e);

			}

			throw e;

		}

	}

	public final int getLocalPort(){

		return (int)invokeDelegate(11,new Object[]{});

	}

	public final OutputStream getOutputStream()
	throws IOException{

		try{
			checkOpen();

			OutputStream out=(OutputStream)rethrowDelegateFailure(invokeDelegate(12,new Object[]{}));

			// The wrap is skipped when the delegate already returns a TrackingOutputStream, so
			// repeated calls do not stack wrappers.
			if(!(out instanceof TrackingOutputStream)){

				out=new TrackingOutputStream(out);

			}

			return out;

		}catch(IOException e){

			if(this.breadcrumb!=null){

				this.breadcrumb.reportError(e);

			}

			throw e;

		}

	}

	public final int getPort(){

		return (int)invokeDelegate(13,new Object[]{});

	}

	public final void listen(int backlog){

		invokeDelegate(14,new Object[]{backlog});

	}

	public final void sendUrgentData(int data){

		invokeDelegate(15,new Object[]{data});

	}

	public final void setPerformancePreferences(int connectionTime,int latency,int bandwidth){

		invokeDelegate(16,new Object[]{connectionTime,latency,bandwidth});

	}

	public final void shutdownInput(){

		invokeDelegate(17,new Object[]{});

	}

	public final void shutdownOutput(){

		invokeDelegate(18,new Object[]{});

	}

	public final boolean supportsUrgentData(){

		return (boolean)invokeDelegate(19,new Class[]{});

	}

	public final Object getOption(int optID)
	throws SocketException{

		try{

			// Called directly rather than through methodCache; catching IOException still compiles
			// under throws SocketException because the try can throw only SocketException, and the
			// rethrow keeps that type.
			return this.delegate.getOption(optID);

		}catch(IOException e){

			if(this.breadcrumb!=null){

				this.breadcrumb.reportError(e);

			}

			throw e;

		}

	}

	public final void setOption(int optID,Object value)
	throws SocketException{

		try{

			this.delegate.setOption(optID,value);

		}catch(IOException e){

			if(this.breadcrumb!=null){

				this.breadcrumb.reportError(e);

			}

			throw e;

		}

	}

	public final String toString(){

		return this.delegate.toString();

	}

	/**
	 * Throws only when the failure is an InvocationTargetException with an IOException cause;
	 * every other value, including an IllegalAccessException, is returned unchanged.
	 */
	private static Object rethrowDelegateFailure(Object retval)
	throws IOException{

		if(retval instanceof InvocationTargetException && ((InvocationTargetException)retval).getCause() instanceof IOException){

			throw (IOException)((InvocationTargetException)retval).getCause();

		}

		return retval;

	}

	private void checkOpen()
	throws SocketException{

		// fd here is the copy that syncFields took from the delegate, or null after a failed
		// connect.
		if(this.fd==null || !this.fd.valid()){

			throw new SocketException("Socket is Closed");

		}

	}

}
