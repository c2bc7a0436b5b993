package utilities;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;

import torlaVik.actor;
import torlaVik.actorFactory;

/**
 * Dades de prova dels tests: connexions amb la configuració de torlaVik.actorFactory i files de la taula actor.
 */
public class DadesProva {

    /**
     * Un ConnectorSimple nou amb el controlador, l'URL, l'usuari i la contrasenya de l'exemple.
     */
    public static ConnectorSimple connector() throws SQLException {
        return ((ConnectorSimple) new actorFactory("").getOrigenDades()).clone();
    }

    public static Utilitats utilitats() throws SQLException {
        Utilitats utilitats = new Utilitats();
        utilitats.setDataSource(connector());
        return utilitats;
    }

    /**
     * Deixa la taula actor amb els actors indicats, en parells nom, cognoms, amb identificadors 1, 2, ...
     */
    public static void actors(String[] nomsICognoms) throws SQLException {
        Utilitats utilitats = utilitats();
        try {
            utilitats.executar("DELETE FROM actor", null);
            for (int i = 0; i < nomsICognoms.length; i += 2) {
                utilitats.executar("INSERT INTO actor (actor_id, first_name, last_name) VALUES (?, ?, ?)",
                        Arrays.asList(new Object[]{new Integer(i / 2 + 1), nomsICognoms[i], nomsICognoms[i + 1]}));
            }
        } finally {
            utilitats.release(true);
        }
    }

    public static Object valor(String sql, Object parametre) throws SQLException {
        Utilitats utilitats = utilitats();
        try {
            return utilitats.getValorUnic(sql, Arrays.asList(new Object[]{parametre}));
        } finally {
            utilitats.release(true);
        }
    }

    /**
     * Una factoria d'actors connectada, amb el mapping de l'exemple.
     */
    public static actorFactory factoria() {
        actorFactory factoria = new actorFactory("");
        factoria.setMapping(factoria.carregaMappeig("actor_insert.properties"));
        return factoria;
    }

    /**
     * Com factoria(), amb les files de la taula carregades.
     */
    public static actorFactory factoriaCarregada() {
        actorFactory factoria = factoria();
        factoria.buscarTotalRegistres();
        return factoria;
    }

    /**
     * Un actor nou (NOU ACTOR) amb l'identificador indicat, sense valors originals.
     */
    public static actor nouActor(int id) {
        actor nou = new actor();
        nou.setActor_id(new Integer(id));
        nou.setFirst_name("NOU");
        nou.setLast_name("ACTOR");
        nou.setLast_update(new Timestamp(System.currentTimeMillis()));
        return nou;
    }
}
