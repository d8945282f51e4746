/*
 * Lists bookstores fetched from AppServer and opens StoreDetailActivity with the tapped store's
 * sid and name. The click listener is set before the request, so it is ready when the rows arrive.
 * The adapter reorders the rows, so the listener reads the store from the list view instead of
 * indexing the fetched data.
 */
package com.valvivo.loveread.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvivo.loveread.BaseActivity;
import com.valvivo.loveread.R;
import com.valvivo.loveread.adapter.StoresAdapter;
import com.valvivo.loveread.bean.Store;
import com.valvivo.loveread.net.AppServer;
import com.valvivo.loveread.net.OnAppRequestListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * @description 书店列表（借阅服务页打开，无参数）：按与当前位置的距离排序，点击打开书店详情
 */
public class StoresActivity extends BaseActivity {

    private ListView lvStores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores);
        initTitle("书店列表");

        lvStores = (ListView) findViewById(R.id.lv_stores);
        lvStores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Store store = (Store) parent.getItemAtPosition(position);
                Intent intent = new Intent(StoresActivity.this, StoreDetailActivity.class);
                intent.putExtra("sid", store.getSid());
                intent.putExtra("name", store.getSname());
                startActivity(intent);
            }
        });
        // The callback holds the activity only weakly, so a request that finishes after the screen
        // is gone does not keep it alive.
        AppServer.getInstance().getStores(new GetStoresRequestListener(this));
    }

    private void initStores(ArrayList<Store> stores) {
        // StoresAdapter sorts the list by distance itself.
        lvStores.setAdapter(new StoresAdapter(this, stores));
    }

    /**
     * The class is static, so it carries no hidden reference to the activity; a null referent
     * means the activity was collected, and the result is dropped.
     */
    static class GetStoresRequestListener implements OnAppRequestListener {

        private WeakReference<StoresActivity> reference;

        public GetStoresRequestListener(StoresActivity activity) {
            reference = new WeakReference<StoresActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onAppRequest(int code, String message, Object data) {
            StoresActivity activity = reference.get();
            if (activity == null) {
                return;
            }
            if (code == 0) {
                // data is cast unchecked to an ArrayList of Store whenever the code is 0.
                activity.initStores((ArrayList<Store>) data);
            } else {
                activity.showToast(message);
            }
        }
    }
}
