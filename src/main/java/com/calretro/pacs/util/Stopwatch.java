/*
 * Times a block of code and prints nested timing lines to standard output, indented by a
 * per-thread depth counter. The constructor prints the method name and raises the depth; close
 * lowers it again and prints the elapsed time. Used in try-with-resources, the opening and closing
 * lines of one block sit at the same indent.
 */
package com.calretro.pacs.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Stopwatch implements AutoCloseable {

    /**
     * Depth is kept per thread and starts at 0, so timings on different threads do not shift each
     * other's indent.
     */
    private static ThreadLocal<Integer> level = new ThreadLocal<>() {
        @Override
        protected Integer initialValue() {
            return 0;
        }
    };

    private static NumberFormat timeFormatter = new DecimalFormat("#0.000");

    private String methodName;
    private long startTime;

    public Stopwatch(String methodName) {
        this.methodName = methodName;
        this.startTime = System.nanoTime();

        System.out.println(indent() + methodName + "()");

        // Raised after printing, so the name line uses the outer indent while later measure calls
        // are indented one level deeper.
        level.set(level.get() + 1);
    }

    private String indent() {
        String result = "";

        int l = level.get();

        for (int i = 0; i < l; i++) {
            result += "    ";
        }

        return result;
    }

    public void measure() {
        measure(null);
    }

    public void measure(String message) {

        StringBuilder sb = new StringBuilder();

        long now = System.nanoTime();
        // Converts nanoseconds to milliseconds; for example, 2,500,000 ns gives 2.5, which is
        // printed as 2.500ms.
        double dt = ((double) (now - this.startTime)) / 1000000;


        if (null != message) {
            sb.append(indent() + this.methodName + " - " + message + ": " + timeFormatter.format(dt) + "ms\n");
        } else {
            sb.append(indent() + this.methodName + ": " + timeFormatter.format(dt) + "ms\n");
        }
        System.out.print(sb.toString());
    }

    @Override
    public void close() {
        // Lowered before measuring so the final time line lines up with the name line the
        // constructor printed.
        level.set(level.get() - 1);
        measure();
    }
}
