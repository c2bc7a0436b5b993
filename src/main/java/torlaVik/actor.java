/*
 * Holds one row of a four-column table as bean properties that the base class reads and writes by
 * reflection from MagatzemDades field names. Each setter rejects null and raises the inherited
 * modificat flag when the value differs, but only outside a load. carregar, syncOriginal and
 * setModificat are what clear that flag again.
 */
package torlaVik;

import core.ObjectePersistentAbst;

import java.io.Serializable;
import java.sql.Timestamp;

public class actor extends ObjectePersistentAbst implements Serializable,
    Cloneable {

    //Propietats del java bean
    protected Integer actor_id;
    protected String first_name;
    protected String last_name;
    protected Timestamp last_update;

    public Integer getActor_id() {
        return actor_id;
    }

    public void setActor_id(Integer actor_id) {
        // carregar sets carregant to true around its reflective writes, so these checks are
        // skipped while loading. A loaded null is therefore accepted, and loading never marks the
        // object as modified.
        if (!isCarregant()) {
            if (actor_id == null) {
                throw new IllegalArgumentException("El camp actor_id esta buit!");
            }
            // Setting an equal value leaves modificat as it was, so writing back the current value
            // does not make the object look changed.
            if (!actor_id.equals(this.actor_id)) {
                modificat = true;
            }
        }
        this.actor_id = actor_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        if (!isCarregant()) {
            if (first_name == null) {
                throw new IllegalArgumentException("El camp first_name esta buit");
            }
            if (!first_name.equals(this.first_name)) {
                modificat = true;
            }
        }
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        if (!isCarregant()) {
            if (last_name == null) {
                throw new IllegalArgumentException("El camp last_name esta buit");
            }
            if (!last_name.equals(this.last_name)) {
                modificat = true;
            }
        }
        this.last_name = last_name;
    }

    public Timestamp getLast_update() {
        return last_update;
    }

    public void setLast_update(Timestamp last_update) {
        if (!isCarregant()) {
            if (last_update == null) {
                throw new IllegalArgumentException("El camp last_update esta buit");
            }
            if (!last_update.equals(this.last_update)) {
                modificat = true;
            }
        }
        this.last_update = last_update;
    }

}
