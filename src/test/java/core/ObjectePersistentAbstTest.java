/*
 * Tests the bean side of a persistent actor: how crear, guardar and esborrar change its state, how
 * syncOriginal copies values, and how display values and text descriptions are built. A test actor
 * counts as loaded once ambOriginals attaches original values to it.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import org.junit.Test;

import torlaVik.actor;
import utilities.MagatzemDades;

/**
 * La banda del bean d'un objecte persistent: regles d'estat, valors a ensenyar i descripcions.
 */
public class ObjectePersistentAbstTest {

    /**
     * The id is fixed at 1 and the timestamp at Timestamp(0), so only the names vary between
     * actors.
     */
    private actor actor(String nom, String cognoms) {
        actor actor = new actor();
        actor.setActor_id(new Integer(1));
        actor.setFirst_name(nom);
        actor.setLast_name(cognoms);
        actor.setLast_update(new Timestamp(0));
        return actor;
    }

    /**
     * The original last_name "ORIGINAL" differs from every name the tests use, so isModificat is
     * expected to be true until syncOriginal runs.
     */
    private void ambOriginals(actor actor) {
        MagatzemDades originals = new MagatzemDades(2);
        originals.setNomCampAmbValor(1, "actor_id", actor.getActor_id());
        originals.setNomCampAmbValor(2, "last_name", "ORIGINAL");
        actor.setValorsOriginals(originals);
    }

    @Test
    public void lesRegleDEstat() {
        // An actor with no original values is expected to refuse guardar and esborrar and stay
        // INDEFINIT. Only crear succeeds.
        actor nou = actor("JOAN", "MIRO");
        assertFalse(nou.guardar());
        assertFalse(nou.esborrar());
        assertEquals(ObjectePersistent.INDEFINIT, nou.getEstatPersistencia());
        assertTrue(nou.crear());
        assertEquals(ObjectePersistent.CREAT, nou.getEstatPersistencia());

        actor carregat = actor("JOAN", "MIRO");
        ambOriginals(carregat);
        // Once originals exist, crear is refused, while guardar and then esborrar each succeed and
        // set their own state.
        assertFalse(carregat.crear());
        assertTrue(carregat.guardar());
        assertEquals(ObjectePersistent.GUARDAT, carregat.getEstatPersistencia());
        assertTrue(carregat.esborrar());
        assertEquals(ObjectePersistent.ESBORRAT, carregat.getEstatPersistencia());
    }

    @Test
    public void syncOriginalCopiaElsValorsActuals() {
        actor actor = actor("JOAN", "MIRO");
        ambOriginals(actor);
        assertTrue(actor.isModificat());
        assertTrue(actor.syncOriginal());
        assertEquals("MIRO", actor.getValorOriginal("last_name"));
        assertEquals(ObjectePersistent.ORIGINAL, actor.getEstatPersistencia());
        assertFalse(actor.isModificat());
        // A fresh actor has no original values to sync into, so syncOriginal is expected to return
        // false.
        assertFalse(actor("JOAN", "MIRO").syncOriginal());
    }

    @Test
    public void elsValorsAEnsenyarIElsTextos() {
        actor actor = actor("JOAN", "MIRÓ DE");
        assertEquals("JOAN", actor.getEnsenyarValor("first_name"));
        String html = actor.getValorsComHTML();
        // The HTML form is expected to be URL encoded, so "MIRÓ DE" becomes MIR%C3%93+DE (the
        // UTF-8 bytes of Ó, and a plus for the space), with no trailing ampersand.
        assertTrue(html, html.contains("last_name=MIR%C3%93+DE"));
        assertFalse(html, html.endsWith("&"));
        actor.setEnsenyarValor("last_name", "Miró");
        // An explicit display value overrides only its own field; first_name still falls back to
        // the bean's value.
        assertEquals("Miró", actor.getEnsenyarValor("last_name"));
        assertEquals("JOAN", actor.getEnsenyarValor("first_name"));
        String text = actor.toString();
        assertTrue(text, text.contains("first_name=JOAN&"));
        assertTrue(text, text.endsWith("valorsEnsenyats={last_name=Miró}"));
    }
}
