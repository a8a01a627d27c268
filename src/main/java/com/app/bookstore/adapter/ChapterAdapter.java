/*
 * Shows a course as an expandable list in a RecyclerView. dataInfos starts as the course's
 * chapters. Expanding a chapter splices its sections in right after it, and collapsing removes
 * them. Clicks on a row's name or download icon come back to the adapter, which toggles expansion
 * for chapter names and then reports the row to the registered listener. Every expand or collapse
 * rebinds all rows with the "change_position" payload, which keeps the position tags that clicks
 * rely on current. The select and downloading flags and the current item id decide icons, labels
 * and name colors.
 */
package com.app.bookstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.bookstore.R;
import com.app.bookstore.bean.novelNav.BaseInfo;
import com.app.bookstore.bean.novelNav.ChapterInfo;
import com.app.bookstore.bean.novelNav.CourseInfo;
import com.app.bookstore.bean.novelNav.SectionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChapterAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Flat row list the RecyclerView shows: ChapterInfo rows in course order, with the open
     * chapter's sections, if any, inserted directly after it. onClick collapses the open chapter
     * before expanding another. As a result, each chapter up to and including the open one sits at
     * the position equal to its index in courseInfo.chapterInfos.
     */
    private List<BaseInfo> dataInfos = new ArrayList<>();
    private Context mContext;
    private CourseInfo courseInfo;
    /**
     * Index of the open chapter, or -1 when none is open. Bind compares it against row positions,
     * which works because the open chapter's row position equals its chapter index.
     */
    private int curExpandChapterIndex = -1;
    /**
     * Select mode: when true, rows show download state as an icon or label; when false, both are
     * hidden.
     */
    private boolean mbSelect = false;
    /**
     * When true, a selected chapter that is not yet downloaded shows the downloading label instead
     * of the selection icon.
     */
    private boolean mbDownloading = false;
    /**
     * Section id of the current item. The section row with this id gets the theme name color,
     * which takes priority over every other color rule in bind.
     */
    public String msChapterItemId = "";
    /**
     * Maps sectionId to the name TextView last bound for it. It is rewritten on every bind, so
     * with recycling the latest bind for an id wins, and a view rebound to another section drops
     * its old id.
     */
    public Map viewHolderMap = new HashMap<>();

    public static final int VIEW_TYPE_CHAPTER = 1;
    public static final int VIEW_TYPE_SECTION = 2;


    /**
     * Copies the course's chapters into dataInfos, so the list starts fully collapsed with
     * curExpandChapterIndex at -1. courseInfo and its chapter list must be non-null.
     */
    public ChapterAdapter(Context context, CourseInfo courseInfo, String chapterItemId) {
        this.courseInfo = courseInfo;
        this.mContext = context;
        this.msChapterItemId = chapterItemId;

        for (BaseInfo baseInfo : this.courseInfo.chapterInfos) {
            this.dataInfos.add(baseInfo);
        }
    }


    /**
     * Only stores the id. Rows pick it up at their next bind, so visible rows keep their old color
     * until the adapter is notified.
     */
    public void setChapterItemId(String chapterItemId) {
        this.msChapterItemId = chapterItemId;
    }

    /**
     * Replaces the course that expand, narrow and getCurrentChapterName read from; dataInfos is
     * left as it is.
     */
    public void setChapterInfo(CourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    /**
     * Like the other setters, this takes effect only when each row is next bound.
     */
    public void setSelect(boolean bSelect) {
        this.mbSelect = bSelect;
    }

    public void setDownloading(boolean bDownloading) {
        this.mbDownloading = bDownloading;
    }


    /**
     * Recolors the name TextView last bound for sectionId without a rebind. If no view is mapped
     * to the id, the null lookup throws, the exception is swallowed and nothing happens. The next
     * bind recomputes the color from msChapterItemId and replaces this one.
     */
    public void setThemeTextColor(String sectionId, int textColor) {
        try {
            TextView tvName = (TextView) viewHolderMap.get(sectionId);
            tvName.setTextColor(textColor);
        } catch (Exception ex) {
        }

    }


    /**
     * Holder for a chapter row. Clicks on the name and the download icon go to the adapter's
     * onClick, which finds the row through the position tag set during bind.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvDownload;
        public LinearLayout llSection, llBg;
        public GridView gvSection;
        public ImageView ivArrow, ivDownload;

        public ItemHolder(View itemView) {
            super(itemView);
            ivArrow = itemView.findViewById(R.id.iv_item_chapter_arrow);
            tvName = itemView.findViewById(R.id.tv_item_chapter_name);
            tvDownload = itemView.findViewById(R.id.tv_download_select);
            ivDownload = itemView.findViewById(R.id.iv_download_select);
            tvName.setOnClickListener(ChapterAdapter.this);
            ivDownload.setOnClickListener(ChapterAdapter.this);
        }
    }


    /**
     * Holder for a section row, wired for clicks the same way as ItemHolder.
     */
    public class ItemSectionHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvDownload;
        private ImageView ivDownload;


        public ItemSectionHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_item_section_name);
            tvDownload = itemView.findViewById(R.id.tv_download_select);
            ivDownload = itemView.findViewById(R.id.iv_download_select);
            tvName.setOnClickListener(ChapterAdapter.this);
            ivDownload.setOnClickListener(ChapterAdapter.this);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_CHAPTER gets the section layout, including the 0
        // returned for rows of another class.
        if (viewType == VIEW_TYPE_CHAPTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_chapter, parent, false);
            return new ItemHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_section, parent, false);
            return new ItemSectionHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == VIEW_TYPE_CHAPTER) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Tags carry the row position for onClick. They must be rewritten whenever rows shift,
            // which the "change_position" partial bind does.
            itemHolder.tvName.setTag(position);
            itemHolder.ivDownload.setTag(position);
            ChapterInfo chapterInfo = (ChapterInfo) dataInfos.get(position);
            itemHolder.tvName.setText(chapterInfo.name);
            // Chapters with sections show an arrow, pointing up with the highlight color when this
            // row is the open chapter. Chapters without sections hide the arrow as INVISIBLE, so
            // its space is kept.
            if (chapterInfo.sectionInfos.size() > 0) {
                itemHolder.ivArrow.setVisibility(View.VISIBLE);
                if (curExpandChapterIndex == position) {
                    itemHolder.ivArrow.setImageResource(R.drawable.arrow_up);
                    itemHolder.tvName.setTextColor(mContext.getColor(R.color.text_color_other2));
                } else {
                    itemHolder.ivArrow.setImageResource(R.drawable.arrow_down);
                    itemHolder.tvName.setTextColor(mContext.getColor(R.color.novel_text_color));
                }
            } else {
                itemHolder.ivArrow.setVisibility(View.INVISIBLE);
                itemHolder.tvName.setTextColor(mContext.getColor(R.color.novel_text_color));
            }

            // In select mode, the name color set above is replaced by one based on download and
            // selection state. Example: a downloaded chapter shows the downloaded label and no
            // icon. An undownloaded, selected chapter shows the downloading label while
            // mbDownloading is true, and the selected icon otherwise.
            if (mbSelect) {
                if (chapterInfo.havedownload) {

                    itemHolder.tvDownload.setText("已下载");
                    itemHolder.ivDownload.setVisibility(View.GONE);
                    itemHolder.tvDownload.setVisibility(View.VISIBLE);
                    if(chapterInfo.haveSelect) {
                        itemHolder.tvName.setTextColor(mContext.getColor(R.color.text_color_other2));
                    }else{
                        itemHolder.tvName.setTextColor(mContext.getColor(R.color.novel_text_color));
                    }
                } else {
                    itemHolder.tvDownload.setVisibility(View.GONE);
                    itemHolder.ivDownload.setVisibility(View.VISIBLE);
                    if (chapterInfo.haveSelect) {
                        if (mbDownloading) {
                            itemHolder.ivDownload.setVisibility(View.GONE);
                            itemHolder.tvDownload.setVisibility(View.VISIBLE);
                            itemHolder.tvName.setTextColor(mContext.getColor(R.color.text_color_other2));
                            itemHolder.tvDownload.setText("下载中");
                        } else {
                            itemHolder.ivDownload.setImageDrawable(mContext.getDrawable(R.drawable.icon_download_selected));
                            itemHolder.tvName.setTextColor(mContext.getColor(R.color.text_color_other2));
                        }

                    } else {
                        itemHolder.ivDownload.setImageDrawable(mContext.getDrawable(R.drawable.icon_download_select));
                        itemHolder.tvName.setTextColor(mContext.getColor(R.color.novel_text_color));
                    }
                }


            } else {
                itemHolder.ivDownload.setVisibility(View.GONE);
                itemHolder.tvDownload.setVisibility(View.GONE);
            }
        } else {
            ItemSectionHolder itemSectionHolder = (ItemSectionHolder) holder;
            itemSectionHolder.tvName.setTag(position);
            itemSectionHolder.ivDownload.setTag(position);
            SectionInfo sectionInfo = (SectionInfo) dataInfos.get(position);
            // Removing by value first keeps each TextView under at most one key, so a single
            // values().remove call suffices on later binds.
            viewHolderMap.values().remove(itemSectionHolder.tvName);
            viewHolderMap.put(sectionInfo.sectionId, itemSectionHolder.tvName);
            itemSectionHolder.tvName.setText(sectionInfo.name);
            // Section download state is an int. Any value other than 2 or 1 counts as not
            // downloaded and shows the select icon, filled when haveSelect is true.
            if (mbSelect) {
                // havedownload: 2 = downloaded, 1 = downloading
                if (sectionInfo.havedownload == 2) {
                    itemSectionHolder.tvDownload.setText("已下载");
                    itemSectionHolder.ivDownload.setVisibility(View.GONE);
                    itemSectionHolder.tvDownload.setVisibility(View.VISIBLE);
                    itemSectionHolder.tvName.setTextColor(mContext.getColor(R.color.text_color_other2));
                } else if (sectionInfo.havedownload == 1) {
                    itemSectionHolder.tvDownload.setVisibility(View.VISIBLE);
                    itemSectionHolder.ivDownload.setVisibility(View.GONE);
                    itemSectionHolder.tvName.setTextColor(mContext.getColor(R.color.novel_text_color));
                    itemSectionHolder.tvDownload.setText("下载中");
                } else {
                    itemSectionHolder.tvDownload.setVisibility(View.GONE);
                    itemSectionHolder.ivDownload.setVisibility(View.VISIBLE);
                    if (sectionInfo.haveSelect) {
                        itemSectionHolder.ivDownload.setImageDrawable(mContext.getDrawable(R.drawable.icon_download_selected));
                        itemSectionHolder.tvName.setTextColor(mContext.getColor(R.color.text_color_other2));
                    } else {
                        itemSectionHolder.ivDownload.setImageDrawable(mContext.getDrawable(R.drawable.icon_download_select));
                        itemSectionHolder.tvName.setTextColor(mContext.getColor(R.color.novel_text_color));
                    }
                }
            } else {
                itemSectionHolder.ivDownload.setVisibility(View.GONE);
                itemSectionHolder.tvDownload.setVisibility(View.GONE);
            }
            // Final color rule for section names, replacing any color set above. The current item
            // gets the theme color; otherwise downloaded sections (2) get the secondary color;
            // otherwise the default applies. Example: a downloaded section that is also
            // msChapterItemId shows the theme color.
            if (sectionInfo.sectionId.equals(msChapterItemId)) {
                itemSectionHolder.tvName.setTextColor(mContext.getColor(R.color.themeTextColor));
            } else if (sectionInfo.havedownload == 2) {
                itemSectionHolder.tvName.setTextColor(mContext.getColor(R.color.text_color_other2));
            } else {
                itemSectionHolder.tvName.setTextColor(mContext.getColor(R.color.novel_text_color));
            }
        }
    }


    /**
     * Empty payloads fall through to the base class, which calls the two-argument onBindViewHolder
     * for a full bind. Otherwise only the first payload is read, and it must be a String. Only
     * "change_position" is acted on: it refreshes tags, arrow image, download state and colors,
     * and does not set the name text.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {

        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            String flag = (String) payloads.get(0);
            if (flag.equals("change_position")) {
                if (getItemViewType(position) == VIEW_TYPE_CHAPTER) {
                    ItemHolder itemHolder = (ItemHolder) holder;
                    itemHolder.tvName.setTag(position);
                    itemHolder.ivDownload.setTag(position);
                    // Only the arrow image is set here; its visibility stays as the last full bind
                    // left it.
                    if (curExpandChapterIndex == position) {
                        itemHolder.ivArrow.setImageResource(R.drawable.arrow_up);
                        itemHolder.tvName.setTextColor(mContext.getColor(R.color.text_color_other2));
                    } else {
                        itemHolder.ivArrow.setImageResource(R.drawable.arrow_down);
                        itemHolder.tvName.setTextColor(mContext.getColor(R.color.novel_text_color));
                    }
                    ChapterInfo chapterInfo = (ChapterInfo) dataInfos.get(position);

                    if (mbSelect) {
                        if (chapterInfo.havedownload) {
                            itemHolder.tvDownload.setText("已下载");
                            itemHolder.ivDownload.setVisibility(View.GONE);
                            itemHolder.tvDownload.setVisibility(View.VISIBLE);
                            if(chapterInfo.haveSelect) {
                                itemHolder.tvName.setTextColor(mContext.getColor(R.color.text_color_other2));
                            }else{
                                itemHolder.tvName.setTextColor(mContext.getColor(R.color.novel_text_color));
                            }
                        } else {
                            itemHolder.tvDownload.setVisibility(View.GONE);
                            itemHolder.ivDownload.setVisibility(View.VISIBLE);

                            if (chapterInfo.haveSelect) {
                                if (mbDownloading) {
                                    itemHolder.ivDownload.setVisibility(View.GONE);
                                    itemHolder.tvDownload.setVisibility(View.VISIBLE);
                                    itemHolder.tvName.setTextColor(mContext.getColor(R.color.text_color_other2));
                                    itemHolder.tvDownload.setText("下载中");
                                } else {
                                    itemHolder.ivDownload.setImageDrawable(mContext.getDrawable(R.drawable.icon_download_selected));
                                    itemHolder.tvName.setTextColor(mContext.getColor(R.color.text_color_other2));
                                }

                            } else {
                                itemHolder.ivDownload.setImageDrawable(mContext.getDrawable(R.drawable.icon_download_select));
                                itemHolder.tvName.setTextColor(mContext.getColor(R.color.novel_text_color));
                            }

                        }
                    } else {
                        itemHolder.ivDownload.setVisibility(View.GONE);
                        itemHolder.tvDownload.setVisibility(View.GONE);
                    }

                } else {
                    // Also keeps viewHolderMap in step with this bind, the same way the full bind
                    // does.
                    ItemSectionHolder itemSectionHolder = (ItemSectionHolder) holder;
                    SectionInfo sectionInfo = (SectionInfo) dataInfos.get(position);
                    itemSectionHolder.tvName.setTag(position);
                    viewHolderMap.values().remove(itemSectionHolder.tvName);
                    viewHolderMap.put(sectionInfo.sectionId, itemSectionHolder.tvName);

                    if (mbSelect) {
                        if (sectionInfo.havedownload == 2) {
                            itemSectionHolder.tvDownload.setText("已下载");
                            itemSectionHolder.ivDownload.setVisibility(View.GONE);
                            itemSectionHolder.tvDownload.setVisibility(View.VISIBLE);
                            if (sectionInfo.haveSelect) {
                                itemSectionHolder.tvName.setTextColor(mContext.getColor(R.color.text_color_other2));
                            } else {
                                itemSectionHolder.tvName.setTextColor(mContext.getColor(R.color.novel_text_color));
                            }
                        } else if (sectionInfo.havedownload == 1) {
                            itemSectionHolder.tvDownload.setVisibility(View.VISIBLE);
                            itemSectionHolder.ivDownload.setVisibility(View.GONE);
                            itemSectionHolder.tvName.setTextColor(mContext.getColor(R.color.novel_text_color));
                            itemSectionHolder.tvDownload.setText("下载中");
                        } else {
                            itemSectionHolder.tvDownload.setVisibility(View.GONE);
                            itemSectionHolder.ivDownload.setVisibility(View.VISIBLE);
                            if (sectionInfo.haveSelect) {
                                itemSectionHolder.ivDownload.setImageDrawable(mContext.getDrawable(R.drawable.icon_download_selected));
                                itemSectionHolder.tvName.setTextColor(mContext.getColor(R.color.text_color_other2));

                            } else {
                                itemSectionHolder.ivDownload.setImageDrawable(mContext.getDrawable(R.drawable.icon_download_select));
                                itemSectionHolder.tvName.setTextColor(mContext.getColor(R.color.novel_text_color));
                            }
                        }
                    } else {
                        itemSectionHolder.ivDownload.setVisibility(View.GONE);
                        itemSectionHolder.tvDownload.setVisibility(View.GONE);
                    }

                    // Same final color rule as the full bind, overriding the colors set in the
                    // select-mode branch.
                    if (sectionInfo.sectionId.equals(msChapterItemId)) {
                        itemSectionHolder.tvName.setTextColor(mContext.getColor(R.color.themeTextColor));
                    } else if (sectionInfo.havedownload == 2) {
                        itemSectionHolder.tvName.setTextColor(mContext.getColor(R.color.text_color_other2));
                    } else {
                        itemSectionHolder.tvName.setTextColor(mContext.getColor(R.color.novel_text_color));
                    }
                }


            }

        }
    }


    @Override
    public int getItemCount() {
        // Returns 0 for a null list, otherwise the number of chapter and section rows currently
        // shown.
        if (null == dataInfos) {
            return 0;
        } else {
            return dataInfos.size();
        }
    }

    /**
     * Returns the live map, not a copy. Changes made through it affect setThemeTextColor and the
     * removal step in later binds.
     */
    public Map getViewHolder() {
        return viewHolderMap;
    }

    /**
     * The row type comes from the item's class. Any other BaseInfo subtype gets the base adapter's
     * default of 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (dataInfos.get(position) instanceof ChapterInfo) {
            return VIEW_TYPE_CHAPTER;
        } else if (dataInfos.get(position) instanceof SectionInfo) {
            return VIEW_TYPE_SECTION;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Receives every click. While it is null, onClick ignores clicks entirely, so chapters also do
     * not expand or collapse.
     */
    private ChapterAdapter.OnRecyclerViewItemClickListener mOnItemClickListener = null;

    //define interface
    public interface OnRecyclerViewItemClickListener {
        /**
         * chapterIndex and sectionIndex are -1 and msItemId is empty where they do not apply.
         * Chapter clicks fill only chapterIndex.
         */
        void onClick(View view, ViewName viewName, int chapterIndex, int sectionIndex, String msItemId);

    }

    public enum ViewName {
        CHAPTER_ITEM, CHAPTER_ITEM_PRACTISE, SECTION_ITEM
    }

    /**
     * The id is the current position, so it changes when rows shift after an expand or collapse.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOnItemClickListener(ChapterAdapter.OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            int index = (int) v.getTag();
            String msItemId = "";
            ChapterAdapter.ViewName viewName = ViewName.CHAPTER_ITEM;
            int chapterIndex = -1;
            int sectionIndex = -1;
            if (getItemViewType(index) == VIEW_TYPE_CHAPTER) {
                ChapterInfo chapterInfo = (ChapterInfo) dataInfos.get(index);
                // chapterInfo.chapterIndex is used as the expand and narrow index. It must
                // therefore match the chapter's index in courseInfo.chapterInfos.
                chapterIndex = chapterInfo.chapterIndex;
                viewName = ViewName.CHAPTER_ITEM;
                // Only a click on the name toggles expansion; a click on the download icon is just
                // reported.
                if (v.getId() == R.id.tv_item_chapter_name) {
                    if (chapterInfo.sectionInfos.size() > 0) {
                        // toggle: collapse the open chapter, then expand the clicked one if it was closed
                        if (chapterIndex == curExpandChapterIndex) {
                            narrow(curExpandChapterIndex);
                        } else {
                            // Collapsing first returns dataInfos to chapters only, so expand can
                            // insert at chapterIndex + 1. Example: chapters A,B,C with A open show
                            // rows A,a0,a1,B,C. Clicking B (index 1) narrows A back to A,B,C, then
                            // expands B at position 2.
                            narrow(curExpandChapterIndex);
                            expand(chapterIndex);
                        }
                    }
                }
            } else if (getItemViewType(index) == VIEW_TYPE_SECTION) {
                SectionInfo sectionInfo = (SectionInfo) dataInfos.get(index);
                viewName = ChapterAdapter.ViewName.SECTION_ITEM;
                chapterIndex = sectionInfo.chapterIndex;
                sectionIndex = sectionInfo.sectionIndex;
                msItemId = sectionInfo.sectionId;
            }
            // The listener runs after any expand or collapse, so getCurrentChapterIndex already
            // reflects the new state.
            mOnItemClickListener.onClick(v, viewName, chapterIndex, sectionIndex, msItemId);
        }
    }

    /**
     * Records the open index only and inserts no section rows, unlike expand; bind then draws that
     * chapter's arrow pointing up.
     */
    public void setExpandIndex(int chapterIndex) {
        curExpandChapterIndex = chapterIndex;
    }

    /**
     * Returns "" when no chapter is open; otherwise returns the open chapter's name from
     * courseInfo.
     */
    public String getCurrentChapterName() {
        if (curExpandChapterIndex == -1) {
            return "";
        }
        return courseInfo.chapterInfos.get(curExpandChapterIndex).name;
    }

    public int getCurrentChapterIndex() {
        return curExpandChapterIndex;
    }

    /**
     * Inserts the chapter's sections after its row and marks it open. Precondition: no other
     * chapter is open, otherwise position chapterIndex + 1 is not the row after it. Example:
     * chapters A,B,C and expand(1) with 3 sections give A,B,s0,s1,s2,C and notify 3 inserts at
     * position 2. The full-range change then retags every row.
     */
    public void expand(int chapterIndex) {
        dataInfos.addAll(chapterIndex + 1, courseInfo.chapterInfos.get(chapterIndex).sectionInfos);
        curExpandChapterIndex = chapterIndex;
        notifyItemRangeInserted(chapterIndex + 1, courseInfo.chapterInfos.get(chapterIndex).sectionInfos.size());
        notifyItemRangeChanged(0, getItemCount(), "change_position");

    }

    /**
     * Removes the open chapter's section rows and marks no chapter open. An index of -1 is a
     * no-op, so onClick can call this when nothing is open.
     */
    public void narrow(int chapterIndex) {
        if (chapterIndex == -1) {
            return;
        }

        // count the section rows shown below the chapter
        int count = 0;
        // The removal range is counted from the section rows actually following the chapter.
        // Example: B at 1 with rows A,B,s0,s1,s2,C gives start 2 and count 3.
        int start = chapterIndex + 1;
        for (int n = chapterIndex + 1; n < dataInfos.size() && getItemViewType(n) == VIEW_TYPE_SECTION; ++n) {
            count++;
        }
        // removeAll drops every row equal to any of this chapter's sections, wherever it sits in
        // dataInfos.
        dataInfos.removeAll(courseInfo.chapterInfos.get(chapterIndex).sectionInfos);
        curExpandChapterIndex = -1;
        notifyItemRangeRemoved(start, count);
        notifyItemRangeChanged(0, getItemCount(), "change_position");

    }


}
