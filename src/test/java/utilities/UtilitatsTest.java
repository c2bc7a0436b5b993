/*
 * Tests Utilitats, which runs SQL through a data source and returns the results in several shapes.
 * It also runs statements with positional parameters inside optional transactions, can keep
 * prepared statements for reuse, and finds its data source either as a ConnectorSimple or through
 * a JNDI name. Each test resets actor to two rows and gets its own Utilitats, released afterwards.
 */
package utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import javax.naming.InitialContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Consultes i transaccions d'Utilitats sobre un ConnectorSimple, i els orígens de dades.
 */
public class UtilitatsTest {

    /**
     * Ordering by id keeps every printed result in a fixed order.
     */
    private static final String SQL = "SELECT actor_id, first_name, last_name FROM actor ORDER BY actor_id";

    private Utilitats utilitats;

    @Before
    public void actors() throws Exception {
        DadesProva.actors(new String[]{"PENELOPE", "GUINESS", "NICK", "WAHLBERG"});
        utilitats = DadesProva.utilitats();
    }

    @After
    public void alliberar() throws Exception {
        utilitats.release(true);
    }

    @Test
    public void lesFormesDelResultat() throws Exception {
        // The shapes: first column=second column pairs, row vectors, a column-to-values map, an
        // array of named stores, and a single column as a list.
        assertEquals("[1=PENELOPE, 2=NICK]", utilitats.getResultatLlistaObjectes(SQL).toString());
        assertEquals("[[1, PENELOPE, GUINESS], [2, NICK, WAHLBERG]]", utilitats.getResultatAVector(SQL).toString());
        assertEquals("{actor_id=[1, 2], first_name=[PENELOPE, NICK], last_name=[GUINESS, WAHLBERG]}",
                utilitats.getResultatMapList(SQL).toString());
        MagatzemDades[] files = utilitats.getResultatArrayMagatzemDades(SQL, true);
        assertEquals("actor_id=2&first_name=NICK&last_name=WAHLBERG", files[1].toString());
        // Unlike a bare MagatzemDades, these rows answer null for an unknown field name.
        assertNull(files[1].getObjecte("inexistent"));
        assertEquals(Arrays.asList(new Object[]{"PENELOPE", "NICK"}),
                utilitats.getResultatLlistaColumnaUnica("SELECT first_name FROM actor ORDER BY actor_id"));
    }

    @Test
    public void unValorUnicIUnResultSetObert() throws Exception {
        // COUNT(*) comes back as a Long; a query with no row gives null.
        assertEquals(new Long(2), utilitats.getValorUnic("SELECT COUNT(*) FROM actor"));
        assertEquals("NICK", utilitats.getValorUnic("SELECT first_name FROM actor WHERE actor_id = ?",
                Arrays.asList(new Object[]{new Integer(2)})));
        assertNull(utilitats.getValorUnic("SELECT first_name FROM actor WHERE actor_id = ?",
                Arrays.asList(new Object[]{new Integer(9)})));
        ResultSet rs = utilitats.getResultSet(SQL);
        assertTrue(rs.next());
        assertEquals("PENELOPE", rs.getString("first_name"));
        // release(false) closes the result set handed out above.
        utilitats.release(false);
        assertTrue(rs.isClosed());
    }

    @Test
    public void executarIAcceptarODesferUnaTransaccio() throws Exception {
        String inserir = "INSERT INTO actor (actor_id, first_name, last_name) VALUES (?, ?, ?)";
        utilitats.beginTran();
        // executar returns the affected row count. The rollback discards id 3 and the commit keeps
        // id 4.
        assertEquals(1, utilitats.executar(inserir, Arrays.asList(new Object[]{new Integer(3), "ED", "CHASE"})));
        utilitats.rollbackTran();
        utilitats.beginTran();
        utilitats.executar(inserir, Arrays.asList(new Object[]{new Integer(4), "ANNA", "ROCA"}));
        utilitats.commitTran();
        utilitats.release(true);
        // A query after release(true) still succeeds, so the Utilitats can be used again after
        // being released.
        assertEquals(Arrays.asList(new Object[]{"PENELOPE", "NICK", "ANNA"}),
                utilitats.getResultatLlistaColumnaUnica("SELECT first_name FROM actor ORDER BY actor_id"));
    }

    @Test
    public void elsStatementsGuardatsEsReutilitzenFinsARelease() throws Exception {
        // With the store on, running the same SQL twice keeps one statement, and release(false)
        // empties the store. Both updates still reach the table.
        utilitats.setMagatzemStatements(true);
        String sql = "UPDATE actor SET last_name = ? WHERE actor_id = ?";
        assertEquals(1, utilitats.executar(sql, Arrays.asList(new Object[]{"ROCA", new Integer(1)})));
        assertEquals(1, utilitats.executar(sql, Arrays.asList(new Object[]{"RIBES", new Integer(2)})));
        assertEquals(1, utilitats.statementsGuardats.size());
        utilitats.release(false);
        assertEquals(0, utilitats.statementsGuardats.size());
        assertEquals("[ROCA, RIBES]",
                utilitats.getResultatLlistaColumnaUnica("SELECT last_name FROM actor ORDER BY actor_id").toString());
    }

    @Test
    public void unConnectorAmbPropietats() throws Exception {
        ConnectorSimple connector = DadesProva.connector();
        // The properties string carries the real credentials. The query is expected to succeed
        // even after the user name is replaced.
        connector.setPropsConnexio("user=" + connector.getNomUsuari() + "&password=" + connector.getPassword());
        connector.setNomUsuari("ningu");
        utilitats.setDataSource(connector);
        assertEquals(new Long(2), utilitats.getValorUnic("SELECT COUNT(*) FROM actor"));
        // un connector que ja ha obert la connexió es pot serialitzar
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(connector);
    }

    @Test
    public void unOrigenDeDadesPerNomJNDI() throws Exception {
        // The connector is bound under a name, and setNomOrigenDades makes Utilitats look it up.
        new InitialContext().rebind("sakilaProva", DadesProva.connector());
        utilitats.setNomOrigenDades("sakilaProva");
        assertEquals(new Long(2), utilitats.getValorUnic("SELECT COUNT(*) FROM actor"));
        // Released so the next getConnection looks up the new name, which is not bound and throws
        // SQLException.
        utilitats.release(true);
        utilitats.setNomOrigenDades("inexistent");
        try {
            utilitats.getConnection();
            fail("un nom inexistent ha donat connexió");
        } catch (SQLException esperada) {
        }
    }
}
