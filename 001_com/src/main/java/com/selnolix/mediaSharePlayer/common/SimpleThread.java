package com.selnolix.mediaSharePlayer.common;

/**

 * 需要子类重载work函数

 * @see SimpleThread#work()

 *

 */
public abstract class SimpleThread extends Thread{
	
	private boolean mIsRunning = false;

	
	/**
	 * The flag is set before the thread starts so that run() enters its loop.
	 */
	public void start(){
		mIsRunning = true;
		super.start();
	}
	
	/**
	 * Only stops the loop after the current work() call returns, then uninitWork() runs.
	 */
	public void quit(){
		mIsRunning = false;
	}
	
	@Override
	public void run() {
		initWork();
		while(mIsRunning){
			work();
		}
		uninitWork();
	}
	
	/**
	 * 需要子类重载，否则这个线程啥也不干。
	 * Need class override, else this thread do nothing.
	 */
	abstract protected void work();
	
	protected void initWork() {
		//默认啥也不干 If we don't override ,do nothing
	}

	protected void uninitWork() {
		//默认啥也不干 If we don't override ,do nothing
	}
}
