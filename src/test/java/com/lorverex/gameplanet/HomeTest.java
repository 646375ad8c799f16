/*
 * Robolectric tests of MainActivity and its three tab fragments, built on the helpers of AppTest.
 * Each test seeds SPUtil with the login flag, token or nickname it needs, starts the activity,
 * then drives the Home web page and the bottom tabs. The checks cover the initData javascript call
 * the page receives, the no-internet panel and its retry, which JavaScript-bridge calls reach the
 * app, how tabs swap fragments and icons, and the double-back exit.
 */
package com.lorverex.gameplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorverex.gameplanet.activity.MainActivity;
import com.lorverex.gameplanet.activity.NewsActivity;
import com.lorverex.gameplanet.fragment.MineFragment;
import com.lorverex.gameplanet.fragment.PlanetFragment;
import com.lorverex.gameplanet.fragment.SellFragment;
import com.lorverex.gameplanet.utils.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

    /**
     * Scans the fragments the activity's support fragment manager holds and returns the first that
     * is an instance of type, or null when none is. WebScreensTest reuses it. The cast throws
     * ClassCastException for any activity other than MainActivity.
     */
    static <T extends Fragment> T fragment(Activity main, Class<T> type) {
        for (Fragment fragment : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void loggedOutHomeFetchesTheFirstTokenThenSendsItWithFlag0() {
        MainActivity main = start(MainActivity.class);
        String sent = finish(page(main, R.id.wv_web_view));
        // With no stored login, the app is expected to obtain and store a token before the page is
        // initialised. That stored token must be non-empty and must be the one sent with flag '0'.
        String token = SPUtil.getString("token");
        assertFalse(token.isEmpty());
        assertEquals("javascript:initData({from:'app',token:'" + token + "',flag:'0',page:'Home'})", sent);
    }

    @Test
    public void loggedInHomeLoadsAtOnceWithFlag1() {
        // A stored "login" value of "login" counts as logged in. With token "t1" stored too, the
        // page is expected to be loaded right after start and to receive "t1" with flag '1'.
        SPUtil.setString("login", "login");
        SPUtil.setString("token", "t1");
        MainActivity main = start(MainActivity.class);
        WebView page = page(main, R.id.wv_web_view);
        assertEquals(PAGE, loaded(page));
        assertEquals("javascript:initData({from:'app',token:'t1',flag:'1',page:'Home'})", finish(page));
    }

    @Test
    public void offlineHomeShowsTheRetryPanelAndTappingItTriesAgain() {
        SPUtil.setString("login", "login");
        // The NetworkInfo returned here is handed back to goOnline below to bring the network
        // back.
        NetworkInfo network = goOffline();
        MainActivity main = start(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_internet).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.wv_web_view).getVisibility());
        // The network is restored before the tap, because tv_over_load retries the load and the
        // panel is expected to hide only when that retry can go through.
        goOnline(network);
        click(main.findViewById(R.id.tv_over_load));
        assertEquals(View.GONE, main.findViewById(R.id.ll_no_internet).getVisibility());
        assertEquals(PAGE, loaded(page(main, R.id.wv_web_view)));
    }

    @Test
    public void failedTokenFetchShowsTheRetryPanelWhichFetchesAgain() {
        // The finally block runs the returned Runnable even if await fails, so the server is back
        // up for the retry below.
        Runnable up = serverDown();
        MainActivity main = start(MainActivity.class);
        try {
            // The panel follows a failed server request, so the test polls with await instead of
            // checking once.
            await(() -> main.findViewById(R.id.ll_no_internet).getVisibility() == View.VISIBLE);
        } finally {
            up.run();
        }
        click(main.findViewById(R.id.tv_over_load));
        // Only the tail is checked, because the fresh token fetched on retry is not known to the
        // test.
        assertTrue(finish(page(main, R.id.wv_web_view)).contains("flag:'0',page:'Home'"));
    }

    @Test
    public void homePageCallsReachTheApp() throws Exception {
        MediaPlayer[] players = new MediaPlayer[1];
        // The listener captures the MediaPlayer the app creates, so the test can check later that
        // doShowSound started it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0] = player);
        SPUtil.setString("login", "login");
        SPUtil.setString("nickname", "Nova");
        MainActivity main = start(MainActivity.class);
        PlanetFragment home = fragment(main, PlanetFragment.class);
        WebView page = page(main, R.id.wv_web_view);
        finish(page);
        // Simulates the page navigating to another URL through its WebViewClient; initData is
        // expected to be sent again afterwards.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://news.example/2");
        assertTrue(finish(page).startsWith("javascript:initData("));

        bridge(home::doShowNoLoginAction);
        // The positive button of the login prompt reads "立即登录" (log in now).
        assertEquals("立即登录", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertLoginDialog();

        home.doShowSound();
        assertTrue(players[0].isPlaying());

        home.doCopyWords("一起来");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is 我是, then the stored nickname inside 【】, then the words passed in.
        // "Nova" and "一起来" give "我是【Nova】一起来".
        assertEquals("我是【Nova】一起来", clipboard.getPrimaryClip().getItemAt(0).getText());

        home.tryToSelectPhoto();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The picker's MIME-type list must contain no video type, so only images can be chosen
        // here.
        assertFalse(Arrays.toString(picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).contains("video"));
        // A real 8×8 PNG is written so the app has a decodable file behind the file URI it
        // receives.
        File photo = new File(main.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked image is expected to come back to the page as a JPEG data URI. The space
        // after the opening quote is part of the expected string.
        assertTrue(loaded(page).startsWith("javascript:selectedPhoto(' data:image/jpeg;base64,"));

        home.doJumpToUrl("https://news.example/1");
        // doJumpToUrl must start NewsActivity, and launching that intent must load exactly the URL
        // passed in.
        Intent news = next();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        Activity newsScreen = launch(news);
        assertEquals("https://news.example/1", loaded(page(newsScreen, R.id.web_view_news)));
    }

    /**
     * Returns the drawable resource id that the ImageView's current drawable was created from, so
     * tab icons can be compared with R.drawable constants.
     */
    static int icon(Activity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchFragmentsAndIconsAndReloadTheShownPage() throws Exception {
        SPUtil.setString("login", "login");
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.ll_sell));
        assertFalse(fragment(main, SellFragment.class).isHidden());
        assertTrue(fragment(main, PlanetFragment.class).isHidden());
        // The selected tab shows its "2" icon and the others their "1" icon. After tapping Sell,
        // that gives sell2 and planet1.
        assertEquals(R.drawable.sell2, icon(main, R.id.iv_sell));
        assertEquals(R.drawable.planet1, icon(main, R.id.iv_planet));
        pause();
        // Tapping the tab that is already shown is expected to reload it behind a "加载中" (loading)
        // progress dialog.
        click(main.findViewById(R.id.ll_sell));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("加载中", shadowOf(progress).getMessage());
        progress.dismiss();

        click(main.findViewById(R.id.ll_car));
        assertFalse(fragment(main, MineFragment.class).isHidden());
        assertTrue(fragment(main, SellFragment.class).isHidden());
        assertEquals(R.drawable.car2, icon(main, R.id.iv_car));
        assertEquals(R.drawable.sell1, icon(main, R.id.iv_sell));

        click(main.findViewById(R.id.ll_plant));
        assertFalse(fragment(main, PlanetFragment.class).isHidden());
        assertEquals(R.drawable.planet2, icon(main, R.id.iv_planet));
        pause();
        click(main.findViewById(R.id.ll_plant));
        // Reloading Planet must show a new dialog, not the Sell one dismissed above.
        assertNotEquals(progress, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = start(MainActivity.class);
        // The first back press only shows the "再按一次退出" (press again to exit) toast. A second press
        // straight after finishes the activity.
        main.onBackPressed();
        idle();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        idle();
        assertTrue(main.isFinishing());
    }
}
