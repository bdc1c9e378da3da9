/*
 * Binds surahs to card rows in a RecyclerView, showing name, optional Arabic name, reference and
 * listed duration, and highlighting the row whose number matches the saved last surah. Tapping a
 * row saves it as the last surah, rebinds every row and starts playback on a background executor.
 * If the search view is open, the tap also closes it, restores the full list and scrolls to that
 * row. The shown list and the full list are static fields, so the constructor, filter, setItems
 * and click handler all change state shared by every instance.
 */
package islamic.apps.bukhatir.quran.offline.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;

import islamic.apps.bukhatir.quran.offline.AppPreferences;
import islamic.apps.bukhatir.quran.offline.QuranActivity;
import islamic.apps.bukhatir.quran.offline.model.Sura;
import islamic.apps.bukhatir.quran.offline.mediaplayer.AppExecutors;
import islamic.apps.bukhatir.quran.offline.mediaplayer.PlayerUtils;
import islamic.apps.bukhatir.quran.offline.suras.SuraNameLoader;
import islamic.apps.saud.ash.shuraim.mp3.quran.offline.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SurahAdapter extends RecyclerView.Adapter<SurahAdapter.SurahViewHolder> implements SectionTitleProvider, Filterable {
    private final QuranActivity activity;
    // Recitation length of each surah, indexed by surah number - 1
    public static final List<Integer> surahDurations = Arrays.asList(
            37760, 5222060, 2830340, 3137460, 2379980, 2588180, 2894020, 1087660,
            2150660, 1465820, 1605940, 1516460, 758380, 768260, 571020, 1534820,
            1285560, 1286020, 770620, 1023160, 990980, 995020, 896360, 1110980,
            768380, 1136740, 964720, 1191740, 824240, 659820, 428940, 298040,
            1094540, 708240, 644200, 617220, 765820, 636200, 978860, 994820,
            707700, 685700, 749420, 346200, 411540, 516040, 455300, 521340,
            328460, 318920, 303480, 260400, 289160, 294580, 375140, 396460,
            481800, 421860, 359460, 280920, 176400, 148260, 169620, 205200,
            244600, 225720, 273080, 269940, 267200, 200400, 193140, 228460,
            170860, 222480, 138560, 220480, 176700, 176920, 162240, 131520,
            105100, 69760, 151300, 92040, 90420, 54900, 61960, 74640,
            123320, 63840, 50020, 60420, 36920, 22060, 32040, 56080,
            22920, 72300, 35440, 40740, 34700, 28940, 15560, 31940,
            23680, 19420, 26240, 11880, 23480, 18960, 21620, 12380,
            18580, 23680
    );
    // Data structures
    public static List<Sura> allItems, displayedItems;

    // UI state
    public String playingSurahNumber;
    /**
     * The playing row uses cornerRadius for both its elevation and its radius, while other rows
     * use unselectedElevation for elevation.
     */
    private float unselectedElevation, cornerRadius;
    private NumberFormat numberFormat = NumberFormat.getInstance();

    /**
     * Points both static lists at the same list object, so the shown rows are the full list until
     * a filter or setItems replaces displayedItems; a new adapter overwrites the lists that any
     * earlier instance was using.
     */
    public SurahAdapter(QuranActivity activity, List<Sura> suraObjects) {
        this.activity = activity;
        displayedItems = suraObjects;
        allItems = suraObjects;
        // Compared as a string with each row's normalized number, so it must be stored without
        // padding or leading zeros, as the click handler stores it.
        playingSurahNumber = AppPreferences.getLastSurahNumber();

        Resources resources = activity.getResources();
        unselectedElevation = resources.getDimension(R.dimen._1);
        cornerRadius = resources.getDimension(R.dimen._6);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return displayedItems == null ? 0 : displayedItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives every position its own view type, so RecyclerView pools holders per row and never
        // rebinds one row's holder for another; position 0 gets type 1.
        return position + 1;
    }

    @Override
    public synchronized SurahViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.quran_group_item_card, parent, false);
        return new SurahViewHolder(view);
    }

    @Override
    public synchronized void onBindViewHolder(final SurahViewHolder holder, int position) {
        final Sura currentSura = displayedItems.get(position);

        // Set basic text information
        holder.nameText.setText(currentSura.getName());
        // getNumber must be a plain integer string or parseInt throws; parsing also drops leading
        // zeros, so "007" gives suraIndex 6 and surahNumber "7", the form playingSurahNumber is
        // compared against.
        final int suraIndex = Integer.parseInt(currentSura.getNumber()) - 1;

        // Looked up by surah number rather than list position, so the Arabic name stays right in a
        // filtered list; the layout may lack this view, hence the null check.
        if (holder.arabicNameText != null) {
            holder.arabicNameText.setText(SuraNameLoader.getSuras().get(suraIndex).getName());
        }

        // Set reference and time
        String referenceNumber = currentSura.getReference().trim();
        final String surahNumber = String.valueOf(suraIndex + 1);
        holder.referenceText.setText(referenceNumber);
        // The reference string is also one-based; reference "2" reads surahDurations entry 1, which
        // is 5222060.
        holder.timeText.setText(PlayerUtils.formatTime(surahDurations.get(Integer.parseInt(referenceNumber) - 1)));

        // Handle playing state UI
        if (playingSurahNumber.equals(surahNumber)) {
            // The saved line color is used as a ThemeRegistry key, so it must be one of that map's
            // base colors; the row takes that theme's overlay color.
            int lineColor = AppPreferences.getLineColor();
            holder.rowLayout.setBackgroundColor(ThemeRegistry.themes.get(lineColor).overlayColor);


            // The icon reflects the player state at bind time and only changes on the next rebind.
            if (activity.player.isPlaying()) {
                holder.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pause));
            } else {
                holder.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play));

            }

            holder.cardView.setCardElevation(cornerRadius);
            holder.cardView.setRadius(cornerRadius);
        } else {
            // Both branches set elevation, radius, background and icon, because a holder that was
            // the playing row keeps those values until it is rebound.
            holder.cardView.setCardElevation(unselectedElevation);
            holder.cardView.setRadius(cornerRadius);
            holder.rowLayout.setBackgroundColor(0xFFFAFAFA);

            holder.playButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.play));
        }

        // Set click listener
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception in the handler is caught and dropped, so a tap that fails partway
                // stops silently with its earlier steps already applied.
                try {
                    // Reloads from SuraNameLoader when the shown list is null or empty; this
                    // replaces only displayedItems, not allItems.
                    if (displayedItems == null || displayedItems.isEmpty()) {
                        displayedItems = new SuraNameLoader(activity).load();
                    }

                    // Reads the position at tap time; if the holder has no position (-1), get
                    // throws and the catch ends the tap.
                    final Sura selectedSura = displayedItems.get(holder.getAdapterPosition());
                    // Update preferences
                    AppPreferences.setLastSurahNumber(surahNumber);
                    playingSurahNumber = surahNumber;
                    AppPreferences.setLastSurahName(selectedSura.getName());


                    // Start playback
                    activity.player.setPlaying(true);
                    activity.surahAdapter.notifyDataSetChanged();

                    // startPlayback runs on the disk executor rather than inside the click
                    // callback, using the name from the tapped row's Sura.
                    AppExecutors.getInstance().getDiskExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            activity.player.startPlayback(surahNumber, selectedSura.getName());
                        }
                    });

                    // Handle search view
                    if (activity.floatingSearchView != null && activity.floatingSearchView.getVisibility() == View.VISIBLE) {
                        // The two 300 ms steps run in order: first the empty filter restores
                        // allItems, then the scroll runs, so its position indexes the full list
                        // and not the search results.
                        activity.closeSearch();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A null constraint takes the empty-query branch, which
                                    // publishes allItems itself.
                                    getFilter().filter(null);
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (activity.recyclerView != null) {
                                                    // The stored number is one-based; the row's
                                                    // position is one less.
                                                    activity.recyclerView.getLayoutManager()
                                                            .scrollToPosition(Integer.parseInt(AppPreferences.getLastSurahNumber()) - 1);
                                                }
                                            } catch (Exception e) {

                                            }
                                        }
                                    }, 300);
                                } catch (Exception e) {

                                }
                            }
                        }, 300);
                    }

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Replaces only the shown list; allItems stays, so a later empty filter brings the old full
     * list back.
     */
    public void setItems(List<Sura> items) {
        displayedItems = items;
        notifyDataSetChanged();
    }

    @Override
    public String getSectionTitle(int position) {
        // Uses the list position, not the surah number, formatted for the default locale; position
        // 113 gives "114", and under a filter the titles follow positions in the filtered list.
        return numberFormat.format(position + 1);
    }


    public class SurahViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, timeText, arabicNameText, referenceText;
        public View rowLayout;
        public ImageView playButton;
        public CardView cardView;

        /**
         * Looks up the row's views once; if the layout has no surah_name_arabic view,
         * arabicNameText stays null.
         */
        public SurahViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.surah_name);
            timeText = itemView.findViewById(R.id.time);
            arabicNameText = itemView.findViewById(R.id.surah_name_arabic);
            referenceText = itemView.findViewById(R.id.txtReference);
            rowLayout = itemView.findViewById(R.id.eelativeLayout);
            playButton = itemView.findViewById(R.id.playButton);
            cardView = itemView.findViewById(R.id.cardView);
            itemView.findViewById(R.id.row_left);
            itemView.findViewById(R.id.row_right);
        }
    }



    public void reset() {

    }
    @Override
    public Filter getFilter() {
        // Returns a new Filter on each call; Android runs performFiltering on a worker thread and
        // publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty query returns allItems itself, not a copy.
                if (constraint == null || constraint.length() == 0) {
                    results.values = allItems;
                    results.count = allItems.size();
                } else {
                    ArrayList<Sura> filteredList = new ArrayList<>();
                    for (Sura sura : allItems) {
                        // Both sides are lowercased with apostrophes and hyphens removed, then
                        // tested as a substring: query "al-fat" becomes "alfat" and matches a name
                        // "Al-Fatiha", which becomes "alfatiha".
                        if (sura.getName().toLowerCase().replace("'", "").replace("-", "")
                                .contains(constraint.toString().toLowerCase().replace("'", "").replace("-", ""))) {
                            filteredList.add(sura);
                        }
                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Shows the no-result text when nothing matched and hides it otherwise.
                activity.tvNoResult.setVisibility(results.count == 0 ? View.VISIBLE : View.GONE);
                // The shown list becomes the filter's result list, which for an empty query is the
                // allItems object.
                displayedItems = (ArrayList<Sura>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
