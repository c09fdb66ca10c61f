/*
 * Shows one page of stickers as a grid. onCreateView reads its arguments and fills stickerList
 * from one source, checked in this order: an image directory on disk, a list of drawable ids, the
 * mask presets, and otherwise an asset folder under "resource". The list then feeds a
 * StickerGridAdapter. The adapter's clicks go to the same StickerGalleryListener that receives any
 * preselected item.
 */
package app.sticker.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.databinding.PagerBinding;
import app.adapter.StickerGridAdapter;
import app.util.ImageExtensions;
import app.model.StickerItem;
import app.sticker.StickerGalleryListener;
import app.camera.overlay.MaskPresets;

public class StickerGalleryFragment extends Fragment
{
	public PagerBinding binding;
	public StickerGridAdapter adapter;
	public List<StickerItem> stickerList;
	/**
	 * Null when the activity does not implement StickerGalleryListener; in that case neither the
	 * preselection nor the grid adapter can report a choice.
	 */
	public StickerGalleryListener listener;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		try
		{
			listener = (StickerGalleryListener) context;
		} catch (ClassCastException e)
		{
			// The host activity does not listen for sticker selection.
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		final Bundle bundle = this.getArguments();
		if (bundle != null) bundle.getInt("id", -1);
		// The binding lives as long as the fragment instance, so showing this page again reuses
		// the built view, list and adapter instead of reloading them.
		if (binding == null)
		{
			binding = PagerBinding.inflate(inflater, container, false);
			stickerList = new ArrayList<>();
			if (bundle != null)
			{
				String path = bundle.getString("path", null);
				ArrayList<Integer> drawableStickers = bundle.getIntegerArrayList("sticker_drawable");
				boolean stickerSprite = bundle.getBoolean("sticker_sprite",false);
				// An empty path counts as absent and falls through to the next source.
				if (path != null && !path.equals(""))
				{
					loadStickersFromDirectory(path, bundle.getString("title"));
				} else if (drawableStickers != null)
				{
					for (Integer resId : drawableStickers)
					{
						StickerItem item = new StickerItem(resId);
						stickerList.add(item);
					}
				}else if(stickerSprite){
					// Sprite items copy eye positions, grid size, depth and sampling mode from
					// each preset, and are marked with type 3.
					for (MaskPresets.PresetMask preset : MaskPresets.presets)
					{
						StickerItem item = new StickerItem(-1);
						item.leftEyeX = preset.leftEyeX;
						item.rightEyeX = preset.rightEyeX;
						item.eyeY = preset.eyeY;
						item.cols = preset.cols;
						item.rows = preset.rows;
						item.depth = preset.depth;
						item.id = preset.id;
						item.resId = preset.resId;
						item.iconResId = preset.resId;
						item.sampleMode = preset.sampleMode;
						item.type = 3;
						stickerList.add(item);
					}
				}
				else
				{
					String sticker_list = bundle.getString("sticker_list");
					String[] files;
					try
					{
						files = getActivity().getAssets().list("resource/" + sticker_list);
						for (String f : files)
						{
							StickerItem item = new StickerItem(-1, "resource/" + sticker_list + "/" + f);
							stickerList.add(item);
						}
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					// Since -1 means "no color", opaque white, whose int value is also -1, can
					// never be applied.
					int color = bundle.getInt("bg_color", -1);
					if (color != -1)
					{
						binding.getRoot().setBackgroundColor(color);
					}
				}

				// A missing or out-of-range position is ignored; a valid one is reported before
				// the adapter exists.
				int click_item = bundle.getInt("click_item", -1);
				if (stickerList != null && click_item < stickerList.size() && click_item >= 0)
				{
					StickerItem selectedItem = stickerList.get(click_item);
					if (listener != null)
						listener.onStickerSelected(selectedItem, click_item);
				}
			}
			adapter = new StickerGridAdapter(stickerList, getActivity());
			adapter.listener = listener;
			binding.recycler.setHasFixedSize(true);
			// Column count is screen width divided by item size, truncated; for example, a 1080 px
			// screen with 120 px items gives 9 columns.
			GridLayoutManager layout = new GridLayoutManager(getActivity(), (int) (getActivity().getResources().getDisplayMetrics().widthPixels / getResources().getDimension(R.dimen.sticker_gllery_grid_item_image_size)));
			binding.recycler.setLayoutManager(layout);
			binding.recycler.setAdapter(adapter);
		}


		return binding.getRoot();
	}

	/**
	 * Replaces stickerList with the image files in the directory at path, sorted in File's natural
	 * order and labelled with galleryName; a missing directory or an empty listing leaves the list
	 * empty.
	 */
	public void loadStickersFromDirectory(String path, String galleryName)
	{
		stickerList = new ArrayList<>();
		File imageDir = new File(path);
		if (imageDir.isDirectory())
		{
			File[] images = imageDir.listFiles();
			if (images != null && images.length > 0)
			{
				Arrays.sort(images);

				for (int i = 0; i < images.length; i++)
				{
					String imageName = images[i].getName();
					boolean isImageFile = false;
					for (int j = 0; j < ImageExtensions.extensions.length; j++)
					{
						// Only the file name is lowercased, so the match ignores case only for
						// extensions listed in lowercase.
						if (imageName.toLowerCase().endsWith(ImageExtensions.extensions[j]))
						{
							isImageFile = true;
							break;
						}
					}
					if (isImageFile)
					{
						stickerList.add(new StickerItem(images[i].getAbsolutePath(), "", galleryName, ""));
					}
				}
			}
		}
	}
}
