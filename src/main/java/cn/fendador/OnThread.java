/*
 * Task body that WorkerThread runs on its own thread, through ThreadLauncher.
 */
package cn.fendador;

public interface OnThread {
    void run();
}
