/*
 * Thread that calls its owner's task.run() once, off the calling thread.
 */
package cn.fendador;

final class WorkerThread extends Thread {
    final ThreadLauncher owner;

    public WorkerThread(ThreadLauncher owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.task.run();
    }
}
