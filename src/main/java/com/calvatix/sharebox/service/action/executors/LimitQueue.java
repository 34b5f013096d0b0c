/*
 * A LinkedList whose offer drops the oldest elements until there is room. With limit 3 and [a, b,
 * c], offer(d) leaves [b, c, d].
 */
package com.calvatix.sharebox.service.action.executors;

import java.util.LinkedList;

/**
 * 限定长度的队列：超过上限时丢弃最早加入的元素
 */
public class LimitQueue<E> extends LinkedList<E> {

    private final int limit;

    public LimitQueue(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public boolean offer(E e) {
        // Only offer enforces the limit; other insertions such as add do not trim the list.
        while (size() >= limit) {
            poll();
        }
        return super.offer(e);
    }
}
