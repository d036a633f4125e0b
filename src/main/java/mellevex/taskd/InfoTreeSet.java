/*
 * A TreeSet standing for one task queue that reports its changes to the info collector obtained
 * from Taskd. A successful add of a TaskObject is passed on as addTask, and a successful remove or
 * pollFirst as removeTask, each tagged with this set's queue.
 */
package mellevex.taskd;

import java.util.Comparator;
import java.util.TreeSet;

public class InfoTreeSet<E> extends TreeSet<E> {
  private static final long serialVersionUID = 1L;
  private Queue queue;
  public InfoTreeSet(Queue queue) {
    this.queue = queue;
  }
  public InfoTreeSet(Comparator<? super E> comparator, Queue queue) {
    super(comparator);
    this.queue = queue;
  }
  @Override
  public boolean add(E e) {
    // Only a true result is reported, so an element equal under the set's ordering to one already
    // present leaves the counts unchanged.
    boolean result = super.add(e);
    if (e instanceof TaskObject && result) {
      TaskObject taskObject = (TaskObject) e;
      Taskd.getInfoCollector().addTask(taskObject, queue);
    }
    return result;
  }
  @Override
  public boolean remove(Object o) {
    boolean result = super.remove(o);
    if (o instanceof TaskObject && result) {
      TaskObject taskObject = (TaskObject) o;
      Taskd.getInfoCollector().removeTask(taskObject, queue);
    }
    return result;
  }

  @Override
  public E pollFirst() {
    // Taking the head element is reported as a removal too, so polling lowers the counts just as
    // remove does.
    E result = super.pollFirst();
    if (result != null && result instanceof TaskObject) {
      TaskObject taskObject = (TaskObject) result;
      Taskd.getInfoCollector().removeTask(taskObject, queue);
    }
    return result;
  }
  
}
