/*
 * Exercises actorFactory against the actor table, which each test first resets to PENELOPE GUINESS
 * with id 1 and NICK WAHLBERG with id 2. Fresh factories built with an empty string do the reads
 * and writes. Results are compared through their toString forms, and writes are checked by reading
 * the table again with taula or a single-value query. Output from the no-argument constructor and
 * from Exemple.main is captured by swapping System.out for a byte buffer.
 */
package torlaVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import utilities.DadesProva;

/**
 * Les operacions de l'exemple sobre la taula actor i el seu inici, torlaVik.Exemple.
 */
public class actorFactoryTest {

    @Before
    public void actors() throws Exception {
        // The array holds name and surname pairs, and ids are given 1, 2 in pair order.
        DadesProva.actors(new String[]{"PENELOPE", "GUINESS", "NICK", "WAHLBERG"});
    }

    /**
     * Runs the action with System.out redirected to an autoflushing buffer. The original stream is
     * restored in finally, so a failing action does not leave later tests writing into the buffer.
     */
    private String sortida(Runnable accio) {
        PrintStream original = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            accio.run();
        } finally {
            System.setOut(original);
        }
        return bytes.toString();
    }

    /**
     * A new factory on each call, so the rows read reflect every write made before the call.
     */
    private Vector taula() {
        return new actorFactory("").selectVectorValors();
    }

    @Test
    public void elConstructorMostraLesQuatreFormes() {
        String sortida = sortida(new Runnable() {
            public void run() {
                new actorFactory();
            }
        });
        // The constructor prints four forms: id=first name pairs, row vectors, a column-to-values
        // map, and the last row as name=value pairs joined by &. Each check stops before
        // last_update, whose value depends on when the row was written.
        assertTrue(sortida, sortida.contains("[1=PENELOPE, 2=NICK]"));
        assertTrue(sortida, sortida.contains("[[1, PENELOPE, GUINESS, "));
        assertTrue(sortida, sortida.contains("{actor_id=[1, 2], first_name=[PENELOPE, NICK], last_name=[GUINESS, WAHLBERG], last_update=["));
        assertTrue(sortida, sortida.contains("actor_id=2&first_name=NICK&last_name=WAHLBERG&last_update="));
    }

    @Test
    public void llegeixTotsElsActorsComValors() {
        actorFactory factoria = new actorFactory("");
        assertEquals("[1=PENELOPE, 2=NICK]", factoria.selectLlistaValors().toString());
        Vector files = factoria.selectVectorValors();
        assertEquals(2, files.size());
        // subList(0, 3) keeps id, first name and last name and leaves out the last_update
        // timestamp.
        assertEquals(((Vector) files.get(1)).subList(0, 3).toString(), "[2, NICK, WAHLBERG]");
    }

    @Test
    public void compteICarregaTotsElsActors() {
        actorFactory factoria = DadesProva.factoriaCarregada();
        List actors = factoria.getLlistaObjectes();
        assertEquals(2, actors.size());
        actor segon = (actor) actors.get(1);
        assertEquals(new Integer(2), segon.getActor_id());
        assertEquals("NICK", segon.getFirst_name());
        assertEquals("WAHLBERG", segon.getLast_name());
        assertTrue(segon.getLast_update() instanceof Timestamp);
        // Objects loaded from the table carry persistence state 'O'.
        assertEquals('O', segon.getEstatPersistencia());
    }

    @Test
    public void afegeixUnActorIRefusaUnNomBuit() {
        actorFactory factoria = new actorFactory("");
        factoria.insertarRegistre("JOAN", "MIRO");
        // The new actor gets id 3, one past the two existing rows, and appears third.
        assertEquals("[3, JOAN, MIRO]", ((Vector) taula().get(2)).subList(0, 3).toString());
        try {
            // A null first name is refused, and the final row count of 3 shows nothing was
            // written.
            new actorFactory("").insertarRegistre(null, "MIRO");
            fail("un nom buit s'ha acceptat");
        } catch (IllegalArgumentException esperada) {
        }
        assertEquals(3, taula().size());
    }

    @Test
    public void unActorNouDespresDEsborrarNeUnTeUnaClauNova() {
        new actorFactory("").esborrarRegistre(1);
        new actorFactory("").insertarRegistre("JOAN", "MIRO");
        // Only one row remains after deleting id 1, yet the new actor still gets 3 rather than 2,
        // so the key does not come from the row count.
        assertEquals("[3, JOAN, MIRO]", ((Vector) taula().get(1)).subList(0, 3).toString());
    }

    @Test
    public void modificaNomesAquellActorIRefusaUnNomBuit() throws Exception {
        new actorFactory("").modificarRegistrePerId(1, "ANNA", "ROCA");
        assertEquals("[1, ANNA, ROCA]", ((Vector) taula().get(0)).subList(0, 3).toString());
        assertEquals("[2, NICK, WAHLBERG]", ((Vector) taula().get(1)).subList(0, 3).toString());
        try {
            new actorFactory("").modificarRegistrePerId(2, null, "X");
            fail("un nom buit s'ha acceptat");
        } catch (IllegalArgumentException esperada) {
        }
        // The refused update leaves NICK unchanged in the table.
        assertEquals("NICK", DadesProva.valor("SELECT first_name FROM actor WHERE actor_id = ?", new Integer(2)));
    }

    @Test
    public void esborraNomesAquellActor() {
        new actorFactory("").esborrarRegistre(1);
        assertEquals("[[2, NICK, WAHLBERG]]", "[" + ((Vector) taula().get(0)).subList(0, 3) + "]");
        assertEquals(1, taula().size());
        // Deleting an id that does not exist neither throws nor changes the table.
        new actorFactory("").esborrarRegistre(99);
        assertEquals(1, taula().size());
    }

    @Test
    public void unaEscripturaQueFallaEsDesfaTota() throws Exception {
        actorFactory factoria = DadesProva.factoriaCarregada();
        actor primer = (actor) factoria.getLlistaObjectes().get(0);
        // guardar on the object registers the last_name change with its factory.
        primer.setLast_name("CANVIAT");
        primer.guardar();
        // nouActor(2) repeats an existing key, so its INSERT fails during executarTranssaccio.
        factoria.crear(DadesProva.nouActor(2));
        try {
            factoria.executarTranssaccio();
            fail("una clau repetida no ha fallat");
        } catch (RuntimeException esperada) {
        }
        // The earlier UPDATE of id 1 is undone along with the failed insert, so GUINESS remains.
        assertEquals("GUINESS", DadesProva.valor("SELECT last_name FROM actor WHERE actor_id = ?", new Integer(1)));
    }

    @Test
    public void lExempleFaElCanviIMostraLaTaula() {
        String sortida = sortida(new Runnable() {
            public void run() {
                // The arguments are the operation, the id, and the new first and last names. The
                // printed table must show the changed row.
                Exemple.main(new String[]{"modificar", "2", "ANNA", "ROCA"});
            }
        });
        assertTrue(sortida, sortida.contains("[2, ANNA, ROCA, "));
    }
}
