/*
 * Tests how actorFactory writes pending changes with gravarDades. Objects passed to guardar, crear
 * and eliminar become UPDATE, INSERT and DELETE statements, each counted per kind. The optimistic
 * lock letter picks the WHERE columns, and the operation sequence sets the statement order. With
 * generarNomesSQL the statements are collected in getSQLCreades rather than run. Each test starts
 * from two loaded actors with ids 1 and 2. Where gravarDades returns false, some tests read the
 * cause from getErrorsDetectats.
 */
package utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import core.ObjectePersistent;
import core.ObjectePersistentFctr;
import exception.lwpfException;
import torlaVik.actor;
import torlaVik.actorFactory;

/**
 * L'escriptura dels canvis: INSERT, UPDATE i DELETE, bloqueig optimista, ordre de les operacions,
 * comptadors, errors, gestor d'excepcions i SQL generat sense executar.
 */
public class GuardarInformacioTest {

    /**
     * Loaded before each test, and its Utilitats is released after it.
     */
    private actorFactory factoria;

    @Before
    public void actors() throws Exception {
        DadesProva.actors(new String[]{"PENELOPE", "GUINESS", "NICK", "WAHLBERG"});
        factoria = DadesProva.factoriaCarregada();
    }

    @After
    public void alliberar() throws Exception {
        factoria.getUtilitats().release(true);
    }

    private actor actor(int posicio) {
        return (actor) factoria.getLlistaObjectes().get(posicio);
    }

    /**
     * Each getSQLCreades entry is an Object array: the SQL at index 0 and its parameter array at
     * index 1.
     */
    private List sentencies() {
        List sentencies = new ArrayList();
        for (Iterator it = factoria.getSQLCreades().iterator(); it.hasNext(); ) {
            sentencies.add(((Object[]) it.next())[0]);
        }
        return sentencies;
    }

    /**
     * Here the change comes before guardar; laSequenciaFixaLOrdreDeLesOperacions registers first
     * and changes afterwards, and still gets an UPDATE.
     */
    private void canviaElPrimer() {
        actor primer = actor(0);
        primer.setLast_name("CANVIAT");
        factoria.guardar(primer);
    }

    /**
     * The single pending change is the update, so the first collected statement is its SQL.
     */
    private String actualitzacioAmbBloqueig(char bloqueig) {
        canviaElPrimer();
        factoria.setOptimisticLock(bloqueig);
        factoria.setGenerarNomesSQL(true);
        assertTrue(factoria.gravarDades());
        return (String) sentencies().get(0);
    }

    @Test
    public void escriuLesAltesModificacionsIBaixes() throws Exception {
        canviaElPrimer();
        factoria.eliminar(actor(1));
        factoria.crear(DadesProva.nouActor(3));
        // The write runs in a committed transaction so that DadesProva.valor, on another
        // connection, sees the result.
        factoria.getUtilitats().beginTran();
        assertTrue(factoria.gravarDades());
        factoria.getUtilitats().commitTran();
        assertEquals(1, factoria.getComptadorAltes());
        assertEquals(1, factoria.getComptadorModificacions());
        assertEquals(1, factoria.getComptadorBaixes());
        String sql = "SELECT last_name FROM actor WHERE actor_id = ?";
        assertEquals("CANVIAT", DadesProva.valor(sql, new Integer(1)));
        // The deleted row yields null.
        assertEquals(null, DadesProva.valor(sql, new Integer(2)));
        assertEquals("ACTOR", DadesProva.valor(sql, new Integer(3)));
    }

    @Test
    public void elBloqueigKFiltraNomesPerClau() {
        // K puts only the key in the WHERE clause.
        assertEquals("UPDATE actor SET actor.last_name = ? WHERE actor.actor_id = ? ", actualitzacioAmbBloqueig('K'));
    }

    @Test
    public void elBloqueigMFiltraTambeLesColumnesCanviades() {
        // M adds each changed column, compared with its original value.
        assertEquals("UPDATE actor SET actor.last_name = ? WHERE actor.actor_id = ? AND actor.last_name = ? ",
                actualitzacioAmbBloqueig('M'));
    }

