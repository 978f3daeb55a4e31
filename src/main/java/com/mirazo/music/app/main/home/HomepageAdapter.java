/*
 * Renders the home page as a vertical list of pages, each drawn by its type: 1 fills a
 * HomeBannerView, 2 a four-column button grid, and 3 and 4 a titled section whose three-column
 * grid is built by bindSection. convert picks the case from the holder's view type, which comes
 * from each ApiHomePage's type, and builds a fresh inner adapter on every bind. Button taps go to
 * the listener set through setOnItemClickListener, while section header and cell taps open their
 * click URL through DeepLinkDispatcher. Both kinds of tap are reported to MusicStats.
 */
package com.mirazo.music.app.main.home;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirazo.music.R;
import com.mirazo.music.api.MusicStats;
import com.mirazo.music.app.log.LogUtil;
import com.mirazo.music.app.main.model.ApiHomepageResult.ApiHomePage;
import com.mirazo.music.app.main.model.ApiHomepageResult.ApiHomePage.ApiHomePageItem;
import com.mirazo.music.app.widget.banner.HomeBannerView;
import com.bravovio.deeplink.DeepLinkDispatcher;

import java.util.List;

/**
 * Homepage adapter
 */
public class HomepageAdapter extends BaseMultiItemQuickAdapter<ApiHomePage, BaseViewHolder> {

    protected static final String TAG = LogUtil.getTag(HomepageAdapter.class);


    /**
     * One instance is reused for every section grid, so it can be removed from a recycled
     * RecyclerView before being added again.
     */
    private SpacingItemDecoration itemDecoration;
    /**
     * Optional; while null, button taps are only tracked, not forwarded.
     */
    private OnItemClickListener itemClickListener;

    /**
     * The type keys 1 to 4 must match the cases in the bind switch below, which reads
     * ApiHomePage.getItemType(), the page's type. Types 3 and 4 share one layout because both go
     * through bindSection and differ only in the inner adapter.
     */
    public HomepageAdapter(Context context, List datas){
        super(datas);
        itemDecoration = new SpacingItemDecoration(context.getResources().getDimensionPixelSize(R.dimen.padding_very_small));
        // item layout per page type: banner, buttons, section, radio section
        addItemType(1, R.layout.item_banner_view);
        addItemType(2, R.layout.item_button_layout);
        addItemType(3, R.layout.item_section_recycler_layout);
        addItemType(4, R.layout.item_section_recycler_layout);
    }

