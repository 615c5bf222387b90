/*
 * Shows a dialog that offers several music services on which to search for a track name, and hands
 * the chosen service key and the name to TrackSearchLauncher. The static showTrackSearch resolves
 * the name, either the given one or the name of the track NoisePlayer reports, and passes it
 * through the fragment arguments. onCreate reads the name back and dismisses at once when it is
 * blank. onCreateView shows the name in a scrolling label and builds one clickable row per
 * service. The theme tint is applied in onStart and again whenever event 4 arrives.
 */
package ru.ixtelor.dubsteponline.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.ixtelor.dubsteponline.activities.BaseActivity;
import ru.ixtelor.dubsteponline.controls.FadeScrollingLabel;

import unnamed.Resources2;
import unnamed.NoisePlayer;
import unnamed.AppFiles;
import unnamed.StringUtils;
import unnamed.ThemeColors;
import unnamed.TintUtils;
import unnamed.Track;
import unnamed.TrackSearchLauncher;

public class TrackSearchDialog extends BaseDialogFragment
{
    public static final String TAG = TrackSearchDialog.class.getSimpleName();

    /**
     * Tag under which the dialog is added to the activity's fragment manager in showTrackSearch.
     */
    public static final String FRAGMENT_TAG     = "_ru.ixtelor.dubsteponlinepro." + TAG;
    private static final String KEY_TRACK_NAME   = "_track_name";
    /**
     * Filled from the arguments in onCreate; the row click listener reads it through getTrackName.
     */
    public               String trackName;

    public static String getTrackName(TrackSearchDialog dialog) {
        return dialog.trackName;
    }

    @Override
    public void onDialogEvent(int eventId, Object... params){
        switch (eventId) {
            case 4:
                applyDialogStyle();
                return;
        }
    }

    /**
     * Opens the dialog for searching the given track.
     *
     * @param activity The calling activity.
     * @param trackName The track to be searched for, or null for the current track.
     */
    public static void showTrackSearch(final BaseActivity activity, String trackName) {
        // A null name means "use the current track"; missing or empty track info leaves the name
        // null, so the blank check below stops the call.
        if (trackName == null)
        {
            final Track trackInfo = NoisePlayer.getTrackInfo();
            trackName = trackInfo == null || trackInfo.isEmpty() ? null : trackInfo.getName();
        }

        // No dialog is created when there is no usable name to search for.
        if (StringUtils.isBlank(trackName))
            return;

        final Bundle args = new Bundle();
        args.putString(KEY_TRACK_NAME, trackName);

        final TrackSearchDialog shareDialog = new TrackSearchDialog();
        shareDialog.setArguments(args);
        shareDialog.show(activity.getFragmentManager(), FRAGMENT_TAG);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Registers event 4 so that onDialogEvent is called to retint the dialog.
        setEventIds(
                4);

        super.onCreate(savedInstanceState);

        // The arguments bundle is the one built by showTrackSearch, so the key always matches
        // KEY_TRACK_NAME.
        trackName = getArguments().getString(KEY_TRACK_NAME);

        //At this point, if the track name is unavailable there's nothing to search
        if (StringUtils.isBlank(trackName))
        {
            dismiss();
            return;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View root = inflater.inflate(Resources2.Layout.track_search_dialog, container, false);

        final FadeScrollingLabel trackLabel = root.findViewById(Resources2.Id.dialog_small_title);
        trackLabel.setText(trackName, true);
        trackLabel.setScrollingEnabled(true);

        // One listener serves every row: each row's tag holds the service key set in
        // addServiceItem, so the clicked view alone tells which service to search. The dialog
        // closes after the search is launched.
        final View.OnClickListener onLinkItemClick = new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                final String searchProfile = (String)v.getTag();
                TrackSearchLauncher.search(getActivity(), searchProfile, getTrackName(TrackSearchDialog.this));
                TrackSearchDialog.this.dismiss();
            }
        };

        final LinearLayout itemsContainer = root.findViewById(Resources2.Id.dialog_items_container);
        // Rows appear top to bottom in the order of these calls; the string key is what
        // TrackSearchLauncher.search receives as the search profile.
        addServiceItem(inflater, itemsContainer, onLinkItemClick, "youtube",        Resources2.Strings.share_track_search_dialog_service_youtube);
        addServiceItem(inflater, itemsContainer, onLinkItemClick, "beatport",       Resources2.Strings.share_track_search_dialog_service_beatport);
        addServiceItem(inflater, itemsContainer, onLinkItemClick, "soundcloud",     Resources2.Strings.share_track_search_dialog_service_soundcloud);
        addServiceItem(inflater, itemsContainer, onLinkItemClick, "bandcamp",       Resources2.Strings.share_track_search_dialog_service_bandcamp);
        addServiceItem(inflater, itemsContainer, onLinkItemClick, "tidal",          Resources2.Strings.share_track_search_dialog_service_tidal);

        return root;
    }

    /**
     * Inflates a row with attachToRoot false, so that it can be added explicitly with full width
     * and content height. It tags the row with the service key and sets its label from the string
     * resource.
     */
    public final void addServiceItem(
            final LayoutInflater inflater,
            final LinearLayout itemsContainer,
            final View.OnClickListener onClickListener,
            final String tag,
            final int labelString)
    {
        final View lineLayout = inflater.inflate(Resources2.Layout.track_search_dialog_item, itemsContainer, false);
        final TextView itemLabel = lineLayout.findViewById(Resources2.Id.dialog_item_text_label);

        lineLayout.setTag(tag);
        itemLabel.setText(AppFiles.getString(labelString));
        itemsContainer.addView(lineLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        lineLayout.setOnClickListener(onClickListener);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_TRACK_NAME, trackName);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        applyDialogStyle();
    }

    private void applyDialogStyle()
    {
        TintUtils.applyTint(getView(), ThemeColors.currentColor());
    }
}
