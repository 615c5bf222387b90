/*
 * Shows a toast by posting the Toast call as a Runnable through Resources.post, with _long
 * choosing LENGTH_LONG over LENGTH_SHORT.
 */
package ru.ixtelor.dubsteponline.tools;

import android.widget.Toast;

import ru.ixtelor.dubsteponline.DubstepOnline;
import ru.ixtelor.dubsteponline.Resources;

public class ToastHelper
{
	public static void show(final String text, final boolean _long)
	{
		Resources.post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(DubstepOnline.context, text, _long ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}
}
