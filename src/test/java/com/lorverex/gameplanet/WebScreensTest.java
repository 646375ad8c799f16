/*
 * Each test seeds SPUtil, starts MainActivity or a screen directly, and compares the initData call
 * each page receives. In these tests flag is '1' exactly when the login value is stored, and '0'
 * otherwise; item detail also carries its id. The tests also check the login dialog the bridge
 * calls show, the clipboard text, which activity each Mine entry starts, and the offline retry
 * panel. Tab fragments are found with HomeTest.fragment.
 */
package com.lorverex.gameplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.lorverex.gameplanet.activity.ItemDetailActivity;
import com.lorverex.gameplanet.activity.MainActivity;
import com.lorverex.gameplanet.activity.MaliActivity;
import com.lorverex.gameplanet.activity.MijiActivity;
import com.lorverex.gameplanet.activity.ZichanActivity;
import com.lorverex.gameplanet.fragment.MineFragment;
import com.lorverex.gameplanet.fragment.SellFragment;
import com.lorverex.gameplanet.utils.SPUtil;

import org.junit.Test;

/** The Sell tab, item detail and the web screens the Mine tab opens. */
public class WebScreensTest extends AppTest {

    @Test
    public void sellPageOpensItemDetailWhoseCallsWork() throws Exception {
        SPUtil.setString("nickname", "Vega");
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.ll_sell));
        SellFragment sell = HomeTest.fragment(main, SellFragment.class);
        // Read after start, so it holds whatever token the app stored on its own when no login was
        // set.
        String token = SPUtil.getString("token");
        assertEquals("javascript:initData({from:'app',token:'" + token + "',flag:'0',page:'AuctionHouse'})",
                finish(page(sell.getView(), R.id.wv_web_view)));
        WebView page = page(sell.getView(), R.id.wv_web_view);
        // After navigating to another URL, the page is expected to receive initData again.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://shop.example/2");
        assertTrue(finish(page).startsWith("javascript:initData("));
        bridge(sell::doShowNoLoginAction);
        assertLoginDialog();

        // toDetailAction must start ItemDetailActivity with "42" as its "id" extra, and the detail
        // page then gets id '42' in initData.
        sell.toDetailAction("42");
        Intent detail = next();
        assertEquals("42", detail.getStringExtra("id"));
        ItemDetailActivity item = (ItemDetailActivity) launch(detail);
        assertEquals("javascript:initData({from:'app',token:'" + token + "',flag:'0',id:'42',page:'GoodsDetails'})",
                finish(page(item, R.id.web_view_detail)));
        item.doCopyWords("要这个");
        ClipboardManager clipboard = (ClipboardManager) item.getSystemService(Context.CLIPBOARD_SERVICE);
        // Same format as on Home: 我是, the nickname inside 【】, then the words.
        assertEquals("我是【Vega】要这个", clipboard.getPrimaryClip().getItemAt(0).getText());
        bridge(item::doShowNoLoginAction);
        assertLoginDialog();
        item.doBackAction();
        assertTrue(item.isFinishing());
    }

    @Test
    public void mineTabShowsTheUserAndOpensItsScreens() throws Exception {
        SPUtil.setString("login", "login");
        SPUtil.setString("nickname", "Orion");
        SPUtil.setString("total", "120");
        SPUtil.setString("num", "7");
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.ll_car));
        // The Mine tab greets with 您好， and the nickname, and shows the stored total and num values
        // in tv_num and tv_rank.
        assertEquals("您好，Orion", ((android.widget.TextView) main.findViewById(R.id.tv_nickname)).getText());
        assertEquals("120", ((android.widget.TextView) main.findViewById(R.id.tv_num)).getText());
        assertEquals("7", ((android.widget.TextView) main.findViewById(R.id.tv_rank)).getText());
        // Parallel arrays: with login set, clicking each view must start the activity named at the
        // same index.
        int[] views = {R.id.iv_setting, R.id.tv_lookfor, R.id.dtv_miji, R.id.dtv_mali};
        String[] screens = {"SettingActivity", "ZichanActivity", "MijiActivity", "MaliActivity"};
        for (int i = 0; i < views.length; i++) {
            click(main.findViewById(views[i]));
            assertEquals("com.lorverex.gameplanet.activity." + screens[i], next().getComponent().getClassName());
        }
    }

    @Test
    public void mineTabAsksForLoginBeforeSettingsAndAssets() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.ll_car));
        MineFragment mine = HomeTest.fragment(main, MineFragment.class);
        // Detaching and reattaching the fragment rebuilds its views after start with no login
        // stored. Settings and assets must then ask for login, while the secret page opens without
        // it.
        main.getSupportFragmentManager().beginTransaction().detach(mine).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(mine).commitNow();
        click(main.findViewById(R.id.iv_setting));
        assertLoginDialog();
        click(main.findViewById(R.id.tv_lookfor));
        assertLoginDialog();
        click(main.findViewById(R.id.dtv_miji));
        assertEquals(MijiActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void secretPageSendsTheFlagAndItsCallsWork() throws Exception {
        SPUtil.setString("login", "login");
        SPUtil.setString("token", "t3");
        MijiActivity miji = start(MijiActivity.class);
        assertEquals("javascript:initData({from:'app',token:'t3',flag:'1',page:'StarSecret'})",
                finish(page(miji, R.id.web_view_miji)));
        bridge(miji::doShowNoLoginAction);
        assertLoginDialog();
        miji.doBackAction();
        assertTrue(miji.isFinishing());
    }

    @Test
    public void assetsPageSendsTheFlagAndGoesBack() {
        ZichanActivity zichan = start(ZichanActivity.class);
        // With neither login nor token stored, the page gets an empty token and flag '0'.
        assertEquals("javascript:initData({from:'app',token:'',flag:'0',page:'DiamondAcquisitionRecord'})",
                finish(page(zichan, R.id.web_view_zichan)));
        zichan.doBackAction();
        assertTrue(zichan.isFinishing());
    }

    @Test
    public void horsepowerPageSendsTheFlagAndItsCallsWork() throws Exception {
        SPUtil.setString("login", "login");
        MaliActivity mali = start(MaliActivity.class);
        // With login set but no token stored, the page gets an empty token and flag '1'.
        assertEquals("javascript:initData({from:'app',token:'',flag:'1',page:'Horsepower'})",
                finish(page(mali, R.id.web_view_mali)));
        bridge(mali::doShowNoLoginAction);
        assertLoginDialog();
        mali.doBackAction();
        assertTrue(mali.isFinishing());
    }

    @Test
    public void offlineScreensShowTheRetryPanelAndRetry() {
        // Parallel arrays pairing each screen with its web view id. Each pass takes the network
        // down, starts the screen, checks the panel, then restores the network and retries.
        Class<?>[] screens = {MijiActivity.class, ZichanActivity.class};
        int[] pages = {R.id.web_view_miji, R.id.web_view_zichan};
        for (int i = 0; i < screens.length; i++) {
            NetworkInfo network = goOffline();
            Activity screen = start(screens[i].asSubclass(Activity.class));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_no_internet).getVisibility());
            assertEquals(View.GONE, screen.findViewById(pages[i]).getVisibility());
            goOnline(network);
            click(screen.findViewById(R.id.tv_over_load));
            assertEquals(PAGE, loaded(page(screen, pages[i])));
        }
    }
}
