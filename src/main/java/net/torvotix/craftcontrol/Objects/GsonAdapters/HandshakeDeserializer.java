/*
 * Builds a HandshakeResponse from a server status JSON object and fills in defaults when sections
 * are missing. Players and version are mapped by a plain Gson instance, and the favicon is copied
 * as a string when present. The description can take three forms: a text component whose extra
 * array is flattened into one string with § formatting codes, another object mapped directly, or a
 * plain string. When the description is absent, it holds null text.
 */
package net.torvotix.craftcontrol.Objects.GsonAdapters;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;

import net.torvotix.craftcontrol.Objects.HandshakeResponse;

public class HandshakeDeserializer implements JsonDeserializer<HandshakeResponse>
{
    /**
     * Maps chat-component colour names to legacy § colour codes; a colour string not listed here
     * adds no colour code.
     */
    private static HashMap<String, String> colorCodes = new HashMap<String, String>()
    {{
        put("black", "§0");
        put("dark_blue", "§1");
        put("dark_green", "§2");
        put("dark_aqua", "§3");
        put("dark_red", "§4");
        put("dark_purple", "§5");
        put("gold", "§6");
        put("gray", "§7");
        put("dark_gray", "§8");
        put("blue", "§9");
        put("green", "§a");
        put("aqua", "§b");
        put("red", "§c");
        put("light_purple", "§d");
        put("yellow", "§e");
        put("white", "§f");
    }};

    @Override
    public HandshakeResponse deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
    {
        // The cast requires the top-level element to be a JSON object; any other element type
        // throws ClassCastException.
        JsonObject jsonObject = (JsonObject) json;
        HandshakeResponse response = new HandshakeResponse();
        // A fresh Gson without custom adapters maps the nested parts. Missing players default to
        // (-1, -1), missing version defaults to (null, -1), and a missing favicon stays unset.
        Gson gson = new Gson();

        // players
        if (jsonObject.get("players") != null)
            response.players = gson.fromJson(jsonObject.get("players"), HandshakeResponse.Players.class);
        else response.players = new HandshakeResponse.Players(-1, -1);

        // Version
        if (jsonObject.get("version") != null)
            response.version = gson.fromJson(jsonObject.get("version"), HandshakeResponse.Version.class);
        else response.version = new HandshakeResponse.Version(null, -1);

        // Favicon
        if (jsonObject.get("favicon") != null)
            response.favicon = jsonObject.get("favicon").getAsString();

        // Description
        if (jsonObject.get("description") != null && jsonObject.get("description").isJsonObject())
        {
            // An object with an extra array is flattened below, and any other object is mapped
            // straight to Description by Gson. When extra is present, only its elements feed the
            // rebuilt string, not the object's own fields.
            JsonObject descriptionObject = jsonObject.get("description").getAsJsonObject();
            if (descriptionObject.get("extra") != null && descriptionObject.get("extra").isJsonArray())
            {
                // Rebuild the text components as a legacy formatting-code string
                StringBuilder motd = new StringBuilder();
                // For example, {"text":"Hi","color":"gold","bold":true} appends "§r§6§lHi";
                // elements with null or empty text add nothing, not even their style codes.
                for (HandshakeResponse.DescriptionElement element : gson.fromJson(descriptionObject.get("extra"), HandshakeResponse.DescriptionElement[].class))
                {
                    if (element.getText() != null && !element.getText().isEmpty())
                    {
                        // Each element starts with the reset code, so colour and styles from the
                        // previous element don't carry into this one.
                        motd.append("§r");
                        if (element.getColor() != null && colorCodes.containsKey(element.getColor()))
                            motd.append(colorCodes.get(element.getColor()));
                        // Style codes follow the colour code, and the order of these four checks
                        // fixes their order in the string as l, m, n, o.
                        if (element.isBold()) motd.append("§l");
                        if (element.isStrikethrough()) motd.append("§m");
                        if (element.isUnderlined()) motd.append("§n");
                        if (element.isItalic()) motd.append("§o");
                        motd.append(element.getText());
                    }
                }
                // If every extra element has empty text, the description holds an empty string
                // rather than null.
                response.description = new HandshakeResponse.Description(motd.toString());
            } else response.description = gson.fromJson(jsonObject.get("description"), HandshakeResponse.Description.class);
        } else if (jsonObject.get("description") != null)
        {
            // Plain string description
            response.description = new HandshakeResponse.Description(jsonObject.get("description").getAsString());
        } else response.description = new HandshakeResponse.Description(null);

        // Return
        return response;
    }
}
