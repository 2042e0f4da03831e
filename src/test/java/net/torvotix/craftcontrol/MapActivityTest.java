/*
 * Checks that MapActivity loads the map URL stored with a server into its WebView. When no URL is
 * stored, it asks for one, saves the answer through the server DAO and then loads it. Both tests
 * read the last loaded URL through Robolectric's WebView shadow.
 */
package net.torvotix.craftcontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;

import net.torvotix.craftcontrol.Objects.Server;

public class MapActivityTest extends AppTestBase {

    @Test
    public void showsTheStoredMap() {
        Server server = addServer(null);
        server.setMapUrl("http://127.0.0.1:8123/");
        // The URL is written to the database before opening, so the stored row carries it and not
        // only this Server object.
        db.serverDao().update(server);
        MapActivity map = open(MapActivity.class, server);
        assertEquals("http://127.0.0.1:8123/", shadowOf((WebView) map.findViewById(R.id.map)).getLastLoadedUrl());
    }

    @Test
    public void asksForTheMapAndSavesIt() {
        Server server = addServer(null);
        MapActivity map = open(MapActivity.class, server);
        // With no map URL stored, opening shows an input dialog; filling it and clicking the
        // positive button stands in for the user.
        MaterialDialog ask = dialog();
        ask.getInputEditText().setText("http://127.0.0.1:8100/");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // The row is reloaded by id, so the check sees what was saved.
        assertEquals("http://127.0.0.1:8100/", db.serverDao().getById(server.getId()).getMapUrl());
        assertEquals("http://127.0.0.1:8100/", shadowOf((WebView) map.findViewById(R.id.map)).getLastLoadedUrl());
    }
}
