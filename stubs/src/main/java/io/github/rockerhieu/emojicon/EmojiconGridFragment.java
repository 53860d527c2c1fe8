// Stand-in for the emojicon library (not served): a grid of emoji; a tap is passed to the activity when it is an
// OnEmojiconClickedListener.
package io.github.rockerhieu.emojicon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import io.github.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment extends Fragment {
    static final int[] CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F609, 0x1F60A, 0x1F60D, 0x1F618, 0x1F61C, 0x1F60E,
            0x1F622, 0x1F62D, 0x1F620, 0x1F621, 0x1F631, 0x1F44D, 0x1F44F, 0x1F64F, 0x1F4AA, 0x1F339, 0x2764
    };

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Emojicon[] emojicons = new Emojicon[CODE_POINTS.length];
        String[] labels = new String[CODE_POINTS.length];
        for (int i = 0; i < CODE_POINTS.length; i++) {
            emojicons[i] = Emojicon.fromCodePoint(CODE_POINTS[i]);
            labels[i] = emojicons[i].getEmoji();
        }
        GridView grid = new GridView(getContext());
        grid.setNumColumns(7);
        grid.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() instanceof OnEmojiconClickedListener) {
                    ((OnEmojiconClickedListener) getActivity()).onEmojiconClicked(emojicons[position]);
                }
            }
        });
        return grid;
    }
}
