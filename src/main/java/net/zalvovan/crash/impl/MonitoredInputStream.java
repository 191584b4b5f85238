/*
 * Wraps an input stream and feeds what passes through into the NetworkBreadcrumb that
 * BreadcrumbRegistry holds for the constructing thread, such as the one SecureConnection
 * registers. Each read updates the end time and byte count, and while logging is enabled the
 * decoded text is collected until the blank line that ends the HTTP headers. parseHeaders then
 * picks up chunked transfer encoding, Content-Length and the status code, after which
 * checkStreamEnd watches for the end of the body and calls reportError with null there. IO
 * failures go to reportError and are rethrown. With no breadcrumb for the thread, the stream only
 * forwards calls.
 */
package net.zalvovan.crash.impl;

import java.io.IOException;
import java.io.InputStream;

class MonitoredInputStream extends InputStream {

	/**
	 * Fixed at construction; parseHeaders unregisters this id, not the id of whichever thread is
	 * reading.
	 */
	private final long threadId;
	private final InputStream wrapped;
	private NetworkBreadcrumb tracker;
	/**
	 * -1 until parseHeaders reads a Content-Length value, and reset to -1 once the end has been
	 * reported.
	 */
	private long contentLength = -1;
	/**
	 * Holds the header length in characters once the headers are complete, and is added to
	 * contentLength to give the full response size; -1 when unset.
	 */
	private long firstReadOffset = -1;
	
	/**
	 * Marks the breadcrumb as plain http; the breadcrumb is looked up once and kept for the life
	 * of the stream.
	 */
	public MonitoredInputStream(InputStream is)
	{
		this.threadId = Thread.currentThread().getId();
		this.wrapped = is;
		this.tracker = BreadcrumbRegistry.getInstance().get(this.threadId);
		if(null != tracker)
		{
			tracker.setProtocol("http");
		}
	}
	
	/**
	 * Sets https only when flag is true; with false the breadcrumb's protocol is left unchanged.
	 */
	public MonitoredInputStream(InputStream is, boolean flag)
	{
		this.threadId = Thread.currentThread().getId();
		this.wrapped = is;
		this.tracker = BreadcrumbRegistry.getInstance().get(this.threadId);
		
		if(flag)
		{
			if(null != tracker)
			{
				tracker.setProtocol("https");
			}
		}
	}
	
	@Override
	public final int available() throws IOException {
		try
		{
			return wrapped.available();
		} catch (IOException e) {
			if(null != tracker)
				tracker.reportError(e);
			throw e;
		}
	}

	@Override
	public final void close() throws IOException {
		
		try
		{	
			wrapped.close();
		} catch (IOException e) {
			if(null != tracker)
				tracker.reportError(e);
			throw e;
		}
	}

	@Override
	public final void mark(int readlimit) {
		wrapped.mark(readlimit);
	}

	@Override
	public final boolean markSupported() {
		return wrapped.markSupported();
	}

	@Override
	public final int read(byte[] buffer) throws IOException {
		try
		{
			int retVal = wrapped.read(buffer);
			if(null != tracker)
			{
				tracker.setEndTime(System.currentTimeMillis());
				// A return of -1 at end of stream adds nothing, and Math.max below turns it into
				// an empty string.
				if(retVal >= 0)
					tracker.addResponseVolume(retVal);
				if(!tracker.isLogDisabled()) {
					// Only the bytes read in this call are decoded.
					String str = new String(buffer, 0, Math.max(retVal, 0));
					// onHeadersRead must run first: it may set persisted or contentLength from
					// headers in this same read, and those decide how checkStreamEnd detects the
					// end.
					onHeadersRead(str);
					checkStreamEnd(str);
				}
				// Once chunked encoding is known, every later read is scanned for the final chunk,
				// even after header logging stops.
				if(tracker.isPersisted()) {
					String str = new String(buffer, 0, Math.max(retVal, 0));
					checkStreamEnd(str);
				}
			}

			return retVal;
		} catch (IOException e) {
			if(null != tracker)
				tracker.reportError(e);
			throw e;
		}
	}

