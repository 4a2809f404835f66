package io.presage.new_;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import io.presage.actions.AddAdShortcut;
import io.presage.ads.NewAd;
import io.presage.goto_.Logger;
import io.presage.helper.Permissions;

import java.lang.reflect.Type;

/**
 * Builds an AddAdShortcut action from JSON, reading its ad from the "ad" field.
 */
public class AddAdShortcutDeserializer implements JsonDeserializer
{

    private Context context;
    private Permissions permissions;

    public AddAdShortcutDeserializer(final Context context, final Permissions permissions)
    {
        this.context = context;
        this.permissions = permissions;
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws
            JsonParseException
    {
        return deserializeAddAdShortcut(json, typeOfT, context);
    }

    public AddAdShortcut deserializeAddAdShortcut(final JsonElement json, final Type typeOfT,
                                                  final JsonDeserializationContext context) throws JsonParseException
    {
        NewAd ad = null;
        // Only IllegalStateException and NullPointerException are caught and logged here; any
        // other exception propagates to the caller.
        try
        {
            ad = context.deserialize(json.getAsJsonObject().get("ad"), NewAd.class);
        }
        catch (IllegalStateException e)
        {
            Logger.error("AddAdShortcutDsz", e.getMessage(), e);
        }
        catch (NullPointerException e)
        {
            Logger.error("AddAdShortcutDsz", e.getMessage(), e);
        }
        // Built even when parsing failed, so the action may carry a null ad. this.context is the
        // Android Context field, not the parameter named context.
        return new AddAdShortcut(this.context, permissions, ad);
    }

}
