package torlaVik;

/**
 * Exemple d'ús de la factoria actorFactory des de la línia d'ordres.
 * <p>
 * Sense arguments crea un actorFactory, que mostra la taula <i>actor</i> en les quatre formes de resultat.
 * Amb <code>insertar NOM COGNOMS</code>, <code>modificar ID NOM COGNOMS</code> o <code>esborrar ID</code> fa el
 * canvi i mostra la taula com a vector de vectors.
 */
public class Exemple {

    public static void main(String[] args) {
        if (args.length == 0) {
            new actorFactory();
            return;
        }
        actorFactory factoria = new actorFactory("");
        if (args[0].equals("insertar")) {
            factoria.insertarRegistre(args[1], args[2]);
        } else if (args[0].equals("modificar")) {
            factoria.modificarRegistrePerId(Integer.parseInt(args[1]), args[2], args[3]);
        } else if (args[0].equals("esborrar")) {
            factoria.esborrarRegistre(Integer.parseInt(args[1]));
        } else {
            throw new IllegalArgumentException("Ordre desconeguda: " + args[0] + " (insertar, modificar o esborrar)");
        }
        System.out.println(factoria.selectVectorValors());
    }
}
