/*
 * Tests the factory against an actor table reseeded with three rows before each test, releasing
 * the shared connection afterwards. The tests cover loading from one or several ResultSets,
 * read-only and lazy loading, tracking of created, saved, deleted and ignored objects, hook vetoes
 * and hook positions, state after a transaction, paging, the primary key cache and the text
 * description.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import torlaVik.actor;
import torlaVik.actorFactory;
import utilities.Cursor;
import utilities.DadesProva;

/**
 * La factoria: càrrega, seguiment dels canvis, estat després d'escriure,
 * pàgines, claus primàries i descripció.
 */
public class ObjectePersistentFctrTest {

    private actorFactory factoria;

    @Before
    public void actors() throws Exception {
        // The six strings are first and last name pairs, giving three actors; the tests rely on
        // actor_id 1 being PENELOPE and actor_id 2 being NICK.
        DadesProva.actors(new String[]{"PENELOPE", "GUINESS", "NICK", "WAHLBERG", "ED", "CHASE"});
    }

    @After
    public void alliberar() throws Exception {
        if (factoria != null) {
            factoria.getUtilitats().release(true);
        }
    }

    /**
     * The position is a base-0 index into getLlistaObjectes.
     */
    private actor actor(int posicio) {
        return (actor) factoria.getLlistaObjectes().get(posicio);
    }

    private ResultSet consulta(String condicio) throws Exception {
        return factoria.getUtilitats().getResultSet(
                "SELECT actor_id, first_name, last_name, last_update FROM actor WHERE " + condicio);
    }

    @Test
    public void carregaDiversosResultSetsAfegintLesFiles() throws Exception {
        factoria = DadesProva.factoria();
        // cada carregar(ResultSet) compta tota la llista: 1 i després 3
        assertEquals(4, factoria.carregar(new ResultSet[]{consulta("actor_id = 1"), consulta("actor_id > 1")}));
        assertFalse(factoria.isAdjuntar());
        // The rows are expected in ResultSet order and then in row order: id 1 first, then the
        // rows with id greater than 1.
        assertEquals(Arrays.asList(new Object[]{"PENELOPE", "NICK", "ED"}),
                Arrays.asList(new Object[]{actor(0).getFirst_name(), actor(1).getFirst_name(), actor(2).getFirst_name()}));
        assertTrue(actor(0).isCarregat());
        assertFalse(actor(0).isCarregant());
    }

    @Test
    public void carregaNomesLecturaIDiferida() throws Exception {
        factoria = DadesProva.factoriaCarregada();
        // A read-only load is expected to fill the bean but keep no original values.
        factoria.setSolsLectura(true);
        factoria.carregar(consulta("actor_id = 1"));
        assertEquals("PENELOPE", actor(0).getFirst_name());
        assertNull(actor(0).getValorsOriginals());

        factoria.setSolsLectura(false);
        factoria.setLazyLoading(true);
        // With lazy loading, the bean fields stay null and only the original values hold the row.
        // Calling carregar() on the object then copies them in and leaves it in state 'O',
        // unmodified.
        factoria.carregar(consulta("actor_id = 2"));
        assertNull(actor(0).getFirst_name());
        assertEquals("NICK", actor(0).getValorOriginal("first_name"));
        assertTrue(actor(0).carregar());
        assertEquals("NICK", actor(0).getFirst_name());
        assertEquals('O', actor(0).getEstatPersistencia());
        assertFalse(actor(0).isModificat());
    }

    @Test
    public void segueixElsCanvisDeLaLlista() throws Exception {
        factoria = DadesProva.factoriaCarregada();
        actor primer = actor(0);
        // guardar marks the object 'S'. eliminar moves it to the deleted list marked 'R'. crear
        // marks 'C' and makes the object findable by objecteId until ignorar drops it.
        assertTrue(factoria.guardar(primer));
        assertEquals('S', primer.getEstatPersistencia());
        assertTrue(factoria.eliminar(actor(1)));
        assertEquals(1, factoria.getObjectesEliminats().size());
        assertEquals('R', ((ObjectePersistent) factoria.getObjectesEliminats().get(0)).getEstatPersistencia());
        actor nou = DadesProva.nouActor(4);
        assertTrue(factoria.crear(nou));
        assertEquals('C', nou.getEstatPersistencia());
        assertSame(nou, factoria.findObjecteAmbObjecteId(nou.getObjecteId()));
        assertTrue(factoria.ignorar(nou));
        assertNull(factoria.findObjecteAmbObjecteId(nou.getObjecteId()));
        assertFalse("crear un objecte carregat", factoria.crear(actor(1)));

        actor altre = DadesProva.nouActor(5);
        // The test expects 2 here. Before the call, the list holds two entries: three loaded,
        // minus one deleted, plus one created, minus one ignored.
        assertEquals(2, factoria.addObjecte(altre));
        actor substitut = DadesProva.nouActor(6);
        // Sharing the objecteId and factory id makes setObjecte replace altre rather than append,
        // so the size stays 3.
        substitut.setObjecteId(altre.getObjecteId());
        substitut.setPersistentFactoryId(altre.getPersistentFactoryId());
        factoria.setObjecte(substitut);
        assertSame(substitut, factoria.findObjecteAmbObjecteId(altre.getObjecteId()));
        assertEquals(3, factoria.getLlistaObjectes().size());
    }

