package core;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utilities.MagatzemDades;

/**
 * Aquesta classe es el pare de la resta de classes que s'utilitzen per
 * representar les diferents taules de la base de dades.
 */
public abstract class ObjectePersistentAbst implements ObjectePersistent,Serializable,Cloneable {
    //Instancia amb els valors originals del record o register
    protected MagatzemDades valorsOriginals=null;
    //Identificador o OID Object Identifier del objecte persistent
    protected int objecteId = 0;
    //Identifica el estát de la persistencia present del objecte
    protected char estatPersistencia      = INDEFINIT;
    //Indica que el record o register està en la base de dades
    protected boolean carregat             = false;
    //Indica que el record o register està sent carregat en la base de dades
    protected boolean carregant          = false;
    //Indica que el record o register a sigut modificat
    //però no s'ha guardat en la base de dades
    protected boolean modificat=false;
    //Se utilitzen per a mostrar els valors en una forma adient en canvi dels valors quue s'obté de base de dades
    protected Map valorsEnsenyats;

    //Codi de caràcters UTF-8
    protected String charset="UTF-8";

    //Array buit d' arguments per als getters
    protected static Object[] ARG_LECT_BUIT =new Object[0];
    /**
     * Starts at -1 until a factory id is assigned with setPersistentFactoryId.
     */
    protected long persistentFactoryId=-1;

    /**
     * Lists every public no-argument get- and is-method found through reflection, including
     * inherited ones such as getEstatPersistencia and getObjecteId. getMethods returns them in no
     * fixed order, so the order of pairs is not stable. Values are appended unencoded, unlike in
     * getValorsComHTML.
     */
    public String toString() {
        StringBuffer sb=new StringBuffer();
        Object valor=null;
        Method[] metodes=this.getClass().getMethods();
        for (int i=0;i<metodes.length;i++) {
            String nomMetode=metodes[i].getName();
            // getClass is skipped as not being a field, and getValorsComHTML because it walks the
            // same getters again.
            if (!nomMetode.equals("getValorsComHTML") &&
                !nomMetode.equals("getClass")
                ) {
                if ((nomMetode.startsWith("get") ||
                     nomMetode.startsWith("is")) && metodes[i].getParameterTypes().length==0) {
                    try {
                        valor=llegirValor(metodes[i]);
                    }
                    catch(Throwable t) {
                        // A getter that throws is left out of the output rather than aborting
                        // toString.
                        continue;
                    }
                    String primerCharCamp="";
                    if (nomMetode.startsWith("is")) {
                        // "isCarregat" becomes "carregat": the first letter after the prefix is
                        // lowercased.
                        primerCharCamp=nomMetode.substring(2,3).toLowerCase();
                        sb.append(primerCharCamp);
                        sb.append(nomMetode.substring(3));
                    }
                    else {
                        if (nomMetode.startsWith("get")) {
                            // "getActor_id" becomes "actor_id".
                            primerCharCamp=nomMetode.substring(3,4).toLowerCase();
                            sb.append(primerCharCamp);
                            sb.append(nomMetode.substring(4));
                        }
                    }
                    sb.append("=");
                    sb.append(valor==null ? "":valor);
                    sb.append("&");
                }
            }
        }
        // Appended last, so every earlier pair keeps its trailing '&' and the string does not end
        // with one.
        sb.append("valorsEnsenyats="+(valorsEnsenyats==null ? "":valorsEnsenyats.toString()));
        return sb.toString();
    }
    
    /**
     * Aquest mètode assigna un Magatzem de Dades a la instancia de 
     * <i>ObjectePersistent</i>, des d'on es poden 
     * accedir als columnes and les seves dades.
     * 
     * @param valorsOriginals la instàncie de<i>MagatzemDades</i>, a on 
     * es desen els valors originals del objecte porsistent carregat.
     * 
     * @see utilities.MagatzemDades
     * @see core.ObjectePersistentAbst
     * @see setValorOriginal
     * @see getValorOriginal
     */
    public void setValorsOriginals(MagatzemDades valorsOriginals){
        this.valorsOriginals=valorsOriginals;
    }
    
    /**
     * Aquest mètode obté els valors originals del objecte persistent des 
     * de la instancia de la classe <i>MagatzemDades</i>.
     * 
     * @return MagatzemDades la instàncie de <i>MagatzemDades</i>, a on es desen els valors originals del objecte porsistent carregat.
     *  
     * @see utilities.MagatzemDades
     */
    public MagatzemDades getValorsOriginals() {
        return valorsOriginals;
    }
    
