/*
 * Shows a paged, pull-to-refresh list of records fetched with DiangeApi.mywxrecord, backed by
 * mData, which it shares with a RecordAdapter. GetRecordDataFromOnline loads one page in the
 * background, then on the UI thread replaces or appends to mData and advances page, depending on
 * isRefresh. Pull-down reloads page 1 in refresh mode, and pull-up appends the page held in page.
 * onResume starts the first load whenever mData is empty. Tapping a row opens Player with that
 * row's JSON. Long-pressing offers a delete dialog whose success reloads page 1.
 */
package com.sytetec.wxdiange;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytetec.wxdiange.adapter.RecordAdapter;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.listener.OnLockLoadImageScrollListener;
import com.sytetec.wxdiange.listener.TitleTouchListener;
import com.sytetec.wxdiange.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Record extends Activity {
    ListView listView;
    /**
     * Shared with the RecordAdapter, so rows change only when this list is changed and the adapter
     * is notified; only onPostExecute of GetRecordDataFromOnline fills or clears it.
     */
    public List<JSONObject> mData = new ArrayList<JSONObject>();
    RelativeLayout layout;
    private View view_loading;
    /**
     * Next page that a pull-up or onResume requests; it starts at 1, becomes 2 after a refresh
     * that returned rows, and grows by one per appended non-empty page.
     */
    int page = 1;
    boolean isEnd = false;
    /**
     * Read when a response arrives, not when it was requested, to choose between replacing mData
     * (true) and appending to it (false).
     */
    boolean isRefresh = false;
    
    private PullToRefreshListView mPullRefreshListView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the custom title feature to be requested before setContentView, and its
        // layout to be set through setFeatureInt afterwards, which is the order used here.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.song);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        MobclickAgent.onError(this);
        MobclickAgent.onEvent(this, "Record");
        initializeTitleButton();
        
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_song);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                record_up();
            }
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                record_down();
            }
        });
        
        mPullRefreshListView.setOnScrollListener(new OnLockLoadImageScrollListener());
        
        listView = mPullRefreshListView.getRefreshableView();
        // The adapter gets the same mData list. onPostExecute later takes it back out of the
        // HeaderViewListAdapter that listView.getAdapter returns in order to call
        // notifyDataSetChanged.
        listView.setAdapter(new RecordAdapter(this, mData,listView));
        view_loading = findViewById(R.id.view_loading);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view, int position, long id) {
                // position 0 is the pull-to-refresh header
                JSONObject jo = mData.get(position - 1);
                Intent intent = new Intent(getApplicationContext(),
                        Player.class);
                intent.putExtra("packet", jo.toString());
                startActivity(intent);
                MobclickAgent.onEvent(Record.this, "recordGotoPlayer", jo.toString());
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The same header offset as in onItemClick applies here; a row without an "id"
                // only prints the JSONException and shows no dialog.
                final JSONObject object = mData.get(position-1);
                try {
                    final String sid = object.getString("id");
                    deleterecordsong(sid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long press, so the item click that opens Player does
                // not fire as well.
                return true;
            }
        });
        // onCreate only shows the loading view; the first request is made by onResume, which sees
        // mData empty, and onPostExecute hides the view again.
        analysis();
        view_loading.setVisibility(View.VISIBLE);
    }
    
    /**
     * Item 0 of the two-item dialog deletes; item 1, or dismissing the dialog, does nothing.
     */
    private void deleterecordsong(final String id){
        CharSequence[] items = new CharSequence[2];
        items[0] = getString(R.string.delete);
        items[1] = getString(R.string.cancel);
        new AlertDialog.Builder(this)
        .setItems(items,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                    MobclickAgent.onEvent(Record.this, "deleteLike", id);
                    deleteRecord(id);
                }
            }
        }).create()
        .show();
    }

    /**
     * Any exception from the request turns into a null result, which is dropped without a message.
     * A "result" of "1" reloads the list from page 1 through record_down, any other value shows a
     * toast, and a missing "result" key only prints the JSONException.
     */
    private void deleteRecord(final String id) {
        new AsyncTask<Integer, Integer, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Integer... params) {
                JSONObject object = null;
                try {
                    object = DiangeApi.deleteRecord(id);
                } catch (Exception e) {
                    //do nothing
                }
                return object;
            }
            
            @Override
            protected void onPostExecute(JSONObject result) {
                if(null == result){
                    return;
                }
                try {
                    if(result.getString("result").equals("1")){
                        record_down();
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Record.this, getString(R.string.delete_fail_show), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }
    
    private void initializeTitleButton() {
        UIUtils.enableTitleButton(
                findViewById(R.id.back),
                R.drawable.back_down,
                R.drawable.back_up,
                new TitleTouchListener() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        String title=getString(R.string.so_records);
        TextView titleView = (TextView) findViewById(R.id.title);
        // The load runs on the first resume and on any later resume while the list is still empty,
        // for example after a refresh came back with no rows.
        if(mData.size() == 0){
            records();
        }
        if(title != null){
            titleView.setText(title);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if(MyEnv.get().isStartupByWX()){
            MyEnv.get().addActivity(this);
        }
    }
    
    /**
     * Pull-up appends the page held in page, without changing it first; onPostExecute advances it
     * only when rows arrive.
     */
    private void record_up(){
        isRefresh = false;
        records();
    }
    
    /**
     * Pull-down always asks for page 1 in refresh mode, whatever page holds, so that a successful
     * answer replaces mData and resets page to 2.
     */
    private void record_down(){
        isEnd = false;
        isRefresh = true;
       new GetRecordDataFromOnline().execute(1);
       MobclickAgent.onEvent(this, "records");
    }
    
    private void records(){
        new GetRecordDataFromOnline().execute(page);
    }
    
    /**
     * Missing extras become null values, which HashMap accepts, and they are passed on to the
     * analytics event as they are.
     */
    private void analysis(){
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("source", getIntent().getStringExtra("source"));
        map.put("type", getIntent().getStringExtra("type"));
        map.put("tag", getIntent().getStringExtra("tagName"));
        MobclickAgent.onEvent(this, "songlist", map);
    }
    
    /**
     * params[0] is the page number. Only a JSONException is caught, and it makes doInBackground
     * return null.
     */
    class GetRecordDataFromOnline extends
            AsyncTask<Integer, Integer, JSONArray> {
        @Override
        protected JSONArray doInBackground(Integer... params) {
            JSONArray results = null;
            try {
                results = DiangeApi.mywxrecord(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // A null result, which comes from a JSONException, leaves both mData and page
            // unchanged. An empty page leaves page unchanged, and on refresh it empties mData.
            if(result != null){
                if(result.length() != 0){
                    if(isRefresh){
                        mData.clear();
                        // Example: a refresh returns rows for page 1, so page becomes 2; the next
                        // pull-up requests page 2, and if rows come back, page becomes 3.
                        page = 2;
                    }else{
                        page ++;
                    }
                    // A row that cannot be read as a JSONObject is skipped, and the others are
                    // still added.
                    for (int i = 0; i < result.length(); i++) {
                        try {
                            mData.add(result.getJSONObject(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    ((RecordAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                }else{
                    if(isRefresh){
                        mData.clear();
                        ((RecordAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                    }
                    // isEnd is set for any empty page, whether it came from a refresh or an
                    // append.
                    isEnd = true;
                }
            }
            // Both steps run for every outcome, including a null result, so the loading view is
            // hidden and the pull indicator is released after each request.
            view_loading.setVisibility(View.GONE);
            mPullRefreshListView.onRefreshComplete();
        }
    }
}
