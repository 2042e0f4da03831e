/*
 * Lets the user build a list of item stacks, each with an amount, and hands it back to the calling
 * activity to give to a player on a server. On create it decodes the player and server from JSON
 * intent extras and reloads the server from the local database. It then either asks for a game
 * version or loads that version's item catalogue from the database, downloading and caching it
 * first when none is stored. The add button opens a searchable picker over availableItems, and
 * setAmount keeps chosenItems and the on-screen adapter in step. Kits save and restore whole
 * chosenItems lists through the database, and the give button returns the chosen items and the
 * player as JSON extras with RESULT_OK.
 */
package net.torvotix.craftcontrol;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IInterceptor;
import com.mikepenz.fastadapter.IItemAdapter;
import com.mikepenz.fastadapter.adapters.ModelAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.torvotix.craftcontrol.Database.AppDatabase;
import net.torvotix.craftcontrol.Objects.AdapterItems.ItemStackItem;
import net.torvotix.craftcontrol.Objects.ItemKit;
import net.torvotix.craftcontrol.Objects.ItemStack;
import net.torvotix.craftcontrol.Objects.Player;
import net.torvotix.craftcontrol.Objects.Server;
import net.torvotix.craftcontrol.Util.ArrayUtil;
import net.torvotix.craftcontrol.Util.ConfigUtil;
import net.torvotix.craftcontrol.Util.HttpUtil;

public class ItemActivity extends AppCompatActivity {
    private static final String TAG = "ItemActivity";

    ConfigUtil configUtil;

    FloatingActionButton addButton;
    FloatingActionButton giveButton;

    RecyclerView itemList;
    FastAdapter itemFastAdapter;
    /**
     * Holds the chosen stacks shown on the main list; a row's position here is the index passed to
     * setAmount when editing or deleting it.
     */
    ModelAdapter<ItemStack, ItemStackItem> itemAdapter;

    /**
     * Catalogue for the server's current version; it stays null until loadItemsForVersion has run,
     * which pickItem checks before opening its picker.
     */
    private List<ItemStack> availableItems;
    /**
     * The list returned by the give button; setAmount and showItemKits change it together with
     * itemAdapter so both hold the same stacks in the same order.
     */
    private ArrayList<ItemStack> chosenItems = new ArrayList<>();

    private Player player;
    private Server server;

    Toolbar toolbar;

