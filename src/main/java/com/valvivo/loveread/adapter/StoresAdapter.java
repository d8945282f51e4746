/*
 * Feeds a ListView with bookstore rows, each showing a name, a distance in kilometres, an address
 * and a status label. The constructor first works out each store's distance from the current city
 * coordinates saved in shared preferences. It then sorts the caller's list in place before any row
 * is drawn, so getCount, getItem and getView all read the sorted list. getView reuses recycled
 * rows through a ViewHolder kept in the view tag, and getDistance holds the haversine formula that
 * sortStores relies on.
 */
package com.valvivo.loveread.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvivo.loveread.AppContext;
import com.valvivo.loveread.R;
import com.valvivo.loveread.bean.Store;
import com.valvivo.loveread.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Title: StoresAdapter
 * @Package com.valvivo.loveread.adapter
 */

public class StoresAdapter extends BaseAdapter{

    /**
     * This is the same list object the caller passed in: sortStores reorders it and sets distances
     * on its elements, so the caller sees those changes too.
     */
    private List<Store> lvStores;
    private Context context;

    private static final double EARTH_RADIUS = 6378.137;

    public StoresAdapter(Context context, ArrayList<Store> lvStores) {
        this.lvStores = lvStores;
        this.context = context;
        // This must run before the first getView, because setData reads the distance that
        // sortStores stores on each Store.
        sortStores(lvStores);
    }

    @Override
    public int getCount(){
        return lvStores.size();
    }

    @Override
    public Object getItem(int position){
        return lvStores.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        if(convertView == null){
            // The row is inflated without a parent, and its holder is stored as the tag so
            // recycled rows skip the findViewById lookups.
            convertView = View.inflate(context, R.layout.item_stores, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setData(lvStores.get(position));

        return convertView;
    }

    static class ViewHolder{
        TextView tvName;
        TextView tvDistance;
        TextView tvAddress;
        TextView tvState;

        protected ViewHolder(View view){
            tvName = (TextView) view.findViewById(R.id.tv_stores_item_name);
            tvDistance = (TextView) view.findViewById(R.id.tv_stores_item_distance);
            tvAddress = (TextView) view.findViewById(R.id.tv_stores_item_address);
            tvState = (TextView) view.findViewById(R.id.tv_stores_item_state);

        }

        protected void setData(Store store){
            tvName.setText(store.getSname());
            tvDistance.setText(store.getDistance() + "公里");
            tvAddress.setText(store.getAddress());
            // A VIP store wins over a followed one, and any other store gets an empty label.
            if(store.getIsvip() == 1){
                tvState.setText("可借阅");
                tvState.setTextColor(Color.GREEN);
            }else if(store.getIsfollow() == 1){
                tvState.setText("已关注");
                tvState.setTextColor(Color.BLUE);
            }else{
                tvState.setText("");
            }
        }
    }



    private static double rad(double d) { return d * Math.PI / 180.0; }

    /**
     * Haversine great-circle distance in kilometres using EARTH_RADIUS; for example, two points
     * one degree of latitude apart on one meridian give a = 0.0174533 rad, so s = a × 6378.137 =
     * 111.3195.
     */
    public static double getDistance(double location1_latitude, double location1_longitude, double location2_latitude, double location2_longitude) {
        double radLat1 = rad(location1_latitude);
        double radLat2 = rad(location2_latitude);
        double a = radLat1 - radLat2;
        double b = rad(location1_longitude) - rad(location2_longitude);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2), 2) +
                Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2))) * EARTH_RADIUS;
        // Rounds to four decimal places: 111.31949… scales to 1113194.9, rounds to 1113195, then
        // divides back to 111.3195.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    private void sortStores(ArrayList<Store> lvStores) {
        //根据当前位置，计算各个位置,并对其进行排序
        SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(AppContext.getInstance());
        // If no coordinate was saved, -1 is read and used as the reference point as it stands.
        float currentLatitude = sp.getFloat("current_city_latitude", -1);
        float currentLongitude = sp.getFloat("current_city_longitude", -1);
        for(Store store:lvStores){
            // The position must have the form "latitude,longitude"; a missing comma throws
            // ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException,
            // which aborts construction.
            String[] strs = store.getPosition().split(",");
            float lat = Float.parseFloat(strs[0]);
            float lon = Float.parseFloat(strs[1]);
            store.setDistance(getDistance(lat, lon, currentLatitude, currentLongitude));
        }
        // Orders the stores by Store's own compareTo, and this only runs after every distance is
        // set.
        Collections.sort(lvStores);
    }

}