    @Test
    public void elBloqueigUFiltraTotesLesColumnes() {
        String sql = actualitzacioAmbBloqueig('U');
        assertTrue(sql, sql.startsWith("UPDATE actor SET actor.last_name = ? WHERE actor.actor_id = ? AND "));
        assertTrue(sql, sql.contains("actor.first_name = ? ") && sql.contains("actor.last_name = ? ")
                && sql.contains("actor.last_update = ? "));
        // 5 parameters: one SET value, the key, and the original first_name, last_name and
        // last_update.
        assertEquals(5, ((Object[]) ((Object[]) factoria.getSQLCreades().get(0))[1]).length);
    }

    @Test
    public void lesBaixesAmbBloqueigMFiltrenTotesLesColumnes() {
        // A delete changes no column, yet with M its WHERE lists every column, as first_name
        // shows.
        factoria.eliminar(actor(0));
        factoria.setOptimisticLock('M');
        factoria.setGenerarNomesSQL(true);
        factoria.gravarDades();
        String sql = (String) sentencies().get(0);
        assertTrue(sql, sql.startsWith("DELETE FROM actor WHERE actor.actor_id = ? AND "));
        assertTrue(sql, sql.contains("actor.first_name = ? "));
    }

    @Test
    public void laSequenciaFixaLOrdreDeLesOperacions() {
        factoria.crear(DadesProva.nouActor(3));
        factoria.guardar(actor(0));
        actor(0).setLast_name("CANVIAT");
        factoria.eliminar(actor(1));
        // IDU writes inserts, then deletes, then updates, whatever order crear, guardar and
        // eliminar were called in.
        factoria.setInfoModificarSequence("IDU".toCharArray());
        factoria.setGenerarNomesSQL(true);
        assertTrue(factoria.gravarDades());
        List sentencies = sentencies();
        assertEquals(3, sentencies.size());
        assertTrue(((String) sentencies.get(0)).startsWith("INSERT INTO actor ("));
        assertTrue(((String) sentencies.get(1)).startsWith("DELETE FROM actor "));
        assertTrue(((String) sentencies.get(2)).startsWith("UPDATE actor "));
    }

    @Test
    public void lSQLGeneratEnXML() {
        actualitzacioAmbBloqueig('K');
        String xml = factoria.getSQLFormatXMLCreades();
        assertTrue(xml, xml.contains("<statement><![CDATA[UPDATE actor SET actor.last_name = ? WHERE actor.actor_id = ? ]]></statement>"));
        assertTrue(xml, xml.contains("<value><![CDATA[CANVIAT]]></value>"));
        assertTrue(xml, xml.contains("<datatype>java.lang.Integer</datatype>"));
        // Generating SQL only leaves the loaded original value untouched.
        assertEquals("GUINESS", actor(0).getValorOriginal("last_name"));
    }

    @Test
    public void unaModificacioOBaixaSenseFila() throws Exception {
        // Emptying the table after loading leaves the update with no row to match, so gravarDades
        // fails.
        DadesProva.actors(new String[0]);
        canviaElPrimer();
        assertFalse(factoria.gravarDades());

        factoria.setOriginal();
        factoria.eliminar(actor(1));
        // With this flag off, a delete that matches no row does not fail the write, but it is not
        // counted.
        factoria.setThrowOptimisticLockDeleteException(false);
        assertTrue(factoria.gravarDades());
        assertEquals(0, factoria.getComptadorBaixes());
    }

    @Test
    public void ambSequenciaLaPrimeraLlistaQueFallaAturaLEscriptura() throws Exception {
        DadesProva.actors(new String[0]);
        // UI runs the failing update before the insert, so the insert never reaches the table.
        canviaElPrimer();
        factoria.crear(DadesProva.nouActor(3));
        factoria.setInfoModificarSequence("UI".toCharArray());
        assertFalse(factoria.gravarDades());
        assertNull(DadesProva.valor("SELECT first_name FROM actor WHERE actor_id = ?", new Integer(3)));
    }

