/*
 * A table footer that is given its TableDescriptor and column span, then writes itself to a
 * PrintWriter.
 */
package com.calretro.pacs.common.interfaces.table;

import java.io.IOException;
import java.io.PrintWriter;

public interface Footer {
    void setTableDescriptor(TableDescriptor tableDescriptor);

    void setColspan(int colspan);

    void print(PrintWriter printWriter) throws IOException;
}
