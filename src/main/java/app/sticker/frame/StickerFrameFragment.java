/*
 * Builds a tabbed sticker picker. onCreateView makes one StickerGalleryFragment page per sticker
 * source, gives them to a pager adapter, and has a SmartTabLayout draw each tab icon through
 * StickerTabViewCreator. An optional "Default" page comes from the extra masks flagged
 * positionSet. An optional "Selfie" page comes from the mask presets, and then there is one page
 * per folder under the assets directory "resource". The tab creator and listener classes read the
 * fields filled here (defaultStickerRes, stickerPaths, pagerAdapter, listener, context), so these
 * must be set before the tab layout is bound to the pager.
 */
package app.sticker.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import app.camera.masks.ExtraMaskSet;
import app.model.StickerItem;
import app.sticker.StickerFrameHost;
import app.camera.overlay.MaskPresets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerFrameFragment extends Fragment
{
	/**
	 * The hosting activity, captured in onCreate; the tab icon creator uses it to make preset
	 * thumbnails and to tag image requests.
	 */
	public FragmentActivity context;
	public FragmentPagerItemAdapter pagerAdapter;
	public SmartTabLayout tabLayout;
	public ViewPager viewPager;
	/**
	 * Page index to open on start; stays -1 unless the "selectedSticker" argument names a listed
	 * asset folder.
	 */
	public int selectedIndex = -1;
	public ImageView expandButton;
	public String[] stickerFolders;
	/**
	 * Tab icon asset path per page position; the first loadedCount slots stay null because those
	 * pages get their icons from other sources.
	 */
	public String[] stickerPaths;
	/**
	 * Next page id; each page added to the pager takes the current value and then increments it,
	 * so ids follow page positions.
	 */
	public int idCounter = 0;
	/**
	 * First resource id of the Default page, used as its tab icon; 0 means no Default page was
	 * built.
	 */
	public int defaultStickerRes = 0;
	/**
	 * Positions whose pages StickerPageChangeListener refills from the matching entry of
	 * stickerItems the first time they are selected.
	 */
	public List<Integer> defaultStickerIds;
	public List<StickerItem> stickerItems;
	public int selectedStickerPos;

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		try
		{
			// Left null when the activity is not a StickerFrameHost, so every use of listener
			// checks for null first.
			listener = (StickerFrameHost) context;
		} catch (ClassCastException e)
		{
			// The host activity does not handle sticker frame events.
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_sticker_frame, container, false);
		tabLayout = (SmartTabLayout) view.findViewById(R.id.stl_fragment_sticker_frame);
		viewPager = (ViewPager) view.findViewById(R.id.vpg_fragment_sticker_frame);
		expandButton = (ImageView) view.findViewById(R.id.imv_sticker_frame_expand);


		view.findViewById(R.id.rlt_fragment_sticker_shop).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StickerFrameHost host = StickerFrameFragment.this.listener;
				if (host != null) host.openShop();
			}
		});
		int selectedStickerPos = -1;

		Bundle bundle = this.getArguments();
		String selectedSticker = null;
		// Arguments are optional; without them no folder is preselected and the default background
		// stays.
		if (bundle != null)
		{
			selectedSticker = bundle.getString("selectedSticker", null);
			selectedStickerPos = bundle.getInt("selectedStickerPos", -1);
			this.selectedStickerPos = selectedStickerPos;
			bundle.getString("name", null);
			boolean darkTheme = bundle.getBoolean("darkTheme", false);
			if (darkTheme)
			{
				view.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_background_dark));
			}
		}
		this.defaultStickerIds = new ArrayList<>();
		this.stickerItems = new ArrayList<>();
		FragmentPagerItems items = new FragmentPagerItems(this.getActivity());

		MaskPresets.PresetMask[] presets = MaskPresets.presets;
		ArrayList<Integer> defaultStickerResIds = new ArrayList<>();
		MaskPresets.PresetMask[] extraMasks = ExtraMaskSet.masks;
		if (extraMasks != null)
		{
			for (MaskPresets.PresetMask extraMask : extraMasks)
			{
				if (extraMask.positionSet) defaultStickerResIds.add(extraMask.resId);
			}
		}
		int loadedCount = 0;
		// The Default page exists only if at least one extra mask has positionSet, and when built
		// it is always page 0.
		if (defaultStickerResIds.size() > 0)
		{
			defaultStickerRes = defaultStickerResIds.get(0);
			Bundle defaultStickersBundle = new Bundle();
			defaultStickersBundle.putIntegerArrayList("sticker_drawable", defaultStickerResIds);
			defaultStickersBundle.putInt("id", idCounter);
			items.add(FragmentPagerItem.of("Default", 1.0f, StickerGalleryFragment.class, defaultStickersBundle));
			idCounter++;
			loadedCount++;
		}

		if (presets != null && presets.length > 0)
		{
			// Counted so that the folder entries below start after the built-in pages in
			// stickerPaths.
			loadedCount++;
			Bundle selfieBundle = new Bundle();
			selfieBundle.putBoolean("sticker_sprite", true);
			selfieBundle.putInt("id", idCounter);
			items.add(FragmentPagerItem.of("Selfie", 1.0f, StickerGalleryFragment.class, selfieBundle));
			idCounter++;
		}

		try
		{
			stickerFolders = this.context.getAssets().list("resource");
		} catch (IOException e)
		{
			e.printStackTrace();
			Toast.makeText(this.context, "Cannot load stickers!", Toast.LENGTH_LONG).show();
		}

		if (stickerFolders != null && stickerFolders.length > 0)
		{
			// For example, with both built-in pages and folders "a" and "b", loadedCount is 2 and
			// the array has 4 slots, with icon paths in slots 2 and 3.
			stickerPaths = new String[loadedCount + stickerFolders.length];
			for (int i = 0; i < stickerFolders.length; i++)
			{
				try
				{
					String[] files = this.context.getAssets().list("resource/" + stickerFolders[i]);

					// The first entry of the folder's asset listing becomes the tab icon for this
					// folder.
					stickerPaths[i + loadedCount] = "resource/" + stickerFolders[i] + "/" + files[0];
					Bundle bundleSticker = new Bundle();
					bundleSticker.putString("sticker_list", stickerFolders[i]);
					bundleSticker.putInt("id", idCounter);

					if (selectedSticker != null && selectedSticker.equals(stickerFolders[i]))
					{
						selectedIndex = idCounter;
						// Passes the preselected item position on, so this folder's gallery page
						// reports that sticker as selected when it builds its view.
						bundleSticker.putInt("click_item", selectedStickerPos);
					}

					FragmentPagerItem item = FragmentPagerItem.of(stickerFolders[i], 1.0f, StickerGalleryFragment.class, bundleSticker);
					items.add(item);
					idCounter++;
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		pagerAdapter = new FragmentPagerItemAdapter(this.getChildFragmentManager(), items);
		viewPager.setAdapter(pagerAdapter);

		LayoutInflater tabInflater = LayoutInflater.from(context);
		// The tab view creator and click listener must be set before setViewPager, which builds
		// the tabs from the adapter.
		this.tabLayout.setCustomTabView(new StickerTabViewCreator(this, tabInflater));
		this.tabLayout.setOnTabClickListener(new StickerTabClickListener(this));
		this.tabLayout.setViewPager(viewPager);

		// Index 0 is already the current page, so only a later page needs a jump.
		if (selectedIndex > 0)
		{
			viewPager.setCurrentItem(selectedIndex);
		}
		// Registered after the jump, so the initial setCurrentItem is not passed on to
		// StickerPageChangeListener.
		this.tabLayout.setOnPageChangeListener(new StickerPageChangeListener(this));
		return view;
	}

	public StickerFrameHost listener;
}
