/*
 * Holds only a title. getTitle returns whatever setTitle last stored, and the other setters accept
 * values but keep nothing.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

public class SurahItem {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setId(Long value) {

    }

    public void setKey(String value) {

    }

    public void setName(String value) {

    }

    public void setEnglishName(String value) {

    }

    public void setArabicName(String value) {

    }

    public void setTitle(String value) {
        this.title = value;
    }

}