    /**
     * Aquest mètode estàbleix el valor original del camp amb el nom
     * especificat.
     * 
     * @param nomCamp nom del camp del objecte persistent
     * @param valor valor original del camp
     * 
     * @throws IllegalArgumentException objecte de la classe <i>MagatzemDades</i> 
     * foribe null.
     * 
     * @see utilities.MagatzemDades
     * @see utilities.Utilitats
     */
    public void setValorOriginal(String nomCamp, Object valor)  {
        // No store is created on demand; setValorsOriginals must have been called first.
        if (valorsOriginals == null) {
            throw new IllegalArgumentException("setvalorsOriginals: MagatzemDades no disponible");
          }
          valorsOriginals.setObjecte(nomCamp,valor);
    }       
    
    /**
     * Aquest mètode obté el valor original del camp amb el nom
     * especificat.
     * 
     * @param nomCamp nom del camp del objecte persistent.
     * 
     * @return Object el valor original, o null si no hi ha MagatzemDades.
     * 
     * @see utilities.MagatzemDades
     */
    public Object getValorOriginal(String nomCamp) {
        // A null result means either that there is no store or that a null value is stored; the
        // two cases are not distinguished.
        return valorsOriginals == null ? null : valorsOriginals.getObjecte(nomCamp);
    }
    
    
    /**
     * Aquest mètode obté el estat de presistencia del objecte. 
     * 
     * @return char l'estat actual del objecte.
     * 
     * @see core.ObjectePersistent
     * @see setEstatPersistencia
     * @see #ORIGINAL
     * @see #CREAT
     * @see #GUARDAT
     * @see #ESBORRAT
     * @see #INDEFINIT
     *   
     */
    public char getEstatPersistencia() {
        return estatPersistencia;
    }

    /**
     * Aquest mètode estableix el estat de presistencia del objecte. 
     * 
     * @param estatPersistencia el estat del objecte.
     * 
     * @see core.ObjectePersistent
     * @see getEstatPersistencia
     * @see #ORIGINAL
     * @see #CREAT
     * @see #GUARDAT
     * @see #ESBORRAT
     * @see #INDEFINIT
     */
    public void setEstatPersistencia(char estatPersistencia) {
        this.estatPersistencia = estatPersistencia;
    }

    public int getObjecteId() {
        return objecteId;
    }

    public void setObjecteId(int objecteId) {
        this.objecteId = objecteId;
    }
    
    /**
     * Aquest mètode canvia l'estat del objecte a GUARDAT, si el MagatzemDades
     * conté camps.
     * 
     * @return boolean <b>true</b> l' estat del objecte persistent canvio a
     * GUARDAT, en otro caso retorna <b>false</b> perque el objecte persitent 
     * no té valors originals.
     * 
     * @see core.ObjectePersistent
     * @see utilities.MagatzemDades
     * @see esborrar 
     */   
    public boolean guardar() {
        // Only an object whose store holds at least one field can be marked GUARDAT; otherwise the
        // state is left as it was and false is returned.
        if (valorsOriginals != null && 
            valorsOriginals.getComptadorCamps() > 0) {
           setEstatPersistencia(GUARDAT);
           return true;
         }
         return false;
    }
    
    /**
     * Aquest mètode canvia l'estat del objecte a ESBORRAT, si el MagatzemDades
     * conté camps.
     * 
     * @return boolean <b>true</b> l' estat del objecte persistent canvio a
     * ESBORRAT, en otro caso retorna <b>false</b> perque el objecte persitent 
     * no té valors originals.
     * 
     * @see core.ObjectePersistent
     * @see utilities.MagatzemDades
     * @see guardar 
     */    
    public boolean esborrar() {
        // Same rule as guardar: with a null or empty store the object is not marked ESBORRAT and
        // the state is unchanged.
        if (valorsOriginals != null &&
            valorsOriginals.getComptadorCamps() > 0) {
              setEstatPersistencia(ESBORRAT);
              return true;
            }
        return false;
    }
    
    /**
     * Aquest mètode canvia l'estat del objecte a CREAT. Si el objecte persistent
     * existeix en la base de dades, el mètode tan sols retornara <b>false</b> per
     * a notificarho.
     * 
     * @return boolean <b>true</b> l' estat del objecte persistent canvio a
     * CREAT, en otro caso retorna <b>false</b> perque el objecte persitent 
     * nou existeix previament en la base de dades.
     * 
     * @see core.ObjectePersistent
     * @see utilities.MagatzemDades
     * @see esborrar 
     * @see guardar
     */
    public boolean crear() {
         // Opposite rule to guardar and esborrar: an object whose store already holds fields is
         // refused, while a new object with a null or empty store becomes CREAT.
         if (valorsOriginals != null &&
             valorsOriginals.getComptadorCamps()>=1) {
               return false;
             }
            setEstatPersistencia(CREAT);
            return true;
   }       
    
