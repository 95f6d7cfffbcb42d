/*
 * Calls LoadingScreen.advanceLoad repeatedly on its own thread until the progress counter reaches
 * 100.
 */
package game.battle;

/**
 * 加载线程
 * 在后台线程中执行游戏资源加载
 */
final class LoadingThread extends Thread {

    /**
     * 线程执行方法
     */
    public final void run() {
        try {
            while (LoadingScreen.getLoadStep() < 100) {
                LoadingScreen.advanceLoad();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
