package com.obdano.remoteframework;

/**
 * 设备的操作指令接口
  */
public interface IRemoteClient {

	/**
	 * Returns the shared client instance, which may be null once it is closed.
	 */
	public IRemoteClient getInstance();
    /**
     * 红外信号操作
     * @param key
     *        按键码
     */
    public void executeIr(Short key);
    /**
     * 鼠标操作
     * @param tpmouse
     *        1、动作类型
     *        2、坐标X
     *        3、坐标Y
     *        4、附加值
     */
    public void executeMouse(int... tpmouse);
    /**
     * 键盘输入操作
     * @param key_info
     *        输入数据
     */
    public void executeInput(int... key_info);
}
