/*
 * Robolectric tests that drive the image gallery, notice and shared-text screens against a running
 * test server, and compare what their lists show with what the server returns when asked directly.
 * Each test builds an activity, then pumps the main looper through waitFor until the asynchronous
 * HTTP answers have filled the RecyclerViews. Helpers find a page's list by its fragment class,
 * bind single rows by hand, and pick up the latest BottomSheetMessage. Server state is read back
 * through a separate OkHttpClient in get, post and call, so the assertions do not go through the
 * app's own client. setUp must run before any of this, because it prepares the server, reads its
 * address and sets the network flag.
 */
package com.norvefen.zxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvefen.zxzs.view.View_Xfc_Index;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import app.crosshair.FeatherImageFragment;
import app.crosshair.GradientImgsetFragment;
import app.crosshair.ImageSetFragment;
import app.crosshair.ImgsetFragment;
import app.crosshair.JianImgSetFragment;
import app.crosshair.ZxImgSetFragment;
import app.util.BottomSheetMessage;
import com.lzy.okgo.OkGo;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The image gallery (Activity_Imgset), the notices (Activity_Gg) and the shared text crosshairs
 * (Activity_Gxzx) against the replacement web API.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleriesTest {
    private Context context;
    /**
     * Server address prefix that get and post put in front of every API path.
     */
    private String base;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestServer.get(context);
        base = context.getString(R.string.server_address);
        // False is the network state in which the screens send requests; noRequestUnderVpn
        // overrides it with true, so every other test starts from the permitted state.
        TestServer.setNetwork(context, false);
    }

    @Test
    public void imageTabsListTheServerCatalogue() throws Exception {
        Activity_Imgset activity = Robolectric.buildActivity(Activity_Imgset.class).setup().get();
        // Each tab's catalogue is fetched fresh by its key, and the tab must end with exactly that
        // many rows; count returns -1 until an adapter exists, so the wait cannot pass early on a
        // missing list.
        int main = catalogue("main").length();
        assertTrue(waitFor(() -> count(grid(activity, ImageSetFragment.class)) == main));
        int gradient = catalogue("gradient_zx").length();
        assertTrue(waitFor(() -> count(grid(activity, GradientImgsetFragment.class)) == gradient));
        int cool = catalogue("cool_zx").length();
        assertTrue(waitFor(() -> count(grid(activity, ImgsetFragment.class)) == cool));
        int color = catalogue("color_zx").length();
        assertTrue(waitFor(() -> count(grid(activity, ZxImgSetFragment.class)) == color));
        int white = catalogue("jian_w_zx").length();
        assertTrue(waitFor(() -> count(grid(activity, JianImgSetFragment.class)) == white));
        // The "加载中" dialog that the screen opens is gone once the tabs have answered.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingAnIconWritesTheImageAndTheMode() throws Exception {
        Activity_Imgset activity = Robolectric.buildActivity(Activity_Imgset.class).setup().get();
        // At least one row is needed so that bind can build row 0.
        assertTrue(waitFor(() -> count(grid(activity, ImageSetFragment.class)) > 0));
        File image = new File(activity.getFilesDir(), "imgzx.png");
        // Removed first, so the later exists check proves that this click wrote the file.
        image.delete();

        // The grid is never laid out in this test, so the row is built by hand through bind rather
        // than found among on-screen children.
        View card = bind(grid(activity, ImageSetFragment.class), 0);
        card.findViewById(R.id.imgset_cd).performClick();
        idle();
        BottomSheetMessage sheet = lastSheet(activity);
        assertNotNull(sheet);
        // In these sheets the negative button is the one that applies the choice.
        sheet.getNegativeButton().performClick();
        idle();

        assertTrue(image.exists());
        SharedPreferences prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        assertEquals("img", prefs.getString("zx_mod", ""));
        // The test expects row 0 to be the catalogue entry keyed by the entry count; for example,
        // 12 entries put key "12" first.
        JSONObject first = new JSONObject(catalogue("main").getString(String.valueOf(catalogue("main").length())));
        assertEquals(first.getString("准星"), prefs.getString("img_zx_filename", ""));
    }

    @Test
    public void featherTabTurnsTheCopiesToTheUntintedImageAsTheOtherTabsDo() {
        SharedPreferences prefs = context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE);
        // Starting from text mode, a red tint and multi crosshair enabled lets the assertions show
        // that the feather tab changes the tint.
        prefs.edit().putString("zx_mod", "txt").putInt("zx_img_color", 0xFFFF0000)
                .putBoolean("img_multi_crosshair_enabled", true).commit();
        FloatWindowService.indexShown = 0;
        // indexShown is reset before the overlay starts, so crosshairViews holds a view at index 0
        // to inspect afterwards.
        FloatWindowService.startIndexOverlay(context);
        try {
            Activity_Imgset activity = Robolectric.buildActivity(Activity_Imgset.class).setup().get();
            // A ViewPager keeps only neighbouring pages by default, so page 5's fragment gets a
            // view only once it is selected.
            activity.<ViewPager>findViewById(R.id.img_set_viewpager).setCurrentItem(5);
            assertTrue(waitFor(() -> count(grid(activity, FeatherImageFragment.class)) > 0));
            bind(grid(activity, FeatherImageFragment.class), 0).findViewById(R.id.imgset_cd).performClick();
            idle();
            lastSheet(activity).getNegativeButton().performClick();
            idle();
            // A tint of 0 is what the image is expected to be drawn with after the click.
            assertEquals(0, prefs.getInt("zx_img_color", -1));
            assertEquals(View.VISIBLE, ((View_Xfc_Index) View_Xfc_Index.crosshairViews.get(0)).imgView.getVisibility());
        } finally {
            // Runs in finally so the overlay and its static crosshairViews do not carry into later
            // tests.
            View_Xfc_Index.disable(context);
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aLikeReachesTheServerOnce() throws Exception {
        Activity_Imgset activity = Robolectric.buildActivity(Activity_Imgset.class).setup().get();
        assertTrue(waitFor(() -> count(grid(activity, ImageSetFragment.class)) > 0));
        // The key of row 0, as worked out in settingAnIconWritesTheImageAndTheMode.
        String key = String.valueOf(catalogue("main").length());
        int before = Integer.parseInt(new JSONObject(catalogue("main").getString(key)).getString("赞"));

        // The holder is made directly so that the same holder can later be rebound to another
        // position, as a recycled row would be.
        RecyclerView.Adapter adapter = grid(activity, ImageSetFragment.class).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid(activity, ImageSetFragment.class), 0);
        adapter.bindViewHolder(holder, 0);
        View card = holder.itemView;
        TextView flag = card.findViewById(R.id.imgset_img_zan_txt_tion);
        // "0" in this hidden text marks a row that has not been liked yet.
        assertEquals("0", flag.getText().toString());
        card.findViewById(R.id.imgset_img_zan_image).performClick();
        // A second click while the first request is still in flight must not send another request.
        card.findViewById(R.id.imgset_img_zan_image).performClick(); // before the answer
        assertTrue(waitFor(() -> "1".equals(flag.getText().toString())));
        // Once the flag reads "1", a further click must also send nothing; the 500 ms pump gives
        // any stray request time to land.
        card.findViewById(R.id.imgset_img_zan_image).performClick();
        waitFor(() -> false, 500);

        int after = Integer.parseInt(new JSONObject(catalogue("main").getString(key)).getString("赞"));
        // Exactly one like reached the server, despite the three clicks.
        assertEquals(before + 1, after);
        assertEquals(String.valueOf(after), ((TextView) card.findViewById(R.id.imgset_img_zan_txt)).getText().toString());
        adapter.bindViewHolder(holder, 1); // the row is scrolled away and reused
        // After rebinding to another position the flag must be "0" again, so the liked state is
        // not carried over by the reused view.
        assertEquals("0", flag.getText().toString());
    }

    @Test
    public void noRequestUnderVpn() throws Exception {
        // True is the VPN state; no screen should request anything under it.
        TestServer.setNetwork(context, true);
        Activity_Imgset activity = Robolectric.buildActivity(Activity_Imgset.class).setup().get();
        // The looper is pumped for a full second; a grid that still has no adapter shows that no
        // catalogue answer ever filled it.
        waitFor(() -> false, 1000);
        RecyclerView grid = grid(activity, ImageSetFragment.class);
        assertNotNull(grid);
        assertNull(grid.getAdapter());

        Robolectric.buildActivity(Activity_Gxzx.class).setup().get();
        idle();
        assertEquals("请关闭 VPN 后重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticesAndUpdateLogAreListed() throws Exception {
        Activity_Gg activity = Robolectric.buildActivity(Activity_Gg.class).setup().get();
        // The same notice and update-log endpoints the pages use, fetched directly for their
        // expected lengths.
        int notices = new JSONArray(get("/iso/zxzs/new/main.php?tion=gg")).length();
        int updates = new JSONArray(get("/iso/zxzs/new/main.php?tion=upgg")).length();
        assertTrue(waitFor(() -> count(list(activity, Activity_Gg_Vp1.class, R.id.vp1_rec)) == notices));
        assertTrue(waitFor(() -> count(list(activity, Activity_Gg_Vp2.class, R.id.vp2_rec)) == updates));

        // Leaving the screen before the replies come (the network holds them until then).
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        CompletableFuture<Void> left = new CompletableFuture<>();
        OkGo.getInstance().client(client.newBuilder().addInterceptor(chain -> {
            left.join();
            return chain.proceed(chain.request());
        }).build());
        try {
            Robolectric.buildActivity(Activity_Gg.class).setup().destroy();
        } finally {
            // Releasing the blocked calls and restoring the original client in finally keeps later
            // tests from hanging or sharing the interceptor.
            left.complete(null);
            OkGo.getInstance().client(client);
        }
        // The late replies arrive after destroy during this pump; the test fails only if handling
        // them throws.
        waitFor(() -> false, 1000);
    }

    @Test
    public void aSubmittedSymbolIsListed() throws Exception {
        // nanoTime modulo 100000 adds up to five digits, so each run most likely registers a fresh
        // account name.
        String user = "gallery" + System.nanoTime() % 100000;
        post("/iso/zxzs/new/user/new_api.php?type=register", "user", user, "pass", "password1",
                "email", user + "@example.com", "base", "test", "phone", "test");
        // The screen submits with these stored credentials, which the account just registered
        // accepts.
        context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE).edit()
                .putString("user_name", user).putString("user_pass", "password1").commit();

        Activity_Gxzx activity = Robolectric.buildActivity(Activity_Gxzx.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.gxzx_rec);
        // An adapter shows that the list has loaded before the add button is used.
        assertTrue(waitFor(() -> list.getAdapter() != null));
        submit(activity, "※");
        assertTrue(waitFor(() -> sharedSymbols().contains("※")));

        // A new activity reloads the list from the server; its row 0 must be the symbol just
        // submitted.
        Activity_Gxzx again = Robolectric.buildActivity(Activity_Gxzx.class).setup().get();
        RecyclerView list2 = again.findViewById(R.id.gxzx_rec);
        assertTrue(waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getItemCount() > 0));
        View first = bind(list2, 0);
        assertEquals("※", ((TextView) first.findViewById(R.id.gxzx_txt)).getText().toString());
    }

    @Test
    public void aSubmissionWithoutLoginIsRefused() throws Exception {
        // "v" is the value MainPagesTest expects after logout, so this stores a logged-out state.
        context.getSharedPreferences("preferences_index", Context.MODE_PRIVATE).edit()
                .putString("user_name", "v").putString("user_pass", "v").commit();
        Activity_Gxzx activity = Robolectric.buildActivity(Activity_Gxzx.class).setup().get();
        assertTrue(waitFor(() -> ((RecyclerView) activity.findViewById(R.id.gxzx_rec)).getAdapter() != null));
        submit(activity, "卍");
        // Pumps the looper so that the refusal reaches the UI before the sheet is checked.
        waitFor(() -> false, 500);

        BottomSheetMessage sheet = lastSheet(activity);
        assertNotNull(sheet);
        assertEquals("你还没有登陆账号，是否需要前往登陆？", sheet.getTextView().getText().toString());
        assertFalse(sharedSymbols().contains("卍"));
    }

    // ---- helpers ----

    private void submit(Activity_Gxzx activity, String symbol) {
        // The floating button opens a sheet with a text field; the negative button then sends what
        // was typed.
        activity.findViewById(R.id.gxzx_fab).performClick();
        idle();
        BottomSheetMessage sheet = lastSheet(activity);
        assertNotNull(sheet);
        sheet.getEditTextLayout().getEditText().setText(symbol);
        sheet.getNegativeButton().performClick();
        idle();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 50 ms and runs whatever has come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static boolean waitFor(BooleanSupplier condition) {
        // Eight seconds is the default budget for a server round trip.
        return waitFor(condition, 8000);
    }

    /** Runs the main looper (where the HTTP client answers) until the condition holds. */
    private static boolean waitFor(BooleanSupplier condition, long millis) {
        // Returns false on timeout rather than throwing, so callers that only want to pump the
        // looper ignore the result.
        return TestServer.waitFor(condition, millis);
    }

    private static RecyclerView grid(FragmentActivity activity, Class<? extends Fragment> tab) {
        // Every image tab uses the same RecyclerView id, so the fragment class alone picks the
        // tab.
        return list(activity, tab, R.id.img_set_vp_rec);
    }

    private static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> page, int id) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments whose views are not created yet are skipped, which makes the helper return
            // null.
            if (page.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    private static int count(RecyclerView list) {
        // -1 tells a missing list or adapter apart from an empty one, so a wait on a row count
        // cannot pass before loading.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Creates and binds the holder of one row, as the list would when it shows it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The item view type of the position is passed so that adapters with several row layouts
        // get the matching holder.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static BottomSheetMessage lastSheet(FragmentActivity activity) {
        // Keeps the last match, so when several sheets are present the one listed last by the
        // fragment manager wins.
        BottomSheetMessage last = null;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BottomSheetMessage) {
                last = (BottomSheetMessage) f;
            }
        }
        return last;
    }

    private JSONObject catalogue(String key) throws Exception {
        // The key picks one tab's catalogue; the reply is an object whose entries are keyed "1" to
        // the entry count.
        return new JSONObject(post("/iso/zxzs/new/user/new_api.php?type=zx_image_get", "key", key));
    }

    /** The symbols of the server's shared list (values are objects or JSON text of one). */
    private List<String> sharedSymbols() {
        List<String> symbols = new ArrayList<>();
        try {
            JSONObject all = new JSONObject(get("/iso/zxzs/new/user/new_api.php?type=get_zx_txt"));
            // Assumes consecutive keys from 1; a missing key throws JSONException, which surfaces
            // as an AssertionError.
            for (int i = 1; i <= all.length(); i++) {
                Object entry = all.get(String.valueOf(i));
                // An entry may arrive as a nested object or as JSON text, and both are parsed into
                // the same JSONObject.
                JSONObject item = entry instanceof JSONObject ? (JSONObject) entry : new JSONObject(entry.toString());
                symbols.add(item.getString("准星"));
            }
        } catch (Exception e) {
            // Wrapped so that the waitFor lambdas can call this without checked exceptions.
            throw new AssertionError(e);
        }
        return symbols;
    }

    private String get(String path) throws IOException {
        return call(new Request.Builder().url(base + path).get().build());
    }

    private String post(String path, String... pairs) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments alternate name and value; an odd count fails with an index error on the last
        // name.
        for (int i = 0; i < pairs.length; i += 2) {
            form.add(pairs[i], pairs[i + 1]);
        }
        return call(new Request.Builder().url(base + path).post(form.build()).build());
    }

    private static String call(Request request) throws IOException {
        // A fresh client each time, independent of OkGo's, so interceptors swapped in by a test
        // never touch these checks; try-with-resources closes the response.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
