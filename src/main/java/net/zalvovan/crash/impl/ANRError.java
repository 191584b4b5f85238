/*
 * Builds an Error that records thread stack traces at the moment of an apparent hang. create
 * snapshots the main looper thread plus threads whose names match a prefix, while forCurrentThread
 * snapshots only the main looper thread. Each captured trace becomes a WrappedThrowable linked
 * into a cause chain, so a standard stack-trace printout shows every captured thread, and
 * getThreads returns the raw thread-to-frames map.
 */
package net.zalvovan.crash.impl;

import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

class ANRError extends Error
{
	private static final long serialVersionUID = 1L;
	private final Map threadStacks;

	private ANRError(WrappedThrowable paramWrappedThrowable, Map paramMap)
	{
		super("Application Not Responding", paramWrappedThrowable);
		this.threadStacks = paramMap;
	}

	public Map getThreads()
	{
		return this.threadStacks;
	}

	/**
	 * The error's own trace is left empty, so the frames shown belong to the captured threads and
	 * not to the code that built this error.
	 */
	public Throwable fillInStackTrace()
	{
		setStackTrace(new StackTraceElement[0]);
		return this;
	}

	/**
	 * paramString is a thread-name prefix, and paramBoolean decides whether matching threads with
	 * no frames are kept; the main thread is kept even when its trace is empty. Each pass wraps
	 * the previous link, so the last entry in comparator order becomes the outermost cause: order
	 * A, B, C gives C caused by B caused by A.
	 */
	static ANRError create(String paramString, boolean paramBoolean)
	{
		Thread localThread = Looper.getMainLooper().getThread();
		TreeMap localTreeMap = new TreeMap(new ThreadComparator(localThread));
		Iterator localIterator = Thread.getAllStackTraces().entrySet().iterator();
		while (localIterator.hasNext())
		{
			Map.Entry localEntry1 = (Map.Entry)localIterator.next();
			if ((localEntry1.getKey() == localThread) || ((((Thread)localEntry1.getKey()).getName().startsWith(paramString)) && ((paramBoolean) || (((StackTraceElement[])localEntry1.getValue()).length > 0))))
				localTreeMap.put((Thread)localEntry1.getKey(), (StackTraceElement[])localEntry1.getValue());
		}
		WrappedThrowable localWrappedThrowable = null;
		Iterator localIterator1 = localTreeMap.entrySet().iterator();
		while (localIterator1.hasNext())
		{
			Map.Entry localEntry2 = (Map.Entry)localIterator1.next();
			NamedStackTrace localNamedStackTrace = new NamedStackTrace(((Thread)localEntry2.getKey()).getName(), (StackTraceElement[])localEntry2.getValue());
			localWrappedThrowable = new WrappedThrowable((NamedStackTrace)Objects.requireNonNull(localNamedStackTrace), localWrappedThrowable);
		}
		return new ANRError(localWrappedThrowable, localTreeMap);
	}

	/**
	 * Takes the main looper's thread, not the calling thread, and builds a chain with a single
	 * link.
	 */
	static ANRError forCurrentThread()
	{
		Thread localThread = Looper.getMainLooper().getThread();
		StackTraceElement[] arrayOfStackTraceElement = localThread.getStackTrace();
		HashMap localHashMap = new HashMap(1);
		localHashMap.put(localThread, arrayOfStackTraceElement);
		NamedStackTrace localNamedStackTrace = new NamedStackTrace(localThread.getName(), arrayOfStackTraceElement);
		WrappedThrowable localWrappedThrowable = new WrappedThrowable((NamedStackTrace)Objects.requireNonNull(localNamedStackTrace), null);
		return new ANRError(localWrappedThrowable, localHashMap);
	}
}
