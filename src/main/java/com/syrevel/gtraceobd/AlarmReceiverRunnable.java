/*
 * Wraps a call to the receiver's logWithLevel with a fixed key and value, so the logging can run
 * later from any executor or handler that runs this Runnable.
 */
package com.syrevel.gtraceobd;

class AlarmReceiverRunnable implements Runnable 
{
	final AlarmReceiver receiver;	
	final String key;
	final int value;
	
	AlarmReceiverRunnable(AlarmReceiver rcv, String key, int value)
	{
		this.receiver = rcv;
		this.key = key;
		this.value = value;
	}
	
	@Override
	public void run()
	{
		this.receiver.logWithLevel(key, value);
	}
}
