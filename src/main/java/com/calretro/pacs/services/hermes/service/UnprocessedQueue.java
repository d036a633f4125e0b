/*
 * Holds pending SessionedAnswer requests in one doubly linked list per HermesPriority, and also
 * indexes each node by request type. put appends a node to the tail of its priority list and to
 * its type list, then wakes one waiting taker. take blocks until size is positive, picks the head
 * of the first non-empty priority in HermesPriority declaration order, and removes and returns
 * every queued node whose message equals that head's message, except that SHUTDOWN and PING heads
 * are taken alone. One fair ReentrantLock guards both maps, the type index and size, and put and
 * take run only while holding it.
 */
package com.calretro.pacs.services.hermes.service;

import com.calretro.pacs.services.hermes.client.SessionedAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.HermesPriority;
import com.calretro.pacs.services.hermes.client.descriptors.HermesRequestType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class UnprocessedQueue {

    /**
     * Node shared by a priority list and a type list, so take can find a node through the type
     * index and unlink it from its priority list directly.
     */
    public class QueueElement {

        public QueueElement(SessionedAnswer sa) {
            this.sa = sa;
        }
        
        public SessionedAnswer sa;
        public QueueElement prev;
        public QueueElement next;
    }

    /**
     * An empty priority maps to null, either because it was never used or because unlinkElement
     * removed its last node; head and tail become null together.
     */
    Map<HermesPriority, QueueElement> heads = new HashMap<>();
    Map<HermesPriority, QueueElement> tails = new HashMap<>();
    /**
     * Lists keep insertion order and are never dropped when they empty, so a type seen once keeps
     * an empty list from then on.
     */
    Map<HermesRequestType, List<QueueElement>> elemsByType = new HashMap<>();

    private final ReentrantLock lock;
    private final Condition notEmpty;
    /**
     * Count of nodes over all priorities; take waits on it and subtracts however many nodes it
     * removes.
     */
    private int size;

    public UnprocessedQueue() {
        // The fair lock hands itself to the longest-waiting thread, so repeated put calls cannot
        // keep a taker out.
        lock = new ReentrantLock(true);
        notEmpty = lock.newCondition();
        size = 0;
    }

    public boolean isEmpty() {
        for (HermesPriority priority : HermesPriority.values()) {
            if (this.heads.get(priority) != null) {
                return false;
            }
        }
        return true;
    }

    public void put(SessionedAnswer sa) throws InterruptedException {
        // The priority is read before locking because it depends only on the message, not on
        // shared state.
        HermesPriority priority = sa.getAnswer().getMessage().getPriority();
        if (Hermes.isDebug()) {
            Hermes.log("Trying to enter put()...");
        }
        final ReentrantLock lock = this.lock;
        lock.lock();
        if (Hermes.isDebug()) {
            Hermes.log("Successfully entered put()");
        }
        try {
            QueueElement queueElem = new QueueElement(sa);
            // When this priority has no node yet, the new node becomes both head and tail.
            if (this.heads.get(priority) == null) {
                this.heads.put(priority, queueElem);
                this.tails.put(priority, queueElem);
            } else {
                // Both links are set before the tail moves, so the old tail and the new node point
                // at each other.
                queueElem.prev = this.tails.get(priority);
                this.tails.get(priority).next = queueElem;

                this.tails.put(priority, queueElem);
            }
            /*
             * Index the elements of the queue by request type, so that
             * elements asking for the same thing can be taken together.
             */
            HermesRequestType hermesType = sa.getAnswer().getMessage().getHermesType();
            if (this.elemsByType.get(hermesType) == null) {
                this.elemsByType.put(hermesType, new LinkedList<>());
            }
            this.elemsByType.get(hermesType).add(queueElem);

            this.size++;
            // Called under the lock, so the signalled taker sees the new node once it gets the
            // lock back.
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    public List<SessionedAnswer> take() throws InterruptedException {
        final ReentrantLock lock = this.lock;
        if (Hermes.isDebug()) {
            Hermes.log("Trying to enter take()...");
        }
        // Unlike put, waiting for the lock here can be interrupted, so a blocked taker can be
        // cancelled.
        lock.lockInterruptibly();
        if (Hermes.isDebug()) {
            Hermes.log("Successfully entered take()");
        }
        try {
            try {
                // Rechecked after each wakeup, because another taker may already have emptied the
                // queue.
                while (this.size() == 0) {
                    if (Hermes.isDebug()) {
                        Hermes.log("Size is " + this.size + ", waiting on condition");
                    }
                    notEmpty.await();
                }
            } catch (InterruptedException ie) {
                if (Hermes.isDebug()) {
                    Hermes.log("Waiting on condition was interrupted");
                }
                // Passes the signal on in case this thread used up a wakeup that another waiting
                // taker still needs.
                notEmpty.signal();
                throw ie;
            }

            QueueElement head = null;
            HermesPriority actualPriority = null;
            if (Hermes.isDebug()) {
                Hermes.log("Checking queues...");
            }
            // The first HermesPriority constant with a head wins, so declaration order sets
            // precedence.
            for (HermesPriority priority : HermesPriority.values()) {
                head = this.heads.get(priority);
                actualPriority = priority;
                if (Hermes.isDebug()) {
                    Hermes.log("  " + actualPriority.toString() + " queue head is " + head);
                }
                if (head != null) {
                    break;
                }
            }

            // Reached only when size is positive but no priority has a head; the caller then gets
            // null instead of a list.
            if (head == null) {
                if (Hermes.isDebug()) {
                    Hermes.log(":( Every queue is empty while size is " + this.size + "??!!");
                }
                return null;
            }
            if (Hermes.isDebug()) {
                Hermes.log("--> Taking from " + actualPriority + " queue");
            }
            SessionedAnswer resultAnswer = head.sa;
            List<SessionedAnswer> result = new LinkedList<>();
            if (Hermes.isDebug()) {
                Hermes.log("Head is " + resultAnswer.getAnswer().getMessage().toString());
            }
            if (Hermes.isDebug()) {
                Hermes.log("Trying to get others who ask for the same...");
            }
            HermesRequestType requestType = resultAnswer.getAnswer().getMessage().getHermesType();
            // SHUTDOWN and PING heads are never merged with equal messages, so each one is handed
            // out on its own.
            if (!requestType.equals(HermesRequestType.SHUTDOWN) && !requestType.equals(HermesRequestType.PING)) { //of course we can't avoid shutting one down
                // Every node of this type from any priority whose message equals the head's
                // message is collected, unlinked and removed from the index, head included.
                // Example: A1, B, A2 queued with A1 equal to A2 returns [A1, A2] and leaves B.
                Iterator<QueueElement> iterator = this.elemsByType.get(resultAnswer.getAnswer().getMessage().getHermesType()).iterator();
                while (iterator.hasNext()) {
                    QueueElement qe = iterator.next();
                    if (Hermes.isDebug()) {
                        Hermes.log("  " + qe.sa.getAnswer().getMessage().toString() + " == " + resultAnswer.getAnswer().getMessage().toString() + " ?");
                    }
                    if (qe.sa.getAnswer().getMessage().equals(resultAnswer.getAnswer().getMessage())) {
                        if (Hermes.isDebug()) {
                            Hermes.log("  => It's a match!");
                        }
                        result.add(qe.sa);
                        this.unlinkElement(qe);
                        iterator.remove();
                    }
                }
            } else {
                // Takes only the head, then drops the first entry of its type list.
                result.add(head.sa);
                this.unlinkElement(head);
                this.elemsByType.get(requestType).remove(0);
            }

            if (Hermes.isDebug()) {
                if (result.size() == 0 || result.size() > 1) {
                    Hermes.log("Result is composed of " + result.size() + " message");
                }
            }
            // Keeps size equal to the number of nodes still linked, whether one node or several
            // were removed.
            this.size -= result.size();
            if (Hermes.isDebug()) {
                Hermes.log("New queue size is " + this.size);
            }
            assert result != null;
            return result;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Detaches a node using its own priority, resetting head or tail when the node is at an end;
     * removing the only node sets both to null. The node's own links and its type-list entry are
     * left alone, so take removes the index entry itself.
     */
    private void unlinkElement(QueueElement qe) {
        if (qe == null) {
            return;
        }
        HermesPriority targetQueue = qe.sa.getAnswer().getMessage().getPriority();
        if (qe.prev == null) {
            this.heads.put(targetQueue, qe.next);
        }

        if (qe.next == null) {
            this.tails.put(targetQueue, qe.prev);
        }

        if (Hermes.isDebug()) {
            Hermes.log("Head: " + this.heads.get(targetQueue) + " - Tail:" + this.tails.get(targetQueue));
        }

        if (qe.next != null) {
            qe.next.prev = qe.prev;
        }
        if (qe.prev != null) {
            qe.prev.next = qe.next;
        }
    }

    public int size() {
        return this.size;
    }

}
