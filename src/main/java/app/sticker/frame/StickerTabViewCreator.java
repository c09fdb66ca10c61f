/*
 * Builds the icon view for each sticker tab and picks its image by page position: the Default
 * page's drawable, the first preset's thumbnail, or the folder's first asset image from
 * StickerFrameFragment.stickerPaths. It relies on the fragment filling those fields before it
 * binds the tab layout.
 */
package app.sticker.frame;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.sticker.StickerFrameHost;
import app.camera.overlay.MaskPresets;

public class StickerTabViewCreator implements SmartTabLayout.TabProvider
{
	@NonNull
	public final LayoutInflater inflater;
	public final StickerFrameFragment host;

	public StickerTabViewCreator(StickerFrameFragment host, @NonNull LayoutInflater inflater)
	{
		this.host = host;
		this.inflater = inflater;
	}

	@Override
	public View createTabView(ViewGroup container, final int position, PagerAdapter adapter)
	{
		ImageView icon = (ImageView) this.inflater.inflate(R.layout.layout_tab_icon_header, container, false);

		// Position 0 uses the drawable only when a Default page was built, that is, when
		// defaultStickerRes is nonzero.
		if (position == 0 && this.host.defaultStickerRes != 0)
		{
			icon.setImageResource(this.host.defaultStickerRes);
		} else if (position == 1 && MaskPresets.presets != null && MaskPresets.presets.length > 0)
		{
			icon.setImageBitmap(MaskPresets.presets[0].getThumbnail(this.host.context));
		} else if (this.host.stickerPaths[position] != null) {
			String tabIconPath = "file:///android_asset/" + this.host.stickerPaths[position];
			RequestCreator request = Picasso.get().load(tabIconPath);
			// A height of 0 keeps the aspect ratio while scaling the width to 100 pixels.
			request.resize(100, 0);
			request.noFade();
			// Tagging with the activity lets all requests from this screen be paused or cancelled
			// as a group.
			request.tag(this.host.context);
			request.placeholder(R.drawable.ic_sticker_placeholder);
			request.into(icon, null);
		}

		// Clicks on the tab strip container open the sticker screen through the host, but only
		// when the activity implements StickerFrameHost.
		container.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				StickerFrameHost listener = host.listener;
				if (listener != null)
				{
					listener.openStickers();
				}
			}
		});
		return icon;
	}
}