    /**
     * Fills a type 3 or 4 row: header title, optional more link, and the grid. The given adapter
     * must be built from page.items, because cell clicks index that list by position.
     */
    private void bindSection(final BaseViewHolder holder, BaseQuickAdapter adapter, final ApiHomePage page){
        // bind data
        holder.setText(R.id.tv_section_header_title, page.name);
        // the more button is shown only when the section has a link
        if(TextUtils.isEmpty(page.clickUrl)){
            // With no link the header listener is cleared too, so a recycled holder that last
            // showed a linked section does not keep opening the old URL.
            holder.setGone(R.id.more, false);
            holder.getView(R.id.section_header).setOnClickListener(null);
        } else{
            holder.setGone(R.id.more, true);
            // section header click event
            holder.getView(R.id.section_header).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.debug(TAG, "onClick: " + page.clickUrl + " position = " + holder.getLayoutPosition());
                    DeepLinkDispatcher.openLink(mContext, page.clickUrl);
                    // The position reported is the row's layout position at click time, not the
                    // one it had when bound.
                    MusicStats.trackSectionClick(mContext,
                            new MusicStats.SectionClick(String.valueOf(page.id), // page id
                                    String.valueOf(page.type), // page type
                                    page.name, // page title
                                    page.clickUrl, // page click url
                                    String.valueOf(holder.getLayoutPosition())));// item position
                }
            });
        }

        // set recycler
        RecyclerView recyclerView = holder.getView(R.id.recycler);
        // Three columns; SpacingItemDecoration computes its offsets assuming exactly this span
        // count.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        recyclerView.setHasFixedSize(true);

        // Removing first keeps a recycled RecyclerView from holding the same decoration twice,
        // which would sum its offsets and double the spacing.
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(itemDecoration);
        // item click event
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // position is the inner grid's index, and page.items is the list the inner adapter
                // shows, so both point at the same cell.
                final ApiHomePageItem pageItem = page.items.get(position);
                LogUtil.debug(TAG,
                        "onItemClick: pageItem = " + pageItem.clickUrl
                                + "position = " + position
                                + "page.name = " + page.name);
                DeepLinkDispatcher.openLink(mContext, pageItem.clickUrl);

                MusicStats.trackSectionItemClick(mContext,
                        new MusicStats.SectionItemClick(String.valueOf(pageItem.id),
                                String.valueOf(page.type), // page type
                                page.name, // page title
                                String.valueOf(holder.getLayoutPosition()), // page position
                                pageItem.title, // item title
                                pageItem.subtitle, // item subtitle
                                pageItem.image, // item icon
                                pageItem.clickUrl, // item click url
                                String.valueOf(position)));// item position
            }
        });
        // adapter
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void convert(BaseViewHolder holder, ApiHomePage item) {
        // The view type equals the page's getItemType(), that is, its type field; a type outside 1
        // to 4 falls to default and binds nothing.
        switch (holder.getItemViewType()) {
            case 1:{
                HomeBannerView bannerView = holder.getView(R.id.banner);
                bannerView.setData(item.items);
            }
                break;
            case 2: {
                RecyclerView recyclerView = holder.getView(R.id.recycler);
                // Four columns of buttons, with nested scrolling turned off so this inner grid
                // does not take part in nested scrolling with the outer list.
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);

                HomepageButtonAdapter adapter = new HomepageButtonAdapter(item.items);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // Unlike section cells, a button does not open its URL here; the item goes
                        // to itemClickListener if one is set, and the tap is tracked either way.
                        final ApiHomePageItem pageItem = item.items.get(position);
                        if(itemClickListener != null) {
                            itemClickListener.onItemSelected(pageItem);
                        }
                        MusicStats.trackButtonClick(mContext,
                                new MusicStats.ItemClick(String.valueOf(pageItem.id),
                                        pageItem.title, // item title
                                        pageItem.image, // item icon
                                        pageItem.clickUrl, // item click url
                                        String.valueOf(position)) );// item position
                    }
                });
                recyclerView.setAdapter(adapter);
            }
                break;
            case 3: {
                // Type 3 uses SectionAdapter (image, title, subtitle) and type 4
                // RadioSectionAdapter (image and title); the header and grid logic is shared.
                bindSection(holder, new SectionAdapter(item.items), item);
            }
                break;
            case 4:{
                bindSection(holder, new RadioSectionAdapter(item.items), item);
            }
                break;
            default:
                break;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        itemClickListener = listener;
    }

    public interface OnItemClickListener{
        void onItemSelected(ApiHomePageItem item);
    }

    /**
     * Spreads horizontal gaps over a three-column grid so the two inner gaps are equal and the
     * outer edges get none.
     */
    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing = 0;

        public SpacingItemDecoration(int spacing){
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column comes from position % 3. With spacing 8, column 0 gets left 0 and right
            // 8, column 1 gets 4 and 4, and column 2 gets 8 and 0, so each gap is 8+4 = 12. A view
            // with no adapter position gives -1, which matches no case and leaves outRect
            // unchanged; top and bottom are never set.
            int position = parent.getChildAdapterPosition(view);
            int rest = position % 3;
            switch (rest) {
                case 0:
                    outRect.left = 0;
                    outRect.right = spacing;
                    break;
                case 1:
                    outRect.left = spacing / 2;
                    outRect.right = spacing / 2;
                    break;
                case 2:
                    outRect.left = spacing;
                    outRect.right = 0;
                    break;
            }
        }
    }
}
