/*
 * Tests ClausObjectesFctr, which hands out numeric keys for named sequences. In table mode each
 * sequence name is a row of claus_prova holding a counter. A block of ten values is reserved from
 * that row and served one at a time, so callers see 10..19 and then 20..29. In external mode the
 * value comes from NEXTVAL of a database sequence. Each test gets its own Utilitats and an emptied
 * claus_prova, and the helper sets Utilitats and key class before calling init and asking for
 * values.
 */
package utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Les claus per seqüència: blocs d'una fila de taula per a cada classe de clau, i seqüències externes.
 */
public class ClausObjectesFctrTest {

    /**
     * Shared by the helper's factories and released after each test.
     */
    private Utilitats utilitats;

    @Before
    public void taulaDeSequencies() throws Exception {
        utilitats = DadesProva.utilitats();
        // The table is created if missing and then emptied, so no sequence starts with a row.
        utilitats.executar("CREATE TABLE IF NOT EXISTS claus_prova (nom VARCHAR(30) NOT NULL PRIMARY KEY, valor INT NOT NULL)", null);
        utilitats.executar("DELETE FROM claus_prova", null);
    }

    @After
    public void alliberar() throws Exception {
        utilitats.release(true);
    }

    /**
     * Table claus_prova, name column nom, value column valor. The key class decides which Number
     * subclass the values come back as.
     */
    private ClausObjectesFctr claus(Class classeClau) {
        ClausObjectesFctr claus = new ClausObjectesFctr("claus_prova", "nom", "valor");
        claus.setUtilitats(utilitats);
        claus.setKeyClass(classeClau);
        claus.init();
        return claus;
    }

    /**
     * Amb increment 10 el primer bloc dona 10..19 i el segon 20..29, cada valor un sol cop i de la classe de clau.
     */
    private void comprovaDosBlocs(ClausObjectesFctr claus, Class classeClau) throws Exception {
        // With no row for actor, the first reservation serves 10..19 and the second 20..29: twenty
        // values, each checked once.
        for (int esperat = 10; esperat < 30; esperat++) {
            Number valor = claus.getSeguentValor("actor");
            // Comparing through BigDecimal of toString lets one check cover Integer, BigInteger,
            // BigDecimal and Short.
            assertEquals(classeClau.getName() + " " + esperat, esperat, new BigDecimal(valor.toString()).intValue());
            // The exact class is required, not just any Number.
            assertSame(classeClau, valor.getClass());
        }
    }

    @Test
    public void donaLesClausPerBlocsDeLaTaula() throws Exception {
        ClausObjectesFctr claus = claus(Integer.class);
        comprovaDosBlocs(claus, Integer.class);
        // After twenty values the current value reads 20, the start of the block being served, not
        // the last value handed out (29).
        assertEquals(20, claus.getValorActual("actor").intValue());
    }

    @Test
    public void cadaSequenciaTeElSeuBloc() throws Exception {
        ClausObjectesFctr claus = claus(Integer.class);
        // s_a and s_b count separately and both start at 10. Reading s_b's current value does not
        // advance it.
        assertEquals(10, claus.getSeguentValor("s_a").intValue());
        assertEquals(10, claus.getSeguentValor("s_b").intValue());
        assertEquals(11, claus.getSeguentValor("s_a").intValue());
        assertEquals(10, claus.getValorActual("s_b").intValue());
    }

    @Test
    public void unAltreClientQueReservaEntreLaLecturaILEscripturaNoDonaElMateixBloc() throws Exception {
        // The actor row starts at 0. A second factory then takes its block between this factory's
        // read and its UPDATE.
        utilitats.executar("INSERT INTO claus_prova (nom, valor) VALUES ('actor', 0)", null);
        final ClausObjectesFctr altre = claus(Integer.class);
        final List altres = new ArrayList();
        Utilitats ambUnAltreClient = new Utilitats() {
            public int executar(String sql, Collection parametres) throws SQLException {
                // The empty-list check makes the interference happen only at the first UPDATE.
                if (altres.isEmpty() && sql.startsWith("UPDATE")) {
                    altres.add(altre.getSeguentValor("actor"));
                }
                return super.executar(sql, parametres);
            }
        };
        // The wrapped Utilitats gets its own connector, separate from the one used by altre.
        ambUnAltreClient.setDataSource(DadesProva.connector());
        ClausObjectesFctr claus = new ClausObjectesFctr("claus_prova", "nom", "valor", Connection.TRANSACTION_READ_COMMITTED);
        claus.setUtilitats(ambUnAltreClient);
        claus.init();
        try {
            // altre got 10, from the block 10..19, so this factory must move on to the block
            // starting at 20.
            assertEquals(20, claus.getSeguentValor("actor").intValue());
            assertEquals(10, ((Number) altres.get(0)).intValue());
        } finally {
            // Only the wrapped Utilitats is released here; the shared one is released in
            // alliberar.
            ambUnAltreClient.release(true);
        }
    }

    @Test
    public void totesLesClassesDeClauDonenLaMateixaSequencia() throws Exception {
        Class[] classes = new Class[]{BigInteger.class, BigDecimal.class, Short.class};
        for (int i = 0; i < classes.length; i++) {
            // Emptying the table between classes makes each run start again at 10.
            utilitats.executar("DELETE FROM claus_prova", null);
            comprovaDosBlocs(claus(classes[i]), classes[i]);
        }
    }

    @Test
    public void unaSequenciaExterna() throws Exception {
        utilitats.executar("DROP SEQUENCE IF EXISTS seq_prova", null);
        utilitats.executar("CREATE SEQUENCE seq_prova START WITH 10 INCREMENT BY 10", null);
        // DUAL with no name column and a NEXTVAL expression as the value. The sequence steps by
        // 10, yet the expected values run 10, 11, ..., 21 and cross into a second block at 20.
        ClausObjectesFctr claus = new ClausObjectesFctr("DUAL", null, "NEXTVAL(seq_prova)", true);
        claus.setUtilitats(utilitats);
        claus.init();
        for (int esperat = 10; esperat < 22; esperat++) {
            assertEquals(esperat, claus.getSeguentValor("seq_prova").intValue());
        }
    }

    @Test
    public void unaSequenciaExternaSenseTaula() throws Exception {
        utilitats.executar("DROP SEQUENCE IF EXISTS seq_prova", null);
        utilitats.executar("CREATE SEQUENCE seq_prova START WITH 100", null);
        // With no table at all, the sequence starting at 100 is expected to give 100 and then 101.
        ClausObjectesFctr claus = new ClausObjectesFctr(null, null, "NEXTVAL(seq_prova)", true);
        claus.setUtilitats(utilitats);
        claus.init();
        assertEquals(100, claus.getSeguentValor("seq_prova").intValue());
        assertEquals(101, claus.getSeguentValor("seq_prova").intValue());
    }
}
