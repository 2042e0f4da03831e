package net.torvotix.craftcontrol;

import static net.torvotix.craftcontrol.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.torvotix.craftcontrol.Objects.Server;
import net.torvotix.craftcontrol.stubs.MinecraftServerStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MinecraftServerStub stub;

    @Before
    public void setUp() throws Exception {
        freshInstall();
        stub = new MinecraftServerStub("secret", true, "Steve", "Alex");
    }

    @After
    public void tearDown() throws Exception {
        stub.close();
    }

    @Test
    public void overviewShowsEachServersStatus() {
        addServer(stub, null);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the status ping", () -> shows(main, "2 / 20"));
        assertTrue(shows(main, "Stand-in server"));
        assertTrue(shows(main, "1.16.5"));
    }
}
