/*
 * Tests for MapejadorObjectes, which turns a mapping of qualified column names to bean field names
 * into numbered columns. Each column carries its catalog, schema, table, field class, getter,
 * setter, precision and display label. The mapping arrives either as text parsed by
 * actorFactory.setMapping or as a Map passed straight to omplir together with the bean class. The
 * tests then read each column's metadata back by index, and check the errors raised for malformed
 * mappings and for fields the bean lacks.
 */
package mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import torlaVik.actor;
import torlaVik.actorFactory;

/**
 * El mapping: text o Map, numeració de columnes, taules, getters, setters i etiquetes.
 */
public class MapejadorObjectesTest {

    @Test
    public void numeraLesColumnesITrobaTaulesMetodesIEtiquetes() throws Exception {
        actorFactory factoria = new actorFactory("");
        // Keys are schema.table.column and values are field names. The spaces around the second
        // '=' and the uppercase LAST_UPDATE show that the column name keeps its own case while the
        // field is last_update.
        factoria.setMapping("sakila.actor.actor_id=actor_id, sakila.actor.LAST_UPDATE = last_update");
        MapejadorObjectes mapejador = new MapejadorObjectes();
        // The LinkedHashMap copy iterates in the order its entries were copied from getMapping,
        // which is the order omplir numbers the columns in.
        mapejador.omplir(new LinkedHashMap(factoria.getMapping()), actor.class);

        assertEquals(2, mapejador.getComptadorColumna());
        // The lookup with the uppercase name resolves to the last_update column; every later call
        // reads metadata through this index.
        int idx = mapejador.getIndexColPerNomCamp("LAST_UPDATE");
        assertEquals("LAST_UPDATE", mapejador.getNomColumna(idx));
        // The full name keeps the three-part form, and splitting it gives schema sakila and table
        // actor.
        assertEquals("sakila.actor.LAST_UPDATE", mapejador.getColumnaNomComplert(idx));
        assertEquals("sakila", mapejador.getNomEsquema(idx));
        assertEquals("actor", mapejador.getNomTaula(idx));
        // The class comes from the actor property's type. The getter and setter names capitalise
        // only the first letter of last_update.
        assertEquals("java.sql.Timestamp", mapejador.getCampNomClass(idx));
        assertEquals("getLast_update", mapejador.getLlegirMethod(idx).getName());
        assertEquals("setLast_update", mapejador.getGuardarMethod(idx).getName());
        // The label replaces the underscore with a space and title-cases each word.
        assertEquals("Last Update", mapejador.getEtiquetaColumna(idx));
        mapejador.setPrecisio(idx, 19);
        assertEquals(19, mapejador.getPrecisio(idx));
        // Both columns live in sakila.actor, so there is a single table entry.
        assertEquals(1, mapejador.getTaulesMap().size());
    }

    @Test
    public void elsNomsDeCataleg4PartsIEtiquetes() throws Exception {
        // With one entry the map's order does not matter; that column gets index 1, so numbering
        // starts at 1.
        Map mapping = new HashMap();
        // A four-part key is read as catalog.schema.table.column.
        mapping.put("cat.esq.actor.actor_id", "actor_id");
        MapejadorObjectes mapejador = new MapejadorObjectes();
        mapejador.omplir(mapping, actor.class);
        assertEquals("cat", mapejador.getNomCataleg(1));
        assertEquals("esq", mapejador.getNomEsquema(1));
        assertEquals("actor", mapejador.getNomTaula(1));
        // A leading underscore is dropped and each word is title-cased.
        assertEquals("Data Alta", mapejador.toEtiqueta("_DATA_ALTA"));
        // An unknown field gives -1 instead of an exception.
        assertEquals(-1, mapejador.getIndexColPerNomCamp("inexistent"));
    }

    @Test
    public void refusaMappingsIncorrectes() throws Exception {
        MapejadorObjectes mapejador = new MapejadorObjectes();
        try {
            // An empty mapping fails with SQLException, unlike the malformed cases below, which
            // fail with IllegalArgumentException.
            mapejador.omplir(new HashMap(), actor.class);
            fail("mapping buit acceptat");
        } catch (SQLException esperada) {
        }
        Map mapping = new HashMap();
        // A key with no table part is rejected when omplir runs.
        mapping.put("actor_id", "actor_id");
        try {
            mapejador.omplir(mapping, actor.class);
            fail("columna sense taula acceptada");
        } catch (IllegalArgumentException esperada) {
        }
        try {
            // The text parser rejects any comma-separated element that has no '='.
            new actorFactory("").setMapping("actor.actor_id=actor_id,actor.first_name");
            fail("element sense '=' acceptat");
        } catch (IllegalArgumentException esperada) {
        }
    }

    @Test
    public void unCampInexistentNomesFallaSiEsDemana() throws Exception {
        actorFactory factoria = new actorFactory("");
        // actor has no field nom. By default omplirMapejador still succeeds and leaves that
        // column's getter null.
        factoria.setMapping("actor.actor_id=actor_id,actor.nom=nom");
        factoria.omplirMapejador();
        assertNull(factoria.getMapejador().getLlegirMethod(factoria.getMapejador().getIndexColPerNomCamp("nom")));
        // With the flag set, the same mapping makes omplirMapejador throw.
        factoria.setThrowMissingFieldException(true);
        try {
            factoria.omplirMapejador();
            fail("camp inexistent acceptat");
        } catch (RuntimeException esperada) {
        }
        factoria.getUtilitats().release(true);
    }
}