   /**
    * Aquest mètode canvia l'estat del objecte a ORIGINAL, i els valors actuals
    * del objecte persistent es copien al MagatzemDades.
    * Als objectes resultants i persistents se les canvia l'estat a ORIGINAL que
    * vol dir que estan sincronitzats amb els valors emmagatzemats en la base
    * de dades.
    * 
    * @return boolean <b>true</b> l' estat del objecte persistent canvio a ORIGINAL.
    *
    * @see core.ObjectePersistent
    * @see utilities.MagatzemDades
    */    
    public boolean syncOriginal() {
        // The state is set to ORIGINAL before the loop. So if reading any property fails, the
        // state has already changed while the modified flag stays as it was, and the failure
        // surfaces as a RuntimeException wrapping the cause.
        boolean sync = false;
        if (valorsOriginals != null &&
            valorsOriginals.getComptadorCamps()>0) {
            try {
                setEstatPersistencia(ORIGINAL);
                for (int fieldIndex = 1;fieldIndex <= valorsOriginals.getComptadorCamps();fieldIndex++) {
                  String nomCamp= valorsOriginals.getNomCamp(fieldIndex);
                  // PropertyDescriptor needs both a read and a write method named after the field,
                  // e.g. "actor_id" needs getActor_id and setActor_id; a missing one throws
                  // IntrospectionException.
                  PropertyDescriptor pd = new PropertyDescriptor(nomCamp,this.getClass());
                  Object obj =llegirValor(pd.getReadMethod());
                  // Overwrites the original value in place, so after the loop the store mirrors
                  // the bean's current values.
                  valorsOriginals.setObjecte(fieldIndex,obj);
                }
                sync = true;
                setModificat(false);
            }
            catch (Throwable t) {
                throw new RuntimeException(t);
            }
        }
        return sync;
    }
    
    /**
    * Aquest mètode carrega el objecte persistent amb els valors que que contenen
    * en el MagatzemDades. Pot donar-se el cas en que el MagatzemDades es buit,
    * perque no existeixen resultates de la base de dades.
    * 
    * @return boolean <b>true</b> el objecte persistent s'ha carregat ìmb èxit, 
    * en otro caso <b>false</b> perque no s'ha carregat en el magatzem.
    *
    * @see core.ObjectePersistent
    * @see utilities.MagatzemDades
    * @see guardar
    */    
    public boolean carregar() {
        // setCarregant(true) must come first. Setters such as those in actor skip their null check
        // and do not raise the modified flag while loading, so database nulls are accepted and a
        // fresh load is not reported as a change.
        setCarregant(true);
        if (valorsOriginals != null &&
            valorsOriginals.getComptadorCamps() >0) {
            try {
                List listParam = new ArrayList(1);
                // Store positions are 1-based and run up to getComptadorCamps inclusive. The one
                // list is cleared for each field, so every setter receives a single-element
                // argument array.
                for (int fieldIndex = 1;fieldIndex <= valorsOriginals.getComptadorCamps();fieldIndex++) {
                 listParam.clear();
                 String nomCamp = valorsOriginals.getNomCamp(fieldIndex);
                 Object obj = valorsOriginals.getObjecte(fieldIndex);
                 PropertyDescriptor pd = new PropertyDescriptor(nomCamp,this.getClass());
                listParam.add(obj);
                escriuValor(pd.getWriteMethod(), listParam.toArray());
                }
            }
            catch (Throwable t) {
                setCarregant(false);
                throw new RuntimeException(t);
            }
            // Order matters: loading ends first, then setCarregat(true) also forces the state to
            // ORIGINAL, and the modified flag is cleared last so nothing set during the load
            // counts as a change.
            setCarregant(false);
            setCarregat(true);
            setModificat(false);
            return true;
       }
       // A null or empty store leaves carregat and the state untouched and returns false; only the
       // loading flag is reset.
       setCarregant(false);
       return false;
    }

    /**
    * Aquest mètode determina si el objecte persistent s'ha llegit amb èxit des de
    * la base de dades.
    * 
    * @return boolean <b>true</b> si el objecte persistent s'ha llegit amb èxit, 
    * en otro caso <b>false</b>.
    *  
    * @see core.ObjectePersistent
    */    
    public boolean isCarregat() {
        return carregat;
    }
    
