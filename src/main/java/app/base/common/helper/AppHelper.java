package app.base.common.helper;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import com.RaldeDor.Util.GlobalData;

public class AppHelper {

    /** The cursor's row count, 0 for no cursor. */
    public static int cursorCount(Cursor cursor) {
        return cursor == null ? 0 : cursor.getCount();
    }

    /** Sets the bar's visibility and answers whether the fragment's activity has a network. */
    public static boolean showAndCheckNetwork(ProgressBar bar, int visibility, Fragment fragment) {
        bar.setVisibility(visibility);
        return GlobalData.isNetworkAvailable(fragment.getActivity());
    }

    public static void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }
}
