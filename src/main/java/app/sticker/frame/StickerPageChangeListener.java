package app.sticker.frame;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Objects;

import app.model.StickerItem;

public class StickerPageChangeListener implements ViewPager.OnPageChangeListener
{
	public final StickerFrameFragment fragment;

	public StickerPageChangeListener(@NonNull StickerFrameFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onPageScrolled(int i, float v, int i1)
	{

	}

	@Override
	public void onPageSelected(int i)
	{
		// A pending page gets its sticker list set to its stored item once, when it is first shown.
		if(this.fragment.defaultStickerIds.contains(i)){
			// The Object cast selects remove(Object), so the value i is removed rather than the
			// element at index i.
			this.fragment.defaultStickerIds.remove((Object)Integer.valueOf(i));
			// getPage returns null for a page not yet created. The position is dropped from the
			// pending list either way.
			StickerGalleryFragment fr = (StickerGalleryFragment) this.fragment.pagerAdapter.getPage(i);
			if (fr != null)
			{
				Objects.requireNonNull(this.fragment.stickerItems.get(i));
				// One list instance is given to both the fragment and its adapter so they stay in
				// step.
				ArrayList<StickerItem> stickers = new ArrayList<>();
				stickers.add(this.fragment.stickerItems.get(i));
				fr.stickerList = stickers;
				fr.adapter.stickers = stickers;
				fr.adapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onPageScrollStateChanged(int i)
	{

	}
}
