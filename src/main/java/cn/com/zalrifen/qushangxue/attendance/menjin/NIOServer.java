package cn.com.zalrifen.qushangxue.attendance.menjin;

import cn.com.zalrifen.qushangxue.attendance.interfaces.OnStartServerListener;

import java.io.IOException;

public abstract class NIOServer {
	
	/**
	 * Start accept dispatcher.
	 * 
	 * @param port
	 *            int
	 */
	public abstract void start(int port);

	/**
	 * Stop accept dispatcher.
	 */
	public abstract void stop();
	
    /**
     * Null until setOnStartUDPServerListener is called; each call replaces the earlier listener.
     */
    protected OnStartServerListener onStartUDPServerListener;  
	
	/**
     * Runs the server's service loop.
     * 
     * @throws IOException
     *             IOException
     */
    protected abstract void doService() throws IOException;
    
    /**
     * @param onStartUDPServerListener the onStartUDPServerListener to set
     */
    public void setOnStartUDPServerListener(
    		OnStartServerListener onStartUDPServerListener) {
            this.onStartUDPServerListener = onStartUDPServerListener;
            }
}
