/*
 * Supplies sura names in two forms: a fixed Arabic list parsed from an embedded JSON literal into
 * a static list, and a per-instance list in the device's current language, assembled as JSON text
 * from string resources in the constructor and parsed on demand. Both texts share one shape, an
 * object whose Suras_Name array holds 114 id/name entries in order, so Gson turns either into a
 * SuraList. load, the BaseLoader override, fills the static list first and then parses the
 * localized text. buildPlaylist relies on that order to pair the two lists by index into SurahItem
 * entries. Parse failures are printed rather than thrown: the localized parse then yields null,
 * and the static list keeps its previous value.
 */
package islamic.apps.bukhatir.quran.offline.suras;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import islamic.apps.bukhatir.quran.offline.model.Sura;
import islamic.apps.bukhatir.quran.offline.model.SuraList;
import islamic.apps.bukhatir.quran.offline.mediaplayer.SurahItem;
import islamic.apps.saud.ash.shuraim.mp3.quran.offline.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader whose result is the localized sura list. Each instance holds its own JSON text, while the
 * Arabic list is static and is parsed again only while it is still null or empty.
 */
public class SuraNameLoader extends BaseLoader<List<Sura>> {

    // Arabic sura names, shared by all instances
    private static List<Sura> suras;
    /**
     * Kept only to resolve the string resources when the localized JSON is built; the superclass
     * also receives it.
     */
    private final Context context;
    // Sura names in the current locale, built from string resources
    public String json;

    /**
     * Builds the localized JSON eagerly, so json is non-null from construction onward and
     * parseSuras needs no further setup. The returned string is ignored because buildJson also
     * stores it in the field.
     */
    public SuraNameLoader(Context context) {
        super(context);
        this.context = context;
        buildJson();
    }