    /**
    * Aquest mètode estableix que el objecte persistent s'ha llegit des de
    * la base de dades o es un nou objecte que aún no s'ha persitit. L'estat
    * passa a ORIGINAL.
    * 
    * @param carregat <b>true</b> si el objecte persistent s'ha llegit amb èxit, 
    * en otro caso <b>false</b>.
    *  
    * @see core.ObjectePersistent
    */    
    public void setCarregat(boolean carregat) {
        // The state becomes ORIGINAL whatever the argument, so setCarregat(false) also discards a
        // CREAT, GUARDAT or ESBORRAT state.
        setEstatPersistencia(ORIGINAL);
        this.carregat = carregat;
    }
    
    /**
     * Aquest mètode s'encarrega de obtenir els valors dels camps del
     * objecte persistent en un objecte <i>String</i>, codificats per a URL.
     * @return String objecte amb els valors dels camps de la taula row
     */
    public String getValorsComHTML() {
    	
        // Builds name=value pairs joined by '&' like toString, but each value is URL-encoded with
        // charset, so a space becomes '+'. Names are not encoded, and a null value gives an empty
        // value, e.g. "first_name=&".
        StringBuffer sb=new StringBuffer();
        Object obj=null;
        Method[] methods=this.getClass().getMethods();
        for (int i=0;i < methods.length;i++) {
            String nomMethod = methods[i].getName();
            // getValorsComHTML must be excluded so the method never invokes itself through
            // reflection.
            if (!nomMethod.equals("getValorsComHTML")   &&
                !nomMethod.equals("getClass")) {
                if ((nomMethod.startsWith("get") ||
                     nomMethod.startsWith("is")) && methods[i].getParameterTypes().length == 0) {
                    try {
                        obj = llegirValor(methods[i]);
                    }
                 catch (Throwable t) {
                     continue;
                    }
                 String primerCharCamp = "";
                    if (nomMethod.startsWith("is")) {
                        primerCharCamp = nomMethod.substring(2,3).toLowerCase();
                        sb.append(primerCharCamp);
                        sb.append(nomMethod.substring(3));
                    }
                 else if (nomMethod.startsWith("get")) {
                        primerCharCamp = nomMethod.substring(3,4).toLowerCase();
                        sb.append(primerCharCamp);
                        sb.append(nomMethod.substring(4));
                    }
                 sb.append("=");
                    if (obj == null) {
                        sb.append("");
                    }
                 else {
                     try {

                         // URLEncoder throws UnsupportedEncodingException only if charset is set
                         // to a name the JVM does not support.
                         sb.append(URLEncoder.encode(obj.toString(), charset));
                    }
                 catch (UnsupportedEncodingException uee) {
                     throw new RuntimeException(uee);
                    
                    }
                    }
                 sb.append("&");
                }
            }
        }
        
        // Drops the final '&'. The buffer is not empty as long as one getter succeeds, for example
        // getObjecteId.
        sb.deleteCharAt(sb.length() - 1);
        
        return sb.toString();
    }

    /**
    * Aquest mètode determina si el objecte persistent està sent carregat
    * des de la base de dades.
    * 
    * @return boolean <b>true</b> si el objecte persistent està en fase de
    * carrega, en otro caso <b>false</b>.
    *  
    * @see core.ObjectePersistent
    * @see setCarregant
    */
    public boolean isCarregant() {
        return carregant;
    }
    
    /**
    * Aquest mètode estableix que el objecte persistent està sent carregat
    * des de la base de dades.
    * 
    * @param carregant <b>true</b> si el objecte persistent està en fase de
    * carrega, en otro caso <b>false</b>.
    *  
    * @see core.ObjectePersistent
    * @see isCarregant
    */
    public void setCarregant(boolean carregant) {
        this.carregant = carregant;
    }        
    
   /**
    * Aquest mètode permet detectar si algún dels camps del objecte persistent 
    * s'ha modificat.
    * 
    * @return boolean <b>true</b> si existeixen camps que s'hagin modificat en
    * cas contrari <b>false</b>
    * 
    * @see core.ObjectePersistent
    * @see core.ObjectePersistentAbst
    */  
    public boolean isModificat() {
        return modificat;
    }

   /**
    * Aquest mètode estableix l' indicatiu de camp modificat. Si te valor
    * <b>true</b> es considera que el objecte persistent s'ha modificat.
    * 
    * @param modificat <b>true</b> si existeixen camps que s'hagin modificat en
    * cas contrari <b>false</b> per a indicar que el objecte no s'ha modificat
    * 
    * @see core.ObjectePersistent
    * @see core.ObjectePersistentAbst
    */  
    public void setModificat(boolean modificat) {
        this.modificat = modificat;
    }