	@Override
	public final int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		try
		{
			int retVal = wrapped.read(buffer, byteOffset, byteCount);
			if(null != tracker)
			{
				tracker.setEndTime(System.currentTimeMillis());
				if(retVal >= 0)
					tracker.addResponseVolume(retVal);		
				if(!tracker.isLogDisabled()){
					// Decodes from byteOffset, the part of the buffer this call filled.
					String str = new String(buffer, byteOffset, Math.max(retVal, 0));
					onHeadersRead(str);
					checkStreamEnd(str);
				}
				if(tracker.isPersisted()) {
					String str = new String(buffer, byteOffset, Math.max(retVal, 0));
					checkStreamEnd(str);
				}
			}
			return retVal;
			
		} catch (IOException e) {
			if(null != tracker)
				tracker.reportError(e);
			throw e;
		}
	}

	@Override
	public int read() throws IOException {
		
		try
		{
			int retVal = wrapped.read();
			if(null != tracker)
			{
				tracker.setEndTime(System.currentTimeMillis());
				// This adds a count of 1 for the byte read.
				if(retVal >= 0)
					tracker.addResponseVolume(1);
				if(!tracker.isLogDisabled()) {
					if(firstReadOffset == -1)
						firstReadOffset = retVal;
					// A single byte carries no text, so a chunk end can't be seen here, but the
					// Content-Length and available() checks still run.
					checkStreamEnd("");
				}
				if(tracker.isPersisted()) {
					checkStreamEnd("");
				}
			}
			return retVal;
		} catch (IOException e) {
			if(null != tracker)
				tracker.reportError(e);
			throw e;
		}
	}

	@Override
	public final synchronized void reset() throws IOException {
		try
		{
			wrapped.reset();
		} catch (IOException e) {
			if(null != tracker)
				tracker.reportError(e);
			throw e;
		}
	}

	@Override
	public final long skip(long byteCount) throws IOException {
		try
		{
			return wrapped.skip(byteCount);
		} catch (IOException e) {
			if(null != tracker)
				tracker.reportError(e);
			throw e;
		}
	}
	
	/**
	 * For chunked bodies the fragment is split on CRLF and a line exactly "0" counts as the end.
	 * Otherwise a known Content-Length ends the response on the first check after it is parsed,
	 * setting the volume to header length plus body length, and with no length the end is assumed
	 * when available() reports under one byte. Example: 38 header characters and Content-Length 5
	 * give a volume of 43.
	 */
	private void checkStreamEnd(String fragment)
	{
		if(tracker.isPersisted())
		{	
			// a chunk size line of "0" ends a chunked body
			String[] tokens = fragment.split("\\r\\n");
			
			for(int i=0; i<tokens.length; ++i)
			{
				if(tokens[i].equals("0"))
				{
					// Called with null at the detected end of the body; the loop stops at the
					// first match.
					tracker.reportError((Exception)null);
					break;
				}
			}
		}
		else
		{
			try
			{
				if(contentLength != -1) {
					tracker.setResponseVolume(firstReadOffset + contentLength);
					tracker.reportError((Exception)null);
					// Cleared so this branch runs once per parsed Content-Length; later checks
					// fall back to available().
					firstReadOffset = -1;
					contentLength = -1;
				}
				else {
					// This is the class's own available(), so a failure is also passed to
					// reportError before the empty catch drops it.
					int available = available();
					if(available < 1)
						tracker.reportError((Exception)null);	
				}
				
			} catch (IOException e) {	
			}
		}
	}

	/**
	 * Example: for "HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello" the blank line starts at
	 * index 34, so the first 38 characters are captured and "hello" is not.
	 */
	private void onHeadersRead(String headerFragment){
		
		// HTTP headers are terminated by a blank line (two CRLF sequences)
		// Check if the headers are terminated in this stream read	
		int index = Integer.MAX_VALUE;
		
		// Without a blank line the whole fragment is taken as header text.
		if(headerFragment.contains("\r\n\r\n"))
			index = headerFragment.indexOf("\r\n\r\n") + 4;
		else
			index = headerFragment.length();

		String headers = headerFragment.substring(0, index);
		tracker.appendCapturedText(headers);
		
		// The blank line may be split across two reads, so the text captured so far is checked.
		if(tracker.getCapturedText().contains("\r\n\r\n")) {
			// Stops further header capture, so later reads only feed the end check.
			tracker.setLogDisabled(true);
			// The header size in characters, counted over all the reads that built it.
			firstReadOffset = tracker.getCapturedText().length();
			parseHeaders(tracker.getCapturedText());
			tracker.clearCapturedText();
		}
	}
	
	/**
	 * Header names are matched case-insensitively by prefix, and the value is taken as the second
	 * whitespace-separated token, so "Content-Length:5" gives one token and is ignored. The first
	 * Content-Length wins, an unparsable one is dropped, and scanning stops as soon as chunked
	 * encoding is found.
	 */
	private void parseHeaders(String headerFragment){
		
		String headerLines[] = headerFragment.split("\\r\\n");
		for(int i=0; i<headerLines.length; ++i){
			if(headerLines[i].regionMatches(true, 0, "Transfer-Encoding:", 0, 18)) {
				String tokens[] = headerLines[i].split("\\s+");
				if((tokens.length >= 2) &&
					(tokens[1].equalsIgnoreCase("chunked")))
					tracker.setPersisted(true);
			}
			else if(headerLines[i].regionMatches(true, 0, "Content-Length:", 0, 15)) {
				
				if(contentLength != -1)
					continue;
				
				String tokens[] = headerLines[i].split("\\s+");
				if(tokens.length >= 2) {
					try {
						contentLength = Long.valueOf(tokens[1]);
					}
					catch(NumberFormatException e)
					{}
				}
			}
			
			if(tracker.isPersisted())
				break;
		}
		
		// isCancelled serves as a once-only flag here: it is set after a status code is stored, so
		// later header blocks on this breadcrumb leave the code alone.
		if(!tracker.isCancelled()) {
			// the second token of the status line is the response code
			String tokens[] = headerLines[0].split("\\s+");
			for(int i=0;i<tokens.length; ++i){
				if(1 == i){
					try{
						tracker.setResponseCode(Integer.parseInt(tokens[i]));
						tracker.setCancelled(true);	
					} catch(NumberFormatException e){
						// no status code, stop tracking this thread
						BreadcrumbRegistry.getInstance().unregister(threadId);
						return;
					}
				}
			}
		}
	}
}
