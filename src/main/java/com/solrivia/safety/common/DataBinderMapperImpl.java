/*
 * Connects layout resources and binding variable ids to the binding classes of four layouts.
 * getDataBinder converts a layout resource id into a local number, checks the root view's tag and
 * builds the matching binding. getLayoutId and convertBrIdToString answer the reverse lookups from
 * the two inner tables. collectDependencies returns the base adapters mapper as a further mapper
 * to consult alongside this one.
 */
package com.solrivia.safety.common;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrivia.safety.common.databinding.ChatActivityBindingImpl;
import com.solrivia.safety.common.databinding.ChatListActivityBindingImpl;
import com.solrivia.safety.common.databinding.EmptyLayoutBindingImpl;
import com.solrivia.safety.common.databinding.VideoActivityBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_CHATACTIVITY = 1;

  private static final int LAYOUT_CHATLISTACTIVITY = 2;

  private static final int LAYOUT_EMPTYLAYOUT = 3;

  private static final int LAYOUT_VIDEOACTIVITY = 4;

  /**
   * Keyed by layout resource id; the values are the local numbers 1 to 4 used by the switch below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.chat_activity, LAYOUT_CHATACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.chat_list_activity, LAYOUT_CHATLISTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.empty_layout, LAYOUT_EMPTYLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.video_activity, LAYOUT_VIDEOACTIVITY);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, so an unlisted layout falls through to null;
    // this is why the local numbers start at 1.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root tag names the layout and its variant, for example layout/chat_activity_0; it must
      // match exactly or an exception is thrown.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CHATACTIVITY: {
          if("layout/chat_activity_0".equals(tag)) {
            return new ChatActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for chat_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_CHATLISTACTIVITY: {
          if("layout/chat_list_activity_0".equals(tag)) {
            return new ChatListActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for chat_list_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_EMPTYLAYOUT: {
          if("layout/empty_layout_0".equals(tag)) {
            return new EmptyLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for empty_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_VIDEOACTIVITY: {
          if("layout/video_activity_0".equals(tag)) {
            return new VideoActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for video_activity is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Multi-root views get no binding from this mapper.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags give 0, as a null tag does.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Null for an id not in the table.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * These ids must stay equal to the constants in BR.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "content");
      sKeys.put(2, "title");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The reverse of the tag checks in getDataBinder; keys must match those tags exactly.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/chat_activity_0", R.layout.chat_activity);
      sKeys.put("layout/chat_list_activity_0", R.layout.chat_list_activity);
      sKeys.put("layout/empty_layout_0", R.layout.empty_layout);
      sKeys.put("layout/video_activity_0", R.layout.video_activity);
    }
  }
}
