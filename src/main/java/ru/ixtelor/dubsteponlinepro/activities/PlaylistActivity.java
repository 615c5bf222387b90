package ru.ixtelor.dubsteponlinepro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import ru.ixtelor.dubsteponlinepro.R;
import ru.ixtelor.dubsteponlinepro.controls.FadeScrollingLabel;
import ru.ixtelor.dubsteponlinepro.data.AppSettings;
import ru.ixtelor.dubsteponlinepro.data.Playlist;
import ru.ixtelor.dubsteponlinepro.dialogs.ProgressDialog;
import ru.ixtelor.dubsteponlinepro.dialogs.TrackSearchDialog;
import ru.ixtelor.dubsteponlinepro.utils.ColorUtils;
import ru.ixtelor.dubsteponlinepro.utils.Network;
import ru.ixtelor.dubsteponlinepro.utils.ToastUtils;

import unnamed.Logger;
import unnamed.Track;
import unnamed.Tracks;

/**
 * Shows recent tracks. Row 0 is the current track and the playlist's tracks follow it. Tapping a
 * row expands its button panel, and only one row can be selected at a time.
 */
public class PlaylistActivity extends BaseActivity {

    private static final String TAG2 = "PlaylistActivity";
    
    /**
     * Static so it survives activity recreation. It is released only when the activity finishes,
     * or when a fresh onCreate with no saved state replaces it.
     */
    private static Playlist playlist;

    private LinearLayout itemContainer;
    private View loadingView, errorView;
    private View.OnClickListener itemClickListener;
    private Track selectedItem;

    public static Playlist getPlaylist() {
        return playlist;
    }

    public static void open(BaseActivity activity) {
        activity.startActivity(new Intent(activity, PlaylistActivity.class));
    }

