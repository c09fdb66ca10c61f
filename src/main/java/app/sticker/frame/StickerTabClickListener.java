/*
 * Receives tab clicks from the sticker frame's tab strip and does nothing with them; the stored
 * fragment is never read.
 */
package app.sticker.frame;

import androidx.annotation.NonNull;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class StickerTabClickListener implements SmartTabLayout.OnTabClickListener
{
	public final StickerFrameFragment fragment;

	public StickerTabClickListener(@NonNull StickerFrameFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onTabClicked(int position)
	{
		// Tab clicks need no extra handling here.
	}
}
