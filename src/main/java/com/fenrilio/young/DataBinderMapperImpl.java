/*
 * Builds generated binding objects for two layouts. A layout resource id is first translated
 * through INTERNAL_LAYOUT_ID_LOOKUP to a small local constant, and the view's tag must then equal
 * the matching "layout/..._0" string before that layout's binding is created. getLayoutId runs the
 * other way, from tag string to resource id, and convertBrIdToString turns property ids back into
 * their names. collectDependencies returns the mappers of three other modules alongside this one.
 */
package com.fenrilio.young;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenrilio.young.databinding.NewYoungHomeworkActivityBindingImpl;
import com.fenrilio.young.databinding.NewYoungHomeworkEmptyLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_NEWYOUNGHOMEWORKACTIVITY = 1;

  private static final int LAYOUT_NEWYOUNGHOMEWORKEMPTYLAYOUT = 2;

  /**
   * Keys are layout resource ids; values are the local constants above, which start at 1 so that 0
   * can mean "not ours".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_young_homework_activity, LAYOUT_NEWYOUNGHOMEWORKACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_young_homework_empty_layout, LAYOUT_NEWYOUNGHOMEWORKEMPTYLAYOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, so a layout not listed here fails the > 0
    // test and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A layout owned by this mapper must arrive with its tag set; a missing tag is an error, not
      // a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_NEWYOUNGHOMEWORKACTIVITY: {
          // A wrong tag for a known layout throws instead of falling through to the null return.
          if("layout/new_young_homework_activity_0".equals(tag)) {
            return new NewYoungHomeworkActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for new_young_homework_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_NEWYOUNGHOMEWORKEMPTYLAYOUT: {
          if("layout/new_young_homework_empty_layout_0".equals(tag)) {
            return new NewYoungHomeworkEmptyLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for new_young_homework_empty_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array yields null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Neither layout has a case in this switch, so after the tag check this variant returns null
      // even for known layouts.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Both a null tag and an unknown tag give 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for an id with no entry.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 3 matches the three mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    result.add(new com.solrivia.safety.common.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder class whose table is filled only when the class is first used, mirroring the
   * constants in BR.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "content");
      sKeys.put(2, "title");
    }
  }

  /**
   * Reverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by the same tag strings that getDataBinder checks.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/new_young_homework_activity_0", com.fenrilio.young.R.layout.new_young_homework_activity);
      sKeys.put("layout/new_young_homework_empty_layout_0", com.fenrilio.young.R.layout.new_young_homework_empty_layout);
    }
  }
}
