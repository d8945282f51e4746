/*
 * Shows the book inventory of one physical store, identified by the "sid" argument, loaded page by
 * page from the server. nextid is the paging cursor: -1 requests the first page and makes the
 * reply replace the list, the value returned by the server is stored for the next load-more, and 0
 * stops further requests. Replies reach the fragment through a static listener that holds it only
 * weakly.
 */
package com.valvivo.loveread.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.loveread.R;
import com.valvivo.loveread.adapter.StoreBooksAdapter;
import com.valvivo.loveread.bean.StoreBook;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListenerFriend;
import com.valvivo.loveread.square.util.WebViewUtil;
import com.valvivo.loveread.widget.xlist.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录实体书店内书籍的Fragment
 */
public class StoreBooksFragment extends BaseFragment implements XListView.IXListViewListener {

    @ViewInject(R.id.xlv_storebooks)
    XListView lvStoreBooks;              //lv存放店内图书

    private StoreBooksAdapter adapter;
    private int sid;                     //记录该实体书店的id
    private int nextid = -1;             //为刷新和加载更多做准备
    private ArrayList<StoreBook> storeBooks;
    /**
     * List positions are reduced by this value before indexing storeBooks. Example: position 3
     * maps to index 2, and position 0 opens nothing.
     */
    private int headCount = 1;            //用于刷新添加headView时，可获得正确的position位置

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_books, container, false);
        ViewUtils.inject(this, view);
        init();
        return view;
    }

    private void init() {
        // xListView初始化设置
        lvStoreBooks.setPullLoadEnable(false);
        lvStoreBooks.setXListViewListener(this);
        // 初始化storebooks以及适配器
        storeBooks = new ArrayList<>();
        adapter = new StoreBooksAdapter(getActivity(), storeBooks);
        lvStoreBooks.setAdapter(adapter);
        // lv的监听,点击打开书籍的链接
        lvStoreBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position - headCount >= 0) {
                    String url = storeBooks.get(position - headCount).getBookUrl();
                    WebViewUtil.getInstance().openWebBrowser(getActivity(), url, null);
                }
            }
        });

        // 获取该实体书店的id
        sid = getArguments().getInt("sid");
        // 向服务器请求图书
        showLoadingDialog("加载中");
        getNextStockBooks();
    }

    private void getNextStockBooks() {
        // 向服务器请求图书
        AppServer.getInstance().stdbmInventoryGetdetail(sid, nextid, new NextStoreBooksRequestListener(this));
    }

    private void onLoad() {
        lvStoreBooks.stopRefresh();
        lvStoreBooks.stopLoadMore();
        // 设置刷新时间为现在
        lvStoreBooks.setRefreshTime("刚刚");
        // 有书后打开加载更多（到底后再拉提示没有更多数据了）
        lvStoreBooks.setPullLoadEnable(!storeBooks.isEmpty());
    }

    @Override
    public void onRefresh() {
        // Resetting to -1 makes the listener clear the old books when the first page arrives.
        nextid = -1;
        getNextStockBooks();
    }

    @Override
    public void onLoadMore() {
        // With cursor 0 no request is made, but onLoad still ends the load-more spinner.
        if (nextid == 0) { // 没有更多就不请求了
            ShowToast("没有更多数据了");
            onLoad();
        } else {
            getNextStockBooks();
        }
    }

    static class NextStoreBooksRequestListener implements OnAppRequestListenerFriend {
        private WeakReference<Object> reference;

        public NextStoreBooksRequestListener(Object obj) {
            reference = new WeakReference<Object>(obj);
        }

        @Override
        public void onAppRequestFriend(int code, String message, Object obj, int nextid) {
            // If the fragment has already been reclaimed, the reply is dropped without touching
            // any view.
            StoreBooksFragment thiz = (StoreBooksFragment) reference.get();
            if (thiz != null) {
                if (code == 0) {
                    List<StoreBook> storeBooks = (List<StoreBook>) obj;
                    // A null list on success leaves both the books and nextid unchanged, so the
                    // next request repeats the same cursor.
                    if (storeBooks != null) {
                        // This reads the cursor that was used for the request, before it is
                        // overwritten below, so only a first-page reply clears the list.
                        if (thiz.nextid == -1) {
                            thiz.storeBooks.clear();
                        }
                        // 往表里加数据
                        thiz.storeBooks.addAll(storeBooks);
                        // 刷新表的数据
                        thiz.adapter.notifyDataSetChanged();
                        // 更新下次请求的nextid
                        thiz.nextid = nextid;
                    }
                } else {
                    // 出错了
                    thiz.ShowToast(message);
                }
                // 取消加载请求界面
                thiz.cancelLoadingDialog();
                // 结束刷新状态
                thiz.onLoad();
            }
        }
    }
}
