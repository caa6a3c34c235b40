/*
 * Holds logging events in an in-memory list and prints them to standard output through the static
 * flush method. Each new instance replaces the static _self reference, so flush reads only the
 * most recently created instance's list. A shared position marker lets repeated flushes print only
 * the events added since the last flush. Filters, layouts, names and error handlers are accepted
 * and ignored.
 */
package com.fenvetra.util.org.apache.log4j;

import com.fenvetra.util.org.apache.log4j.spi.ErrorHandler;
import com.fenvetra.util.org.apache.log4j.spi.Filter;
import com.fenvetra.util.org.apache.log4j.spi.LoggingEvent;

import java.util.Date;
import java.util.List;
import java.util.Vector;

public class AppDynamicsBufferAppender implements Appender {
	private static final int MAX_BUFFER_SIZE = 2000;
	public static AppDynamicsBufferAppender _self;
	public List<LoggingEvent> buffer = new Vector<LoggingEvent>();

	private boolean bufferFull = false;
	private int bufferSize = 0;

	/**
	 * Index of the next event flush will print; every event before it has already been written.
	 */
	private int flushPointer = 0;


	public AppDynamicsBufferAppender() {
		_self = this;
	}

	public static synchronized void flush() {
		if (_self != null) {
			// Size is read on every pass, so events appended while flushing are printed in the
			// same call.
			while (_self.flushPointer < _self.buffer.size()) {
				LoggingEvent event = _self.buffer.get(_self.flushPointer);

				// formatting : timestamp [category] message (+exception)
				System.out.print(new Date(event.getTimeStamp()));
				System.out.print(" [");
				System.out.print(event.categoryName);
				System.out.print("] ");
				System.out.print(event.getMessage());
				System.out.println();

				if (event.getThrowableInformation() != null) {
					event.getThrowableInformation().getThrowable().printStackTrace(System.out);
				}

				_self.flushPointer++;
			}
		}
	}

	@Override
	public void addFilter(Filter newFilter) {
		//do nothing
	}

	@Override
	public Filter getFilter() {
		return null;
	}

	@Override
	public void clearFilters() {
		//do nothing
	}

	@Override
	public void close() {
		//do nothing
	}

	@Override
	public void doAppend(LoggingEvent event) {
		if (bufferFull) {
			return;
		}

		buffer.add(event);
		bufferSize++;

		// The check comes after the add, so 2001 events are kept, the warning makes 2002 entries,
		// and later events are dropped.
		if (bufferSize > MAX_BUFFER_SIZE) {
			buffer.add(new LoggingEvent(getName(), event.getLogger(), System.currentTimeMillis(), Priority.WARN,
					"Buffer FULL. No more logs", null));
			bufferFull = true;
		}
	}


	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void setErrorHandler(ErrorHandler errorHandler) {
		//do nothing
	}

	@Override
	public ErrorHandler getErrorHandler() {
		return null;
	}

	@Override
	public void setLayout(Layout layout) {
		// do nothing
	}

	@Override
	public Layout getLayout() {
		return null;
	}

	@Override
	public void setName(String name) {
		//do nothing
	}

	@Override
	public boolean requiresLayout() {
		return false;
	}
}
