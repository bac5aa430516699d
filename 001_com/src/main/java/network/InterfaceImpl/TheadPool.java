/*
 * Runs a subclass's receive loop once and gives packets a way into the subclass's queues. The
 * first instance built with a size becomes the default pool that getDefaultPool returns. run calls
 * mainRun and prints a message before and after. Exceptions from mainRun are printed and not
 * rethrown. Subclasses supply mainRun and inPoolQueue, and inPoolQueue receives finished packets
 * tagged with a source index.
 */
package network.InterfaceImpl;

import network.NetIO.packetwriter.CmdPacketWriter;

/**
 * 多线程注册器,注册一些常用功能的分析线程
 * 
 */
public abstract class TheadPool implements Runnable {
    /**
     * Holds the first instance created through the sized constructor, and later instances never
     * replace it.
     */
    private static TheadPool sysDefaultPool = null;
    // 线程总数
    protected int poolSize = 0;
    // 当前运行个数
    protected int Runsize = 0;

    // 添加状态机
    protected boolean isInit = false;

    private TheadPool() // 私有
    {
    }

    public TheadPool(int size) {
        poolSize = size;
        // Only the first sized construction sets the default, so any later pool must be reached by
        // its own reference.
        if (sysDefaultPool == null) {
            sysDefaultPool = this;
        }
    }

    public int getPoolSize() {
        return poolSize;
    }

    public int getRuningSize() {
        return Runsize;
    }

    public static TheadPool getDefaultPool() {
        return sysDefaultPool;
    }

    public void run() {
        // isInit is set only after mainRun returns or throws, so later calls to run do nothing.
        if (!isInit) {
            System.out.println("start to runing pool!");
            try {
                mainRun("threads");
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("over the runing pool!");
            isInit = true;
        }
    }

    /**
     * 数据接收主线程
     * 
     * @param poolName
     * @throws InterruptedException
     */
    protected abstract void mainRun(String poolName) throws InterruptedException;

    /**
     * 移交最终数据到用户现场
     * 
     * @param from
     *            现场来源
     * @param writer
     *            数据对象
     */
    public abstract void inPoolQueue(int from, CmdPacketWriter writer);

}