    /**
     * Fills the shared static list from the embedded Arabic JSON when it is null or empty; a
     * non-empty list is reused untouched. Being static, it can be triggered from getSuras without
     * an instance. Any exception, such as a parse error, is printed and swallowed, leaving suras
     * as it was, possibly null.
     */
    protected static void loadSuras() {
        try {
            if (suras == null || suras.isEmpty()) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // The literal lists ids 1 to 114 as strings, each with an Arabic name.
                // buildPlaylist pairs this array against the localized list by position, so its
                // entries must stay in the same sequence as those in buildJson.
                SuraList suraList = gson.fromJson("{\"Suras_Name\": [{\"id\": \"1\",\"name\": \"الفاتحة\"},{\"id\": \"2\",\"name\": \"البقرة\"},{\"id\": \"3\",\"name\":  \"آل عمران\"},{\"id\": \"4\",\"name\": \"النساء\"},{\"id\": \"5\",\"name\": \"المائدة\"},{\"id\": \"6\",\"name\": \"الأنعام\"},{\"id\": \"7\",\"name\": \"الأعراف\"},{\"id\": \"8\",\"name\": \"الأنفال\"},{\"id\": \"9\",\"name\": \"التوبة\"},{\"id\": \"10\",\"name\": \"يونس\"},{\"id\": \"11\",\"name\": \"هود\"},{\"id\": \"12\",\"name\": \"يوسف\"},{\"id\": \"13\",\"name\": \"الرعد\"},{\"id\": \"14\",\"name\": \"إبراهيم\"},{\"id\": \"15\",\"name\": \"الحجر\"},{\"id\": \"16\",\"name\": \"النحل\"},{\"id\": \"17\",\"name\": \"الإسراء\"},{\"id\": \"18\",\"name\": \"الكهف\"},{\"id\": \"19\",\"name\": \"مريم\"},{\"id\": \"20\",\"name\": \"طه\"},{\"id\": \"21\",\"name\": \"الأنبياء\"},{\"id\": \"22\",\"name\": \"الحج\"},{\"id\": \"23\",\"name\": \"المؤمنون\"},{\"id\": \"24\",\"name\": \"النور\"},{\"id\": \"25\",\"name\": \"الفرقان\"},{\"id\": \"26\",\"name\": \"الشعراء\"},{\"id\": \"27\",\"name\": \"النمل\"},{\"id\": \"28\",\"name\": \"القصص\"},{\"id\": \"29\",\"name\": \"العنكبوت\"},{\"id\": \"30\",\"name\": \"الروم\"},{\"id\": \"31\",\"name\": \"لقمان\"},{\"id\": \"32\",\"name\": \"السجدة\"},{\"id\": \"33\",\"name\": \"الأحزاب\"},{\"id\": \"34\",\"name\": \"سبأ\"},{\"id\": \"35\",\"name\": \"فاطر\"},{\"id\": \"36\",\"name\": \"يس\"},{\"id\": \"37\",\"name\": \"الصافات\"},{\"id\": \"38\",\"name\": \"ص\"},{\"id\": \"39\",\"name\": \"الزمر\"},{\"id\": \"40\",\"name\": \"غافر\"},{\"id\": \"41\",\"name\": \"فصلت\"},{\"id\": \"42\",\"name\": \"الشورى\"},{\"id\": \"43\",\"name\": \"الزخرف\"},{\"id\": \"44\",\"name\": \"الدخان\"},{\"id\": \"45\",\"name\": \"الجاثية\"},{\"id\": \"46\",\"name\": \"الأحقاف\"},{\"id\": \"47\",\"name\": \"محمد\"},{\"id\": \"48\",\"name\": \"الفتح\"},{\"id\": \"49\",\"name\": \"الحجرات\"},{\"id\": \"50\",\"name\": \"ق\"},{\"id\": \"51\",\"name\": \"الذاريات\"},{\"id\": \"52\",\"name\": \"الطور\"},{\"id\": \"53\",\"name\": \"النجم\"},{\"id\": \"54\",\"name\": \"القمر\"},{\"id\": \"55\",\"name\": \"الرحمن\"},{\"id\": \"56\",\"name\": \"الواقعة\"},{\"id\": \"57\",\"name\": \"الحديد\"},{\"id\": \"58\",\"name\": \"المجادلة\"},{\"id\": \"59\",\"name\": \"الحشر\"},{\"id\": \"60\",\"name\": \"الممتحنة\"},{\"id\": \"61\",\"name\": \"الصف\"},{\"id\": \"62\",\"name\": \"الجمعة\"},{\"id\": \"63\",\"name\": \"المنافقون\"},{\"id\": \"64\",\"name\": \"التغابن\"},{\"id\": \"65\",\"name\": \"الطلاق\"},{\"id\": \"66\",\"name\": \"التحريم\"},{\"id\": \"67\",\"name\": \"الملك\"},{\"id\": \"68\",\"name\": \"القلم\"},{\"id\": \"69\",\"name\": \"الحقة\"},{\"id\": \"70\",\"name\": \"المعارج\"},{\"id\": \"71\",\"name\": \"نوح\"},{\"id\": \"72\",\"name\": \"الجن\"},{\"id\": \"73\",\"name\": \"المزمنل\"},{\"id\": \"74\",\"name\": \"المدثر\"},{\"id\": \"75\",\"name\": \"القيامة\"},{\"id\": \"76\",\"name\": \"الإنسان\"},{\"id\": \"77\",\"name\": \"المرسلات\"},{\"id\": \"78\",\"name\": \"النبأ\"},{\"id\": \"79\",\"name\": \"النازعات\"},{\"id\": \"80\",\"name\": \"عبس\"},{\"id\": \"81\",\"name\": \"التكوير\"},{\"id\": \"82\",\"name\": \"الإنفطار\"},{\"id\": \"83\",\"name\": \"المطففين\"},{\"id\": \"84\",\"name\": \"الإنشقاق\"},{\"id\": \"85\",\"name\": \"البروج\"},{\"id\": \"86\",\"name\": \"الطارق\"},{\"id\": \"87\",\"name\": \"الأعلى\"},{\"id\": \"88\",\"name\": \"الغاشيات\"},{\"id\": \"89\",\"name\": \"الفجر\"},{\"id\": \"90\",\"name\": \"البلد\"},{\"id\": \"91\",\"name\": \"الشمس\"},{\"id\": \"92\",\"name\": \"الليل\"},{\"id\": \"93\",\"name\": \"الضحى\"},{\"id\": \"94\",\"name\": \"الشرح\"},{\"id\": \"95\",\"name\": \"التين\"},{\"id\": \"96\",\"name\": \"العلق\"},{\"id\": \"97\",\"name\": \"القدر\"},{\"id\": \"98\",\"name\": \"البينه\"},{\"id\": \"99\",\"name\": \"الزلزلة\"},{\"id\": \"100\",\"name\": \"العاديات\"},{\"id\": \"101\",\"name\": \"القارعة\"},{\"id\": \"102\",\"name\": \"التكاثر\"},{\"id\": \"103\",\"name\": \"العصر\"},{\"id\": \"104\",\"name\": \"الهمزة\"},{\"id\": \"105\",\"name\": \"الفيل\"},{\"id\": \"106\",\"name\": \"قريش\"},{\"id\": \"107\",\"name\": \"الماعون\"},{\"id\": \"108\",\"name\": \"الكوثر\"},{\"id\": \"109\",\"name\": \"الكافرون\"},{\"id\": \"110\",\"name\": \"النصر\"},{\"id\": \"111\",\"name\": \"المسد\"},{\"id\": \"112\",\"name\": \"الإخلاص\"},{\"id\": \"113\",\"name\": \"الفلق\"},{\"id\": \"114\",\"name\": \"الناس\"}]}", SuraList.class);
                // Replaces the static reference wholesale; the list Gson produced is the one every
                // caller of getSuras then shares.
                suras = suraList.getSuras();
            }
        } catch (Exception e) {
            // Failure is only logged, so callers must cope with suras remaining null.
            e.printStackTrace();
        }
    }

    /**
     * Triggers the lazy parse only when the list is null, unlike loadSuras, which also reloads an
     * empty list, and returns null if that parse fails. It hands out the shared list itself, so a
     * change made by one caller is visible to every other user.
     */
    public static List<Sura> getSuras() {
        if (suras == null) {
            loadSuras();
        }
        return suras;
    }

    /**
     * Concatenates 114 entries, each an id string and the name from one string resource, into the
     * same Suras_Name shape as the Arabic literal, so one SuraList parse serves both. The guard
     * makes repeat calls return the cached text. Names are resolved from the context at
     * construction, so a later language change does not reach this instance. Resource strings are
     * inserted without escaping, so they must not contain double quotes or backslashes if the
     * result is to stay valid JSON.
     */
    private String buildJson() {
        if (json == null) {
            // Entry n carries id n and the resource for the sura at that position. Keeping ids and
            // order aligned with the Arabic literal is what lets buildPlaylist match the two lists
            // by index.
            json = "{\"Suras_Name\": [{\"id\": \"1\",\"name\": \"" + context.getString(R.string.al_fatihah) + "\"},{\"id\": \"2\",\"name\": \"" + context.getString(R.string.al_baqarah) + "\"},{\"id\": \"3\",\"name\":  \"" + context.getString(R.string.al_imran) + "\"},{\"id\": \"4\",\"name\": \"" + context.getString(R.string.an_nisa) + "\"},{\"id\": \"5\",\"name\": \"" + context.getString(R.string.al_maidah) + "\"},{\"id\": \"6\",\"name\": \"" + context.getString(R.string.al_anam) + "\"},{\"id\": \"7\",\"name\": \"" + context.getString(R.string.al_araf) + "\"},{\"id\": \"8\",\"name\": \"" + context.getString(R.string.al_anfal) + "\"},{\"id\": \"9\",\"name\": \"" + context.getString(R.string.at_taubah) + "\"},{\"id\": \"10\",\"name\": \"" + context.getString(R.string.yunus) + "\"},{\"id\": \"11\",\"name\": \"" + context.getString(R.string.hood) + "\"},{\"id\": \"12\",\"name\": \"" + context.getString(R.string.yusuf) + "\"},{\"id\": \"13\",\"name\": \"" + context.getString(R.string.ar_rad) + "\"},{\"id\": \"14\",\"name\": \"" + context.getString(R.string.ibrahim) + "\"},{\"id\": \"15\",\"name\": \"" + context.getString(R.string.al_hijr) + "\"},{\"id\": \"16\",\"name\": \"" + context.getString(R.string.an_nahl) + "\"},{\"id\": \"17\",\"name\": \"" + context.getString(R.string.al_isra) + "\"},{\"id\": \"18\",\"name\": \"" + context.getString(R.string.al_kahf) + "\"},{\"id\": \"19\",\"name\": \"" + context.getString(R.string.maryam) + "\"},{\"id\": \"20\",\"name\": \"" + context.getString(R.string.ta_ha) + "\"},{\"id\": \"21\",\"name\": \"" + context.getString(R.string.al_anbiya) + "\"},{\"id\": \"22\",\"name\": \"" + context.getString(R.string.al_hajj) + "\"},{\"id\": \"23\",\"name\": \"" + context.getString(R.string.al_muminun) + "\"},{\"id\": \"24\",\"name\": \"" + context.getString(R.string.an_nur) + "\"},{\"id\": \"25\",\"name\": \"" + context.getString(R.string.al_furqan) + "\"},{\"id\": \"26\",\"name\": \"" + context.getString(R.string.ash_shuara) + "\"},{\"id\": \"27\",\"name\": \"" + context.getString(R.string.an_naml) + "\"},{\"id\": \"28\",\"name\": \"" + context.getString(R.string.al_qasas) + "\"},{\"id\": \"29\",\"name\": \"" + context.getString(R.string.al_ankabut) + "\"},{\"id\": \"30\",\"name\": \"" + context.getString(R.string.ar_room) + "\"},{\"id\": \"31\",\"name\": \"" + context.getString(R.string.luqman) + "\"},{\"id\": \"32\",\"name\": \"" + context.getString(R.string.as_sajdah) + "\"},{\"id\": \"33\",\"name\": \"" + context.getString(R.string.al_ahzab) + "\"},{\"id\": \"34\",\"name\": \"" + context.getString(R.string.saba) + "\"},{\"id\": \"35\",\"name\": \"" + context.getString(R.string.fatir) + "\"},{\"id\": \"36\",\"name\": \"" + context.getString(R.string.ya_sin) + "\"},{\"id\": \"37\",\"name\": \"" + context.getString(R.string.as_saffat) + "\"},{\"id\": \"38\",\"name\": \"" + context.getString(R.string.sad) + "\"},{\"id\": \"39\",\"name\": \"" + context.getString(R.string.az_zumar) + "\"},{\"id\": \"40\",\"name\": \"" + context.getString(R.string.ghafir) + "\"},{\"id\": \"41\",\"name\": \"" + context.getString(R.string.fussilat) + "\"},{\"id\": \"42\",\"name\": \"" + context.getString(R.string.ash_shura) + "\"},{\"id\": \"43\",\"name\": \"" + context.getString(R.string.az_zukhruf) + "\"},{\"id\": \"44\",\"name\": \"" + context.getString(R.string.ad_dukhan) + "\"},{\"id\": \"45\",\"name\": \"" + context.getString(R.string.al_jathiya) + "\"},{\"id\": \"46\",\"name\": \"" + context.getString(R.string.al_ahqaf) + "\"},{\"id\": \"47\",\"name\": \"" + context.getString(R.string.muhammad) + "\"},{\"id\": \"48\",\"name\": \"" + context.getString(R.string.al_fath) + "\"},{\"id\": \"49\",\"name\": \"" + context.getString(R.string.al_hujurat) + "\"},{\"id\": \"50\",\"name\": \"" + context.getString(R.string.qaf) + "\"},{\"id\": \"51\",\"name\": \"" + context.getString(R.string.az_zariyat) + "\"},{\"id\": \"52\",\"name\": \"" + context.getString(R.string.at_tur) + "\"},{\"id\": \"53\",\"name\": \"" + context.getString(R.string.an_najm) + "\"},{\"id\": \"54\",\"name\": \"" + context.getString(R.string.al_qamar) + "\"},{\"id\": \"55\",\"name\": \"" + context.getString(R.string.ar_rahman) + "\"},{\"id\": \"56\",\"name\": \"" + context.getString(R.string.al_waqiah) + "\"},{\"id\": \"57\",\"name\": \"" + context.getString(R.string.al_hadid) + "\"},{\"id\": \"58\",\"name\": \"" + context.getString(R.string.al_mujadilah) + "\"},{\"id\": \"59\",\"name\": \"" + context.getString(R.string.al_hashr) + "\"},{\"id\": \"60\",\"name\": \"" + context.getString(R.string.al_mumtahinah) + "\"},{\"id\": \"61\",\"name\": \"" + context.getString(R.string.as_saff) + "\"},{\"id\": \"62\",\"name\": \"" + context.getString(R.string.al_jumuah) + "\"},{\"id\": \"63\",\"name\": \"" + context.getString(R.string.al_munafiqun) + "\"},{\"id\": \"64\",\"name\": \"" + context.getString(R.string.at_taghabun) + "\"},{\"id\": \"65\",\"name\": \"" + context.getString(R.string.at_talaq) + "\"},{\"id\": \"66\",\"name\": \"" + context.getString(R.string.at_tahrim) + "\"},{\"id\": \"67\",\"name\": \"" + context.getString(R.string.al_mulk) + "\"},{\"id\": \"68\",\"name\": \"" + context.getString(R.string.al_qalam) + "\"},{\"id\": \"69\",\"name\": \"" + context.getString(R.string.al_haqqah) + "\"},{\"id\": \"70\",\"name\": \"" + context.getString(R.string.al_maarij) + "\"},{\"id\": \"71\",\"name\": \"" + context.getString(R.string.nooh) + "\"},{\"id\": \"72\",\"name\": \"" + context.getString(R.string.al_jinn) + "\"},{\"id\": \"73\",\"name\": \"" + context.getString(R.string.al_muzzammil) + "\"},{\"id\": \"74\",\"name\": \"" + context.getString(R.string.al_muddaththir) + "\"},{\"id\": \"75\",\"name\": \"" + context.getString(R.string.al_qiyamah) + "\"},{\"id\": \"76\",\"name\": \"" + context.getString(R.string.al_insan) + "\"},{\"id\": \"77\",\"name\": \"" + context.getString(R.string.al_mursalat) + "\"},{\"id\": \"78\",\"name\": \"" + context.getString(R.string.an_naba) + "\"},{\"id\": \"79\",\"name\": \"" + context.getString(R.string.an_naziat) + "\"},{\"id\": \"80\",\"name\": \"" + context.getString(R.string.abasa) + "\"},{\"id\": \"81\",\"name\": \"" + context.getString(R.string.at_takwir) + "\"},{\"id\": \"82\",\"name\": \"" + context.getString(R.string.al_infitar) + "\"},{\"id\": \"83\",\"name\": \"" + context.getString(R.string.al_mutaffifin) + "\"},{\"id\": \"84\",\"name\": \"" + context.getString(R.string.al_inshiqaq) + "\"},{\"id\": \"85\",\"name\": \"" + context.getString(R.string.al_buruj) + "\"},{\"id\": \"86\",\"name\": \"" + context.getString(R.string.at_tariq) + "\"},{\"id\": \"87\",\"name\": \"" + context.getString(R.string.al_ala) + "\"},{\"id\": \"88\",\"name\": \"" + context.getString(R.string.al_ghashiyah) + "\"},{\"id\": \"89\",\"name\": \"" + context.getString(R.string.al_fajr) + "\"},{\"id\": \"90\",\"name\": \"" + context.getString(R.string.al_balad) + "\"},{\"id\": \"91\",\"name\": \"" + context.getString(R.string.ash_shams) + "\"},{\"id\": \"92\",\"name\": \"" + context.getString(R.string.al_lail) + "\"},{\"id\": \"93\",\"name\": \"" + context.getString(R.string.ad_duha) + "\"},{\"id\": \"94\",\"name\": \"" + context.getString(R.string.ash_sharh) + "\"},{\"id\": \"95\",\"name\": \"" + context.getString(R.string.at_tin) + "\"},{\"id\": \"96\",\"name\": \"" + context.getString(R.string.al_alaq) + "\"},{\"id\": \"97\",\"name\": \"" + context.getString(R.string.al_qadr) + "\"},{\"id\": \"98\",\"name\": \"" + context.getString(R.string.al_baiyinah) + "\"},{\"id\": \"99\",\"name\": \"" + context.getString(R.string.az_zalzalah) + "\"},{\"id\": \"100\",\"name\": \"" + context.getString(R.string.al_adiyat) + "\"},{\"id\": \"101\",\"name\": \"" + context.getString(R.string.al_qariah) + "\"},{\"id\": \"102\",\"name\": \"" + context.getString(R.string.at_takathur) + "\"},{\"id\": \"103\",\"name\": \"" + context.getString(R.string.al_asr) + "\"},{\"id\": \"104\",\"name\": \"" + context.getString(R.string.al_humazah) + "\"},{\"id\": \"105\",\"name\": \"" + context.getString(R.string.al_fil) + "\"},{\"id\": \"106\",\"name\": \"" + context.getString(R.string.quraish) + "\"},{\"id\": \"107\",\"name\": \"" + context.getString(R.string.al_maun) + "\"},{\"id\": \"108\",\"name\": \"" + context.getString(R.string.al_kauthar) + "\"},{\"id\": \"109\",\"name\": \"" + context.getString(R.string.al_kafirun) + "\"},{\"id\": \"110\",\"name\": \"" + context.getString(R.string.an_nasr) + "\"},{\"id\": \"111\",\"name\": \"" + context.getString(R.string.al_masad) + "\"},{\"id\": \"112\",\"name\": \"" + context.getString(R.string.al_ikhlas) + "\"},{\"id\": \"113\",\"name\": \"" + context.getString(R.string.al_falaq) + "\"},{\"id\": \"114\",\"name\": \"" + context.getString(R.string.an_nas) + "\"}]}";
        }
        return json;
    }

    /**
     * Parses the instance's json on every call, so each call yields a new list independent of
     * earlier results. Any exception, including one from malformed text, is printed and produces
     * null.
     */
    private List<Sura> parseSuras() {
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            SuraList suraList = gson.fromJson(json, SuraList.class);
            return suraList.getSuras();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception.
        return null;
    }

    /**
     * Projects a sura list onto its names in the same order; for example, a three-entry list gives
     * a three-element list of those entries' names. The result is presized to the input size, an
     * empty input gives an empty list, and a null input throws NullPointerException. The parameter
     * shadows the static field, so either the Arabic or the localized list can be passed.
     */
    public List<String> getNames(List<Sura> suras) {
        List<String> names = new ArrayList<String>(suras.size());
        for (Sura sura : suras) {
            names.add(sura.getName());
        }
        return names;
    }

    /**
     * BaseLoader's loading hook. The static Arabic list is ensured first because buildPlaylist
     * indexes it right after calling load. The value returned is only the freshly parsed localized
     * list.
     */
    @Override
    public List<Sura> load() {
        loadSuras();
        return parseSuras();
    }

    /**
     * Merges the two lists position by position into media-player entries: index i takes the id,
     * title and English name from the localized sura and the Arabic name from the static list. For
     * i = 0 the item gets id 1, the al_fatihah resource as both title and English name, and the
     * first name from the Arabic literal. Both texts hold 114 entries in matching order, which the
     * loop depends on since only the localized size bounds it.
     */
    public ArrayList<SurahItem> buildPlaylist() {
        List<Sura> enData = load();
        // The capacity matches the 114 entries both JSON texts contain; it is only a sizing hint.
        ArrayList<SurahItem> suraItemList = new ArrayList<SurahItem>(114);
        for (int i = 0; i < enData.size(); i++) {
            // suras here is the static Arabic list that the load call above filled, not a
            // parameter.
            Sura arabicSura = suras.get(i);
            Sura englishSura = enData.get(i);
            SurahItem surahItem = new SurahItem();
            // Title and English name receive the same localized string, so the English label
            // follows whatever language the resources resolved to.
            surahItem.setTitle(englishSura.getName());
            // The id comes from the JSON text, so item ids run from 1 to 114 and equal the
            // position plus one.
            surahItem.setId(Long.valueOf(englishSura.getId()));
            surahItem.setEnglishName(englishSura.getName());
            surahItem.setArabicName(arabicSura.getName());
            suraItemList.add(surahItem);
        }
        return suraItemList;
    }
}
