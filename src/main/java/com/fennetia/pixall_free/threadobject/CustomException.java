/*
 * Carries an error code that BasicThreadObject.run catches and sends as the message id.
 */
package com.fennetia.pixall_free.threadobject;

public class CustomException extends Exception{
	private static final long serialVersionUID = -3227568890889577079L;
	
	private int errno = 0;

	
	public CustomException(int errno)
	{
		this.errno = errno;
	}
	
	
	int errno()
	{
		return errno;
	}
	
	
}
