/*
 * Base for background tasks that report to an Android Handler. run calls the subclass's runTask
 * and turns results, progress and failures into Messages: what holds a message id and obj holds
 * the payload. A thrown CustomException sends its own code, and any other exception sends the
 * general error code.
 */
package com.fennetia.pixall_free.threadobject;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fennetia.pixall_free.util.Constant;

public abstract class BasicThreadObject implements Runnable{
	public static final String LOG_TAG = "photoviewer.BasicThreadObject";
	protected Handler handler = null;
	/**
	 * Obtained in the constructor and sent as is by handleSuccess. sendProgress and handleError
	 * take a fresh one first, since a Message that has been sent cannot be sent again. With no
	 * handler it stays null, so nothing is sent.
	 */
	protected Message message = null;
	protected Object returnObj = null;
	
    public BasicThreadObject(Handler handler) {
        super();
        this.handler = handler;
        if(handler != null)
        	this.message = handler.obtainMessage();
    }
    
    public void sendMessage(int whatMessage)
    {
    	if(handler != null && message != null)
    	{
	    	message.what = whatMessage;
	    	message.obj  = returnObj;
	    	message.sendToTarget();
    	}
    }
    
    public void handleError(int errno)
    {
    	if(handler != null)
    		message = handler.obtainMessage();
    	Log.w(LOG_TAG, "catched error: "+errno);
    	sendMessage(errno);
    }
    
    public void handleSuccess(int msg_id ,Object object)
    {
    	returnObj = object;
    	sendMessage(msg_id);    	
    }
    
    public void sendProgress(int msg_id ,Object object)
    {
    	if(handler != null)
    		message = handler.obtainMessage();
    	returnObj = object;
    	sendMessage(msg_id);    	
    }
    
    public abstract void runTask() throws Exception;
	
	@Override
	public void run() {
		try {
			runTask();

		} catch (CustomException e) {
			e.printStackTrace();
			handleError(e.errno());
		} catch (Exception e) {
			e.printStackTrace();
			handleError(Constant.ERR_GENERAL_ERROR);
		}
	}
	
	
	
}
