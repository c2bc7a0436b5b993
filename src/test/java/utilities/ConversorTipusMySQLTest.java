/*
 * Checks ConversorTipusMySQL, which reads a named column of the current ResultSet row and returns
 * it as a one-element argument array. The element is of the class a setter expects, given by its
 * Class.getName form. A single row holding a NULL, an integer, a string, a DATETIME and a DECIMAL
 * is converted to several target classes.
 */
package utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.Test;

/**
 * La conversió dels valors a la classe de cada setter en carregar.
 */
public class ConversorTipusMySQLTest {

    /**
     * Asserts that the converter returns exactly one argument and unwraps it.
     */
    private Object convertir(ConversorTipus conversor, String nomClass, String nomColumna) throws Exception {
        Object[] arguments = conversor.convertir(nomClass, nomColumna);
        assertEquals(1, arguments.length);
        return arguments[0];
    }

    @Test
    public void convertAlaClasseDelSetterIElsNulls() throws Exception {
        Utilitats utilitats = DadesProva.utilitats();
        try {
            ResultSet rs = utilitats.getResultSet("SELECT NULL AS buit, 7 AS nombre, 'xy' AS text,"
                    + " CAST('2024-01-02 03:04:05' AS DATETIME) AS moment, CAST(1 AS DECIMAL(5,2)) AS preu");
            // Moves to the only row before any column is read.
            rs.next();
            ConversorTipus conversor = new ConversorTipusMySQL(rs);
            // NULL becomes 0 for int and false for boolean, since primitives cannot hold null. For
            // Integer it stays null.
            assertEquals(new Integer(0), convertir(conversor, "int", "buit"));
            assertEquals(Boolean.FALSE, convertir(conversor, "boolean", "buit"));
            assertNull(convertir(conversor, "java.lang.Integer", "buit"));
            assertEquals(new Long(7), convertir(conversor, "java.lang.Long", "nombre"));
            // The same integer column is returned as a Long or as the string "7".
            assertEquals("7", convertir(conversor, "java.lang.String", "nombre"));
            // DECIMAL(5,2) keeps scale 2, and BigDecimal.equals compares scale, so 1.00 must match
            // exactly.
            assertEquals(new BigDecimal("1.00"), convertir(conversor, "java.math.BigDecimal", "preu"));
            assertTrue(convertir(conversor, "java.util.Date", "moment") instanceof Timestamp);
            // "[B" is the class name of byte[]; the text column comes back as its bytes.
            assertArrayEquals("xy".getBytes(), (byte[]) convertir(conversor, "[B", "text"));
        } finally {
            utilitats.release(true);
        }
    }
}
