package cn.com.zalrifen.qushangxue.attendance.menjin;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.spi.AbstractSelectableChannel;

/**
 * Channel action processor interface
 */

public interface NIOProcessor {

	/**
	 * Handle NIO accept operation.
	 * 
	 * @param key
	 * @return boolean
	 * @throws IOException
	 */
	public abstract boolean handleAccept(SelectionKey key) throws IOException;

	/**
	 * Handle NIO read operation.
	 * 
	 * @param key
	 * @return boolean
	 * @throws IOException
	 */
	public abstract boolean handleRead(SelectionKey key) throws IOException;

	/**
	 * Handle NIO write operation.
	 * 
	 * @param key
	 * @return boolean
	 * @throws IOException
	 */
	public abstract boolean handleWrite(SelectionKey key) throws IOException;

	/**
	 * Handle init.
	 * 
	 * @param selector
	 * @param sc
	 * @return boolean
	 */
	public abstract boolean init(Selector selector, AbstractSelectableChannel sc);

	/**
	 * Handle Stop
	 * 
	 * @return boolean
	 */
	public abstract boolean stop();
}
