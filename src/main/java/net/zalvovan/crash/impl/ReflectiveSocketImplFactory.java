/*
 * Creates SocketImpl instances, either from another factory or by instantiating a given class, and
 * wraps each one in ReflectiveSocketImpl.
 */
package net.zalvovan.crash.impl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

class ReflectiveSocketImplFactory implements SocketImplFactory{

	/**
	 * Only one of these two fields is set, depending on which constructor was used.
	 */
	private Class delegateClass;

	private SocketImplFactory delegateFactory;

	public ReflectiveSocketImplFactory(Class delegateClass){

		this.delegateClass=delegateClass;

	}

	public ReflectiveSocketImplFactory(SocketImplFactory delegateFactory){

		this.delegateFactory=delegateFactory;
	
	}

	/**
	 * Creates and discards a trial instance. It returns true when that succeeds, or always for a
	 * class whose name contains "SocksSocketImpl".
	 */
	public boolean canCreateImpl(){

		Object impl=null;

		ReflectiveOperationException me=null;

		if(this.delegateFactory!=null){

			impl=this.delegateFactory.createSocketImpl();

		}else{

			try{

				impl=this.delegateClass.newInstance();

			}catch(InstantiationException|IllegalAccessException e){

				me=e;

			}

		}

		return (impl!=null && me==null) || 
				(this.delegateClass!=null && this.delegateClass.getCanonicalName().contains("SocksSocketImpl"));

	}

	public final SocketImpl createSocketImpl(){

		SocketImpl impl=null;

		if(this.delegateFactory!=null){

			impl=this.delegateFactory.createSocketImpl();

		}else{

			try{

				impl=(SocketImpl)this.delegateClass.newInstance();

			}catch(InstantiationException|IllegalAccessException e){}

			// For this class, a second attempt uses the declared no-arg constructor made
			// accessible, whose result replaces the first even if that one succeeded.
			if(this.delegateClass!=null && this.delegateClass.getCanonicalName().contains("SocksSocketImpl")){

				try{

					Constructor constr=this.delegateClass.getDeclaredConstructor();

					if(constr!=null){

						constr.setAccessible(true);

						try{

							impl=(SocketImpl)constr.newInstance();

						}catch(InstantiationException|IllegalAccessException|IllegalArgumentException|InvocationTargetException e){}

					}

				}catch(NoSuchMethodException e){}

			}

		}

		// When every attempt failed, null is returned.
		if(impl!=null){

			return new ReflectiveSocketImpl(impl);

		}

		return impl;

	}

}
