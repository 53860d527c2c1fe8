/*
 * Lists one day's homework entries, choosing a text-only or a photo layout for each entry by
 * whether its picture URL is blank. convert fills the text fields both layouts share and loads the
 * photo with Glide only for photo rows.
 */
package com.fenrilio.new_young.homework;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.imageview.ShapeableImageView;
import com.fenrilio.young.R;
import com.fenrilio.young.model.SchoolDataInfo;

import java.util.List;

public class HomeworkAdapter extends BaseDelegateMultiAdapter<SchoolDataInfo, BaseViewHolder> {

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_PHOTO = 2;

    public HomeworkAdapter(List<SchoolDataInfo> schoolDataInfos) {
        super(schoolDataInfos);
        setMultiTypeDelegate(new BaseMultiTypeDelegate<SchoolDataInfo>() {
            @Override
            public int getItemType(List<? extends SchoolDataInfo> data, int position) {
                // isTrimEmpty counts a URL made only of spaces as blank, so such an entry gets the
                // text-only layout.
                return StringUtils.isTrimEmpty(data.get(position).getPicurl()) ? TYPE_NORMAL : TYPE_PHOTO;
            }
        });
        // Both layouts need the text view ids used in convert; only the photo layout is asked for
        // iv_photo.
        getMultiTypeDelegate()
                .addItemType(TYPE_NORMAL, R.layout.new_young_homework_normal_item)
                .addItemType(TYPE_PHOTO, R.layout.new_young_homework_photo_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, SchoolDataInfo schoolDataInfo) {
        // 共同 作业标题 作业内容 教师姓名 作业日期
        holder.setText(R.id.tv_title, schoolDataInfo.getTitle())
                .setText(R.id.tv_content, schoolDataInfo.getContent())
                .setText(R.id.tv_teacher, schoolDataInfo.getCurriculum())
                .setText(R.id.tv_time, schoolDataInfo.getDate());
        // The view type, not the URL, decides whether to load an image, so it follows the choice
        // made in getItemType.
        if (holder.getItemViewType() == TYPE_PHOTO) {
            ShapeableImageView imageView = holder.getView(R.id.iv_photo);
            Glide.with(getContext()).load(schoolDataInfo.getPicurl())
                    .centerCrop()
                    .into(imageView);
        }
    }

}
