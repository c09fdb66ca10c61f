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
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// A pending page gets its sticker list set to its stored item once, when it is first shown.
		if(this.fragment.defaultStickerIds.contains(position)){
			// The Object cast selects remove(Object), so the value position is removed rather than
			// the element at index position.
			this.fragment.defaultStickerIds.remove((Object)Integer.valueOf(position));
			// getPage returns null for a page not yet created. The position is dropped from the
			// pending list either way.
			StickerGalleryFragment page = (StickerGalleryFragment) this.fragment.pagerAdapter.getPage(position);
			if (page != null)
			{
				Objects.requireNonNull(this.fragment.stickerItems.get(position));
				// One list instance is given to both the fragment and its adapter so they stay in
				// step.
				ArrayList<StickerItem> stickers = new ArrayList<>();
				stickers.add(this.fragment.stickerItems.get(position));
				page.stickerList = stickers;
				page.adapter.stickers = stickers;
				page.adapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}
}