    @Test
    public void elsGanxosPodenVetarElsCanvis() throws Exception {
        factoria = DadesProva.factoria();
        // Both pre hooks return false, so the create and delete below are vetoed, leaving the list
        // and the deleted list untouched.
        ObjectePersistentFctr vetada = new ObjectePersistentFctr(actor.class) {
            public boolean preCrear(ObjectePersistent op) {
                return false;
            }

            public boolean preEliminar(ObjectePersistent op) {
                return false;
            }
        };
        actor llistat = DadesProva.nouActor(4);
        vetada.addObjecte(llistat);
        assertFalse(vetada.crear(DadesProva.nouActor(5)));
        assertFalse(vetada.eliminar(llistat));
        assertEquals(Arrays.asList(new Object[]{llistat}), vetada.getLlistaObjectes());
        assertEquals(0, vetada.getObjectesEliminats().size());
    }

    @Test
    public void elsGanxosRebenLaPosicioDeLObjecte() throws Exception {
        final List posicions = new ArrayList();
        ObjectePersistentFctr ganxos = new ObjectePersistentFctr(actor.class) {
            public boolean postCrear(int idx) {
                posicions.add(new Integer(idx));
                return true;
            }

            public boolean postEliminar(int idx) {
                posicions.add(new Integer(idx));
                return true;
            }

            public boolean postGuardar(int idx) {
                posicions.add(new Integer(idx));
                return true;
            }
        };
        factoria = DadesProva.factoriaCarregada();
        // Sharing the connection tools and mapping lets this second factory load the same table.
        ganxos.setUtilitats(factoria.getUtilitats());
        ganxos.setMapping(factoria.getMapping());
        ganxos.carregar(consulta("actor_id > 0"));
        ganxos.crear(DadesProva.nouActor(4));
        ganxos.eliminar((ObjectePersistent) ganxos.getLlistaObjectes().get(0));
        ganxos.guardar(actor(0));
        // posicions en base 1: el nou és el quart de la llista, l'eliminat el primer dels eliminats,
        // i el guardat, d'una altra factoria, torna a ser el quart
        assertEquals(Arrays.asList(new Object[]{new Integer(4), new Integer(1), new Integer(4)}), posicions);
        // setObjecte on an object the factory does not hold appends it. The result 5 is its base-1
        // position after four entries: three loaded, minus one deleted, plus one created, plus one
        // saved from the other factory.
        assertEquals(5, ganxos.setObjecte(DadesProva.nouActor(5)));
    }

    @Test
    public void unObjecteNouDUnaAltraFactoriaNoSEsborra() throws Exception {
        factoria = DadesProva.factoriaCarregada();
        // un actor creat que cap factoria no ha adoptat: per a aquesta factoria és d'una altra
        actor nou = DadesProva.nouActor(4);
        assertTrue(nou.crear());
        // Deleting is refused and nothing is queued. The later write then commits without
        // inserting actor 4, which the final query checks.
        assertFalse(factoria.eliminar(nou));
        assertEquals(0, factoria.getObjectesEliminats().size());
        factoria.getUtilitats().beginTran();
        assertTrue(factoria.gravarDades());
        factoria.getUtilitats().commitTran();
        assertNull(DadesProva.valor("SELECT first_name FROM actor WHERE actor_id = ?", new Integer(4)));
    }

    @Test
    public void sincronitzaLEstatDespresDEscriure() throws Exception {
        factoria = DadesProva.factoriaCarregada();
        actor primer = actor(0);
        primer.setLast_name("CANVIAT");
        factoria.guardar(primer);
        factoria.eliminar(actor(1));
        actor nou = DadesProva.nouActor(4);
        factoria.crear(nou);
        // After the transaction, three remain (3 − 1 deleted + 1 created), the deleted list is
        // empty, and both written objects have their originals synced to what was written.
        factoria.executarTranssaccio();

        assertEquals(3, factoria.getLlistaObjectes().size());
        assertEquals(0, factoria.getObjectesEliminats().size());
        assertEquals('O', primer.getEstatPersistencia());
        assertEquals("CANVIAT", primer.getValorOriginal("last_name"));
        assertFalse(primer.isModificat());
        assertEquals('O', nou.getEstatPersistencia());
        assertEquals("NOU", nou.getValorOriginal("first_name"));
    }

