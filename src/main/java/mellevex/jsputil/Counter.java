/*
 * Keeps a long count that callers raise or lower by one; updates go through one synchronized
 * method, reads do not.
 */
package mellevex.jsputil;

public class Counter {
    
    private long counter = 0;
    
    private synchronized void alterCounter(boolean up) {
        if (up) counter++;
        else counter--;
    }
    
    public void increaseCounter() {
        alterCounter(true);
    }
    
    public void decreaseCounter() {
        alterCounter(false);
    }
    
    public long getValue() {
        return counter;
    }
    
}
