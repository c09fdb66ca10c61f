/*
 * Shows the saved hash tag list in a drag-sort list, lets the user delete rows after a
 * confirmation dialog, and writes the edited list back to AppSettings on close. onCreateView loads
 * the list and its update timestamp and binds them to HashTagAdapter, and onViewCreated hooks the
 * remove listener into the list view. A delete tap records the row position, the dialog's confirm
 * calls removeItem on the list, and removeListener then drops the item from the adapter and sets
 * hasChanges. The back button calls saveAndClose, which saves only when hasChanges is set and then
 * reports to the host through FragmentEventListener.
 */
package app.capture.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatia.beauty.plus.selfie.sweet.camera.R;
import com.sellatia.camera.main.AppSettings;

import app.camera.menu.FaceRenderer;

import androidx.fragment.app.ListFragment;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class HashTagListFragment extends ListFragment {
    public View rootView;
    public FragmentEventListener listener;
    public ArrayList<FaceRenderer.FaceInfo> hashTags;
    public HashTagAdapter adapter;
    /**
     * Timestamp of the settings data the list was last loaded from. onResume compares it with the
     * stored value so it reloads only after the saved hash tags change elsewhere.
     */
    public long lastSettingsTime = 0;
    /**
     * Set by removeListener. saveAndClose writes to AppSettings only when this is true, so closing
     * without edits writes nothing.
     */
    public boolean hasChanges = false;
    public AlertDialog deleteDialog;
    /**
     * Kept in a field because the dialog's confirm callback runs later, after the tapped row's tag
     * has been read.
     */
    public int pendingRemovePosition;

    public View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FaceRenderer.FaceInfo hashTag = (FaceRenderer.FaceInfo) v.getTag();
        }
    };

    public View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row position set in HashTagAdapter.getView. It is reset on every
            // bind, so a recycled row carries its current position.
            pendingRemovePosition = (Integer) v.getTag();
            deleteDialog = new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.dialog_message_delete_confirm)
                    .setPositiveButton(R.string.dialog_button_delete,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // removeItem on the drag-sort list ends in
                                    // removeListener.remove, so the adapter update and hasChanges
                                    // are handled there, not here.
                                    HashTagListFragment.this.getListView().removeItem(pendingRemovePosition, 0f);
                                }
                            })
                    .setNegativeButton(R.string.cancel, null).show();
        }
    };

    public DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {}
            };

    public DragSortListView.RemoveListener removeListener =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    // Removing through the adapter also removes the item from its backing list,
                    // hashTags, and refreshes the rows.
                    ArrayAdapter<FaceRenderer.FaceInfo> adapter = HashTagListFragment.this.adapter;
                    FaceRenderer.FaceInfo faceInfo = adapter.getItem(which);
                    adapter.remove(faceInfo);

                    // Shift the checked states to follow the removed row.
                    getListView().removeCheckState(which);

                    hasChanges = true;
                }
            };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("HashTagListFragment", "onAttach");
        // The host activity must implement FragmentEventListener. Any other context fails here
        // with a RuntimeException rather than later, when the fragment finishes.
        if (context instanceof FragmentEventListener) {
            listener = (FragmentEventListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentEventListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("HashTagListFragment", "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("HashTagListFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_hashtag_list, container, false);
        hashTags = AppSettings.getHashTags(requireContext());
        lastSettingsTime = AppSettings.getHashTagsUpdateTime(requireContext());
        adapter = new HashTagAdapter(requireContext(), R.layout.hashtag_list_item, hashTags);
        setListAdapter(adapter);
        View b = rootView.findViewById(R.id.btn_ok);
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
        b = rootView.findViewById(R.id.btn_back);
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveAndClose();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        Log.d("HashTagListFragment", "onDetach");
        // Cleared so a detached fragment keeps no reference to the activity. saveAndClose checks
        // for null before calling it.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("HashTagListFragment", "onPause");
        // Cancels a delete confirmation that is still open when the fragment pauses, so no
        // confirmation stays up across the pause.
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.cancel();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("HashTagListFragment", "onResume");
        // Reloads only when the stored timestamp differs from the one read at load time. Equal
        // values keep the in-memory list, including any unsaved removals.
        long ts = AppSettings.getHashTagsUpdateTime(requireContext());
        if (ts != lastSettingsTime) {
            int oldCount = adapter.getCount();
            ArrayList<FaceRenderer.FaceInfo> tags = AppSettings.getHashTags(requireContext());
            if (hashTags == null) {
                hashTags = tags;
            } else {
                // Refills the existing list in place because the adapter was built on this same
                // list object. A reload drops rows that were removed but not yet saved.
                hashTags.clear();
                for (FaceRenderer.FaceInfo t : tags) {
                    hashTags.add(t);
                }
            }
            lastSettingsTime = ts;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            ListView listView = getListView();
            // Jumps to the top only when rows were added to a list that already had some. For
            // example, 3 rows before and 5 after selects row 0, while 0 before or 3 after leaves
            // the scroll position alone.
            if (listView != null && oldCount > 0 &&
                    adapter.getCount() > oldCount) {
                listView.setSelection(0);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("HashTagListFragment", "onViewCreated");
        // This runs after super.onViewCreated, which ListFragment uses to locate the list in the
        // inflated layout, so getListView can find it here.
        DragSortListView listView = getListView();
        if (listView != null) {
            listView.setDropListener(dropListener);
            listView.setRemoveListener(removeListener);
        }
    }

    /**
     * Requires the layout's list to be a DragSortListView. Any other list type fails with a
     * ClassCastException.
     */
    public DragSortListView getListView() {
        return (DragSortListView) super.getListView();
    }


    /**
     * Copies the adapter's items in their displayed order into a new list and saves it only when
     * hasChanges is set. The host is notified in either case, if it is still attached.
     */
    public void saveAndClose() {
        if (hasChanges) {
            ArrayList<FaceRenderer.FaceInfo> faceInfos = new ArrayList<FaceRenderer.FaceInfo>();
            for (int i = 0; i < adapter.getCount(); ++i) {
                faceInfos.add(adapter.getItem(i));
            }
            AppSettings.saveHashTags(requireContext(), faceInfos);
        }
        if (listener != null) {
            listener.onFragmentFinished(this);
        }
    }

    /**
     * Binds each FaceInfo to a row: its text goes in the label, the item itself becomes the edit
     * button's tag, and the row position becomes the remove button's tag.
     */
    public class HashTagAdapter extends ArrayAdapter<FaceRenderer.FaceInfo> {
        public LayoutInflater inflater;

        public HashTagAdapter(Context context, int textViewResourceId,
                             List<FaceRenderer.FaceInfo> objects) {
            super(context, textViewResourceId, objects);
            inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row when one is passed in and inflates a new row only when none is
            // available.
            if (v == null) {
                v = inflater.inflate(R.layout.hashtag_list_item, null, true);
            }
            FaceRenderer.FaceInfo item = getItem(position);
            TextView tv = (TextView) v.findViewById(R.id.hashtag_item_text);
            if (tv != null) {
                tv.setText(item.text);
            }
            View b;
            b = v.findViewById(R.id.click_edit);
            if (b != null) {
                b.setTag(item);
                b.setOnClickListener(editClickListener);
            }
            b = v.findViewById(R.id.click_remove);
            if (b != null) {
                b.setTag(position);
                b.setOnClickListener(removeClickListener);
            }
            return v;
        }
    }
}
