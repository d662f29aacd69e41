/*
 * Shows bills in two tabs, 0 and 1, loaded by an OrderListLoader presenter that reports back
 * through the BillView callbacks. onCreateView inflates the layout, initViews binds the views and
 * creates the presenter, and reload shows the loading view and asks the presenter to load. The
 * currentTab field is the shared state. It starts at 2 (no tab chosen), is set by updateTabColors,
 * and decides which incoming results are drawn and which tab load-more asks for. The screen moves
 * among loading, list, empty and failure layouts by toggling view visibility.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.usercenter.sdkcoinview.LoadMoreListView;

import java.util.List;

public class BillFragment extends BaseFragment implements BillView , View.OnClickListener {

    private View rootView;

    private LoadMoreListView listView;
    private BillListAdapter adapter;
    private BillPresenter presenter;

    private TextView coinTab;
    private TextView otherTab;
    private TextView emptyContent;

    private View loadingView;
    private View loadFailContainer;
    private ViewGroup detailContainer;

    // 0: SDK 币账单, 1: 其他账单, 2: 未选定
    private int currentTab = 2;

    /**
     * Only 0 and 1 do anything; other values are ignored. updateTabColors runs before
     * presenter.show, so currentTab already equals i when results reach showItems or showEmpty,
     * which drop results for any other tab. showLoadMoreEnd then stops any load-more footer left
     * from the previous tab.
     */
    private void selectTab(int i) {
        if (i == 0) {
            updateTabColors(0);
            presenter.show(0);
            showLoadMoreEnd();
        } else if (i == 1) {
            updateTabColors(1);
            presenter.show(1);
            showLoadMoreEnd();
        }
    }

    /**
     * Besides recoloring, this is where currentTab is set. For 0 or 1, that tab gets the brand
     * color and the other gets the white_30 color. Any other value resets currentTab to 2 and
     * leaves both colors unchanged.
     */
    private void updateTabColors(int coinType) {
        if (coinType == 0) {
            coinTab.setTextColor(getActivity().getResources()
                    .getColor(ResourceIds.getResourceId("color", "mumu_sdk_global_brand")));
            otherTab.setTextColor(getActivity().getResources()
                    .getColor(ResourceIds.getResourceId("color", "mumu_sdk_global_white_30")));
            currentTab = 0;

        } else if (coinType == 1) {
            coinTab.setTextColor(getActivity().getResources()
                    .getColor(ResourceIds.getResourceId("color", "mumu_sdk_global_white_30")));
            otherTab.setTextColor(getActivity().getResources()
                    .getColor(ResourceIds.getResourceId("color", "mumu_sdk_global_brand")));
            currentTab = 1;
        } else {
            currentTab = 2;
        }
    }

    private void initViews() {
        // The presenter is created first and gets this fragment as its BillView, so its results
        // come back through showItems, showEmpty and showLoadError.
        presenter = new OrderListLoader(getActivity(), this);

        detailContainer = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_bill_detail_container"));
        coinTab = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_bill_sdk_coin_tab"));
        otherTab = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_bill_other_tab"));
        loadingView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_bill_loading"));
        loadFailContainer = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_bill_load_fail_container"));
        // The reload button is looked up inside the failure container, so it can be tapped while
        // showLoadError has that container visible. Tapping it returns to the loading view and
        // loads again.
        TextView reloadBtn = loadFailContainer.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_bill_reload_btn"));
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        emptyContent = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_bill_empty_content"));
        reloadBtn = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_bill_reload_btn"));

        listView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_bill_list_view"));
        adapter = new BillListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more pages are requested for the current tab only; while currentTab is
                // still 2 the request is ignored.
                if (currentTab == 0) {
                    presenter.loadMore(0);
                } else if (currentTab == 1){
                    presenter.loadMore(1);
                }

            }
        });

        rootView.setOnClickListener(this);

        TextView backViewTitle = ((TextView) rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_title_after_back")));
        backViewTitle.setText(ResourceIds.getResourceId("string", "mumu_sdk_wallet_bill"));

        View backView = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_layout_back"));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAc.onBackPressed();
            }
        });

        View topBar = rootView.findViewById(ResourceIds.getResourceId("id", "mumu_sdk_close_btn"));
        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished here only when closeWithCheckPayStatus returns false.
                if (!closeWithCheckPayStatus()) {
                    mAc.finish();
                }
            }
        });

        otherTab.setOnClickListener(this);
        coinTab.setOnClickListener(this);
    }

    private void reload() {
        // The loading view stays up until showItems, showEmpty or showLoadError replaces it, since
        // each of them hides it.
        showLoading();
        presenter.load();
    }

    public static BillFragment newInstance() {
        return new BillFragment();
    }

    @Override
    public void showEmpty(int type) {
        // Results for the other tab are dropped unless no tab is chosen yet. With currentTab 2,
        // showEmpty(1) highlights tab 1, sets currentTab to 1 and shows the tab-1 empty text; a
        // later showItems for mode 0 then only ends load-more. The list is made INVISIBLE rather
        // than GONE while its container stays visible.
        if (currentTab == type || currentTab == 2) {
            updateTabColors(type);
            emptyContent.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            detailContainer.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            loadFailContainer.setVisibility(View.GONE);
            if (type == 0) {
                emptyContent.setText(ResourceIds.getResourceId("string", "mumu_sdk_sdk_bill_page_no_bill_sdk_coin"));
            } else if (type == 1) {
                emptyContent.setText(ResourceIds.getResourceId("string", "mumu_sdk_sdk_bill_page_no_bill_normal_coin"));
            }
        }
    }

    @Override
    public void showItems(final List<BillItem> data, final int mode) {
        // 显示No Data 区域
        if (null == data || data.size() == 0) {
            // A null or empty page is shown as the empty state of its mode, not as an empty list.
            showEmpty(mode);
            return;
        }

        // 显示列表
        showList();

        // showList has already run, so the list is shown even when this page is then dropped. Data
        // is applied only when mode matches currentTab or no tab is chosen. For example, with
        // currentTab 2 and mode 0 the adapter gets the data as type 0 and tab 0 becomes selected.
        if (mode == 0 &&
                (currentTab == 0
                        || currentTab == 2)) {
            adapter.setData(data, 0);
            adapter.notifyDataSetChanged();
            showLoadMoreEnd();
            updateTabColors(0);
        } else if (mode == 1 &&
                (currentTab == 1
                        || currentTab == 2)) {
            adapter.setData(data, 1);
            adapter.notifyDataSetChanged();
            showLoadMoreEnd();
            updateTabColors(1);
        } else {
            // A page for an unselected tab leaves the adapter as it was.
            showLoadMoreEnd();
        }
    }

    @Override
    public void showLoadError() {
        loadingView.setVisibility(View.GONE);
        detailContainer.setVisibility(View.GONE);
        loadFailContainer.setVisibility(View.VISIBLE);
        emptyContent.setVisibility(View.GONE);
    }

    @Override
    public void showLoadMoreEnd() {
        listView.loadMoreComplete();
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    public void showList() {
        loadingView.setVisibility(View.GONE);
        detailContainer.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        emptyContent.setVisibility(View.INVISIBLE);
        loadFailContainer.setVisibility(View.GONE);
        emptyContent.setVisibility(View.GONE);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        detailContainer.setVisibility(View.GONE);
        loadFailContainer.setVisibility(View.GONE);
        emptyContent.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.getResourceId("id", "mumu_sdk_bill_sdk_coin_tab")) {
            selectTab(0);
        } else if (id == ResourceIds.getResourceId("id", "mumu_sdk_bill_other_tab")) {
            selectTab(1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container, then binds the views and starts a load, so
        // each new view begins in the loading state.
        rootView = LayoutInflater.from(getContext())
                .inflate(ResourceIds.getResourceId("layout", "mumu_sdk_fragment_bill"),
                        container, false);
        initViews();
        reload();
        return rootView;
    }
}