    @Test
    public void setOriginalDesfaLesMarquesIDeixaElsObjectesOriginals() throws Exception {
        factoria = DadesProva.factoriaCarregada();
        factoria.guardar(actor(0));
        factoria.eliminar(actor(1));
        factoria.crear(DadesProva.nouActor(4));
        // setOriginal is expected to undo every mark: the deleted actor returns to the list and
        // all three end in state 'O'.
        factoria.setOriginal();
        assertEquals(3, factoria.getLlistaObjectes().size());
        for (int i = 0; i < 3; i++) {
            assertEquals('O', actor(i).getEstatPersistencia());
        }
        assertEquals(0, factoria.getObjectesEliminats().size());

        // un actor afegit sense crear() no té estat ni valors originals
        factoria.addObjecte(DadesProva.nouActor(5));
        try {
            factoria.setOriginal();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("No valid estado de SQL", e.getMessage());
        }
    }

    @Test
    public void ignoraElsObjectesNoModificats() throws Exception {
        factoria = DadesProva.factoriaCarregada();
        actor segon = actor(1);
        factoria.guardar(segon);
        // Only the actor marked by guardar stays visible once unmodified objects are ignored; the
        // other loaded actors drop out.
        factoria.setIgnorarObjNoModificats(true);
        assertEquals(Arrays.asList(new Object[]{segon}), factoria.getLlistaObjectes());
    }

    @Test
    public void paginaLaLlistaDObjectes() throws Exception {
        factoria = DadesProva.factoriaCarregada();
        // With three objects and a page length of 2 there are two pages, and page 2 holds only the
        // third actor.
        factoria.setLongitudCursor(2);
        Cursor pagina = factoria.getCursor(2);
        assertEquals(3, pagina.getObjectesTotals());
        assertEquals(2, pagina.getTotalCursors());
        assertEquals(2, pagina.getNumCursor());
        assertEquals(Arrays.asList(new Object[]{actor(2)}), pagina.getCursor());
    }

    @Test
    public void elsLimitsDeLesPagines() throws Exception {
        factoria = DadesProva.factoriaCarregada();
        factoria.setLongitudCursor(2);
        // Page 7 is expected to clamp to the last page, 2, and page 0 to give the first page. A
        // length of 0 puts all three on one page, a negative length is rejected, and an emptied
        // factory has 0 pages.
        assertEquals(2, factoria.getCursor(7).getNumCursor());
        assertEquals(Arrays.asList(new Object[]{actor(0), actor(1)}), factoria.getCursor(0).getCursor());
        factoria.setLongitudCursor(0);
        assertEquals(3, factoria.getCursor(5).getCursor().size());
        try {
            factoria.setLongitudCursor(-1);
            fail("longitud negativa acceptada");
        } catch (IllegalArgumentException esperada) {
        }
        factoria.setLongitudCursor(2);
        factoria.cleaner();
        assertEquals(0, factoria.getCursor(1).getTotalCursors());
    }

    @Test
    public void lesClausPrimariesEsLlegeixenUnCopIEsPodenFixar() throws Exception {
        factoria = DadesProva.factoriaCarregada();
        // GestorClausPrimaries stores and returns the same list, built as "table.column" in
        // KEY_SEQ order, so the second call must give the same instance.
        List pk = factoria.getPK(null, null, "actor");
        assertEquals(Arrays.asList(new Object[]{"actor.actor_id"}), pk);
        assertSame(pk, factoria.getPK(null, null, "actor"));
        try {
            // Overriding the key changes the UPDATE's WHERE column. With generarNomesSQL,
            // gravarDades collects the SQL instead of running it, and element 0 of the first entry
            // is its text. The finally restores the key because GestorClausPrimaries keeps one
            // instance per JVM, shared across tests.
            factoria.setPK(null, null, "actor", Arrays.asList(new Object[]{"actor.first_name"}));
            actor primer = actor(0);
            primer.setLast_name("CANVIAT");
            factoria.guardar(primer);
            factoria.setGenerarNomesSQL(true);
            factoria.gravarDades();
            assertEquals("UPDATE actor SET actor.last_name = ? WHERE actor.first_name = ? ",
                    ((Object[]) factoria.getSQLCreades().get(0))[0]);
        } finally {
            factoria.setPK(null, null, "actor", pk);
        }
    }

    @Test
    public void laDescripcioDeLaFactoria() throws Exception {
        factoria = DadesProva.factoriaCarregada();
        // toString is expected to list fields as key=value pairs joined by ampersands, with this
        // char array shown as plain text.
        factoria.setInfoModificarSequence("DUI".toCharArray());
        String descripcio = factoria.toString();
        assertTrue(descripcio, descripcio.contains("taula=actor&"));
        assertTrue(descripcio, descripcio.contains("infoModificarSequence=DUI&"));
        assertTrue(descripcio, descripcio.contains("solsLectura=false&"));
    }
}
