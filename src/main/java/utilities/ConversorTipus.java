package utilities;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Converteix el valor d'una columna de la fila actual del ResultSet a la classe del paràmetre del setter.
 */
public interface ConversorTipus extends Serializable {

    public void setResultSet(ResultSet rs);

    /**
     * @param nomClass classe del paràmetre del setter (java.lang.Integer, int, java.sql.Timestamp, ...)
     * @param nomColumna nom de la columna del ResultSet
     * @return la llista d'arguments del setter: un sol element amb el valor convertit
     */
    public Object[] convertir(String nomClass, String nomColumna) throws SQLException;
}
