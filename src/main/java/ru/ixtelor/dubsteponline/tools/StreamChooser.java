/*
 * Builds the stream-quality picker dialog and keeps an image button showing the selected stream.
 * Three items from the stream_chooser layout are tagged with stream numbers 0, 1 and 2. Tapping
 * one saves that number through StreamProvider, checks its radio button, closes the dialog and
 * updates the button. updateStreamChooser applies the same number-to-image mapping from the saved
 * choice without any dialog.
 */
package ru.ixtelor.dubsteponline.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;

import ru.ixtelor.dubsteponline.R;

public class StreamChooser 
{
	public static final Dialog buildDialog(final Context context, final ImageButton btn_for_update)
	{
	        final View layout = View.inflate(context, R.layout.stream_chooser, null);
	        final Dialog dialog = new Dialog(context, R.style.MyDialog);
	        
	        View.OnClickListener selection_listener = new View.OnClickListener()
	        {
				@Override
				public void onClick(View v) {	
					// The tag set below is an Integer and is unboxed here. The radio button is
					// looked up inside the tapped item, so each item layout must hold its own
					// station_switch_indicator.
					int new_station = (Integer) v.getTag();
					StreamProvider.saveSelectedStream(new_station);
					((RadioButton) v.findViewById(
							R.id.station_switch_indicator)).setChecked(true);
					dialog.dismiss();
					// 0 gives the mq image, 2 the hq image, and 1 or any other value the lq image;
					// this mapping must stay in step with updateStreamChooser.
					switch (new_station){
					case 0:
						btn_for_update.setImageResource(R.drawable.img_stream_mq_button);
						break;
					case 2:
						btn_for_update.setImageResource(R.drawable.img_stream_hq_button);	
						break;
						default:
							btn_for_update.setImageResource(R.drawable.img_stream_lq_button);
							break;
					}
				}
	        };
	        
	        View station_1_item = layout.findViewById(R.id.station_item_1);
			station_1_item.setTag(0); // station number here
			station_1_item.setOnClickListener(selection_listener);
			
			View station_2_item = layout.findViewById(R.id.station_item_2);
			station_2_item.setTag(1); // station number here
			station_2_item.setOnClickListener(selection_listener);
			
			View station_3_item = layout.findViewById(R.id.station_item_3);
			station_3_item.setTag(2); // station number here
			station_3_item.setOnClickListener(selection_listener);
			
			int current_station = StreamProvider.getSelectedStream();
			// Preselects the radio button of the saved stream; a value outside 0 to 2 leaves none
			// checked.
			switch (current_station)
			{
				case 0: {
			        ((RadioButton) station_1_item.findViewById(
							R.id.station_switch_indicator)).setChecked(true);
					break;
				}
				case 1: {
					((RadioButton) station_2_item.findViewById(
							R.id.station_switch_indicator)).setChecked(true);
					break;
				}
				case 2: {
					((RadioButton) station_3_item.findViewById(
							R.id.station_switch_indicator)).setChecked(true);
					break;
				}
			}
	    
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.img_dialog_shadow);
			dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
			
	        dialog.setContentView(layout);
	        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	        // A dim amount of 0.1 darkens the screen behind the dialog only slightly; the
	        // attributes are read after setContentView and written back.
	        lp.dimAmount=0.1f;
	        dialog.getWindow().setAttributes(lp);
	       
	        return dialog;
	}
	
	public static void updateStreamChooser(ImageButton btn_for_update){
		int stream = StreamProvider.getSelectedStream(); // get current stream from StreamProvider
		switch (stream){
		case 0:
			btn_for_update.setImageResource(R.drawable.img_stream_mq_button);
			break;
		case 2:
			btn_for_update.setImageResource(R.drawable.img_stream_hq_button);	
			break;
			default:
				btn_for_update.setImageResource(R.drawable.img_stream_lq_button);
				break;
		}
	}
}
