/*
 * Fetches the current track and recent history of tracks over HTTP, parses them into a playlist
 * and shows them in a dialog, where each track has a button that copies its name to the clipboard.
 * The constructor builds and shows the dialog, subscribes to signal code 3 to fetch again, and
 * starts the first request. Each result is posted to the content view's queue and rendered by
 * handleInfoReceived. The subscription is removed when the dialog is dismissed.
 */
package ru.ixtelor.dubsteponline.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ru.ixtelor.dubsteponline.R;
import ru.ixtelor.dubsteponline.tools.HttpDownloader;
import ru.ixtelor.dubsteponline.tools.ParserO;
import ru.ixtelor.dubsteponline.tools.Signals;
import ru.ixtelor.dubsteponline.tools.SongNameTool;

public class PlaylistDialog {

	private Dialog mDialog;
	
	private View mContent;
	
	private TextView mWaitLabel, mNowPlaying;
	
	private ViewGroup mTracks;

	/**
	 * Set when a request starts and cleared only in handleInfoReceived, so a signal that arrives
	 * while a fetch is pending is dropped, not queued.
	 */
	private boolean mRequestInProcess;
	
	public PlaylistDialog(Context context) {

		Dialog dialog = new Dialog(context, R.style.MyDialog);
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.drawable.img_dialog_shadow);
		window.setWindowAnimations(R.style.DialogAnimation);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		View content = View.inflate(context, R.layout.playlist_dialog, null);
		
		dialog.setContentView(content);
		
		// A dim amount of 0.1 darkens the screen behind the dialog only slightly.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.1f;
		dialog.getWindow().setAttributes(lp);
		
		mContent = content.findViewById(R.id.content);
		mWaitLabel = (TextView) content.findViewById(R.id.wait_label);
		mNowPlaying = (TextView) content.findViewById(R.id.track_name);
		mTracks = (ViewGroup) content.findViewById(R.id.tracks_container);
		
		mDialog = dialog;
		
		// The dialog object is the subscription key, so the same object is passed to removeCatcher
		// on dismiss.
		Signals.addCatcher(mDialog, new Signals.Catcher() {

			@Override
			public void onEvent(int code, Object... args) {

				// по сигналу 3 запросить данные заново
				if (code == 3) 
					performInfoRequest();
			}
		});
		
		// удалить подписку
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {

				Signals.removeCatcher(mDialog);
			}
		});
		
		// показать диалог
		mDialog.show();
		
		// запросить данные
		performInfoRequest();
	}

	private void performInfoRequest() {

		if (!mRequestInProcess) {
			
			mRequestInProcess = true;
			
			HttpDownloader.getPage("http://noisefm.ru/track.php", new HttpDownloader.OnResultListener() {

				@Override
				public void onResult(final String text) {

					// Posting to mContent runs the handling on the UI thread, where the views may
					// be changed, whichever thread calls onResult.
					mContent.post(new Runnable() {
						
						@Override
						public void run() {

							handleInfoReceived(text);
						}
					});
				}
			});
		}
	}

	private void handleInfoReceived(String info) {

		// The flag is cleared before parsing, so a failed parse still lets the next signal retry.
		mRequestInProcess = false;
		
		final ParserO.Playlist song_list = SongNameTool.getPlaylistList(info); 
		
		// On a null playlist the rows already shown stay in place and only the wait label text
		// changes.
		if (song_list != null) {
			
			// Old rows are removed first so a repeated fetch replaces the list instead of
			// appending to it.
			mTracks.removeAllViews();
			
			// текущий
			mNowPlaying.setText(song_list.mNowPlaying);
			
			// копировать текущий
			ImageButton btn_title_track_copy = (ImageButton) mContent.findViewById(R.id.btn_copy); 
			// The listener is replaced on every result and captures this song_list, so it copies
			// the newest now-playing name.
			btn_title_track_copy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(song_list.mNowPlaying);
					Toast.makeText(v.getContext(), R.string.name_copied, Toast.LENGTH_SHORT).show();
				}
			});
			
			// все возможные
			String[] history = song_list.mHistory;
			int length = history.length;

			for (int i = 0; i < length; i++) {

				// Each row's listener captures its own final copy of the name.
				final String track_name = history[i];

				// создать
				View item_view = View.inflate(mContent.getContext(), R.layout.playlist_item, null);
				final TextView track_name_label = (TextView) item_view.findViewById(R.id.track_name);
				ImageButton btn_item_copy = (ImageButton) item_view.findViewById(R.id.btn_copy);
				
				// убрать разделитель с последнего
				if (i == length - 1) {
					
					// Only the last row loses its divider: for three tracks that is index 2. An
					// empty history adds no rows at all.
					View divider = item_view.findViewById(R.id.divider);
					((ViewGroup)item_view).removeView(divider);
				}
				
				// слушатель на копирование в этом виде
				btn_item_copy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(track_name);
						Toast.makeText(v.getContext(), R.string.name_copied, Toast.LENGTH_SHORT).show();
					}
				});
				
				// установить
				track_name_label.setText(track_name);
				
				// добавить на экран
				mTracks.addView(item_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			
			// убрать "подождите"
			mWaitLabel.setVisibility(View.GONE);
			
			// показать список
			mContent.setVisibility(View.VISIBLE);
		}
		
		else
			mWaitLabel.setText("Error occured");
	}
}