   /**
    * Aquest mètode estableix el valor a ensenyar per a un camp especificat.
    * 
    * @param camp camp pel qual s' estableix el valor a ensenyar
    * @param valorEnsenyar valor a ensenyar del camp
    * 
    * @see core.ObjectePersistent
    * @see core.ObjectePersistentAbst
    */  
    public void setEnsenyarValor(String camp, Object valorEnsenyar) {
     if (valorsEnsenyats == null) {
       valorsEnsenyats = new HashMap();
     }
     // The map is created on first use; a later call for the same field replaces the earlier
     // value.
     valorsEnsenyats.put(camp, valorEnsenyar);
    }

   /**
    * Aquest mètode obté el valor a ensenyar per a un camp especificat. Si no
    * s' ha establert cap valor a ensenyar, es llegeix el valor del camp.
    * 
    * @param nomCamp nom del camp
    * 
    * @return ensenyar valor a ensenyar
    * 
    * @see core.ObjectePersistent
    * @see core.ObjectePersistentAbst
    */      
    public Object getEnsenyarValor(String nomCamp) {
        try {
      Object ensenyar;
            // A field without an entry in the map, or any field when no display value has been
            // set, gives its property value.
            if (valorsEnsenyats == null || !valorsEnsenyats.containsKey(nomCamp)) {
                PropertyDescriptor pDesc = new PropertyDescriptor(nomCamp,
                this.getClass());
                // The property is read through its getter; an unknown field name fails with a
                // RuntimeException.
                ensenyar = llegirValor(pDesc.getReadMethod());
      }
      else {
          ensenyar = valorsEnsenyats.get(nomCamp);
      }
      return ensenyar;
    }
    catch (Throwable t) {
        throw new RuntimeException(t);
    }
    }

    /**
     * Aquest mètode assigna l' identificador de la instancia de la classe ObjectePersistentFctr que controla l' objecte ObjectePersistent
     *
     * @param persistentFactoryId identificador del persistentFactory
     */
    public void setPersistentFactoryId(long persistentFactoryId) {
        this.persistentFactoryId = persistentFactoryId;
    }

    /**
     * Aquest mètode retorna el identificador de l' objecte ObjectePersistentFctr que controla a l' objecte ObjectePersistent
     *
     * @return long identificador del persistentFactory
     */
    public long getPersistentFactoryId() {
        return persistentFactoryId;
    }

    

    /**
     * Escritura de les dades en un objecte. Aquest mètode invoca el
     * <i>Method</i> indicat sobre aquest objecte.
     * 
     * @param metode Instancia de <i>Method</i> obtés des del JavaBean 
     * mitjançant una instàncie de la classe <i>PropertyDescriptor</i>, en el 
     * massatge write Method.
     * @param valor Array de objectes de <i>Object</i> corresponent als paràmetres.
     * 
     * @throws Throwable l' excepció llançada pel mètode invocat.
     * @see llegirValor
     */
    protected void escriuValor(Method metode, Object[] valor) throws Throwable {
      try {
        metode.invoke(this, valor);
      }
      catch (Throwable t) {
          // The invoked method's own exception is rethrown instead of the reflection wrapper, so
          // callers see, e.g., actor's IllegalArgumentException directly.
          if (t instanceof InvocationTargetException) {
              throw ((InvocationTargetException)t).getTargetException();
         }
         else {
             throw t;
         }
      }
    }

    /**
     * Lectura de les dades d' un objecte. Aquest mètode invoca el
     * <i>Method</i> indicat sobre aquest objecte sense arguments.
     * 
     * @param metode Instancia de <i>Method</i> obtés des del JavaBean 
     * mitjançant una instàncie de la classe <i>PropertyDescriptor</i>, en el 
     * massatge read Method.
     * @return Object con las dades leídas.
     * 
     * @throws Throwable l' excepció llançada pel mètode invocat.
     * @see #escriuValor
     */

    protected   Object llegirValor(Method metode) throws Throwable {
        Object valor = null;
        try {
            // The shared empty array calls the getter with no arguments; a method that takes
            // parameters fails with IllegalArgumentException from invoke.
            valor = metode.invoke(this, ARG_LECT_BUIT);
        }
        catch (Throwable t) {
            if (t instanceof InvocationTargetException) {
               // Same unwrapping as escriuValor, so a getter's own exception reaches the caller
               // unchanged.
               throw ((InvocationTargetException)t).getTargetException();
              }
            else {
                throw t;
              }
          }
      return valor;
      }

}
