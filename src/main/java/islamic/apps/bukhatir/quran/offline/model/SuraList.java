/*
 * Gson target for a JSON object whose "Suras_Name" array holds the Sura entries.
 */
package islamic.apps.bukhatir.quran.offline.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SuraList {

    @SerializedName("Suras_Name")
    private List<Sura> suras;

    public List<Sura> getSuras() {
        return suras;
    }
}
