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
        assertFalse(rule.inServerVersion("2.10.0"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyBoolAndIntRulesExist() {
        new SaveableGameRule(1000, "x", "X", "string", "1.0.0", "1.99.99");
    }
}
