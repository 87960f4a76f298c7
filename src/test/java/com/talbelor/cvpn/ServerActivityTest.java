package com.talbelor.cvpn;

import static com.talbelor.cvpn.SystemHost.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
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
        remoteData().edit().putString("API_URL", apiUrl()).commit(); // as Splash stores it
    }

    static SharedPreferences remoteData() {
        return app().getSharedPreferences("remote_data", 0);
    }

    static ListView list(ServerActivity servers) {
        return servers.findViewById(R.id.ls_servers_list_light);
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void serverListShowsEachServerAndTappingOneChoosesItAndCloses() {
        ServerActivity servers = Robolectric.buildActivity(ServerActivity.class).setup().get();
        ListView list = list(servers);

        assertEquals(4, list.getAdapter().getCount());
        View newYork = row(list, 0); // free servers first
        assertEquals("United States - New York", ((TextView) newYork.findViewById(R.id.tv_country)).getText().toString());

        newYork.findViewById(R.id.ll_item).performClick();
        SharedPreferences chosen = app().getSharedPreferences("connection_data", 0);
        assertEquals("2", chosen.getString("id", null));
        assertEquals("US", chosen.getString("image", null));
        assertEquals("free", chosen.getString("active", null));
        assertTrue(App.abortConnection);
        assertTrue(servers.isFinishing());
    }

    @Test
    public void refreshShowsTheListFetchedAgainAndBackCloses() {
        ServerActivity servers = Robolectric.buildActivity(ServerActivity.class).setup().get();
        Object shown = list(servers).getAdapter();

        servers.findViewById(R.id.ll_server_refresh).performClick();
        assertNotSame(shown, list(servers).getAdapter());
        assertEquals(4, list(servers).getAdapter().getCount());

        servers.findViewById(R.id.ll_server_back).performClick();
        assertTrue(servers.isFinishing());
    }

    @Test
    public void theChosenServerIsHighlightedWhereverTheSortPutsIt() {
        ServerActivity servers = Robolectric.buildActivity(ServerActivity.class).setup().get();
        int select = app().getResources().getColor(R.color.colorSelectItem);
        // the list stores its last server, Frankfurt (id 4), as chosen; sorted, it is the second row
        assertEquals("4", app().getSharedPreferences("connection_data", 0).getString("id", null));

        assertEquals(select, ((ColorDrawable) row(list(servers), 1).getBackground()).getColor());
        assertNotEquals(select, ((ColorDrawable) row(list(servers), 0).getBackground()).getColor());
    }

    @Test
    public void anEmptyServerListShowsNoRowsWithoutCrashing() throws Exception {
        remoteData().edit().putString("API_URL", otherBackend("{\"servers\":[]}", "YOUR_API_PASSWORD")).commit();
        ServerActivity servers = Robolectric.buildActivity(ServerActivity.class).setup().get();

        assertEquals(0, list(servers).getAdapter().getCount());
        assertFalse(servers.isFinishing());
    }
}
