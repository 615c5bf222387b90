/*
 * Lists the playing track followed by recent tracks as inflated rows, each tagged with its Track.
 * A static PlaylistLoader outlives the activity: a fresh start cancels any old loader and fetches
 * anew, a restored start redraws from the loader's state, and a finishing pause cancels and drops
 * it. Player events drive updates: id 8 redraws from the loader state, id 3 pushes a track onto
 * the top, and id 4 reapplies the tint. Tapping a row expands its share, search and copy buttons
 * and dims the other rows; back collapses an open row before it leaves the screen.
 */
package ru.ixtelor.dubsteponline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import ru.ixtelor.dubsteponline.controls.FadeScrollingLabel;
import ru.ixtelor.dubsteponline.dialogs.ProgressDialog;
import ru.ixtelor.dubsteponline.dialogs.TrackSearchDialog;
import ru.ixtelor.dubsteponline.utils.Network;

import unnamed.AppFiles;
import unnamed.Log;
import unnamed.PlaylistLoader;
import unnamed.R;
import unnamed.StatusDisplay;
import unnamed.ThemeColors;
import unnamed.TintUtils;
import unnamed.Track;
import unnamed.TrackSharing;

public class PlaylistActivity extends BaseActivity {

    private static final String TAG = "PlaylistActivity";
    
    /**
     * Static so a restored activity reads the same loader; it is null before the first fetch and
     * after a finishing pause.
     */
    private static PlaylistLoader playlist;

    private LinearLayout itemContainer;
    private View itemsLayer, errorView;
    private View.OnClickListener itemClickListener;
    /**
     * Matched by equals against row tags, and kept across redraws so populateItems can reopen the
     * same track.
     */
    private Track selectedItem;

