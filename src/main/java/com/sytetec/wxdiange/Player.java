/*
 * Shows one song, or a delivered packet (a song with an optional sender, template, message and
 * sound), and controls its playback through the player engine held by the application. onCreate
 * reads the intent extras. A packet or song given as JSON is shown at once, while an sid or
 * deliveryid is fetched on a DefaultThreadPool worker and handed back to mHandler as a message
 * tagged with a what-code. initPacket and initSong fill the views and build jPacket when only a
 * song is known. They then either resume the engine's current play list, when its pid matches, or
 * open a new one. mPlayerListener mirrors engine events into the control button and the lyric
 * view, and like requests and lyric downloads run off the UI thread and report back through
 * mHandler or runOnUiThread.
 */
package com.sytetec.wxdiange;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetec.common.AsyncImageLoader;
import com.sytetec.common.AsyncImageLoader.ImageCallback;
import com.sytetec.common.Env;
import com.sytetec.wxdiange.api.DiangeApi;
import com.sytetec.wxdiange.api.async.DefaultThreadPool;
import com.sytetec.wxdiange.common.DrawableSize;
import com.sytetec.wxdiange.common.LyricContent;
import com.sytetec.wxdiange.common.MyEnv;
import com.sytetec.wxdiange.listener.PlayerListener;
import com.sytetec.wxdiange.listener.TitleTouchListener;
import com.sytetec.wxdiange.play.IPlayerEngine;
import com.sytetec.wxdiange.play.PlayList;
import com.sytetec.wxdiange.utils.LyricDownloaderUtils;
import com.sytetec.wxdiange.utils.LyricReadUtils;
import com.sytetec.wxdiange.utils.UIUtils;
import com.sytetec.wxdiange.widget.AlwaysMarqueeTextView;
import com.sytetec.wxdiange.widget.LyricTextView;
import com.sytetec.wxdiange.widget.MyAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Player extends Activity implements OnClickListener {

    /**
     * What-codes for mHandler messages. RESPONSE_FAIL is shared by the like, song and packet
     * requests, so a failed like also runs the spinner-hiding branch.
     */
    private static final int RESPONSE_FAIL = -1;
    private static final int RESPONSE_LIKE_SUCCESS = 1;
    private static final int RESPONSE_SONG_SUCCESS = 2;
    private static final int RESPONSE_PACKET_SUCCESS = 3;
    /**
     * Id of the shown packet. It is compared with the engine play list's pid to tell whether the
     * engine is already on this content.
     */
    private String pid;
    private ImageView iv_cover;
    private ImageView iv_album;
    private ImageView iv_template;
    private ImageView iv_like;
    private ImageButton ibtn_like;
    private ImageButton ibtn_share;
    private ImageButton ibtn_control;
    private TextView tv_name;
    private AlwaysMarqueeTextView tv_info;
    private TextView tv_like;
    private TextView tv_share;
    private TextView tv_text;
    /**
     * Favorites count shown in tv_like. After each accepted toggle it is moved by one locally
     * instead of being fetched again.
     */
    private int like;
    /**
     * Like state read from the song's "is_like" field. is_liking stays true while a like request
     * is outstanding.
     */
    private boolean is_like = false;
    private boolean is_liking = false;
    /**
     * Holds at least "id" and "song". When only a bare song is given, initSong builds it with the
     * song id as the packet id, so pid then equals sid.
     */
    private JSONObject jPacket;
    /**
     * sid and deliveryid are kept so the control button can fetch the content again when jPacket
     * is still null.
     */
    private String sid;
    private String deliveryid;
    private LyricTextView mLyricView;
    private ProgressBar pb_loading;
    private View lyric_loading;
    private TextView tv_loading;
    private ImageView iv_lyric;
    private LyricReadUtils mLrcRead;// 内部函数读取歌词操作类
    /**
     * Lyric directory relative to the storage root. The same value is used for both the download
     * and the read.
     */
    private String path = "sytetec/lyric/";
    /**
     * File name of the lyric downloaded for the current song, or null when none is loaded. Null
     * makes the next lyric tap download again and show the loading view.
     */
    private String lastPath;
    private List<LyricContent> LyricList = new ArrayList<LyricContent>();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Hides both loading views and wires the control button, so a tap can retry through
            // onClick's refetch branch.
            case RESPONSE_FAIL:
                pb_loading.setVisibility(View.GONE);
                lyric_loading.setVisibility(View.GONE);
                ibtn_control.setVisibility(View.VISIBLE);
                ibtn_control.setOnClickListener(Player.this);
                break;
            case RESPONSE_LIKE_SUCCESS:
                is_liking = false;
                JSONObject data = (JSONObject) msg.obj;
                try {
                    if (data != null) {
                        if (data.getInt("result") == 1) {
                            // The state flips only when the server answers result 1. Example: like
                            // 5 and is_like false; result 1 makes is_like true and like 6, with
                            // the liked icon shown. The play list's copy of the song gets the new
                            // flag too.
                            is_like = is_like ? false : true;
                            if (getPlayerEngine().getPlayList() != null && getPlayerEngine().getPlayList().getJsong() != null) {
                                getPlayerEngine().getPlayList().getJsong().put("is_like", is_like);
                            }
                            if (is_like) {
                                like++;
                                tv_like.setText(String.format(getString(R.string.text_like), like));
                                iv_like.setImageResource(R.drawable.icon_like);
                            } else {
                                like--;
                                tv_like.setText(String.format(getString(R.string.text_like), like));
                                iv_like.setImageResource(R.drawable.icon_unlike);
                            }
                        } else {
                            // A non-1 result or a null answer leaves is_like and like unchanged
                            // and only shows a toast.
                            Toast.makeText(getApplicationContext(), getString(R.string.resp_fail), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.resp_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case RESPONSE_SONG_SUCCESS:
                // The click listeners are attached only after content is loaded, because the like,
                // share and lyric handlers read jPacket. For fetched content the buttons do
                // nothing until this point.
                initSong((JSONObject) msg.obj);
                ibtn_like.setOnClickListener(Player.this);
                ibtn_share.setOnClickListener(Player.this);
                ibtn_control.setOnClickListener(Player.this);
                iv_lyric.setOnClickListener(Player.this);
                break;
            case RESPONSE_PACKET_SUCCESS:
                // The packet arrives as a JSONObject and is turned back into a string because
                // initPacket parses from text.
                initPacket(msg.obj.toString());
                ibtn_like.setOnClickListener(Player.this);
                ibtn_share.setOnClickListener(Player.this);
                ibtn_control.setOnClickListener(Player.this);
                iv_lyric.setOnClickListener(Player.this);
                break;
            default:
                break;
            }
        }
    };
    /**
     * Receives engine events. The callbacks that change views post the change with runOnUiThread,
     * since they may arrive off the main thread.
     */
    private PlayerListener mPlayerListener = new PlayerListener() {

        public void onPlay() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pb_loading.setVisibility(View.GONE);
                    ibtn_control.setVisibility(View.VISIBLE);
                    // The button image reflects the state: ibtn_play while playing, ibtn_pause
                    // while paused, stopped or finished.
                    ibtn_control.setImageResource(R.drawable.ibtn_play);
                }
            });

        }

        public void onPause() {
            MobclickAgent.onEvent(Player.this,"playerPause");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ibtn_control.setImageResource(R.drawable.ibtn_pause);
                }
            });
        }

        public void onStop() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ibtn_control.setImageResource(R.drawable.ibtn_pause);
                    // Dropping the lyrics and lastPath means the next lyric tap downloads again
                    // instead of showing stale lines.
                    LyricList.clear();
                    lastPath = null;
                    mLyricView.setVisibility(View.GONE);
                }
            });
        }

        public void onComple() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ibtn_control.setImageResource(R.drawable.ibtn_pause);
                    mLyricView.setVisibility(View.GONE);
                    LyricList.clear();
                    lastPath = null;
                }
            });
        }

        public void onError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pb_loading.setVisibility(View.GONE);
                    ibtn_control.setVisibility(View.VISIBLE);
                }
            });
        };

        public void onBuffer() {
            // Shows the spinner in place of the control button. These are direct view calls, so
            // this callback has to run on the UI thread.
            pb_loading.setVisibility(View.VISIBLE);
            ibtn_control.setVisibility(View.GONE);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and the title layout
        // is set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_player_old);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        MobclickAgent.onError(this);
        MobclickAgent.onEvent(this,"Player");
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        iv_album = (ImageView) findViewById(R.id.iv_album);
        iv_template = (ImageView) findViewById(R.id.iv_template);
        iv_like = (ImageView) findViewById(R.id.iv_like);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_info = (AlwaysMarqueeTextView) findViewById(R.id.tv_info);
        tv_like = (TextView) findViewById(R.id.tv_like);
        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_text = (TextView) findViewById(R.id.tv_text);
        ibtn_like = (ImageButton) findViewById(R.id.ibtn_like);
        ibtn_share = (ImageButton) findViewById(R.id.ibtn_share);
        ibtn_control = (ImageButton) findViewById(R.id.ibtn_control);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        lyric_loading = findViewById(R.id.lyric_loading);
        iv_lyric = (ImageView) findViewById(R.id.iv_lyric);
        mLyricView = (LyricTextView) findViewById(R.id.lyric_show);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        tv_loading.setText(R.string.lyric_loading);
        tv_loading.setTextColor(Color.WHITE);
        mLyricView.setOnClickListener(this);
        Env.get().setViewScaleLength(iv_lyric, DrawableSize.iv_lyric_width, DrawableSize.iv_lyric_height);
        mLrcRead = new LyricReadUtils();
        initTitleButton();
        String packet = getIntent().getStringExtra("packet");
        // The extras are handled in the order packet, song, sid, deliveryid. initSong keeps an
        // existing jPacket, so if packet and song are both present, the packet's id and song stay
        // in jPacket.
        if (packet != null && !"".equals(packet)) {
            initPacket(packet);
            ibtn_like.setOnClickListener(this);
            ibtn_share.setOnClickListener(this);
            ibtn_control.setOnClickListener(this);
            iv_lyric.setOnClickListener(this);
        }
        String song = getIntent().getStringExtra("song");
        if (song != null && !"".equals(song)) {
            try {
                JSONObject jSong = new JSONObject(song);
                initSong(jSong);
                ibtn_like.setOnClickListener(this);
                ibtn_share.setOnClickListener(this);
                ibtn_control.setOnClickListener(this);
                iv_lyric.setOnClickListener(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String sid = getIntent().getStringExtra("sid");
        // The spinner stays up until mHandler gets RESPONSE_SONG_SUCCESS or RESPONSE_FAIL.
        if (sid != null && !"".equals(sid)) {
            this.sid = sid;
            getSongById(sid);
        }
        String deliveryid = getIntent().getStringExtra("deliveryid");
        if (deliveryid != null && !"".equals(deliveryid)) {
            this.deliveryid = deliveryid;
            // The deliveryid is sent with the analytics event before the packet is fetched.
            MobclickAgent.onEvent(this,"webpageOpenAppPlayer",deliveryid);
            getPacketById(deliveryid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ibtn_like:
            // A user who is not logged in gets the login dialog. A successful login then calls
            // liked directly through goLogin.
            if (!MyEnv.get().isQQLoginFlag()) {
                showLoginDialog();
            } else {
                if (!is_liking) {
                    // The analytics event is logged only on an unliked-to-liked tap. Unlike taps
                    // still reach liked.
                    if(!is_like && jPacket!=null){
                        MobclickAgent.onEvent(this,"playerLikeSong",jPacket.toString());
                    }
                    liked();
                }
            }
            break;
        case R.id.ibtn_share:
            Intent intent = new Intent(getApplicationContext(), Delivery.class);
            try {
                // Any missing song field, or a null jPacket, throws here and is caught, so
                // Delivery does not start.
                JSONObject jsong = jPacket.getJSONObject("song");
                intent.putExtra("sid", jsong.getString("id"));
                intent.putExtra("identity", jsong.getString("identity"));
                intent.putExtra("name", jsong.getString("name"));
                intent.putExtra("artist_name", jsong.getString("artist_name"));
                intent.putExtra("album_name", jsong.getString("album_name"));
                intent.putExtra("cover", jsong.getString("cover"));
                intent.putExtra("url", jsong.getString("url"));
                intent.putExtra("identifier", "false");
                startActivity(intent);
                MobclickAgent.onEvent(this,"playerGotoDelivery",jsong.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.ibtn_control:
            MobclickAgent.onEvent(this,"playerControl",String.valueOf(getPlayerEngine().isPlay()));
            // When the engine is on this packet, the button toggles pause and play. Otherwise it
            // restarts this content: first from jPacket, then by deliveryid, then by sid.
            if (getPlayerEngine().getPlayList() != null && pid != null && pid.equals(getPlayerEngine().getPlayList().getPid())) {
                if (getPlayerEngine().isPlay()) {
                    getPlayerEngine().pause();
                } else {
                    getPlayerEngine().play();
                }
            } else {
                if (jPacket != null) {
                    initPacket(jPacket.toString());
                } else if (deliveryid != null) {
                    getPacketById(deliveryid);
                } else if (sid != null) {
                    getSongById(sid);
                }
            }
            break;
            
        case R.id.iv_lyric:
            MobclickAgent.onEvent(this,"clickBtnLyric",String.valueOf(getPlayerEngine().isPlay()));
            // Toggles the lyric view, and shows the loading view only when nothing is downloaded
            // yet. downLoadLyric runs on both show and hide, and with lastPath set it only hides
            // the loading view.
            if (mLyricView.getVisibility() == View.GONE) {
                mLyricView.setVisibility(View.VISIBLE);
                if (lastPath == null) {
                    lyric_loading.setVisibility(View.VISIBLE);
                }
            } else {
                mLyricView.setVisibility(View.GONE);
                lyric_loading.setVisibility(View.GONE);
            }
            downLoadLyric();
            break; 
        case R.id.lyric_show:
            // Tapping the lyric text hides it together with its loading view.
            mLyricView.setVisibility(View.GONE);
            lyric_loading.setVisibility(View.GONE); 
            break;
        }
    }

    /**
     * Takes the lyric URL from jPacket's song and downloads it on a new thread. Once lastPath is
     * set, no further download starts.
     */
    private void downLoadLyric() {

        // 判断是否需要下载
        if (lastPath == null) {
            try {
                // If the "lyric" field is missing, the JSONException is caught and no thread
                // starts.
                String lyricurl = jPacket.getJSONObject("song").getString("lyric");
                new Thread() {
                    public void run() {
                        super.run();
                        downLoadLrc(lyricurl);
                    }
                }.start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            lyric_loading.setVisibility(View.GONE);
        }

    }

    /**
     * Runs on the background thread started by downLoadLyric. The view work is posted to the UI
     * thread, except setSentenceEntities.
     */
    private void downLoadLrc(String url) {
        LyricDownloaderUtils httpDownloader = new LyricDownloaderUtils();
        Uri uri = Uri.parse(url);
        // lastPath is set before the download, so a tap during the download does not start a
        // second one. Example: last segment "song1.lrc" gives lastPath "song1.lrc".
        lastPath = lyricFileName(uri.getLastPathSegment());
        // A rejected file name skips the download and takes the same -1 branch as a failed one.
        int result = lastPath == null ? -1 : httpDownloader.downFile(url, path, lastPath);
        if (result == -1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lyric_loading.setVisibility(View.GONE);
                    mLyricView.setGravity(Gravity.CENTER);
                    mLyricView.setText(R.string.no_lyric);
                }
            });
        } else {
            try {
                // The read path joins the same path and lastPath that were passed to downFile. For
                // example, "mnt/sdcard/sytetec/lyric/b.lrc". Changing either part here without
                // changing the download breaks the read.
                mLrcRead.Read("mnt/sdcard/" + path + lastPath);
                // The parsed lines go to the view and, when a play list exists, onto the play list
                // together with the view.
                LyricList = mLrcRead.GetLyricContent();
                mLyricView.setSentenceEntities(LyricList);
                if (getPlayerEngine().getPlayList() != null) {
                    getPlayerEngine().getPlayList().setLyricList(LyricList);
                    getPlayerEngine().getPlayList().setmLyricView(mLyricView);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLyricView.invalidate();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // A read or parse failure shows the no-lyric text instead of an empty view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLyricView.setGravity(Gravity.CENTER);
                        mLyricView.setText(R.string.no_lyric);
                    }
                });
            } finally {
                // Runs after success or failure, so the loading view is always hidden once the
                // file has been handled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lyric_loading.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Reduces a URL's last path segment to a bare file name. Examples: "a/b.lrc" gives "b.lrc",
     * while null, an empty name, "." or ".." give null, which downLoadLrc treats as no lyric.
     */
    private static String lyricFileName(String segment) {
        if (segment == null) {
            return null;
        }
        String name = new File(segment).getName();
        if (name.length() == 0 || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    private void liked() {
        // The event name and value depend on is_liking. onClick calls this only while is_liking is
        // false, so that path logs the like event with "true".
        String event="";
        if(is_liking){
            event="clickUnlikeSongFormPlayer";
        }else{
            event="clickLikeSongFormPlayer";
        }
        MobclickAgent.onEvent(this,event,String.valueOf(!is_liking));
        // is_liking marks a like request as in flight. onClick ignores like taps while it is true;
        // the handler clears it once it has applied the answer, the failure path once it has
        // posted its message.
        is_liking = true;
        Runnable likedTask = new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // Sends 0 to unlike when the song is liked and 1 to like it otherwise, based
                    // on is_like at the moment the task runs.
                    JSONObject data = DiangeApi.songLike(jPacket.getJSONObject("song").getString("id"), is_like ? 0 : 1);
                    msg.what = RESPONSE_LIKE_SUCCESS;
                    msg.obj = data;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    // Covers a missing song id as well as request failures. RESPONSE_FAIL
                    // re-enables the control button and does not touch the like state.
                    Log.e("TopicPage_TOPICTAGBYID", e.getMessage(), e);
                    msg.what = RESPONSE_FAIL;
                    msg.obj = e;
                    mHandler.sendMessage(msg);
                    is_liking = false;
                }
            }
        };
        DefaultThreadPool.getInstance().execute(likedTask);
    }

    /**
     * Shows the spinner and hides the control button, then searches for the song on a pool worker.
     * Only a JSONException is turned into RESPONSE_FAIL.
     */
    private void getSongById(final String sid) {
        pb_loading.setVisibility(View.VISIBLE);
        ibtn_control.setVisibility(View.GONE);
        Runnable songTask = new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // The answer is passed to initSong as the song object itself.
                    JSONObject data = DiangeApi.searchsong(sid);
                    msg.what = RESPONSE_SONG_SUCCESS;
                    msg.obj = data;
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.what = RESPONSE_FAIL;
                    msg.obj = e.getMessage();
                    mHandler.sendMessage(msg);
                }
            }
        };
        DefaultThreadPool.getInstance().execute(songTask);
    }

    /**
     * Same flow as getSongById, but for a delivered packet. A success reaches initPacket through
     * mHandler.
     */
    private void getPacketById(final String deliveryid) {
        pb_loading.setVisibility(View.VISIBLE);
        ibtn_control.setVisibility(View.GONE);
        Runnable songTask = new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                try {
                    JSONObject data = DiangeApi.getDeliveryById(deliveryid);
                    msg.what = RESPONSE_PACKET_SUCCESS;
                    msg.obj = data;
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.what = RESPONSE_FAIL;
                    msg.obj = e.getMessage();
                    mHandler.sendMessage(msg);
                }
            }
        };
        DefaultThreadPool.getInstance().execute(songTask);
    }

    private void showLoginDialog() {
        // Asks a user who is not logged in to log in before liking. The cancel button has no
        // listener.
        MyAlertDialog mAlertDialog = new MyAlertDialog(this);
        mAlertDialog.show();
        mAlertDialog.setTitle(R.string.app_name);
        mAlertDialog.setText(R.string.dialog_like_txt);
        mAlertDialog.setPositiveButton(R.string.dialog_btn_login_txt, new OnClickListener() {
            @Override
            public void onClick(View v) {
                goLogin();
            }
        });
        mAlertDialog.setNegativeButton(R.string.dialog_btn_cancel_txt, null);
    }

    private void goLogin() {
        // After a successful login, the like the user tapped is carried out. A failed login does
        // nothing.
        MyEnv.get().qqLogin(this, new MyEnv.LoginCallback() {
            @Override
            public void callback() {
                liked();
            }

            @Override
            public void fail() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers mPlayerListener again each time the screen returns to the foreground.
        getPlayerEngine().setPlayerListener(mPlayerListener);
        try {
            // Refreshes the icon only when the engine is on this packet. ibtn_play shows only when
            // it is playing and the play list type is PLAYER; otherwise ibtn_pause.
            if (getPlayerEngine().getPlayList() != null&& jPacket != null && jPacket.getString("id").equals(getPlayerEngine().getPlayList().getPid())) {
                if (getPlayerEngine().isPlay() && getPlayerEngine().getPlayList().getPlayerType() == PlayList.PLAYERTYPE.PLAYER) 
                {
                    ibtn_control.setImageResource(R.drawable.ibtn_play);
                } 
                else 
                {
                    ibtn_control.setImageResource(R.drawable.ibtn_pause);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initTitleButton() {
        // Binds the title bar's back image so that a touch swaps the pressed and released
        // drawables and finishes the activity.
        UIUtils.enableTitleButton(findViewById(R.id.back), R.drawable.back_down, R.drawable.back_up, new TitleTouchListener() {
            @Override
            public void run() {
                Player.this.finish();
            }
        });
    }

    /**
     * Parses a packet string into jPacket. "song" is required, while template, sender, sound and
     * message are optional. Any parse error skips all of initSong.
     */
    private void initPacket(String packet) {
        String message = null;
        JSONObject jsong_data, jtemplate_data = null, jsender_data = null;
        String sound = null;
        try {
            jPacket = new JSONObject(packet);
            jsong_data = jPacket.getJSONObject("song");
            if (jPacket.has("template")) {
                jtemplate_data = jPacket.getJSONObject("template");
            }
            if (jPacket.has("sender")) {
                jsender_data = jPacket.getJSONObject("sender");
            }

            if (jPacket.has("sound")) {
                sound = jPacket.getString("sound");
            }
            if (jPacket.has("message")) {
                message = jPacket.getString("message");
            }
            initSong(jsong_data, jtemplate_data, jsender_data, message, sound);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initSong(JSONObject song) {
        initSong(song, null, null, null, null);
    }

    /**
     * Fills the screen from the song and the optional packet parts, then starts or resumes
     * playback. A JSONException partway through leaves the rest of the views unset and playback
     * not started.
     */
    private void initSong(JSONObject jsong, JSONObject jtemplate, JSONObject jsender, String message, String sound) {
        try {
            // A bare song gets a wrapper packet whose id is the song id, so pid and the play list
            // pid can be compared the same way for both kinds of content.
            if (jPacket == null) {
                jPacket = new JSONObject();
                jPacket.put("song", jsong);
                jPacket.put("id", jsong.getString("id"));
            }
            sid = jsong.getString("id");
            pid = jPacket.getString("id");
            // The sender's name and avatar are shown only when present and not empty. Otherwise
            // those views keep their layout visibility.
            if (jsender != null) {
                final String avatar = jsender.getString("avatar");
                String name = jsender.getString("first_name");
                if (name != null && !"".equals(name)) {
                    tv_name.setText(name);
                    tv_name.setVisibility(View.VISIBLE);
                }
                if (avatar != null && !"".equals(avatar)) {
                    iv_cover.setVisibility(View.VISIBLE);
                    AsyncImageLoader.get().loadBitmapNoResize(avatar, new ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap image, String imageUrl) {
                            iv_cover.setImageBitmap(image);
                        }
                    });
                }
            }
            // is_like, name, artist_name, favorites and delivery_times are all required here. If
            // any is missing, the catch below skips playback.
            is_like = jsong.getBoolean("is_like");
            TextView titleView = (TextView) findViewById(R.id.title);
            titleView.setText(jsong.getString("name"));
            if (message != null) {
                tv_text.setText(message);
            }
            tv_info.setText(new StringBuffer().append(jsong.getString("name")).append(" - ").append(jsong.getString("artist_name")).toString());
            like = jsong.getInt("favorites");
            tv_like.setText(String.format(getString(R.string.text_like), like));
            tv_share.setText(String.format(getString(R.string.text_share), jsong.getInt("delivery_times")));
            if (is_like) {
                iv_like.setImageResource(R.drawable.icon_like);
            } else {
                iv_like.setImageResource(R.drawable.icon_unlike);
            }
            if (jtemplate != null) {
                AsyncImageLoader.get().loadBitmapNoResize(jtemplate.getString("cover"), new ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap image, String imageUrl) {
                        iv_template.setImageBitmap(image);
                    }
                });
            }
            String cover;
            // A packet's "cover_l" is preferred over the song cover.
            if (jPacket.has("cover_l")) {
                cover = jPacket.getString("cover_l");
            } else {
                cover = jPacket.getJSONObject("song").getString("cover");
            }
            AsyncImageLoader.get().loadBitmapNoResize(cover, new ImageCallback() {
                @Override
                public void imageLoaded(Bitmap image, String imageUrl) {
                    iv_album.setImageBitmap(image);
                    if (jtemplate != null) {
                        try {
                            int image_width = jtemplate.getInt("image_width");
                            // With a template, the album view becomes a square sized from the
                            // screen width. Example: width 720 and image_width 300, with a scale
                            // of 600, give 720*300/600 = 360; the division is integer division
                            // after the product.
                            Env.get().setViewSquareLength(iv_album, Env.get().getScreenWidth() * image_width / DrawableSize.template_width_scale);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
            String url = jsong.getString("url");
            // The engine already holds this packet: if it is playing, only the controls are shown;
            // otherwise playback resumes. Any other play list is replaced through play.
            if (getPlayerEngine().getPlayList() != null&& pid.equals(getPlayerEngine().getPlayList().getPid())) {
                    if (getPlayerEngine().isPlay()) {
                        ibtn_control.setImageResource(R.drawable.ibtn_play);
                        pb_loading.setVisibility(View.GONE);
                        ibtn_control.setVisibility(View.VISIBLE);
                    } else {
                        getPlayerEngine().play();
                    }
                } else {
                    play(url, sound, jsong.getString("name"), jsong.getString("artist_name"));
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void play(String url, String sound, String name, String artist_name) {
        // Stops the current track and puts the optional sound ahead of the song URL in a new play
        // list.
        getPlayerEngine().stop();
        getPlayerEngine().setPlayerListener(mPlayerListener);
        PlayList playList = new PlayList();
        if (sound != null && !"".equals(sound)) {
            playList.getUrls().add(sound);
        }
        playList.getUrls().add(url);
        getPlayerEngine().openPlayList(playList);
        try {
            // The pid, packet and display name are set after openPlayList but before play is
            // called.
            playList.setPid(jPacket.getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        playList.setjPacket(jPacket);
        // String.valueOf turns a null name into "null" rather than throwing.
        playList.setName(new StringBuilder(String.valueOf(name)).append(" - ").append(artist_name).toString());
        getPlayerEngine().play();

    }

    private IPlayerEngine getPlayerEngine() {
        // Every call goes through the application instance, so all screens share one engine and
        // its current play list.
        return WXDGApplication.getInstance().getPlayerEngineInterface();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When the activity was opened with the webpage action, Recommend is started so that back
        // leads into the app instead of leaving it.
        if("android.intent.action.WEBPAGE".equals(getIntent().getAction())){
            Intent intent = new Intent(Player.this, Recommend.class);
            startActivity(intent);
        }
        finish();
    }
}
