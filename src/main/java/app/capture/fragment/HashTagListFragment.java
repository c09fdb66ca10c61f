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

import d.m.a.e0;

import java.util.ArrayList;
import java.util.List;

/**
 * Editable list of hashtag entries read from AppSettings. Removals set hasChanges, and the list is
 * written back only through saveAndClose.
 */
public class HashTagListFragment extends e0 {
    public View rootView;
    public FragmentEventListener listener;
    public ArrayList<FaceRenderer.FaceInfo> hashTags;
    public HashTagAdapter adapter;
    public long lastSettingsTime = 0;
    public boolean hasChanges = false;
    public AlertDialog deleteDialog;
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
            // The position is kept in a field until the positive button is pressed. A second
            // remove click before confirming overwrites it.
            pendingRemovePosition = (Integer) v.getTag();
            deleteDialog = new AlertDialog.Builder(g())
                    .setMessage(R.string.dialog_message_delete_confirm)
                    .setPositiveButton(R.string.dialog_button_delete,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HashTagListFragment.this.getListView().k(pendingRemovePosition, 0);
                                }
                            })
                    .setNegativeButton(R.string.cancel, null).show();
        }
    };

    public f.h.a.a.c_2.e_2 dropListener =
            new f.h.a.a.c_2.e_2() {
            };

    public f.h.a.a.c_2.g_2 removeListener =
            new f.h.a.a.c_2.g_2() {
                @Override
                public void remove(int which) {
                    // Drops the adapter item at which, then moves checked states so they stay on
                    // the same rows.
                    ListView listView = getListView();
                    ArrayAdapter<FaceRenderer.FaceInfo> adapter = HashTagListFragment.this.adapter;
                    FaceRenderer.FaceInfo faceInfo = adapter.getItem(which);
                    adapter.remove(faceInfo);

                    // Shift the checked states to follow the removed row.
                    SparseBooleanArray positions = listView.getCheckedItemPositions();
                    // When nothing is checked there is nothing to shift.
                    if (positions.size() != 0) {
                        int[] before = new int[positions.size()];
                        int[] after = new int[positions.size()];

                        // One past the highest checked position. For example, checked positions
                        // {2, 5} give 6.
                        int count = positions.keyAt(positions.size() - 1) + 1;
                        int changed = f.h.a.a.c_2.c(positions, which, count, before, after);

                        for (int i = 0; i != changed; ++i) {
                            if (before[i] != which && (after[i] >= before[i] || after[i] <= which)) {
                                listView.setItemChecked(f.h.a.a.c_2.l(before[i], -1, which, count), true);
                            }
                            listView.setItemChecked(f.h.a.a.c_2.l(after[i], -1, which, count), false);
                        }
                    }

                    // Any removal marks the list dirty so saveAndClose writes it back.
                    hasChanges = true;
                }
            };

    @Override
    public void C(Context context) {
        super.C(context);
        Log.d("HashTagListFragment", "onAttach");
        // The host context must implement FragmentEventListener, and any other host throws here.
        if (context instanceof FragmentEventListener) {
            listener = (FragmentEventListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void D(Bundle savedInstanceState) {
        super.D(savedInstanceState);
        Log.d("HashTagListFragment", "onCreate");
    }

    @Override
    public View E(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("HashTagListFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_hashtag_list, container, false);
        hashTags = AppSettings.getHashTags(g());
        lastSettingsTime = AppSettings.getHashTagsUpdateTime(g());
        adapter = new HashTagAdapter(g(), R.layout.hashtag_list_item, hashTags);
        i0(adapter);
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
    public void H() {
        Log.d("HashTagListFragment", "onDetach");
        listener = null;
        D = true;
    }

    @Override
    public void K() {
        D = true;
        Log.d("HashTagListFragment", "onPause");
        // A delete dialog still showing is cancelled here, while pendingRemovePosition is kept.
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.cancel();
            }
        }
    }

    @Override
    public void L() {
        D = true;
        Log.d("HashTagListFragment", "onResume");
        long ts = AppSettings.getHashTagsUpdateTime(g());
        // Reloads only when the stored update time differs from the one last read.
        if (ts != lastSettingsTime) {
            int oldCount = adapter.getCount();
            ArrayList<FaceRenderer.FaceInfo> tags = AppSettings.getHashTags(g());
            if (hashTags == null) {
                hashTags = tags;
            } else {
                // The list is refilled in place because the adapter holds this same list object,
                // and reassigning hashTags would leave the adapter on the old data.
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
            // Jumps to the top only when rows were added to a list that was not empty.
            if (listView != null && oldCount > 0 &&
                    adapter.getCount() > oldCount) {
                listView.setSelection(0);
            }
        }
    }

    @Override
    public void P(View view, Bundle savedInstanceState) {
        h0();
        Log.d("HashTagListFragment", "onViewCreated");
        f.h.a.a.c_2 listView = getListView();
        // The drop and remove listeners are attached once the view exists.
        if (listView != null) {
            listView.setDropListener(dropListener);
            listView.setRemoveListener(removeListener);
        }
    }

    public f.h.a.a.c_2 getListView() {
        h0();
        return (f.h.a.a.c_2) Z;
    }


    /**
     * Writes to AppSettings only when something changed, then notifies the host whenever one is
     * attached.
     */
    public void saveAndClose() {
        if (hasChanges) {
            ArrayList<FaceRenderer.FaceInfo> faceInfos = new ArrayList<FaceRenderer.FaceInfo>();
            // Reads through the adapter, so the saved order is the order shown.
            for (int i = 0; i < adapter.getCount(); ++i) {
                faceInfos.add(adapter.getItem(i));
            }
            AppSettings.saveHashTags(g(), faceInfos);
        }
        if (listener != null) {
            listener.onFragmentFinished(this);
        }
    }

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
            if (v == null) {
                // A new row is inflated only when there is no recycled view, and both kinds are
                // rebound below.
                v = inflater.inflate(R.layout.hashtag_list_item, null, true);
            }
            FaceRenderer.FaceInfo item = getItem(position);
            TextView tv = (TextView) v.findViewById(R.id.hashtag_item_text);
            if (tv != null) {
                tv.setText(item.text);
            }
            View b;
            b = (View) v.findViewById(R.id.click_edit);
            if (b != null) {
                b.setTag(item);
                b.setOnClickListener(editClickListener);
            }
            b = (View) v.findViewById(R.id.click_remove);
            if (b != null) {
                // The position tag is refreshed on every bind, so a recycled row reports its
                // current position.
                b.setTag(position);
                b.setOnClickListener(removeClickListener);
            }
            return v;
        }
    }
}
