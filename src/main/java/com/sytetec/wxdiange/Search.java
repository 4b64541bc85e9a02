/*
 * Searches songs by keyword with XiamiApi.search, one page per request, and shows the results in a
 * pull-to-refresh list through MyAdapter, which reads the mData field on every call. The button or
 * the keyboard action starts a new search, which resets paging and replaces mData. A pull-up
 * requests the next page of lastSearch until an empty page sets isEnd, and a pull-down only ends
 * the indicator. Each request captures the list that was current when it started and drops its
 * answer if mData has been replaced since. Tapping a row resolves its play URL with
 * XiamiApi.findUrl in the background, then opens Delivery with the song's details and that URL.
 */
package com.sytetec.wxdiange;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sytetec.util.Util;
import com.sytetec.wxdiange.api.XiamiApi;
import com.sytetec.wxdiange.common.BaseActivity;
import com.sytetec.wxdiange.common.MyEnv;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends BaseActivity {
    /**
     * Replaced with a new list for each search rather than cleared, so that its identity tells
     * searchXiami which search a response belongs to.
     */
    public List<JSONObject> mData = new ArrayList<JSONObject>();
    EditText searchInput;
    ListView listView;
    View view_loading;
    /**
     * Null until the first search, so a pull-up before any search only ends the indicator.
     */
    String lastSearch = null;
    /**
     * Page that the next request asks for. It is 1 for a new search, and a pull-up raises it
     * before requesting.
     */
    int page = 1;
    /**
     * Set once a search returns an empty page; this stops further pull-up requests until a new
     * search clears it.
     */
    boolean isEnd = false;

    private PullToRefreshListView mPullRefreshListView;

    MyAdapter mAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search);
        
        setPlayerBarEnabled(true);
        
        MobclickAgent.onError(this);
        view_loading = findViewById(R.id.view_loading);
        searchInput = (EditText) findViewById(R.id.searchInput);
        searchInput
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        // Empty input is ignored. Returning false leaves the editor action
                        // unconsumed, so the default handling still runs after the search starts.
                        if (v.getText().length() > 0) {
                            search(v.getText().toString());
                        }
                        return false;
                    }
                });
        Button searchBtn = (Button) findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchInput.getText().length() > 0) {
                    search(searchInput.getText().toString());
                }
            }
        });
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.searchList);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // load the next page of the last search
                if(!isEnd){
                    if(lastSearch != null){
                        page ++;
                        searchXiami(lastSearch);
                        return;
                    }
                }
                // With nothing to load, the pull ends here.
                refreshView.onRefreshComplete();
            }
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down has nothing to reload and only releases the indicator.
                refreshView.onRefreshComplete();
            }
        });;
        
        
        listView = mPullRefreshListView.getRefreshableView();
        mAdapter = new MyAdapter(this);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                try {
                    // Position 0 is the pull-to-refresh header, so rows are shifted by one. An
                    // exception here, such as a row without "song_id", is only logged.
                    JSONObject jo = mData.get(position - 1);
                    // song_id -1 marks the "no result" placeholder
                    if(jo.getInt("song_id") != -1){
                        delivery(jo);
                    }
                } catch (Exception e) {
                    Log.e("Search",e.getMessage(), e);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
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
     * A new search starts again at page 1 with a new list. MyAdapter reads the mData field on
     * every call, so replacing the list instead of clearing it still reaches the adapter, and the
     * list is told of the change.
     */
    private void search(String keyword) {
        page = 1;
        isEnd = false;
        mData = new ArrayList<JSONObject>();
        mAdapter.notifyDataSetChanged();
        searchXiami(keyword);
        MobclickAgent.onEvent(this, "search", keyword);
    }
    
    /**
     * The song id is read before the task starts, so a row without "song_id" only prints a
     * JSONException and starts no task. In doInBackground, view changes are posted through
     * runOnUiThread because that method runs off the UI thread. A failed findUrl gives a null
     * result with a toast, and then no activity is started.
     */
    private void delivery(final JSONObject jo) {
        try {
            new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... params) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view_loading.setVisibility(View.VISIBLE);
                        }
                    });
                    String results = null;
                    try {
                        results = XiamiApi.findUrl(params[0]);
                    } catch (Exception e) {
                        Log.e("Search", e.getMessage(), e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Search.this, "获取歌曲链接出错了", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    return results;
                }

                @Override
                protected void onPostExecute(String result) {
                    if (result != null) {
                        try {
                            Intent intent = new Intent(
                                    getApplicationContext(), Delivery.class);
                            // Both "sid" and "identity" carry the song id, and "identifier" is the
                            // string "false".
                            intent.putExtra("sid", jo.getString("song_id"));
                            intent.putExtra("identity", jo.getString("song_id"));
                            try {
                                // The names are URL-decoded as UTF-8, as MyAdapter does when it
                                // shows them. If one of them or another needed key is missing, the
                                // JSONException handler below shows a toast instead of starting
                                // Delivery.
                                intent.putExtra("name", URLDecoder.decode(jo.getString("song_name"),"UTF-8"));
                                intent.putExtra("artist_name", URLDecoder.decode(jo.getString("artist_name"),"UTF-8"));
                                intent.putExtra("album_name", URLDecoder.decode(jo.getString("album_name"),"UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("album_id", jo.getString("album_id"));
                            intent.putExtra("artist_id", jo.getString("artist_id"));
                            intent.putExtra("cover", jo.getString("album_logo"));
                            intent.putExtra("url", result);
                            intent.putExtra("identifier", "false");
                            startActivity(intent);
                        } catch (JSONException e) {
                            Log.e("Search", e.getMessage(), e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Search.this,
                                            "获取歌曲链接出错了", Toast.LENGTH_LONG)
                                            .show();
                                }
                            });
                        }
                    }
                    // Runs for a null result and for a failed intent as well, so the loading view
                    // is hidden after every lookup.
                    view_loading.setVisibility(View.GONE);
                }
            }.execute(jo.getString("song_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void searchXiami(String search) {
        // Captures the list that is current when the request starts; onPostExecute compares it
        // with mData to detect a newer search.
        final List<JSONObject> list = mData;
        new AsyncTask<String, Integer, JSONArray>() {
            @Override
            protected JSONArray doInBackground(String... params) {
                JSONArray results = null;
                
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first page of a search shows the full loading view; later pages
                        // rely on the pull indicator. page is read on the UI thread here and again
                        // in the background call below.
                        if (page == 1)
                            view_loading.setVisibility(View.VISIBLE);
                    }
                });
                
                try {
                    results = XiamiApi.search(params[0], page);
                } catch (JSONException e) {
                    Log.e("Search", e.getMessage(), e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Search.this, "搜索出错了", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return results;
            }

            @Override
            protected void onPostExecute(JSONArray result) {
                // An answer for a list that a newer search replaced is dropped.
                if (list != mData) {
                    return;
                }
                view_loading.setVisibility(View.GONE);
                // A null result, which comes from a JSONException, leaves the list unchanged but
                // still releases the indicator below.
                if (result != null) {
                    MobclickAgent.onEvent(Search.this, "searchSuccess");
                    Util.hideKeyboard(Search.this);
                    if (result.length() != 0) {
                        // Re-enables the list, which a "no result" placeholder may have disabled.
                        listView.setClickable(true);
                        listView.setEnabled(true);
                        for (int i = 0; i < result.length(); i++) {
                            try {
                                mData.add(result.getJSONObject(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }else{
                        // Example: if the first page of a search is empty, mData gets one
                        // placeholder with song_id -1, which shows as the no-result row, and the
                        // list is disabled. If page 3 of a search that already has rows is empty,
                        // only isEnd is set.
                        isEnd = true;
                        if(mData.size()==0){
                            try{
                                JSONObject jo = new JSONObject();
                                jo.put("song_id", -1);
                                mData.add(jo);
                                listView.setClickable(false);
                                listView.setEnabled(false);
                                mAdapter.notifyDataSetChanged();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
                mPullRefreshListView.onRefreshComplete();
            }
        }.execute(search);
        // execute returns at once, so lastSearch already holds this keyword while the request is
        // still running.
        lastSearch = search;
    }

    /**
     * Reads the outer mData field on every call, so it follows both the replacement of the list in
     * search and the appends in searchXiami.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position returns the position itself, boxed as an Integer, instead
            // of throwing.
            Object o;
            try{
                o = mData.get(position);
            }catch(Exception e){
                o = position;
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            // The item id is the row's song_id, so the placeholder gives -1; a missing key or an
            // out-of-range position gives 0.
            long l = 0;
            try{
                l = mData.get(position).getLong("song_id");
            }catch(Exception e){}
            return l;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are inflated once and then reused through the ViewHolder in their tag. The icon
            // and the arrow are hidden at inflation and never shown again here.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item, null);
                
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.icon.setVisibility(View.INVISIBLE);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.desc = (TextView) convertView
                        .findViewById(R.id.description);
                holder.arrow = (ImageView) convertView
                        .findViewById(R.id.arrowicon);
                holder.arrow.setVisibility(View.INVISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A row whose decoding fails keeps whatever text a reused view showed before, because
            // the exception is only printed.
            if (position < mData.size()) {
                try {
                    if (mData.get(position).getInt("song_id") == -1) {
                        holder.title.setText(R.string.search_no_result);
                        holder.desc.setVisibility(View.INVISIBLE);
                    } else {
                        String title = URLDecoder.decode(mData.get(position)
                                .getString("song_name"),"UTF-8");
                        String desc = URLDecoder.decode(mData.get(position)
                                .getString("artist_name"),"UTF-8");
                        // The title is passed through Util.cutString with 15 before it is shown;
                        // the artist name is shown in full.
                        holder.title.setText(Util.cutString(title, 15));
                        holder.desc.setText(desc);
                        // A reused "no result" row had its description hidden.
                        holder.desc.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }
    }

    /**
     * Holds a row's views so that a reused convertView skips the findViewById lookups.
     */
    private final class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView desc;
        public ImageView arrow;
    }
}
