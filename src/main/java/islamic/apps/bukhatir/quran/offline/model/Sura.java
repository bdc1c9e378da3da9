package islamic.apps.bukhatir.quran.offline.model;

/**
 * One entry of a "Suras_Name" list, as Gson reads it: the one-based id and the name.
 */
public class Sura {

    /**
     * Gson fills these by their field names, so renaming either changes what is read from the
     * JSON.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The one-based surah number, which is the id.
     */
    public String getNumber() {
        return id;
    }

    /**
     * The one-based reference shown on the row, which is also the id.
     */
    public String getReference() {
        return id;
    }
}
