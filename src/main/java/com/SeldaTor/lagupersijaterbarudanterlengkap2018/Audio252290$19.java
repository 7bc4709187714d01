package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.widget.Toast;

// Referenced classes of package com.SeldaTor.lagupersijaterbarudanterlengkap2018:
//			Audio252290, R

final class Audio252290$19
	implements Runnable
{

	Audio252290$19(Audio252290 audio252290)
	{
		outer = audio252290;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		// Toast duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}

	final Audio252290 outer;
}
