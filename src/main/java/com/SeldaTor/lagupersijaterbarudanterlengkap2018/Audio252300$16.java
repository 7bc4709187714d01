/*
 * Dialog listener bound to an Audio252300 owner and an AudioItem. A chosen Shoutcast entry is
 * passed with both to Audio252300.applyTrackMetadata, and text confirmed with the neutral or
 * positive button is stored in owner.inputText.
 */
package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.content.DialogInterface;

final class Audio252300$16 implements Dialogs.DialogListener
{

	final Audio252300 owner;
	final AudioItem item;

	Audio252300$16(Audio252300 owner, AudioItem item)
	{

		this.owner = owner;
		this.item = item;

		return;

	}

	/******************************************************************************************************************/
	// DialogListener Methods
	/******************************************************************************************************************/

	@Override
	public final void onShoutcastSelected(ShoutcastInfo selectedShoutcast)
	{

		Audio252300.applyTrackMetadata(owner, item, selectedShoutcast);

		return;

	}

	@Override
	public final void onInput(String inputValue, int whichButton)
	{

		// Any other button, such as negative, leaves inputText unchanged.
		switch(whichButton)
		{

			case DialogInterface.BUTTON_NEUTRAL :
			case DialogInterface.BUTTON_POSITIVE :

				owner.inputText = inputValue;

				break;

		}

		return;

	}

}