    public static PlaylistLoader getPlaylist() {
        return playlist;
    }

    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, PlaylistActivity.class));
    }

    /**
     * With no selection every label gets alpha 1; with one, only the row whose tag equals it stays
     * at 1. Example: rows A, B, C with B selected give alphas 0.5, 1.0, 0.5.
     */
    private void refreshSelection() {
        int count = itemContainer.getChildCount();
        boolean hasSelection = selectedItem != null;
        for (int i = 0; i < count; i++) {
            View child = itemContainer.getChildAt(i);
            FadeScrollingLabel label = child.findViewById(R.id.playlist_item_track_name);

            float alpha;

            if (!hasSelection || selectedItem.equals(child.getTag())) {
                alpha = 1.0f;
            } else {
                alpha = 0.5f;
            }

            label.setTextAlpha(alpha);
        }
    }

    /**
     * isFirst is true only for row 0, the track playing now, and is passed on to share.
     */
    private void bindItemButtons(final View buttons, final Track track, final boolean isFirst) {
        // The track and isFirst are captured in the listeners, so a row that moves or is reused
        // must be bound again, as addNewItem does.
        buttons.findViewById(R.id.playlist_item_action_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackSharing.share(PlaylistActivity.this, track, isFirst);
            }
        });
        buttons.findViewById(R.id.playlist_item_action_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackSearchDialog.showTrackSearch(PlaylistActivity.this, track.getName());
            }
        });
        buttons.findViewById(R.id.playlist_item_action_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackSharing.copyName(PlaylistActivity.this, track);
            }
        });
    }

    private void applyTint() {
        int color = ThemeColors.currentColor();
        // Reads the theme color on each call, so it is rerun after rows are rebuilt and on event
        // 4.
        TintUtils.applyTint(findViewById(2131230788), color);
    }

    /**
     * Only resets the views: it hides every row's buttons, stops scrolling and restores the expand
     * arrow. selectedItem and the label alphas are left alone, so callers set selectedItem and
     * then call refreshSelection.
     */
    private void clearSelection() {
        int count = itemContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = itemContainer.getChildAt(i);

            View buttons = child.findViewById(R.id.playlist_item_actions_layer);
            buttons.setVisibility(View.GONE);
            FadeScrollingLabel label = child.findViewById(R.id.playlist_item_track_name);
            label.setScrollingEnabled(false);

            ImageView arrow = child.findViewById(R.id.playlist_item_expand_collapse_icon);
            arrow.setImageResource(R.drawable.ic_expand);
        }
    }

    private void clearItems() {
        itemContainer.removeAllViews();
    }

    private void updateFromPlaylistState() {
        // The loader is null after a finishing pause, so a late event does nothing.
        if (playlist == null) {
            return;
        }

        PlaylistLoader.PlaylistState state = playlist.getState();
        switch (state) {
            case IN_PROGRESS:
                // While the activity is finishing, the progress dialog is not shown and the views
                // keep their current visibility.
                if (isFinishing()) {
                    break;
                }
                ProgressDialog.show(this);
                itemsLayer.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            case READY:
                ProgressDialog.dismissDelayed(this);
                itemsLayer.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);

                // populateItems inserts the current track into the list it is given.
                populateItems(playlist.getCurrentTrack(), playlist.copyRecentTracks());
                break;
            case ERROR:
                ProgressDialog.dismissDelayed(this);
                itemsLayer.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);

                itemContainer.removeAllViews();
                clearItems();
                break;
            default:
                break;
        }
    }

    /**
     * Changes tracks in place: the current track goes to index 0, so row 0 shows the playing icon
     * and is bound with isFirst true. Example: current A with recent [B, C] gives rows A, B, C
     * with the icon on A only.
     */
    private void populateItems(final Track currentTrack, List<Track> tracks) {
        tracks.add(0, currentTrack);

        Log.info(TAG, "New items handled: " + tracks.size());

        itemContainer.removeAllViews();

        boolean topAdded = false;

        for (final Track track : tracks) {
            View item = View.inflate(this, R.layout.playlist_activity_item, null);
            if (!topAdded) {
                item.findViewById(R.id.playlist_item_playing_icon).setVisibility(View.VISIBLE);
            }

            FadeScrollingLabel titleLabel = item.findViewById(R.id.playlist_item_track_name);
            titleLabel.setText(track.getName(), false);
            titleLabel.setDuplicateParentStateEnabled(false);

            View buttons = item.findViewById(R.id.playlist_item_actions_layer);

            bindItemButtons(buttons, track, !topAdded);

            // A track that was open before the redraw keeps its buttons shown and its label
            // scrolling.
            boolean selected = track.equals(selectedItem);

            buttons.setVisibility(selected ? View.VISIBLE : View.GONE);
            titleLabel.setScrollingEnabled(selected);

            item.setTag(track);

            item.setOnClickListener(itemClickListener);

            itemContainer.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (!topAdded) {
                topAdded = true;
            }
        }

        applyTint();

        refreshSelection();
    }

    /**
     * Keeps the row count fixed by reusing the bottom row as the new head. Example: rows A, B, C
     * and new track D give D, A, B.
     */
    private void addNewItem(final Track track) {
        Log.info(TAG, "New item handled: " + track);

        // Skips a track equal to the current head, so a repeated event adds no row.
        if (isDuplicateOfHead(track)) {
            Log.info(TAG, "This track name is already in the list as the most recent element");
            return;
        }

        // The last row is recycled as the new head of the list
        View topItem = itemContainer.getChildAt(itemContainer.getChildCount() - 1);
        // Needs at least one row; onEvent checks for this before calling.
        itemContainer.removeViewAt(itemContainer.getChildCount() - 1);

        topItem.findViewById(R.id.playlist_item_playing_icon).setVisibility(View.VISIBLE);

        FadeScrollingLabel titleLabel = topItem.findViewById(R.id.playlist_item_track_name);
        titleLabel.setText(track.getName(), false);
        titleLabel.setDuplicateParentStateEnabled(false);
        
        View buttons = topItem.findViewById(R.id.playlist_item_actions_layer);
        bindItemButtons(buttons, track, true);

        boolean selected = track.equals(selectedItem);

        buttons.setVisibility(selected ? View.VISIBLE : View.GONE);
        titleLabel.setScrollingEnabled(selected);

        topItem.setTag(track);

        topItem.setOnClickListener(itemClickListener);

        // The old head, now at index 0 after the removal, loses the playing icon and is rebound
        // with isFirst false. With a single row the container is empty at this point, so this is
        // skipped.
        if (itemContainer.getChildCount() > 0) {
            View viewToReset = itemContainer.getChildAt(0);
            viewToReset.findViewById(R.id.playlist_item_playing_icon).setVisibility(View.INVISIBLE);

            Track itemTrack = (Track) viewToReset.getTag();
            buttons = viewToReset.findViewById(R.id.playlist_item_actions_layer);
            bindItemButtons(buttons, itemTrack, false);
        }

        itemContainer.addView(topItem, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        refreshSelection();
    }

    private boolean isDuplicateOfHead(Track track) {
        if (itemContainer.getChildCount() == 0) {
            return false;
        }

        // Row 0 holds the head, which is the most recent track.
        Track targetTrack = (Track) itemContainer.getChildAt(0).getTag();

        return targetTrack.equals(track);
    }

    @Override
    public void onBackPressed() {
        // With nothing open, back leaves the screen; otherwise the first back only collapses the
        // open row.
        if (selectedItem == null) {
            super.onBackPressed();
            return;
        }

        selectedItem = null;
        clearSelection();
        refreshSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, where BaseActivity subscribes these ids.
        registerEvents(3, 8, 4);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_activity);

        itemContainer = findViewById(R.id.playlist_items_holder);
        itemsLayer = findViewById(R.id.playlist_items_layer);
        errorView = findViewById(R.id.playlist_error_retry_layer);

        // Set before the rows are built, which on recreation happens below.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before clearSelection hides the buttons. Tapping the open row collapses it,
                // and tapping any other row moves the selection there.
                boolean isSelected = v.findViewById(R.id.playlist_item_actions_layer).getVisibility() == View.VISIBLE;

                clearSelection();

                selectedItem = null;

                Track itemTrack = (Track) v.getTag();
                if (!isSelected) {
                    selectedItem = itemTrack;

                    View buttons = v.findViewById(R.id.playlist_item_actions_layer);
                    buttons.setVisibility(View.VISIBLE);
                    FadeScrollingLabel label = v.findViewById(R.id.playlist_item_track_name);
                    label.setScrollingEnabled(true);
                    ImageView arrow = v.findViewById(R.id.playlist_item_expand_collapse_icon);
                    arrow.setImageResource(R.drawable.ic_collapse);
                }

                refreshSelection();
            }
        };

        // A fresh start hides both layers until event 8 reports the loader state. A restored start
        // redraws from the loader that survived.
        if (savedInstanceState == null) {
            itemsLayer.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);

            if (playlist != null) {
                // Cancels a loader left by an earlier instance before it is replaced.
                playlist.cancel();
            }

            Log.info(TAG, "Requesting new playlist");

            playlist = new PlaylistLoader();
            playlist.fetch();
        } else {
            updateFromPlaylistState();
        }

        applyTint();

        findViewById(R.id.playlist_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the same loader, and only while the network is connected.
                if (!Network.isConnected()) {
                    StatusDisplay.show(AppFiles.getString(R.string.error_internet_unavailable));
                    return;
                }

                getPlaylist().fetch();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.info(TAG, "Activity paused");

        // Only a screen that is really closing cancels and drops the loader; a recreated screen
        // keeps it.
        if (isFinishing()) {
            Log.info(TAG, "Playlist invalidated");
            if (playlist != null) {
                playlist.cancel();
            }

            playlist = null;
        }
    }

    @Override
    public void onEvent(int id, Object... args) {
        switch (id) {
            case 3:
                Track track = (Track) args[0];
                // Ignores a null or empty track, and does nothing while the list has no rows yet,
                // as during loading or after an error.
                if (track != null && !track.isEmpty() && itemContainer.getChildCount() != 0) {
                    addNewItem(track);
                }
                break;
            case 4:
                applyTint();
                break;
            case 8:
                updateFromPlaylistState();
                break;
        }
    }
}
