/*
 * Looks up the main screen's views once and keeps them in final fields. The inflate methods build
 * the layout and pass its root to bind, which casts it and runs the constructor. The constructor
 * finds each view by id through find, which throws when a view is absent, so a binding either
 * holds every view or is never made. The side menu's items are searched for only inside the
 * left_drawer view, not in the whole tree.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.ixtelor.dubsteponline.controls.ArtBackgroundView;
import ru.ixtelor.dubsteponline.controls.ArtSwitcher;
import ru.ixtelor.dubsteponline.controls.FadeScrollingLabel;
import ru.ixtelor.dubsteponline.controls.FingerMenu;
import ru.ixtelor.dubsteponline.controls.FitSystemWindowsLayout;
import ru.ixtelor.dubsteponline.controls.NoisyDrawerLayout;
import ru.ixtelor.dubsteponline.controls.PanelButton;
import ru.ixtelor.dubsteponline.controls.PlayStopButton;
import ru.ixtelor.dubsteponline.controls.visuals.VisualsSwitchContainer;

/**
 * The views of layout main_activity. The root is the drawer layout, so root and drawer are the
 * same view; drawerMenu holds the items of the side menu included in it.
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    public final NoisyDrawerLayout root;

    @NonNull
    public final NoisyDrawerLayout drawer;

    @NonNull
    public final FitSystemWindowsLayout insetsContainer;

    @NonNull
    public final FadeScrollingLabel titleView;

    @NonNull
    public final PlayStopButton playButton;

    @NonNull
    public final PanelButton likeButton;

    @NonNull
    public final PanelButton dislikeButton;

    @NonNull
    public final PanelButton playlistButton;

    @NonNull
    public final PanelButton sleepTimerButton;

    @NonNull
    public final TextView sleepTimerLabel;

    @NonNull
    public final FingerMenu fingerMenu;

    @NonNull
    public final VisualsSwitchContainer lifecycleAwareView;

    @NonNull
    public final ImageView background;

    @NonNull
    public final ArtBackgroundView secondaryArt;

    @NonNull
    public final ArtSwitcher primaryArt;

    @NonNull
    public final SideMenuBinding drawerMenu;

    /**
     * The items of layout side_menu.
     */
    public static final class SideMenuBinding {
        @NonNull
        public final View settingsItem;

        @NonNull
        public final View aboutItem;

        @NonNull
        public final View exitItem;

        @NonNull
        public final View vkItem;

        @NonNull
        public final View telegramItem;

        @NonNull
        public final View youtubeItem;

        /**
         * Searches below menu only, so these ids must lie inside the view passed in; any item that
         * is missing makes find throw with that item's resource name.
         */
        SideMenuBinding(@NonNull View menu) {
            settingsItem = find(menu, R.id.main_menu_settings);
            aboutItem = find(menu, R.id.main_menu_about);
            exitItem = find(menu, R.id.main_menu_exit);
            vkItem = find(menu, R.id.menu_social_button_vk);
            telegramItem = find(menu, R.id.menu_social_button_tg);
            youtubeItem = find(menu, R.id.menu_social_button_yt);
        }
    }

    /**
     * Every lookup may throw, so a layout lacking any of these ids fails here instead of when the
     * view is first used. The field's type fixes the type find returns, so a view of another class
     * throws ClassCastException at its assignment.
     */
    public ActivityMainBinding(@NonNull NoisyDrawerLayout rootView) {
        this.root = rootView;
        this.drawer = rootView;
        this.insetsContainer = find(rootView, R.id.main_activity_insets_fitter);
        this.titleView = find(rootView, R.id.status_text_label);
        this.playButton = find(rootView, R.id.btn_playstop);
        this.likeButton = find(rootView, R.id.thumbs_up_btn);
        this.dislikeButton = find(rootView, R.id.thumbs_down_btn);
        this.playlistButton = find(rootView, R.id.playlist_btn);
        this.sleepTimerButton = find(rootView, R.id.timer_btn);
        this.sleepTimerLabel = find(rootView, R.id.sleep_timer_label);
        this.fingerMenu = find(rootView, R.id.finger_menu_overlay);
        this.lifecycleAwareView = find(rootView, R.id.visuals_container);
        this.background = find(rootView, R.id.app_background);
        this.secondaryArt = find(rootView, R.id.art_background);
        this.primaryArt = find(rootView, R.id.art_switcher);
        // The left_drawer view must itself be found before its items can be looked up, and it is
        // handed to SideMenuBinding rather than kept.
        this.drawerMenu = new SideMenuBinding(find(rootView, R.id.left_drawer));
    }

    @Override
    @NonNull
    public NoisyDrawerLayout getRoot() {
        return root;
    }

    /**
     * Fails fast, naming the resource, instead of building a binding with a null view.
     */
    @NonNull
    private static <T extends View> T find(@NonNull View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            // The id is turned into its resource name only on failure, so lookups that succeed
            // never pay for it.
            String resourceName = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return view;
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // The layout root must be the drawer layout, otherwise this throws ClassCastException.
        return new ActivityMainBinding((NoisyDrawerLayout) rootView);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and is not attached
        // anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so that the root's layout params come from it. attachToRoot stays
        // false so that inflate returns the layout's own root rather than the parent, which is
        // what bind must cast. When attachToParent is true, parent must not be null.
        View root = inflater.inflate(R.layout.main_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The root is bound only after any attaching, so a failed lookup leaves the root already
        // added to the parent.
        return bind(root);
    }
}
