/*
 * Declares a serializable handler interface with four overloads. Each overload receives a
 * persistent object and a Throwable, and may also take a field name plus either one value or a
 * collection of values; each returns a boolean. The factory the handler works with is supplied
 * through setObjectePersistentFctr.
 */
package exception;

import core.ObjectePersistent;
import core.ObjectePersistentFctr;

import java.io.Serializable;
import java.util.Collection;

public interface lwpfException extends Serializable {

    public boolean lwpfException(ObjectePersistent objecte,
                                 String nomCamp,
                                 Collection valors,
                                 Throwable exception);

    public boolean lwpfException(ObjectePersistent objecte,
                                 String nomCamp,
                                 Throwable exception);

    public boolean lwpfException(ObjectePersistent objecte, 
                                 Throwable exception);

    public boolean lwpfException(ObjectePersistent objecte,
                                 String nomCamp,
                                 Object valor,
                                 Throwable exception);

    public void setObjectePersistentFctr(ObjectePersistentFctr objectePersistentFctr);
}
