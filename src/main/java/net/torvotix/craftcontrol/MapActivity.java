/*
 * Reads SERVER_ID from the launching intent, loads that server and builds the shared drawer before
 * showing the map. When the stored URL is null or empty, a dialog asks for one. The answer is
 * trimmed, saved on the server row and loaded at once, while cancelling leaves the view blank.
 */
package net.torvotix.craftcontrol;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import net.torvotix.craftcontrol.Database.AppDatabase;
import net.torvotix.craftcontrol.Objects.Server;
import net.torvotix.craftcontrol.Util.DrawerUtil;

/**
 * The server's web map in a WebView. Without a stored map URL the user is asked for one, and it is
 * saved on the server.
 */
public class MapActivity extends AppCompatActivity {

    AppDatabase appDatabase;
    Server server;
    WebView map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        appDatabase = AppDatabase.getDatabase(this);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // Without extras there is no server to show, so the screen leaves at once through
            // onBackPressed, which also opens the overview.
            onBackPressed();
            return;
        }
        // getInt gives 0 when the extra is absent.
        server = appDatabase.serverDao().getById(extras.getInt("SERVER_ID"));

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.map);
        setSupportActionBar(toolbar);

        DrawerUtil.buildDrawer(this, toolbar, appDatabase, server);

        map = findViewById(R.id.map);
        // Web maps are JavaScript pages; links stay in the view.
        map.getSettings().setJavaScriptEnabled(true);
        map.setWebViewClient(new WebViewClient());

        if (server.getMapUrl() == null || server.getMapUrl().isEmpty()) {
            askMapUrl();
        } else {
            map.loadUrl(server.getMapUrl());
        }
    }

    private void askMapUrl() {
        new MaterialDialog.Builder(this)
                .title(R.string.map_url)
                .content(R.string.map_url_hint)
                .inputType(InputType.TYPE_TEXT_VARIATION_URI)
                .input("http://", null, false, (dialog, input) -> {
                    // The trimmed text is stored first and then read back for loading, so the view
                    // shows exactly what was saved.
                    server.setMapUrl(input.toString().trim());
                    appDatabase.serverDao().update(server);
                    map.loadUrl(server.getMapUrl());
                })
                .negativeText(R.string.cancel)
                .show();
    }

    @Override
    public void onBackPressed() {
        // The overview is started on every back press before this screen finishes.
        startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }
}
