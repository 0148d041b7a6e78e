/*
 * Holds one chapter row. MyDbAdapter fills id, ordinal, subject and text from the table, while
 * widgetId exists only in memory.
 */
package net.talrotor.sabedoriacore.model;

import java.io.Serializable;

public class Chapter implements Serializable {

    private static final long serialVersionUID = 1L;

    public Integer id;
    public Integer ordinal;
    public String subject;
    public String text;
    public Integer widgetId;

    @Override
    public String toString() {
        return "Chapter #"+ordinal+"\n"+text+"\n";
    }
}
