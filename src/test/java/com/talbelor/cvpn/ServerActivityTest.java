/*
 * Robolectric tests of the server list against the local backend, which serves four servers. The
 * list shows them in a light or dark list, sorts free servers first and highlights the stored
 * choice. A tap writes the choice to connection_data, sets App.abortConnection and closes the
 * screen. Rows are built from the adapter rather than read from the laid-out ListView.
 */
package com.talbelor.cvpn;

import static com.talbelor.cvpn.SystemHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.blinkt.openvpn.core.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The server list. */
@RunWith(RobolectricTestRunner.class)
public class ServerActivityTest {

    @Before
    public void setUp() throws Exception {
        startBackend();
        device();
        newProcess();
        // Commits the remote settings with no extra keys. The test that needs another backend
        // writes API_URL into remote_data itself.
        remoteSettings().commit();
    }

    static SharedPreferences remoteData() {
        return app().getSharedPreferences("remote_data", 0);
    }

    /**
     * The light list is the one visible when dark_mode is not set.
     */
    static ListView list(ServerActivity servers) throws InterruptedException {
        return loaded(servers.findViewById(R.id.ls_servers_list_light));
    }

    /**
     * Builds the row with no view to recycle, so each call renders it fresh from the adapter.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void serverListShowsEachServerAndTappingOneChoosesItAndCloses() throws Exception {
        ServerActivity servers = Robolectric.buildActivity(ServerActivity.class).setup().get();
        ListView list = list(servers);

        assertEquals(4, list.getAdapter().getCount());
        View newYork = row(list, 0); // free servers first
        assertEquals("United States - New York", ((TextView) newYork.findViewById(R.id.tv_country)).getText().toString());

        // ll_item is the clickable area of a row.
        newYork.findViewById(R.id.ll_item).performClick();
        SharedPreferences chosen = app().getSharedPreferences("connection_data", 0);
        // The tap stores the server's id, its country code as the image key, and its type as
        // active.
        assertEquals("2", chosen.getString("id", null));
        assertEquals("US", chosen.getString("image", null));
        assertEquals("free", chosen.getString("active", null));
        // Set so that a running connection is dropped, which MainActivityTest checks after
        // choosing a server.
        assertTrue(App.abortConnection);
        assertTrue(servers.isFinishing());

        ServerActivity again = Robolectric.buildActivity(ServerActivity.class).setup().get(); // the choice stays
        int select = app().getResources().getColor(R.color.colorSelectItem);
        // A new screen highlights the stored choice with colorSelectItem, and opening it leaves
        // the stored id unchanged.
        assertEquals(select, ((ColorDrawable) row(list(again), 0).getBackground()).getColor());
        assertEquals("2", chosen.getString("id", null));
    }

    @Test
    public void refreshShowsTheBusyIconWhileTheListIsFetchedAgainAndBackCloses() throws Exception {
        ServerActivity servers = Robolectric.buildActivity(ServerActivity.class).setup().get();
        ListView list = list(servers);
        Object shown = list.getAdapter();
        ImageView icon = servers.findViewById(R.id.iv_server_refresh);

        servers.findViewById(R.id.ll_server_refresh).performClick();
        assertEquals(R.drawable.ic_servers_process, shadowOf(icon.getBackground()).getCreatedFromResId()); // not held while it fetches
        // The refresh sets a new adapter once the list comes back; while the old adapter is still
        // set, the fetch has not finished.
        until(() -> list.getAdapter() != shown);
        assertEquals(4, list.getAdapter().getCount());
        // The cloud icon comes back once the list is in.
        assertEquals(R.drawable.ic_servers_cloud, shadowOf(icon.getBackground()).getCreatedFromResId());

        servers.findViewById(R.id.ll_server_back).performClick();
        assertTrue(servers.isFinishing());
    }

    @Test
    public void theChosenServerIsHighlightedWhereverTheSortPutsIt() throws Exception {
        ServerActivity servers = Robolectric.buildActivity(ServerActivity.class).setup().get();
        ListView list = list(servers);
        int select = app().getResources().getColor(R.color.colorSelectItem);
        // with none chosen yet, the list stores its last server, Frankfurt (id 4); sorted, it is the second row
        assertEquals("4", app().getSharedPreferences("connection_data", 0).getString("id", null));

        // After the free-first sort, row 1 holds id 4, and it is the highlighted row.
        assertEquals(select, ((ColorDrawable) row(list, 1).getBackground()).getColor());
        assertNotEquals(select, ((ColorDrawable) row(list, 0).getBackground()).getColor());
    }

    @Test
    public void anEmptyServerListShowsNoRowsWithoutCrashing() throws Exception {
        // The backend answers with an empty servers array and expects the given password.
        remoteData().edit().putString("API_URL", otherBackend("{\"servers\":[]}", "YOUR_API_PASSWORD")).commit();
        ServerActivity servers = Robolectric.buildActivity(ServerActivity.class).setup().get();

        // No rows, and the screen stays open instead of finishing.
        assertEquals(0, list(servers).getAdapter().getCount());
        assertFalse(servers.isFinishing());
    }
}
