package com.calretro.pacs.services.hermes.service;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps the mean of the last WINDOW_SIZE values; a fair lock guards the queue, total and count, so
 * workers and the housekeeping timer can call add and get at the same time.
 */
public class MovingWindowAverage {
    final int WINDOW_SIZE = 1000;
    final ReentrantLock lock = new ReentrantLock(true);
    Queue<Long> queue = new LinkedBlockingQueue<Long>();
    long total = 0l;
    int count = 0;

    public void add(long value) {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            total += value;
            queue.add(value);
            // Past 1000 values the oldest is subtracted and count stays at 1000; e.g. values 10
            // and 25 give total 35, count 2 and get() 17 by integer division.
            if (queue.size() > WINDOW_SIZE) {
                total -= queue.remove();
            } else {
                count++;
            }
        } finally {
            lock.unlock();
        }
    }

    public long get() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            return (total / count);
        } finally {
            lock.unlock();
        }
    }
}