    /**
     * With a selection, every other row's label is dimmed to 0.5 alpha. With none, all labels are
     * at 1.0.
     */
    private void refreshSelection() {
        int count = itemContainer.getChildCount();
        boolean hasSelection = selectedItem != null;
        for (int i = 0; i < count; i++) {
            View child = itemContainer.getChildAt(i);
            FadeScrollingLabel label = child.findViewById(R.id.lblItemText);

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
     * isFirst is true only for row 0 and is passed on to copyName.
     */
    private void bindItemButtons(final View buttons, final Track track, final boolean isFirst) {
        buttons.findViewById(R.id.btnFavoriteItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracks.addToFavorites(track);
            }
        });
        buttons.findViewById(R.id.btnSearchItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackSearchDialog.show(PlaylistActivity.this, track.getName());
            }
        });
        buttons.findViewById(R.id.btnCopyItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracks.copyName(PlaylistActivity.this, track, isFirst);
            }
        });
    }

    private void applyDecorationFlags() {
        int color = AppSettings.getThemeColor();
        ColorUtils.applyTint(findViewById(2131230788), color);
    }

    private void clearSelection() {
        int count = itemContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = itemContainer.getChildAt(i);

            View buttons = child.findViewById(R.id.itemButtonPanel);
            buttons.setVisibility(View.GONE);
            FadeScrollingLabel label = child.findViewById(R.id.lblItemText);
            label.setScrollingEnabled(false);

            ImageView arrow = child.findViewById(R.id.imgArrow);
            arrow.setImageResource(R.drawable.ic_triangle_right);
        }
    }

    private void clearItems() {
        itemContainer.removeAllViews();
    }

    /**
     * Does nothing once a finishing activity has released and cleared the playlist.
     */
    private void updateFromPlaylistState() {
        if (playlist == null) {
            return;
        }

        Playlist.LoadState state = playlist.getState();
        switch (state) {
            case IN_PROGRESS:
                // Keeps the progress dialog from being shown over an activity that is closing.
                if (isFinishing()) {
                    break;
                }
                ProgressDialog.show(this);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            case READY:
                ProgressDialog.dismissDelayed(this);
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);

                populateItems(playlist.getCurrentTrack(), playlist.getTrackList());
                break;
            case ERROR:
                ProgressDialog.dismissDelayed(this);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);

                itemContainer.removeAllViews();
                clearItems();
                break;
            default:
                break;
        }
    }

    /**
     * Inserts currentTrack at the front of the given list. For example, 5 tracks give 6 rows, and
     * only row 0 gets the divider and isFirst = true.
     */
    private void populateItems(final Track currentTrack, List<Track> tracks) {
        tracks.add(0, currentTrack);

        Logger.info(TAG2, "New items handled: " + tracks.size());

        itemContainer.removeAllViews();

        boolean topAdded = false;

        for (final Track name : tracks) {
            View item = View.inflate(this, R.layout.item_track, null);
            if (!topAdded) {
                item.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }

            FadeScrollingLabel titleLabel = item.findViewById(R.id.lblItemText);
            titleLabel.setText(name.getName(), false);
            titleLabel.setDuplicateParentStateEnabled(false);

            View buttons = item.findViewById(R.id.itemButtonPanel);

            bindItemButtons(buttons, name, !topAdded);

            boolean selected = name.equals(selectedItem);

            buttons.setVisibility(selected ? View.VISIBLE : View.GONE);
            titleLabel.setScrollingEnabled(selected);

            item.setTag(name);

            item.setOnClickListener(itemClickListener);

            itemContainer.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (!topAdded) {
                topAdded = true;
            }
        }

        applyDecorationFlags();

        refreshSelection();
    }

    /**
     * Keeps the row count fixed: the last (oldest) row is removed and reused as the new head, so 6
     * rows stay 6. Needs at least one row, which onEvent checks.
     */
    private void addNewItem(final Track track) {
        Logger.info(TAG2, "New item handled: " + track);

        // A repeat of the track already at the head adds nothing.
        if (isDuplicateOfHead(track)) {
            Logger.info(TAG2, "This track name is already in the list as the most recent element");
            return;
        }

        // The last row is recycled as the new head of the list
        View topItem = itemContainer.getChildAt(itemContainer.getChildCount() - 1);
        itemContainer.removeViewAt(itemContainer.getChildCount() - 1);

        topItem.findViewById(R.id.divider).setVisibility(View.VISIBLE);

        FadeScrollingLabel titleLabel = topItem.findViewById(R.id.lblItemText);
        titleLabel.setText(track.getName(), false);
        titleLabel.setDuplicateParentStateEnabled(false);
        
        View buttons = topItem.findViewById(R.id.itemButtonPanel);
        bindItemButtons(buttons, track, true);

        boolean selected = track.equals(selectedItem);

        buttons.setVisibility(selected ? View.VISIBLE : View.GONE);
        titleLabel.setScrollingEnabled(selected);

        topItem.setTag(track);

        topItem.setOnClickListener(itemClickListener);

        // The former head becomes row 1, so its divider is hidden and its buttons are rebound with
        // isFirst false. With only one row, that row was the one recycled, so there is nothing to
        // reset.
        if (itemContainer.getChildCount() > 0) {
            View viewToReset = itemContainer.getChildAt(0);
            viewToReset.findViewById(R.id.divider).setVisibility(View.INVISIBLE);

            Track itemTrack = (Track) viewToReset.getTag();
            buttons = viewToReset.findViewById(R.id.itemButtonPanel);
            bindItemButtons(buttons, itemTrack, false);
        }

        itemContainer.addView(topItem, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        refreshSelection();
    }

    private boolean isDuplicateOfHead(Track track) {
        if (itemContainer.getChildCount() == 0) {
            return false;
        }

        Track targetTrack = (Track) itemContainer.getChildAt(0).getTag();

        return targetTrack.equals(track);
    }

    /**
     * The first back press only clears the selection. A second press with nothing selected leaves
     * the screen.
     */
    @Override
    public void onBackPressed() {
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
        // Set before super.onCreate, which registers the listener. Id 3 adds a new track, 8
        // redraws from playlist state, and 4 retints.
        setEventIds(3, 8, 4);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);

        itemContainer = findViewById(R.id.itemTable);
        loadingView = findViewById(R.id.progressPanel);
        errorView = findViewById(R.id.errorPanel);

        // A fresh start drops any old playlist and loads a new one. On recreation the static
        // playlist is reused and the screen is redrawn from its current state.
        if (savedInstanceState == null) {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);

            if (playlist != null) {
                playlist.release();
            }

            Logger.info(TAG2, "Requesting new playlist");

            playlist = new Playlist();
            playlist.load();
        } else {
            updateFromPlaylistState();
        }

        applyDecorationFlags();

        findViewById(R.id.panelTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Network.isConnected()) {
                    ToastUtils.show(R.string.no_network_for_tracks_list, false);
                    return;
                }

                getPlaylist().load();
            }
        });

        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an expanded row collapses it. Tapping another row moves the selection
                // there.
                boolean isSelected = v.findViewById(R.id.itemButtonPanel).getVisibility() == View.VISIBLE;

                clearSelection();

                selectedItem = null;

                Track itemTrack = (Track) v.getTag();
                if (!isSelected) {
                    selectedItem = itemTrack;

                    View buttons = v.findViewById(R.id.itemButtonPanel);
                    buttons.setVisibility(View.VISIBLE);
                    FadeScrollingLabel label = v.findViewById(R.id.lblItemText);
                    label.setScrollingEnabled(true);
                    ImageView arrow = v.findViewById(R.id.imgArrow);
                    arrow.setImageResource(R.drawable.ic_triangle_down);
                }

                refreshSelection();
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.info(TAG2, "Activity paused");

        // Released only when leaving for good. A pause or a recreation keeps the playlist for the
        // next instance.
        if (isFinishing()) {
            Playlist pl = playlist;
            Logger.info(TAG2, "Playlist invalidated");
            if (pl != null) {
                pl.release();
            }

            playlist = null;
        }
    }

    @Override
    public void onEvent(int id, Object... args) {
        switch (id) {
            case 3:
                Track track = (Track) args[0];
                // Skips null or ignored tracks, and skips the empty container that addNewItem
                // cannot recycle from.
                if (track != null && !track.isIgnored() && itemContainer.getChildCount() != 0) {
                    addNewItem(track);
                }
                break;
            case 4:
                applyDecorationFlags();
                break;
            case 8:
                updateFromPlaylistState();
                break;
        }
    }
}
