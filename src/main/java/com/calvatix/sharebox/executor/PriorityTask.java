/*
 * Runnable task with a non-negative priority; run hands off to the subclass's execute, and the
 * ordering puts higher priorities first.
 */
package com.calvatix.sharebox.executor;

public abstract class PriorityTask implements Comparable<PriorityTask>, Runnable {

    private int priority;

    public PriorityTask(int priority) {
        if (priority < 0) {
            throw new IllegalArgumentException();
        }
        this.priority = priority;
    }

    @Override
    public int compareTo(PriorityTask o) {
        int my = getPriority();
        int other = o.getPriority();
        // The order is reversed: priority 5 against 2 returns -1, so 5 sorts ahead.
        return my < other ? 1 : my > other ? -1 : 0;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public void run() {
        execute();
    }

    public abstract void execute();
}
