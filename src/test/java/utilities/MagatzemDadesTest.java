/*
 * Tests MagatzemDades, a fixed-size store of values reached by 1-based position or by field name.
 */
package utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * El magatzem de valors amb nom.
 */
public class MagatzemDadesTest {

    @Test
    public void perPosicioIPerNom() {
        // Capacity 2, so positions 1 and 2 are valid.
        MagatzemDades dades = new MagatzemDades(2);
        dades.setNomCampAmbValor(1, "a", new Integer(1));
        dades.setNomCamp(2, "b");
        dades.setObjecte("b", "x");
        assertEquals("x", dades.getObjecte(2));
        assertEquals(new Integer(1), dades.getObjecte("a"));
        assertEquals(2, dades.findIndexCamp("b"));
        dades.setObjecte(2, null);
        // With names set, toString joins name=value pairs with &, and a null value prints as
        // empty.
        assertEquals("a=1&b=", dades.toString());
    }

    @Test
    public void elsCampsIndefinits() {
        MagatzemDades dades = new MagatzemDades(2);
        dades.setObjecte(1, "x");
        // Without names, values are joined by ", " and a lookup by name throws.
        assertEquals("x, null", dades.toString());
        try {
            dades.getObjecte("a");
            fail("camp sense noms acceptat");
        } catch (IllegalArgumentException esperada) {
        }
        dades.setNomCamp(1, "a");
        try {
            dades.setObjecte("c", "y");
            fail("camp inexistent acceptat");
        } catch (IllegalArgumentException esperada) {
        }
        // Once undefined names are ignored, setting c is dropped and reading it gives null.
        dades.setIgnorarNomCampIndefinit(true);
        dades.setObjecte("c", "y");
        assertNull(dades.getObjecte("c"));
        assertEquals("x", dades.getObjecte("a"));
    }
}
