/*
 * Offers a list of sites on which to search for a track name, and opens the chosen search. The
 * static show resolves the name, either the one passed in or the current track's name from
 * AudioRouter, and stores it in the fragment arguments under "_track_name"; onCreate reads it back
 * and dismisses when it is empty. onCreateView shows the name in a scrolling label and builds one
 * row per site, each tagged with its site id. A shared click listener reads that tag, calls
 * SiteSearch.open with the name and closes the dialog. Event id 4 and onStart both reapply the
 * theme color.
 */
package ru.ixtelor.dubsteponlinepro.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.activities.BaseActivity;
import ru.ixtelor.dubsteponlinepro.audio.AudioRouter;
import ru.ixtelor.dubsteponlinepro.controls.FadeScrollingLabel;
import ru.ixtelor.dubsteponlinepro.data.AppSettings;
import ru.ixtelor.dubsteponlinepro.utils.StringUtils;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;

import unnamed.DensityUtils;
import unnamed.SiteSearch;
import unnamed.Track;

public class TrackSearchDialog extends BaseDialogFragment {
    private static final String TAG = "TrackSearchDialog";

    public static final String FRAGMENT_TAG = "_ru.ixtelor.dubsteponlinepro.TrackSearchDialog";

    private String trackName;

    public static void show(BaseActivity activity, String preferredTrackName) {
        String trackName = preferredTrackName;
        // A null preferred name falls back to the current track, which is skipped when there is
        // none or it reports isEmpty.
        if (trackName == null) {
            Track track = AudioRouter.getCurrentTrack();
            if (track != null && !track.isEmpty()) {
                trackName = track.getName();
            }
        }
        // With no usable name the dialog is never created, so nothing is shown.
        if (StringUtils.isEmpty(trackName)) {
            return;
        }

        DialogFragment dialog = new TrackSearchDialog();
        Bundle args = new Bundle();
        args.putString("_track_name", trackName);
        dialog.setArguments(args);

        dialog.show(activity.getFragmentManager(), FRAGMENT_TAG);
    }

    @Override
    public void onEvent(int eventType, Object... args) {
        switch (eventType) {
            case 4:
                applyThemeColor();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setEventIds(4);

        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        trackName = args.getString("_track_name");

        // Covers arguments that carry an empty or missing name.
        if (StringUtils.isEmpty(trackName)) {
            this.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the current name to the saved state under the same key used for the arguments.
        outState.putString("_track_name", trackName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_track_search, container, false);

        FadeScrollingLabel trackNameView = (FadeScrollingLabel) v.findViewById(R.id.track_name);
        trackNameView.setText(trackName, true);
        trackNameView.setScrollingEnabled(true);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the site id string set by addSearchOption, for example "youtube" for
                // the second row.
                String siteId = (String) view.getTag();
                SiteSearch.open(getActivity(), siteId, trackName);
                dismiss();
            }
        };

        final LinearLayout list = (LinearLayout)v.findViewById(R.id.sites_list);
        // Rows appear in call order, so this sequence fixes the order of the sites on screen.
        addSearchOption(inflater, list, onClickListener, "google_play", R.string.search_site_google_play);
        addSearchOption(inflater, list, onClickListener, "youtube", R.string.search_site_youtube);
        addSearchOption(inflater, list, onClickListener, "beatport", R.string.search_site_beatport);
        addSearchOption(inflater, list, onClickListener, "soundcloud", R.string.search_site_soundcloud);
        addSearchOption(inflater, list, onClickListener, "amazon", R.string.search_site_amazon);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        applyThemeColor();
    }

    private View addSearchOption(LayoutInflater inflater, LinearLayout list, View.OnClickListener onClickListener,
                                 String siteId, int siteDisplayNameId) {
        // Inflates one row, tags it with siteId for the click listener, sets its label from the
        // string resource, appends it at full width and returns it.
        View listEntry = inflater.inflate(R.layout.list_item_search_site, list, false);
        TextView label = (TextView) listEntry.findViewById(R.id.site_label);
        listEntry.setTag(siteId);
        label.setText(DensityUtils.getString(siteDisplayNameId));
        list.addView(listEntry, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listEntry.setOnClickListener(onClickListener);
        return listEntry;
    }

    private void applyThemeColor() {
        final int color = AppSettings.getThemeColor();
        ColorUtils.applyColor(getView(), color);
    }
}
