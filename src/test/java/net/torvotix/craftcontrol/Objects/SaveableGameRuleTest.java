/*
 * Checks that SaveableGameRule compares dotted versions number by number against its lower and
 * upper bounds, and that the constructor accepts only bool and int rules.
 */
package net.torvotix.craftcontrol.Objects;

import static org.junit.Assert.*;

import org.junit.Test;

public class SaveableGameRuleTest {

    @Test
    public void versionsAreComparedPartByPart() {
        SaveableGameRule rule = new SaveableGameRule(1000, "doInsomnia", "Phantoms spawn", "bool", "1.9.0", "1.21.0");
        assertTrue(rule.inServerVersion("1.16.0"));
        assertTrue(rule.inServerVersion("1.9"));
        assertFalse(rule.inServerVersion("1.8.0"));
        assertFalse(rule.inServerVersion("1.22.0"));
        // The first part decides when it differs: 2 is past the upper bound's 1, whatever follows.
        assertFalse(rule.inServerVersion("2.10.0"));

        SaveableGameRule since = new SaveableGameRule(1001, "x", "X", "int", "1.19.4", "1.21");
        assertTrue("a later minor version", since.inServerVersion("1.20.1"));
        assertTrue("more parts than the bounds", since.inServerVersion("1.19.4.1"));
        // A missing part acts as 0: 1.19 is 1.19.0, below 1.19.4, just as 1.9 matched the
        // inclusive lower bound 1.9.0 above.
        assertFalse("fewer parts than the bound", since.inServerVersion("1.19"));
        assertFalse(since.inServerVersion("1.21.1"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyBoolAndIntRulesExist() {
        new SaveableGameRule(1000, "x", "X", "string", "1.0.0", "1.99.99");
    }
}
