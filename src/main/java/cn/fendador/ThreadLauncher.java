/*
 * Constructing one starts a WorkerThread, named "线程_" plus its thread id, that runs task.
 */
package cn.fendador;

final class ThreadLauncher {
    final ACode helper;
    public OnThread task;

    public ThreadLauncher(ACode helper, OnThread task) {
        this.helper = helper;
        this.task = task;
        // task is assigned before start(), so the new thread sees it.
        Thread t = new WorkerThread(this);
        t.setName("线程_" + t.getId());
        t.start();
    }

}