    @Test
    public void ambSequenciaCadaEscripturaTornaAOrdenarElsObjectes() {
        canviaElPrimer();
        factoria.setOptimisticLock('K');
        factoria.setInfoModificarSequence("DUI".toCharArray());
        // Two calls in a row with a sequence both succeed, and the counter read afterwards is 1.
        assertTrue(factoria.gravarDades());
        assertTrue(factoria.gravarDades());
        assertEquals(1, factoria.getComptadorModificacions());
    }

    @Test
    public void unObjecteSenseEstatNiOriginalsNoSEscriu() {
        canviaElPrimer();
        // addObjecte adds an actor with no state and no originals. Without a sequence, this stops
        // the write with the message below.
        factoria.addObjecte(DadesProva.nouActor(3));
        assertFalse(factoria.gravarDades());
        assertEquals("Invalido PersistentState", factoria.getErrorsDetectats().getMessage());

        factoria.setInfoModificarSequence("DUI".toCharArray());
        // With DUI, the same list writes the update and skips the stateless actor, so there are no
        // inserts.
        assertTrue(factoria.gravarDades());
        assertEquals(1, factoria.getComptadorModificacions());
        assertEquals(0, factoria.getComptadorAltes());
    }

    @Test
    public void unaLlistaNullaNoAturaLEscriptura() {
        List llista = factoria.getLlistaObjectes();
        factoria.eliminar(actor(1));
        // A null object list does not stop pending deletes; below, a null list of deleted objects
        // does not stop updates.
        factoria.setLlistaObjectes(null);
        assertTrue(factoria.gravarDades());
        assertEquals(1, factoria.getComptadorBaixes());

        factoria.setLlistaObjectes(llista);
        canviaElPrimer();
        factoria.setObjectesEliminats(null);
        assertTrue(factoria.gravarDades());
        assertEquals(1, factoria.getComptadorModificacions());
    }

    @Test
    public void elGestorDExcepcionsDeixaContinuar() throws Exception {
        final List fallades = new ArrayList();
        // Only the overload that takes a collection of values is used here. It receives the
        // failing statement as nomCamp, and returning true lets the write go on.
        factoria.setGestorExcepcions(new lwpfException() {
            public boolean lwpfException(ObjectePersistent objecte, String nomCamp, Collection valors, Throwable exception) {
                fallades.add(nomCamp);
                return true;
            }

            public boolean lwpfException(ObjectePersistent objecte, String nomCamp, Throwable exception) {
                return false;
            }

            public boolean lwpfException(ObjectePersistent objecte, Throwable exception) {
                return false;
            }

            public boolean lwpfException(ObjectePersistent objecte, String nomCamp, Object valor, Throwable exception) {
                return false;
            }

            public void setObjectePersistentFctr(ObjectePersistentFctr objectePersistentFctr) {
            }
        });
        // Id 2 already exists, so only id 3 is inserted. The duplicate is reported to the handler
        // and recorded in getErrorsDetectats.
        factoria.crear(DadesProva.nouActor(2));
        factoria.crear(DadesProva.nouActor(3));
        assertTrue(factoria.gravarDades());
        assertEquals(1, fallades.size());
        assertTrue((String) fallades.get(0), ((String) fallades.get(0)).startsWith("INSERT INTO actor"));
        assertNotNull(factoria.getErrorsDetectats());
        assertEquals(1, factoria.getComptadorAltes());
    }

    @Test
    public void sensCanvisNiLecturaNoSEscriu() {
        // After cleaner nothing is pending. The flag decides whether that empty write returns
        // false or true.
        factoria.cleaner();
        factoria.setExcepcioLlistaObjectesBuida(true);
        assertFalse(factoria.gravarDades());
        factoria.setExcepcioLlistaObjectesBuida(false);
        assertTrue(factoria.gravarDades());
        // Read-only mode refuses the write with its own message.
        factoria.setSolsLectura(true);
        assertFalse(factoria.gravarDades());
        assertEquals("Sols lectura", factoria.getErrorsDetectats().getMessage());
    }
}
