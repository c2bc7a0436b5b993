package utilities;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Guarda, una sola instància per JVM, la llista de claus primàries de cada taula (cataleg, esquema, taula).
 * Cada clau porta el nom de la taula tal com el fa GuardarInformacio ("taula", "esquema.taula" o
 * "cataleg.esquema.taula"), un punt i la columna, que és com el mapping anomena les columnes.
 */
public class GestorClausPrimaries implements Serializable {

    protected static GestorClausPrimaries instancia = new GestorClausPrimaries();

    protected Map clausPrimaries = Collections.synchronizedMap(new HashMap());

    public static GestorClausPrimaries getInstance() {
        return instancia;
    }

    /**
     * @return la llista guardada, o null si encara no hi és
     */
    public Object getPK(String cataleg, String esquema, String taula) {
        return clausPrimaries.get(Arrays.asList(new String[]{cataleg, esquema, taula}));
    }

    /**
     * Llegeix les claus de la base de dades en l'ordre de KEY_SEQ i les guarda. Un cataleg null vol dir el de la
     * connexió, perquè només es llegeixi la taula de la base de dades connectada.
     */
    public Object getPK(Connection con, String cataleg, String esquema, String taula) throws SQLException {
        String nomTaula = taula;
        if (esquema != null) {
            nomTaula = esquema + "." + nomTaula;
            if (cataleg != null) {
                nomTaula = cataleg + "." + nomTaula;
            }
        }
        DatabaseMetaData dbmd = con.getMetaData();
        ResultSet rs = dbmd.getPrimaryKeys(cataleg == null ? con.getCatalog() : cataleg, esquema, taula);
        Map perOrdre = new TreeMap();
        try {
            while (rs.next()) {
                perOrdre.put(new Integer(rs.getInt("KEY_SEQ")), nomTaula + "." + rs.getString("COLUMN_NAME"));
            }
        } finally {
            rs.close();
        }
        List pk = new ArrayList(perOrdre.values());
        setPK(cataleg, esquema, taula, pk);
        return pk;
    }

    public void setPK(String cataleg, String esquema, String taula, List pk) {
        clausPrimaries.put(Arrays.asList(new String[]{cataleg, esquema, taula}), pk);
    }
}
