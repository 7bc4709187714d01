/*
 * Removes dialog 3 on Audio252290 and reports the failed track-info lookup with the
 * unable_to_get_track_info string in a long toast.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

// Referenced classes of package com.SeldaTor.lagupersijaterbarudanterlengkap2018:
//			Audio252290, R

final class Audio252290InfoErrorRunnable
	implements Runnable
{

	Audio252290InfoErrorRunnable(Audio252290 activity)
	{
		outer = activity;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audio252290 outer;
}