    AppDatabase appDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item);

        appDatabase = AppDatabase.getDatabase(this);

        configUtil = new ConfigUtil(this);

        Intent intent = getIntent();
        if (intent == null) {
            Toast.makeText(this, R.string.no_player_aborting, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
        // The caller passes player and server as JSON strings under the extras "player" and
        // "server", which Gson turns back into objects.
        player = new Gson().fromJson(intent.getStringExtra("player"), Player.class);
        server = new Gson().fromJson(intent.getStringExtra("server"), Server.class);
        // Only the id from the extra is used here; the stored row replaces the decoded object so
        // the saved version, which chooseServerVersion updates, is the one read below.
        server = appDatabase.serverDao().getById(server.getId());

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.give_items);
        // The subtitle fills the to_placeholder format string with the player's name.
        toolbar.setSubtitle(String.format(getString(R.string.to_placeholder), player.getName()));
        toolbar.setLayoutTransition(new LayoutTransition());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // With no stored version the catalogue can't be looked up, so the user picks one first;
        // chooseServerVersion then saves that choice and loads its items.
        if (server.getVersion() == null || server.getVersion().isEmpty()) {
            chooseServerVersion();
        } else {
            loadItemsForVersion(server.getVersion());
        }

        addButton = findViewById(R.id.add_item);
        giveButton = findViewById(R.id.give_items);

        itemList = findViewById(R.id.items);

        // The interceptor wraps each ItemStack model in an ItemStackItem, so the adapter can be
        // given models directly through add and set.
        itemAdapter = new ModelAdapter<>(new IInterceptor<ItemStack, ItemStackItem>() {
            @Override
            public ItemStackItem intercept(ItemStack item) {
                return new ItemStackItem(item);
            }
        });

        itemFastAdapter = FastAdapter.with(Arrays.asList(itemAdapter));
        itemFastAdapter.withSelectable(true);
        // Tapping a chosen row reopens the amount dialog with that row's position, so the edit or
        // delete replaces the entry in place instead of appending.
        itemFastAdapter.withOnClickListener(new OnClickListener<ItemStackItem>() {
            @Override
            public boolean onClick(View v, IAdapter<ItemStackItem> adapter, final ItemStackItem item, int position) {
                setAmount(item.getModel(), position);
                return true;
            }
        });
        itemList.setItemAnimator(new DefaultItemAnimator());
        itemList.setLayoutManager(new LinearLayoutManager(this));
        itemList.setAdapter(itemFastAdapter);

        // The caller reads the JSON array of chosen stacks from "items" and the player back from
        // "player".
        giveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();

                Intent intent = new Intent();
                intent.putExtra("items", gson.toJson(chosenItems));
                intent.putExtra("player", gson.toJson(player));

                setResult(RESULT_OK, intent);
                finish();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickItem();
            }
        });
    }

    /**
     * Shows a progress dialog and fetches the version list on a worker thread. It then offers a
     * single-choice dialog on the UI thread with the current version preselected when it appears
     * in the list.
     */
    private void chooseServerVersion() {
        final MaterialDialog loadingDialog = new MaterialDialog.Builder(this)
                .title(R.string.please_wait)
                .content(R.string.fetching_server_versions)
                .progress(true, 100)
                .show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking network call, which is why this runs off the UI thread; the
                    // response is parsed as a JSON array of version strings.
                    String data = HttpUtil.get("https://api.service.example/mc/versions");
                    final String[] versions = new Gson().fromJson(data, String[].class);

                    // A negative index is treated as "not found" and falls back to the first
                    // entry. For example, with versions ["1.12", "1.13"], a stored "1.13"
                    // preselects index 1, while a missing or null version preselects 0.
                    int currentIndex = ArrayUtil.indexOf(versions, server.getVersion());
                    final int selectedIndex = currentIndex < 0 ? 0 : currentIndex;

                    loadingDialog.dismiss();

                    // Building and showing the dialog touches views, so it is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new MaterialDialog.Builder(ItemActivity.this)
                                    .title(getString(R.string.choose_mc_version))
                                    .items(versions)
                                    .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                                        @Override
                                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                            // The chosen version is stored on the server row so
                                            // later launches skip this dialog, and that version's
                                            // catalogue is loaded right away.
                                            server.setVersion(text.toString());
                                            appDatabase.serverDao().update(server);
                                            loadItemsForVersion(server.getVersion());
                                            return false;
                                        }
                                    })
                                    .positiveText(R.string.ok)
                                    .negativeText(R.string.cancel)
                                    .show();
                        }
                    });
                } catch (IOException e) {
                    // The dialog is closed and the Toast shown on the UI thread, as this worker
                    // thread has no running Looper.
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        Toast.makeText(ItemActivity.this, R.string.error_fetching_versions, Toast.LENGTH_SHORT).show();
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reads the cached catalogue for the version from the database. A download happens only when
     * that returns nothing.
     */
    private void loadItemsForVersion(final String version) {
        availableItems = appDatabase.itemStackDao().getByVersion(version);

        // An empty result means no items are stored for this version yet.
        if (availableItems.size() == 0) {
            final MaterialDialog loadingDialog = new MaterialDialog.Builder(this)
                    .title(R.string.please_wait)
                    .content(R.string.fetching_item_list)
                    .progress(true, 100)
                    .show();

            new Thread(() -> {
                try {
                    // The version string is placed in the request path, and the response is parsed
                    // as a JSON array of ItemStack.
                    String data = HttpUtil.get(String.format("https://api.service.example/mc/items/%s", version));
                    ItemStack[] items = new Gson().fromJson(data, ItemStack[].class);

                    loadingDialog.dismiss();

                    // The downloaded items are stored first and then read back, so availableItems
                    // holds what getByVersion returns and later calls find them in the cache.
                    appDatabase.itemStackDao().insertAll(items);
                    availableItems = appDatabase.itemStackDao().getByVersion(version);
                } catch (IOException e) {
                    // Same as above: closed and shown on the UI thread.
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        Toast.makeText(this, R.string.error_fetching_itemlist, Toast.LENGTH_SHORT).show();
                    });
                    e.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * A null catalogue means no version has been loaded yet, for instance while the version dialog
     * is still open.
     */
    private void pickItem() {
        if (availableItems == null) {
            Toast.makeText(this, R.string.no_items_select_version, Toast.LENGTH_LONG).show();
            return;
        }
        final MaterialDialog addItemDialog = new MaterialDialog.Builder(this)
                .title(R.string.choose_item)
                .customView(R.layout.dialog_add_item, false)
                .negativeText(R.string.cancel)
                .build();

        View customView = addItemDialog.getCustomView();

        RecyclerView itemList = customView.findViewById(R.id.item_list);
        EditText search = customView.findViewById(R.id.search);
        // A separate adapter for the picker; it shadows the field of the same name, which keeps
        // holding the chosen stacks.
        ModelAdapter<ItemStack, ItemStackItem> itemAdapter = new ModelAdapter<>(new IInterceptor<ItemStack, ItemStackItem>() {
            @Override
            public ItemStackItem intercept(ItemStack item) {
                return new ItemStackItem(item);
            }
        });
        // Matches on a case-insensitive substring of the display name. For example, typing "oak"
        // keeps an item shown as "Oak Planks".
        itemAdapter.getItemFilter().withFilterPredicate(new IItemAdapter.Predicate<ItemStackItem>() {
            @Override
            public boolean filter(ItemStackItem item, CharSequence constraint) {
                return item.getModel().getDisplayName().toLowerCase().contains(constraint.toString().toLowerCase());
            }
        });
        FastAdapter fastAdapter = FastAdapter.with(Arrays.asList(itemAdapter));
        fastAdapter.withSelectable(true);
        fastAdapter.withOnClickListener(new OnClickListener<ItemStackItem>() {
            @Override
            public boolean onClick(View v, IAdapter<ItemStackItem> adapter, final ItemStackItem item, int position) {
                addItemDialog.dismiss();
                ItemStack picked = item.getModel();
                // A fresh copy is passed so the amount set later changes only the new chosen stack
                // and not the catalogue entry. Index -1 tells setAmount to append it.
                setAmount(new ItemStack(picked.getName(), picked.getDisplayName(), picked.getStackSize(), picked.getAmount(), picked.getVersion()), -1);
                return true;
            }
        });
        itemList.setItemAnimator(new DefaultItemAnimator());
        itemList.setLayoutManager(new LinearLayoutManager(this));
        itemList.setAdapter(fastAdapter);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change to the search text refilters the picker with the full current text.
                itemAdapter.filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The adapter is filled only after its filter and click handling are set up.
        itemAdapter.add(availableItems);

        addItemDialog.show();
    }

    /**
     * An index of 0 or more edits the entry at that position in both chosenItems and itemAdapter,
     * while -1 appends a new one. The dialog offers a typed amount or three quick amounts based on
     * the stack size.
     */
    private void setAmount(final ItemStack itemStack, final int index) {
        // autoDismiss is off so an invalid amount leaves the dialog open with an error, which is
        // why each button dismisses the dialog itself.
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(itemStack.getName())
                .customView(R.layout.dialog_item_amount, true)
                .negativeText(R.string.cancel)
                .neutralText(R.string.delete)
                .neutralColor(getResources().getColor(R.color.md_red_500))
                .positiveText(R.string.ok)
                .autoDismiss(false)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Delete applies only to an existing entry; for a new one the button does
                        // nothing and the dialog stays open.
                        if (index >= 0) {
                            chosenItems.remove(itemStack);
                            itemAdapter.remove(index);
                            dialog.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        TextInputLayout textInputLayout = dialog.getView().findViewById(R.id.amount);
                        // Clears any earlier error before the new text is checked.
                        textInputLayout.setErrorEnabled(false);
                        try {
                            // An amount below 1, such as "0", sets the error. Non-numeric or empty
                            // text throws NumberFormatException, which the catch turns into the
                            // same error.
                            int amount = Integer.parseInt(textInputLayout.getEditText().getText().toString());
                            if (amount < 1) {
                                textInputLayout.setError(getString(R.string.invalid_item_quantity));
                            } else {
                                itemStack.setAmount(amount);
                                if (index >= 0) {
                                    chosenItems.set(index, itemStack);
                                    itemAdapter.set(index, itemStack);
                                } else {
                                    chosenItems.add(itemStack);
                                    itemAdapter.add(itemStack);
                                }
                                dialog.dismiss();
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            textInputLayout.setError(getString(R.string.invalid_item_quantity));
                        }
                    }
                })
                .build();

        // The quick-amount buttons live in the custom view and are looked up after the dialog is
        // shown.
        dialog.show();
        View view = dialog.getView();
        Button amount1 = view.findViewById(R.id.amount1);
        Button amount2 = view.findViewById(R.id.amount2);
        Button amount3 = view.findViewById(R.id.amount3);

        // The quick amounts are 1, 2 and 5 times the stack size. A stack size of 64 gives 64, 128
        // and 320, and a stack size of 16 gives 16, 32 and 80.
        amount1.setText(String.valueOf(itemStack.getStackSize()));
        amount1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each quick button does the same as a valid typed amount: it sets the amount,
                // replaces or appends the entry, and closes the dialog.
                itemStack.setAmount(itemStack.getStackSize());
                if (index >= 0) {
                    chosenItems.set(index, itemStack);
                    itemAdapter.set(index, itemStack);
                } else {
                    chosenItems.add(itemStack);
                    itemAdapter.add(itemStack);
                }
                dialog.dismiss();
            }
        });

        // The second quick button uses twice the stack size, with the same replace-or-append step.
        amount2.setText(String.valueOf(itemStack.getStackSize() * 2));
        amount2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemStack.setAmount(itemStack.getStackSize() * 2);
                if (index >= 0) {
                    chosenItems.set(index, itemStack);
                    itemAdapter.set(index, itemStack);
                } else {
                    chosenItems.add(itemStack);
                    itemAdapter.add(itemStack);
                }
                dialog.dismiss();
            }
        });

        // The third quick button uses five times the stack size.
        amount3.setText(String.valueOf(itemStack.getStackSize() * 5));
        amount3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemStack.setAmount(itemStack.getStackSize() * 5);
                if (index >= 0) {
                    chosenItems.set(index, itemStack);
                    itemAdapter.set(index, itemStack);
                } else {
                    chosenItems.add(itemStack);
                    itemAdapter.add(itemStack);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Saving needs at least one chosen item. The kit name is text of 1 to 50 characters, as
     * limited by inputRange.
     */
    private void addKit() {
        if (chosenItems.size() == 0) {
            Toast.makeText(ItemActivity.this, R.string.add_some_items_first, Toast.LENGTH_LONG).show();
        } else {
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.save_kit))
                    .content(getString(R.string.enter_name_for_kit))
                    .negativeText(R.string.cancel)
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .inputRange(1, 50)
                    .input(getString(R.string.name_of_kit), null, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            ItemKit newKit = new ItemKit();
                            newKit.setName(input.toString());
                            // The chosen stacks are copied into an array so the kit holds the
                            // items present when it was saved.
                            newKit.setItems(chosenItems.toArray(new ItemStack[chosenItems.size()]));
                            appDatabase.itemKitDao().insertAll(newKit);
                        }
                    })
                    .show();
        }
    }

    private void showItemKits() {
        // The names are built in the same order as itemKits, so a list position maps straight back
        // to its kit.
        final List<ItemKit> itemKits = appDatabase.itemKitDao().getAll();
        List<String> itemKitNames = new ArrayList<>();
        for (ItemKit itemKit : itemKits) {
            itemKitNames.add(itemKit.getName());
        }
        new MaterialDialog.Builder(this)
                .title(getString(R.string.saved_item_kits))
                .negativeText(R.string.cancel)
                .neutralText(R.string.new_s)
                .items(itemKitNames)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Selecting a kit replaces the current choice, and itemAdapter.set
                        // replaces every row so list positions line up with chosenItems again.
                        chosenItems.clear();
                        chosenItems.addAll(Arrays.asList(itemKits.get(position).getItems()));
                        itemAdapter.set(chosenItems);
                    }
                })
                .itemsLongCallback(new MaterialDialog.ListLongCallback() {
                    @Override
                    public boolean onLongSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // A long press asks for confirmation before the kit is removed.
                        deleteKit(itemKits.get(position));
                        return false;
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The "new" button saves the current chosen items as a kit.
                        addKit();
                    }
                })
                .show();
    }

    /**
     * Removes the kit from the database only when the user confirms with the positive button.
     */
    private void deleteKit(final ItemKit itemKit) {
        new MaterialDialog.Builder(this)
                .title(String.format(getString(R.string.delete_placeholder), itemKit.getName()))
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        appDatabase.itemKitDao().delete(itemKit);
                    }
                })
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item, menu);
        // The kits action gets a white 20 dp icon drawn from the Google Material icon font.
        menu.findItem(R.id.action_item_kits).setIcon(new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_folder_special)
                .color(Color.WHITE)
                .sizeDp(20));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Clears the stored item stacks and reloads. Once the version's lookup comes back
            // empty, loadItemsForVersion downloads the catalogue again.
            case R.id.action_redownload:
                appDatabase.itemStackDao().deleteAll();
                loadItemsForVersion(server.getVersion());
                break;

            case R.id.action_change_version:
                // Lets the user pick another version; the choice is saved and its catalogue loaded
                // the same way as on first launch.
                chooseServerVersion();
                break;

            case R.id.action_item_kits:
                showItemKits();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
