package utilities;

import java.io.Serializable;
import java.util.List;

/**
 * Pàgina de la llista d'objectes que omple ObjectePersistentFctr.getCursor: els objectes de la pàgina, el seu
 * número (base 1), el total de pàgines i el total d'objectes de la llista.
 */
public class Cursor implements Serializable {

    protected int objectesTotals = 0;

    protected int numCursor = 0;

    protected int totalCursors = 0;

    protected List cursor = null;

    public int getObjectesTotals() {
        return objectesTotals;
    }

    public void setObjectesTotals(int objectesTotals) {
        this.objectesTotals = objectesTotals;
    }

    public int getNumCursor() {
        return numCursor;
    }

    public void setNumCursor(int numCursor) {
        this.numCursor = numCursor;
    }

    public int getTotalCursors() {
        return totalCursors;
    }

    public void setTotalCursors(int totalCursors) {
        this.totalCursors = totalCursors;
    }

    public List getCursor() {
        return cursor;
    }

    public void setCursor(List cursor) {
        this.cursor = cursor;
    }
}
