package mx.talrilix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mx.talrilix.app.Database.POJO.Token;
import mx.talrilix.app.Database.WizzRoomDB;
import mx.talrilix.app.Dialogs.WizzDialogOK;
import mx.talrilix.app.Fragments.AyudaFragment;
import mx.talrilix.app.Fragments.EstadoCuentaFragment;
import mx.talrilix.app.Fragments.MainFragment;
import mx.talrilix.app.Fragments.SigueTecnicoWebView;
import mx.talrilix.app.Fragments.SucursalesFragment;
import mx.talrilix.app.Fragments.UserListFragment;
import mx.talrilix.app.Tramites.HomeTramites;
import mx.talrilix.app.disney.ActivarDisneyActivity;
import mx.talrilix.app.hotspot.HostpostMapActivity;
import mx.talrilix.model.MyAccount;
import mx.talrilix.server.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends StandInTest {

    private static final String ANA = "ana.lopez@example.com";

    private MainContainer home(Intent afterLogIn) {
        return launch(MainContainer.class, afterLogIn);
    }

    private static MainFragment main(MainContainer home) {
        return (MainFragment) home.getSupportFragmentManager().findFragmentById(R.id.viewPager);
    }

    private static UserListFragment list(MainContainer home) {
        return (UserListFragment) main(home).getChildFragmentManager().findFragmentById(R.id.fragmentUserContainer);
    }

    private static RecyclerView recycler(MainContainer home) {
        return list(home).requireView().findViewById(R.id.mRecycler);
    }

    /** The visible texts of each row of the home list as the adapter binds them, joined by "|". */
    private static List<String> rows(MainContainer home) {
        RecyclerView recycler = recycler(home);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            List<String> texts = new ArrayList<>();
            collect(holder.itemView, texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Taps the row whose texts start with that text, as laid out on screen, and returns what it started. */
    private static Intent tapRow(MainContainer home, String text) {
        List<String> rows = rows(home);
        int position = -1;
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).startsWith(text)) position = i;
        assertTrue(text + " in " + rows, position >= 0);
        RecyclerView recycler = recycler(home);
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        return started(home);
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private MainContainer anaReady() {
        MainContainer home = home(logInAna());
        try {
            waitUntil(() -> rows(home).contains("Vincular Vix") && rows(home).contains("Vincular Netflix")
                    && rows(home).contains("Vincular Disney") && rows(home).stream().anyMatch(r -> r.contains("TalriLix-Ana")));
        } catch (AssertionError e) {
            System.out.println("ROWS " + rows(home));
            System.out.println("RECEIVED " + server.received);
            throw e;
        }
        return home;
    }

    @Test
    public void anExpiredSessionLeavesOutTheTechnicianAndTheStreamingRows() throws Exception {
        Intent afterLogIn = logInAna();
        Token expired = new Token();
        expired.setAccessToken("caducado");
        Thread write = new Thread(() -> WizzRoomDB.Companion.getInstance(RuntimeEnvironment.getApplication()).tokenDao().insertInstance(expired));
        write.start();
        write.join();

        MainContainer home = home(afterLogIn);
        View panel = main(home).requireView();
        waitUntil(() -> panel.findViewById(R.id.botonMiTec).getVisibility() == View.INVISIBLE
                && server.received.contains("GET /main-api/vix/status/talrilix") && rows(home).stream().anyMatch(r -> r.contains("TalriLix-Ana")));
        settle();
        List<String> rows = rows(home);
        assertFalse(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("Vincular")));
    }

    @Test
    public void theHotspotNetworkIsRemovedThirtyOneDaysAfterItWasAdded() {
        logInAna();
        SharedPreferences hotspot = RuntimeEnvironment.getApplication().getSharedPreferences("HOTSPOT", Context.MODE_PRIVATE);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy");
        hotspot.edit().putString("NAME", "izzi WiFi Seguro").putString("fecha", format.format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30)))).commit();
        launch(UserMainActivity.class);
        assertEquals("izzi WiFi Seguro", hotspot.getString("NAME", null));

        hotspot.edit().putString("fecha", format.format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)))).commit();
        launch(UserMainActivity.class);
        assertNull(hotspot.getString("NAME", null));
        assertNull(hotspot.getString("fecha", null));
    }

}
